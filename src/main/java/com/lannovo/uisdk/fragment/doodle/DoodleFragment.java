/*
 * Runs a doodle session on top of the editor. It adds a DoodleView to the host's container, turns
 * its touch events into strokes on a DoodleInfo, and drives the toolbar's pen, eraser, undo and
 * redo controls. onAttach casts the host context to EditorController and ViewSet, so the host must
 * implement both. onCreateView builds the views before initViewModel, which obtains the
 * activity-scoped GraffitiPenVM shared with the pen panels, opens the basic pen tab and selects
 * the base config. Pen tabs are child fragments swapped by switchFragment, and each one receives
 * the current PenMode. Confirming hands the doodle to the host's param handler and cancelling
 * deletes it from the virtual image; both remove the DoodleView and hide the toolbar and color
 * picker.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.lannovo.uisdk.callback.BooleanCallback;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.ViewSet;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.image.ImagePicker;
import com.lannovo.uisdk.widget.ColorpickerView;
import com.lannovo.uisdk.widget.DoodleView;
import com.alvaza.base.lib.utils.BitmapUtils;

public class DoodleFragment extends BaseFragment  implements BooleanCallback {

    private GraffitiPenVM viewModel;
    private DoodleView doodleView;
    /**
     * Created on the first stroke and reused for all later ones. While it is null, undo and redo
     * are disabled, the eraser is refused and cancelling needs no confirmation.
     */
    private DoodleInfo doodleInfo;
    private View toolbarView;
    private Button undoButton, revokeButton;
    private RadioGroup menuGroup;
    private RadioButton eraserButton, penButton;
    /**
     * Last mode chosen in the size/alpha/pressure group, replayed to each tab when it is shown.
     */
    private PenMode penMode = PenMode.BRUSH;
    private ColorpickerView colorPickerView;
    /**
     * Tab currently shown in the menu container, compared by identity to skip redundant switches.
     */
    private DoodleDataFragment currentFragment;
    private BasicPenFragment basicPenFragment;
    private MaterialPenFragment materialPenFragment;
    private ShapeFragment shapeFragment;
    private RadioButton pressureButton;
    /**
     * Both hosts are the attaching context, set in onAttach.
     */
    private ViewSet toolbarHost;
    private EditorController editorHost;





    /**
     * 取消
     */
    private void discardDoodle() {
        // The doodle is removed from the virtual image only if one was started; the session view
        // is then torn down and onCancel reported.
        if (doodleInfo != null) {
            editorHost.getVirtualImage().deleteDoodle(doodleInfo.getDoodle());
         }
        editorHost.getContainer().removeView(doodleView);
        toolbarView.setVisibility(View.GONE);
        if (null != colorPickerView) {
            colorPickerView.setVisibility(View.GONE);
        }

        callback.onCancel();
    }

    /**
     * 更新按钮，撤销按钮和恢复按钮
     */
    private void updateButtons() {
        // The revoke button follows isRevoke and the undo button isReduction. When nothing is left
        // to revoke, the eraser is switched back to the pen, since erasing needs existing strokes.
        if (doodleInfo == null) {
            revokeButton.setEnabled(false);
            undoButton.setEnabled(false);
        } else {
            revokeButton.setEnabled(doodleInfo.isRevoke());
            undoButton.setEnabled(doodleInfo.isReduction());
            if (!doodleInfo.isRevoke()) {
                onPenChecked();
            }
        }
    }

    /**
     * Null and the tab already shown are ignored. The previous tab is hidden rather than removed,
     * so its state survives.
     */
    private void switchFragment(DoodleDataFragment target) {
        if (target == null) {
            return;
        }
        if (currentFragment == target) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        if (currentFragment != null) {
            //隐藏上一个
            fm.beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }

        // A target not yet added is removed before being added, so it cannot end up in the
        // container twice.
        if (!target.isAdded()) {
            //防止重叠
            fm.beginTransaction()
                    .remove(target)
                    .commitAllowingStateLoss();
            fm.beginTransaction()
                    .add(R.id.menuFragment, target)
                    .show(target)
                    .commitAllowingStateLoss();
        } else {
            fm.beginTransaction()
                    .show(target)
                    .commitAllowingStateLoss();
        }
        currentFragment = target;
    }

    private void onEraserChecked() {
        // Erasing is refused with a tip and the pen reselected when nothing has been drawn or
        // nothing can be revoked. Otherwise the erase config goes to the view model as mirror
        // config, falling back to the pen if there is none, and an open color picker is closed.
        if (doodleInfo == null || !doodleInfo.isRevoke()) {
            showToastRes(R.string.lannovo_erase_tip);
            menuGroup.check(R.id.btnPen);
        } else {
            Config config = DoodleManager.getInstance().getEraseConfig(getContext());
            if (config != null) {
                viewModel.setMirrorConfig(config);
            } else {
                menuGroup.check(R.id.btnPen);
            }

            if (null != colorPickerView && colorPickerView.getVisibility() == View.VISIBLE) {
                colorPickerView.setVisibility(View.GONE);
            }
        }
    }

    private void onPenChecked() {
        // Checking the pen fires onMenuChecked again through the group listener. That call takes
        // the pen branch and stops there, because the eraser is no longer checked.
        if (eraserButton.isChecked()) {
            menuGroup.check(R.id.btnPen);
        }

        if (colorPickerView != null && colorPickerView.getVisibility() == View.VISIBLE) {
            colorPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * 撤消
     */
    private void revokeDoodle() {
        if (null != doodleInfo) {
            doodleInfo.revoke();
            updateButtons();
        }
    }

    /**
     * 选中byPen Tab
     *
     * @param id
     */
    private void switchPenTab(int id) {
        // Ids 1, 2 and 3 select the basic, material and shape tabs, each created once and then
        // reused; any other id returns without touching the panel. The basic and shape tabs get
        // this fragment as their color callback, so their picker buttons reach onToggle.
        if (id == 1) {
            if (basicPenFragment == null) {
                basicPenFragment = BasicPenFragment.newInstance();
            }
            basicPenFragment.setCallback(this);//接管(白笔)“取色器”
            switchFragment(basicPenFragment);
        } else if (id == 2) {
            if (materialPenFragment == null) {
                materialPenFragment = MaterialPenFragment.newInstance();
            }
            switchFragment(materialPenFragment);
        } else if (id == 3) {
            if (shapeFragment == null) {
                shapeFragment = ShapeFragment.newInstance();
            }
            shapeFragment.setColorListener(this);//接管（图形笔)“取色器”
            switchFragment(shapeFragment);
        } else {
            return;
        }
        // The shown tab receives the current pen mode so its adjust bar matches the checked radio
        // button.
        if (null != currentFragment) {
            currentFragment.onDoodle(penMode);
        }
        onPenChecked();
    }

    /**
     * 恢复
     */
    private void redoDoodle() {
        if (null != doodleInfo) {
            doodleInfo.reduction();
            updateButtons();
        }
    }

    /**
     * 结束一笔
     */
    private void endStroke() {
        // Closes the stroke and refreshes undo and redo, which may also switch off the eraser.
        if (null != doodleInfo) {
            doodleInfo.endPaint();
            updateButtons();
        }
    }

    private void initViewModel() {

        Application application = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            application = activity.getApplication();
        }

        if (application != null) {
            ViewModelProvider viewModelProvider = new ViewModelProvider(activity,
                    new ViewModelProvider.AndroidViewModelFactory(application));
            // Uses the same activity store as BasicPenFragment, so both panels share one view
            // model.
            viewModel = viewModelProvider.get(GraffitiPenVM.class);
        }
        if (viewModel != null) {
            viewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), integer -> {
                onPaintStateChanged(integer);
            });
        }
        // Runs after initView, so the toolbar and pressure button already exist when refresh
        // events arrive.
        switchPenTab(1);//设置当前PenTab为byPen
        // Every session starts with the base pen config.
        viewModel.setSelectedConfig(DoodleManager.getInstance().getBaseConfig(requireContext()));
    }


    private void bindMenuClicks() {

        findView(R.id.basicPen).setOnClickListener(view -> onBasicPenClick(view));//"byPen"按钮
        findView(R.id.materialPen).setOnClickListener(view -> onMaterialPenClick(view));//"byProp"按钮
        findView(R.id.shapePen).setOnClickListener(view -> onShapePenClick(view));//"byShape"按钮

        RadioGroup menuSize = findView(R.id.rgMenu);
        pressureButton = findView(R.id.rbPressure);
        menuSize.setOnCheckedChangeListener((radioGroup, i) -> onPenModeChanged(radioGroup, i));
    }

    private void initToolbar() {
        // The toolbar belongs to the host and is made visible for this session; the sure and
        // cancel paths hide it again.
        toolbarView = toolbarHost.getSureView();
        toolbarView.setVisibility(View.VISIBLE);
        menuGroup = ViewFinder.find(toolbarView, R.id.rgMenu);
        eraserButton = ViewFinder.find(toolbarView, R.id.btnEraser);
        penButton = ViewFinder.find(toolbarView, R.id.btnPen);
        menuGroup.setOnCheckedChangeListener((radioGroup, i) -> onMenuChecked(radioGroup, i));

        revokeButton = ViewFinder.find(toolbarView, R.id.btnRevoke);
        undoButton = ViewFinder.find(toolbarView, R.id.btnUndo);
        revokeButton.setOnClickListener(view -> onRevokeClick(view));
        undoButton.setOnClickListener(view -> onUndoClick(view));
    }

    private void onUndoClick(View v) {
        redoDoodle();
    }

    private void onRevokeClick(View v) {
        revokeDoodle();
    }

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    /**
     * Without a picker view, onToggle(true) does nothing and the other paths skip hiding it.
     */
    public void setColorPickerView(ColorpickerView colorPickerView) {
        this.colorPickerView = colorPickerView;

    }

    private void onMenuChecked(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.btnPen) {
            onPenChecked();
        } else if (checkedId == R.id.btnEraser) {
                onEraserChecked();
         }
    }

    /**
     * 设值取色器回调的图像
     *
     * @param filepath
     */
    private void setColorPickerImage(String filepath) {

        // Decodes the chosen image and scales it to the container size. It is then shown in the
        // picker over the full normalized rect 0..1.
        int width = editorHost.getContainer().getWidth();
        int height = editorHost.getContainer().getHeight();
        Bitmap image = BitmapFactory.decodeFile(filepath);
        Bitmap bitmap = BitmapUtils.getZoomBitmap(image, width, height);

        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1), width, height);
        colorPickerView.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // Picked colors go to the view model with true, unlike swatch colors from
                // BasicPenFragment.
                viewModel.setColorIndex(color, true);
            }

            @Override
            public void onTouchUp(int color) {
                // Lifting the finger ends picking: the toolbar that was hidden below comes back
                // and the pen is restored.
                toolbarView.setVisibility(View.VISIBLE);
                onPenChecked();
            }

        });
        toolbarView.setVisibility(View.GONE);
    }

    private void onPaintStateChanged(Integer state) {
        // Pen restoring is skipped while the color picker is open. In that case state 0 always
        // restores the pen, and state 1 only when the pen button is checked. The pressure button
        // is enabled unless the view model reports hardness disabled.
        boolean notPickColor = colorPickerView == null || colorPickerView.getVisibility() == View.GONE;
        if (state == 0) {
            if (notPickColor) {
                onPenChecked();
            }
        } else if (state == 1) {
            if (penButton.isChecked() && notPickColor) {
                onPenChecked();
            }
        }
        pressureButton.setEnabled(!viewModel.isHardnessDisabled());
    }

    /**
     * Menu and toolbar are bound first; the DoodleView is then added on top of the editor
     * container, filling it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        bindMenuClicks();
        initToolbar();

        doodleView = new DoodleView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        doodleView.setLayoutParams(params);
        doodleView.setListener(new DoodleView.OnDoodleListener() {
            float previewWidth;
            float previewHeight;

            @Override
            public void onMoveEnd() {
                toolbarView.setVisibility(View.VISIBLE);
                endStroke();
            }

            @Override
            public void onMoveStart(float x, float y) {
                toolbarView.setVisibility(View.GONE);
                // The preview size is read on every stroke but stored on the doodle only when it
                // is first created, which also registers it with the virtual image.
                previewWidth = editorHost.getEditor().getPreviewWidth();
                previewHeight = editorHost.getEditor().getPreviewHeight();
                if (doodleInfo == null) {
                    doodleInfo = new DoodleInfo();
                    doodleInfo.getDoodle().setPreviewSize(previewWidth, previewHeight);
                    editorHost.getVirtualImage().updateDoodle(doodleInfo.getDoodle());
                }

                if (viewModel != null) {
                    // The config is applied before startPaint so the stroke uses the current pen,
                    // or the eraser when its button is checked.
                    viewModel.applyConfig(doodleInfo, eraserButton.isChecked());
                }

                // Pressure is fixed at 1.0 for every point.
                doodleInfo.startPaint(x, y, 1.0f);
            }

            @Override
            public void onMoving(float x, float y) {
                doodleInfo.painting(x, y, 1.0f);
            }
        });

        editorHost.getContainer().addView(doodleView);
    }


    private void onBasicPenClick(View v) {
        switchPenTab(1);//设置PenTab为byPen
    }

    private void onMaterialPenClick(View v) {
        switchPenTab(2);//设置PenTab为byMaterial

    }

    private void onShapePenClick(View v) {
        switchPenTab(3);//设置PenTab为byShape

    }

    private void onPenModeChanged(RadioGroup radioGroup, int i) {
        // Any id other than the three modes, including no checked button, maps to BRUSH.
        PenMode mode = PenMode.BRUSH;
        if (i == R.id.rbSize) {
            mode = PenMode.SIZE;
        } else if (i == R.id.rbAlpha) {
            mode = PenMode.ALPHA;
        } else if (i == R.id.rbPressure) {
            mode = PenMode.PRESSURE;
        }
        penMode = mode;
        if (currentFragment != null) {
            currentFragment.onDoodle(mode);
        }
    }


    @Override
    public void onCancelClicked() {
        // Asks for confirmation only when a doodle exists; declining keeps the session open.
        if (doodleInfo != null) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    discardDoodle();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            discardDoodle();
        }
    }

    @Override
    public void onSureClicked() {
        if (null != doodleInfo) {
            // The doodle goes to the param handler only if a stroke was drawn. Teardown then
            // matches cancel, except that nothing is deleted.
            editorHost.getParamHandler().addDoodle(doodleInfo);
        }

        editorHost.getContainer().removeView(doodleView);
        toolbarView.setVisibility(View.GONE);

        if (null != colorPickerView) {
            colorPickerView.setVisibility(View.GONE);
        }

        callback.onSure();
    }

    /**
     * 取色（从照片、从吸色笔，从view）
     */
    @Override
    public void onToggle(boolean isView) {
        // true toggles picking a color from an image: a visible picker is closed and the pen
        // restored, otherwise an image is chosen and shown in the picker. Nothing happens without
        // the picker view or the view model. false hides the toolbar and any open picker.
        if (isView) {
            if (null != colorPickerView && null != viewModel) {
                if (colorPickerView.getVisibility() == View.VISIBLE) {

                    colorPickerView.setVisibility(View.GONE);
                    onPenChecked();
                } else {
                    ImagePicker imagePicker = new ImagePicker();
                    imagePicker.pick(getContext(),editorHost.getParamHandler(),  filepath -> setColorPickerImage(filepath));
                }

            }
        } else {
            toolbarView.setVisibility(View.GONE);

            if (null != colorPickerView) {
                if (colorPickerView.getVisibility() == View.VISIBLE) {
                    colorPickerView.setVisibility(View.GONE);
                }

            }

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getContext();
        // The host context must implement EditorController and ViewSet, or these casts throw
        // ClassCastException.
        editorHost = (EditorController) context;
        toolbarHost = (ViewSet) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_doodle, container, false);
        // Views are built before initViewModel, whose observers and tab switch rely on them.
        initView();
        initViewModel();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView=null;
    }
}
