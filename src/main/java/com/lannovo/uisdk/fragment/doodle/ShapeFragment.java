/*
 * Drives the shape pen panel of the doodle editor. It shows a horizontal shape list, a colour bar
 * with a custom swatch, and an adjust seek bar, and sends shape, colour and adjust choices to a
 * GraffitiPenVM shared through the activity. initView builds the views first and binds the view
 * model last, because binding fills the adapter and sets the seek bar. The current PenMode decides
 * which view-model value the seek bar reads and writes. LiveData from the view model pushes picked
 * colours and shape-type refreshes back into the views.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.DataBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.BasicPenAdapter;
import com.lannovo.uisdk.callback.BooleanCallback;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.widget.ColorBar;
import com.lannovo.uisdk.widget.ColorView;
import com.lannovo.widget.ExtSeekBar;

import java.util.List;

public class ShapeFragment extends DoodleDataFragment {

    private BasicPenAdapter penAdapter;
    /**
     * Starts as BRUSH, so the onDoodle call at the end of bindViewModel hides the adjust bar until
     * another mode arrives.
     */
    private PenMode penMode = PenMode.BRUSH;
    /**
     * Receives true from the colouring button and false from the colour-picker button; either
     * click does nothing while it is null.
     */
    private BooleanCallback colorListener;
    private GraffitiPenVM penViewModel;
    private ColorView colorShowView;
    private View dividerLine;
    private ColorBar colorBar;
    private RelativeLayout adjustLayout;
    private ExtSeekBar seekBar;

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    /**
     * The GraffitiPenVM is scoped to the activity, so other fragments of the same activity share
     * its state. With no activity or application the view model stays null, the observers and the
     * list are skipped, and only onDoodle runs.
     */
    private void bindViewModel() {
        final FragmentActivity activity = getActivity();
        Application app = null;
        if (activity != null) {
            app = activity.getApplication();
        }
        if (app != null) {
            penViewModel = new ViewModelProvider(activity,
                    new ViewModelProvider.AndroidViewModelFactory(app)).get(GraffitiPenVM.class);
        }
        if (penViewModel != null) {
            final ShapeFragment fragment = this;
            // Colours published by the view model only update the swatch views here; they are not
            // sent back through applyColor.
            penViewModel.getColorLiveData().observe(getViewLifecycleOwner(),
                    new Observer<Integer>() {
                        @Override
                        public void onChanged(@NonNull Integer value) {
                            fragment.onColorPicked(value);
                        }
                    });

            // The pushed value is ignored; updatePenSelection rereads the shape type from the view
            // model.
            penViewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@NonNull Integer value) {
                    updatePenSelection(value);
                }
            });
            List<DataBean> list = penViewModel.getShapeList();
            // Adapter positions are the shape type plus one, so shape type 0 selects position 1.
            // An empty or null list leaves the adapter untouched.
            if (list != null && list.size() > 0) {
                penAdapter.setData(list, penViewModel.getShapeType() + 1);
            }
        }
        onDoodle(penMode);
    }

    public void setColorListener(BooleanCallback mColorListener) {
        this.colorListener = mColorListener;
    }

    @Override
    public void initView(View contentView) {
        setupColorViews();
        setupShapeList();
        setupSeekBar();
        bindViewModel();
    }

    private void setupSeekBar() {
        adjustLayout = findView(R.id.rlAdjust);
        seekBar = findView(R.id.seekbar);
        if (getContext() != null) {
            seekBar.setBgColor(ContextCompat.getColor(getContext(), R.color.lannovo_config_titlebar_bg));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back, so the setProgress calls in updateAdjustBar do not
                // feed the stored value back into the view model.
                if (fromUser) {
                    // Maps progress to a 0..1 fraction; with a max of 100, progress 40 gives 0.4.
                    // SIZE writes brush size, ALPHA writes hardness and PRESSURE writes opacity,
                    // while BRUSH writes nothing.
                    float preogress = 1f * progress / ShapeFragment.this.seekBar.getMax();
                    if (penMode == PenMode.SIZE) {
                        penViewModel.setBrushSize(preogress);
                    } else if (penMode == PenMode.ALPHA) {
                        penViewModel.setHardness(preogress);
                    } else if (penMode == PenMode.PRESSURE) {
                        penViewModel.setOpacity(preogress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupColorViews() {
        colorShowView = findView(R.id.showColor);
        dividerLine = findView(R.id.line);
        colorBar = findView(R.id.colorBar);
        // Picking a bar colour unchecks the custom swatch, so only one colour source looks
        // selected.
        colorBar.setCallback(new ColorBar.Callback() {
            @Override
            public void onColor(int color) {
                colorShowView.setChecked(false);
                applyColor(color);
            }

            @Override
            public void onNone() {
            }
        });
        colorShowView.setOnClickListener(this::onShowColorClick);
        findView(R.id.btnColoring).setOnClickListener(this::onColoringClick);
        findView(R.id.btnColorPicker).setOnClickListener(this::onColorPickerClick);
    }

    private void setupShapeList() {
        final RecyclerView rvShape = findView(R.id.rvShape);
        rvShape.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        penAdapter = new BasicPenAdapter(getContext(), Glide.with(this));
        penAdapter.setOnItemSelectedListener((position, m) -> onPenItemClick(position, m));
        rvShape.setAdapter(penAdapter);
    }

    private void updatePenSelection(Integer penType) {
        // Uses the same plus-one offset that bindViewModel used when filling the adapter.
        penAdapter.setSelectedPosition(penViewModel.getShapeType() + 1);
    }

    /**
     * Selects the swatch, clears the bar selection with colour 0, and applies the swatch's colour
     * to the pen.
     */
    private void onShowColorClick(View v) {
        colorShowView.setChecked(true);
        colorBar.setColor(0);
        applyColor(colorShowView.getColor());
    }

    private void onColoringClick(View v) {
        if (colorListener != null) {
            colorListener.onToggle(true);
        }
    }

    private void onColorPickerClick(View v) {
        if (colorListener != null) {
            colorListener.onToggle(false);
        }
    }

    /**
     * The item id must be a decimal integer string; otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    private void onPenItemClick(int position, Object object) {
        DataBean bean = (DataBean) object;
        if (penViewModel != null) {
            penViewModel.setShapeType(Integer.parseInt(bean.getId()));
        }
    }

    private void applyColor(int color) {
        // Does nothing until bindViewModel has obtained a view model.
        if (penViewModel != null) {
            penViewModel.setColorIndex(color, false);
        }
    }

    private void onColorPicked(int color) {
        colorShowView.setColor(color);
        colorShowView.setChecked(true);
        colorBar.setColor(0);
        // The swatch and its divider stay hidden until the first colour arrives from the view
        // model, and then they are shown together.
        if (colorShowView.getVisibility() == View.GONE) {
            colorShowView.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDoodle(PenMode mode) {
        penMode = mode;
        updateAdjustBar();
    }

    /**
     * Returns early if called before setupSeekBar has found the adjust layout. Stored fractions
     * become progress by multiplying by the max and truncating, so 0.456 with a max of 100 shows
     * as 45.
     */
    private void updateAdjustBar() {
        if (adjustLayout == null) return;
        if (penMode == PenMode.BRUSH) {
            adjustLayout.setVisibility(View.GONE);
        } else if (penMode == PenMode.SIZE) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (penViewModel.getBrushSize() * seekBar.getMax()));
        } else if (penMode == PenMode.ALPHA) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (penViewModel.getHardness() * seekBar.getMax()));
        } else if (penMode == PenMode.PRESSURE) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (penViewModel.getOpacity() * seekBar.getMax()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lannovo_fragment_doodle_pen_shape;
    }
}
