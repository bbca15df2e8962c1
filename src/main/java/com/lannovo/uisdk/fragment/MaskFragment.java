/*
 * Edits the mask of one image object. A shape list, a feather slider, a border-width slider, a
 * border colour bar and an invert checkbox all write into one MaskObject, which is stored back on
 * the image. The host must call setImageObject and setContainer before the view is created,
 * because initView and setupMaskView read both. Each user change goes through markChanged, which
 * saves an undo step once, and then through refreshMask or applyFrame, which copy the fragment's
 * feather, edge and invert fields into a key frame and on into the MaskObject. A MaskView placed
 * in the container draws the chosen shape and reports drags back through applyFrame.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.MaskAdapter;
import com.lannovo.uisdk.bean.MaskItem;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.data.vm.MaskVM;
import com.lannovo.uisdk.fragment.mask.BaseMaskView;
import com.lannovo.uisdk.fragment.mask.MaskView;
import com.lannovo.uisdk.widget.ColorBar;
import com.alvaza.models.MaskObject;
import com.alvaza.models.PEImageObject;

import java.util.List;

public class MaskFragment extends BaseFragment {

    /**
     * Set in onAttach from the attaching Context, so that Context must implement EditorController
     * or the cast throws ClassCastException. Its bottom panel saves and undoes the step taken on
     * the first change.
     */
    private EditorController host;
    /**
     * 蒙版列表
     */
    private RecyclerView maskTypeList;
    private MaskAdapter adapter;
    private LinearLayout emergenceLayout;//渐显区域
    private SeekBar featherSeekBar;//渐显强度
    private TextView positionText;//渐显数字
    /**
     * Feather in the range 0 to 1, taken as slider progress divided by the slider maximum; for
     * example, progress 30 of 100 gives 0.3.
     */
    private float feather = 0;
    private TextView borderValueText;
    private LinearLayout borderWidthLayout;
    private SeekBar borderWidthSeekBar;//边框宽度
    /**
     * Border width as a fraction of the border slider maximum, worked out the same way as feather.
     */
    private float edgeSize = 0;//边框宽度
    private ColorBar colorBar;
    private int edgeColor = Color.TRANSPARENT;//边框颜色
    private MaskVM viewModel;

    /**
     * Must be called before onCreateView, since initView reads the image's current mask straight
     * away.
     */
    public void setImageObject(PEImageObject imageObject) {
        this.imageObject = imageObject;
    }
    private PEImageObject imageObject;
    private CheckBox maskCheckBox;//蒙版反选
    /**
     * Copied from the mask in initView, then updated only when refreshTask reads the checkbox.
     */
    private boolean invert = false;// 默认不反选

    public static MaskFragment newInstance() {
        Bundle args = new Bundle();
        MaskFragment fragment = new MaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancelClicked() {
        // dirty is set only by markChanged, which has already saved an undo step, so confirming
        // the dialog rolls back to that step before the overlay is removed.
        if (dirty) {
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    host.getBottomPanel().undo();
                    removeMaskView();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            removeMaskView();
        }
    }

    @Override
    public void onSureClicked() {
        removeMaskView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (EditorController) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_mask, container, false);
        // These two views are looked up before initView because initView sets the colour bar's
        // colour and callback.
        borderWidthLayout = findView(R.id.llBorderWidth);
        colorBar = findView(R.id.colorBar);
        initView();
        // The view model is scoped to this fragment and observed with the view lifecycle owner, so
        // list deliveries stop once the view is destroyed.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(MaskVM.class);
        viewModel.getLiveData().observe(getViewLifecycleOwner(), this::onMaskListLoaded);
        viewModel.load();
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = findView(R.id.tvBottomTitle);
        title.setText(R.string.lannovo_mask);
        maskCheckBox = findView(R.id.rb_mask);
        maskCheckBox.setChecked(invert);
        maskCheckBox.setOnClickListener(this::onSureClick);

        // Clears dirty so that setting up the sliders does not count as an edit. The setProgress
        // calls below report fromUser false, so their listeners skip markChanged anyway.
        dirty = false;
        // Turns the stored 0 to 1 feather back into slider progress; the default 0.1 with a
        // maximum of 100 gives progress 10.
        int progress = (int) (maskObject.getFeather() / 1 * featherSeekBar.getMax());
        featherSeekBar.setProgress(progress);
        positionText.setText(Integer.toString(progress));

        int edgeProgress = (int) (maskObject.getEdgeSize() / 1 * borderWidthSeekBar.getMax());
        borderWidthSeekBar.setProgress(edgeProgress);
        borderValueText.setText(Integer.toString(edgeProgress));
    }

    private void onSureClick(View view) {
        // Runs refreshTask on a later pass of the message loop instead of inside the click
        // callback.
        maskCheckBox.post(refreshTask);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        // When the image has no mask yet, a new one starts with feather 0.1. It is attached to the
        // image only when applyKeyFrame runs.
        maskObject = imageObject.getMaskObject();
        if (maskObject == null) {
            maskObject = new MaskObject();
            maskObject.setFeather(0.1f);
        }
        feather = maskObject.getFeather();
        edgeSize = maskObject.getEdgeSize();
        invert = maskObject.isInvert();
        maskTypeList = findView(R.id.mask_type);
        emergenceLayout = findView(R.id.llEmergence);
        positionText = findView(R.id.tvPosition);

        adapter = new MaskAdapter(Glide.with(this));
        maskTypeList.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> {
            selectMaskItem(position, data);
        });
        featherSeekBar = findView(R.id.sbarStrength);
        featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, progress 50 with a maximum of 100 gives feather 0.5, which
                    // refreshMask pushes into the mask right away.
                    feather = (progress * 1.0f / seekBar.getMax()) * 1;
                    markChanged();
                    refreshMask();
                    positionText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                positionText.setText(seekBar.getProgress() + "");
            }
        });
        borderValueText = findView(R.id.tvBorderValue);
        borderWidthSeekBar = findView(R.id.sbarBorderWidth);
        borderWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    markChanged();
                    // markChanged runs before the value changes, so the saved step still holds the
                    // earlier state.
                    edgeSize = (progress * 1.0f / seekBar.getMax());
                    borderValueText.setText(progress + "");
                    refreshMask();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                borderValueText.setText(seekBar.getProgress() + "");
            }
        });
        edgeColor = maskObject.getEdgeColor();
        colorBar.setColor(edgeColor);
        colorBar.setCallback(new ColorBar.Callback() {
            @Override
            public void onColor(int color) {
                markChanged();
                edgeColor = color;
                refreshMask();
            }

            @Override
            public void onNone() {

            }
        });
    }

    private void onMaskListLoaded(List<MaskItem> list) {
        if (list != null) {
            // Puts a "none" entry at index 0, which updateSubViews treats as no mask and uses to
            // hide every control. A null list is passed on to the adapter unchanged.
            list.add(0, new MaskItem(getString(R.string.lannovo_none), R.drawable.lannovo_sub_flower_none));
        }
        // indexOfName picks out the entry whose name matches the current mask, so the saved shape
        // shows as checked.
        adapter.setData(list, viewModel.indexOfName(list, maskObject.getName()));
        // Applies the checked type 50 ms later rather than at once; setupMaskView then sizes the
        // render from the container's width and height.
        maskTypeList.postDelayed(this::applyCurrentType, 50);
    }

    private void selectMaskItem(int index, MaskItem item) {
        // The undo step is saved before the mask's name and id change.
        markChanged();
        maskObject.setName(item.getName());
        maskObject.setMaskId(item.getMaskId());
        onTypeChanged(index);
    }

    private void applyCurrentType() {
        applyType(adapter.getCheckedIndex());
    }

    /**
     * Unlike applyType, this also pulls the key frame the new view offers, keeps the stored size
     * on it, and writes it into the mask before syncing the view.
     */
    private void onTypeChanged(int index) {
        updateSubViews(index);
        setupMaskView();
        MaskObject.KeyFrame frame = maskView.getKeyFrame();
        if (frame != null) {
            if (maskObject != null) {
                frame.setSize(maskObject.getSize());
            }
            applyFrame(frame);

        } else {
            // With no frame from the view, atTime -1 makes applyKeyFrame copy only feather, edge,
            // points and invert, leaving the stored geometry as it is.
            frame = new MaskObject.KeyFrame();
            frame.setAtTime(-1f);
            applyFrame(frame);
        }
        syncKeyFrame();
    }

    /**
     * Pushes the stored geometry plus the fragment's current feather and edge values to the
     * overlay so it draws the present state; invert is not set on this frame.
     */
    private void syncKeyFrame() {
        MaskObject.KeyFrame maskFrame = new MaskObject.KeyFrame();
        maskFrame.setSize(maskObject.getSize())
                .setAngle(maskObject.getAngle())
                .setCornerRadius(maskObject.getCornerRadius())
                .setPointFList(maskObject.getPointFList())
                .setEdgeSize(edgeSize)
                .setEdgeColor(edgeColor)
                .setFeather(feather)
                .setCenter(maskObject.getCenter());
        maskView.setKeyframe(maskFrame);
    }


    private boolean dirty = false;

    /**
     * 修改了属性后点击返回提示保存
     */
    private void markChanged() {
        // Only the first change after dirty is cleared saves a step, so one cancel undoes the
        // whole session.
        if (!dirty) {
            dirty = true;
            host.getBottomPanel().saveStep(122);
        }
    }


    private void applyType(int index) {
        updateSubViews(index);
        setupMaskView();
        syncKeyFrame();
    }

    private void applyFrame(MaskObject.KeyFrame frame) {
        if (frame == null) {
            return;
        }
        frame.setInvert(invert);
        frame.setEdgeColor(edgeColor);
        frame.setEdgeSize(edgeSize);
        frame.setFeather(feather);
        // An empty display rect is replaced by the full unit rect, 0 to 1 on both axes.
        if (imageObject.getShowRectF().isEmpty()) {
            RectF showRect = new RectF(0, 0, 1, 1);
            imageObject.setShowRectF(showRect);
        }
        applyKeyFrame(frame);
    }

    private void updateSubViews(int index) {
        // Index 0 is the "none" entry added in onMaskListLoaded.
        if (index == 0) {
            emergenceLayout.setVisibility(View.GONE);
            borderWidthLayout.setVisibility(View.GONE);
            colorBar.setVisibility(View.GONE);
        } else {
            emergenceLayout.setVisibility(View.VISIBLE);
            MaskItem item = adapter.getItem(index);
            String name = item.getName();
            // Only the two shape names checked here show the border width and colour controls.
            // INVISIBLE keeps their space in the layout, unlike GONE.
            if (TextUtils.equals(name, "四边形") || TextUtils.equals(name, "矩形")) {
                borderWidthLayout.setVisibility(View.VISIBLE);
                colorBar.setVisibility(View.VISIBLE);
            } else {
                borderWidthLayout.setVisibility(View.INVISIBLE);
                colorBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void applyKeyFrame(MaskObject.KeyFrame frame) {
        // Feather, edge, points and invert are always copied, whatever the frame's time.
        maskObject.setFeather(frame.getFeather())
                .setEdgeSize(frame.getEdgeSize())
                .setEdgeColor(frame.getEdgeColor())
                .setPointFList(frame.getPointFList())
                .setInvert(frame.isInvert());
        // 只在关键帧下生效
        if (frame.getAtTime() != -1f) {
            maskObject.setAngle(frame.getAngle())
                    .setCenter(frame.getCenter())
                    .setSize(frame.getSize())
                    .setCornerRadius(frame.getCornerRadius());
        }

        // Stores the mask back on the image, which is how a mask made in initView first becomes
        // attached.
        imageObject.setMaskObject(maskObject);
    }

    private FrameLayout maskContainer;

    public void setContainer(FrameLayout maskContainer) {
        this.maskContainer = maskContainer;
    }

    private MaskView maskView;
    private MaskObject maskObject;

    private void removeMaskView() {
        // Removes the overlay and notifies the callback. Clearing maskView makes the next
        // setupMaskView build a fresh view.
        maskContainer.removeView(maskView);
        callback.onSure();
        maskView = null;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reads the checkbox state and then marks and applies the change, like the other
            // controls.
            invert = maskCheckBox.isChecked();
            markChanged();
            refreshMask();
        }
    };

    private void refreshMask() {
        MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
        frame.setAtTime(-1f);
        applyFrame(frame);
    }

    private void setupMaskView() {
        FrameLayout container = this.maskContainer;
        // The view is built once and reused; the container is cleared only when a new one is
        // added.
        if (maskView == null) {
            container.removeAllViews();

            maskView = new MaskView(getContext(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(params);
            maskView.setListener(new MaskView.MaskListener() {
                @Override
                public void onChange(MaskObject.KeyFrame frame) {
                    applyFrame(frame);
                }

                @Override
                public void onDown() {

                }
            });
            container.addView(maskView);
        }
        BaseMaskView maskRender;
        MaskItem item = adapter.getItem(adapter.getCheckedIndex());
        if (item != null) {
            maskRender = item.getMaskRender();
            if (null != maskRender) {
                int angle = 0;
                RectF showRect = new RectF();
                // A non-empty display rect of the image is used as it is, with its angle negated
                // for the render.
                if (null != imageObject && !imageObject.getShowRectF().isEmpty()) {
                    RectF rect = imageObject.getShowRectF();
                    angle = -imageObject.getShowAngle();
                    showRect.set(rect);
                }else {
                    RectF rect = imageObject.getShowRectF();
                    if(rect == null || rect.isEmpty()){// 默认取图片在画布中居中显示的区域
                        // For a 2:1 image on a 1:1 canvas, imageWH is 2 and canvasWH is 1, so
                        // tranDis is (1 - 0.5) / 2 = 0.25. That gives the rect (0, 0.25, 1, 0.75):
                        // full width, centred vertically.
                        float imageWH = (imageObject.getWidth() * 1f / imageObject.getHeight());
                        float canvasWH = (container.getWidth() * 1f / container.getHeight());
                        float tranDis;
                        if(imageWH > canvasWH){
                            tranDis = (1 - canvasWH / imageWH)/2f;
                            rect = new RectF(0,tranDis,1,1-tranDis);
                        }else {
                            tranDis = (1 - imageWH / canvasWH)/2f;
                            rect = new RectF(tranDis,0,(1-tranDis),1);
                        }
                    }
                    showRect.set(rect);
                    angle = -imageObject.getShowAngle();
                }
                // The render gets the normalized image rect, the container's pixel bounds and the
                // rotation, so it can map between the two.
                maskRender.initRect(showRect,
                        new RectF(0, 0, container.getWidth(), container.getHeight()),
                        angle);
            }
            // Passes the item's render even when it is null, so switching to an item without one
            // replaces the previous render.
            maskView.setMaskRender(maskRender);
        }
    }

}
