/*
 * A bottom panel for moving, scaling and rotating the current collage layer, and for two
 * background actions. Eight offset buttons share one listener that looks at the view id and calls
 * the matching RectAdjustController method. The two background buttons go through another listener
 * to RectAdjustHost. A seek bar maps its progress linearly to 0..360 degrees, in both directions.
 * Confirm records an undo step when the activity is EditActivity; cancel asks first through a
 * dialog.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.listener.RectAdjustController;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.fragment.main.RectAdjustHost;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.alvaza.models.PEImageObject;

public class RectAdjustFragment extends BaseFragment {

    private RectAdjustHost host;
    private RectAdjustController controller;

    private SeekBar rotateSeekBar;

    /**
     * Shared listeners: one per group, with the action chosen from the clicked view's id.
     */
    private View.OnClickListener bgClickListener = v -> onBgClick(v);
    private View.OnClickListener offsetClickListener = v -> onOffsetClick(v);

    public static RectAdjustFragment newInstance() {
        Bundle bundle = new Bundle();
        RectAdjustFragment fragment = new RectAdjustFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onOffsetClick(View v) {
        handleOffsetClick(v.getId());
    }

    /**
     * Does nothing until setController has supplied a controller; unknown ids are ignored.
     */
    private void handleOffsetClick(int id) {
        if (controller == null) {
            return;
        }

        if (id == R.id.ivOffCenter) {
            controller.offsetCenter();
        } else if (id == R.id.ivOffLeft) {
            controller.offsetLeft();
        } else if (id == R.id.ivOffTop) {
            controller.offsetTop();
        } else if (id == R.id.ivOffDown) {
            controller.offsetDown();
        } else if (id == R.id.ivOffRight) {
            controller.offsetRight();
        } else if (id == R.id.ivOffNnlarge) {
            controller.enlarge();
        } else if (id == R.id.ivOffNarrow) {
            controller.narrow();
        } else if (id == R.id.ivOffFull) {
            controller.offsetFull();
        }
    }

    private void onBgClick(View v) {
        handleBgClick(v.getId());
    }

    private void handleBgClick(int id) {
        if (id == R.id.ivBgHorizontal) {
            host.onBgHorizontal();
        } else if (id == R.id.ivBgVer) {
            host.onBgVertical();
        }
    }

    /**
     * Needs a controller, because it is dereferenced here. Returns early when no layer is current
     * or the bar is not bound. For example, with an angle of 450 and max 100: 450 % 360 = 90, and
     * 90 * 100 / 360 gives progress 25.
     */
    private void syncRotateProgress() {
        CollageInfo layer = controller.getCurrentInfo();
        if (layer == null || rotateSeekBar == null) {
            return;
        }
        PEImageObject io = layer.getImageObject();
        int angle = io.getShowAngle() % 360;
        int progress = angle * rotateSeekBar.getMax() / 360;
        rotateSeekBar.setProgress(progress);
    }

    @Override
    public void onCancelClicked() {
        showConfirmDialog(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                callback.onCancel();
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public void onSureClicked() {
        if (getActivity() instanceof EditActivity) {
            ((EditActivity) getActivity()).getParamHandler().addUndo(115);
        }
        callback.onSure();
    }

    /**
     * Only syncs while the base class marks the fragment active.
     */
    public void refreshRotate() {
        if (active) {
            syncRotateProgress();
        }
    }

    public void setController(RectAdjustController controller) {
        this.controller = controller;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getContext();
        // Throws ClassCastException if the context does not implement RectAdjustHost.
        host = (RectAdjustHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_rect_adjust_layout, container, false);
        TextView title = findView(R.id.tvBottomTitle);
        title.setText(R.string.lannovo_rect_adjust);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(R.id.ivOffCenter).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffLeft).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffTop).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffDown).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffRight).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffNnlarge).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffNarrow).setOnClickListener(offsetClickListener);
        findView(R.id.ivOffFull).setOnClickListener(offsetClickListener);
        rotateSeekBar = findView(R.id.sbar_rotate);
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Integer math truncates. For example, with max 100, progress 25 gives 90
                    // degrees, and progress 1 gives 3.
                    int value = progress * 360 / seekBar.getMax();
                    controller.setRotate(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position when the drag ends, the same value onProgressChanged
                // computes.
                int value = seekBar.getProgress() * 360 / seekBar.getMax();
                controller.setRotate(value);
            }
        });

        findView(R.id.ivBgHorizontal).setOnClickListener(bgClickListener);
        findView(R.id.ivBgVer).setOnClickListener(bgClickListener);
        // Syncs the bar with the current layer's angle once all listeners are set.
        syncRotateProgress();
    }
}
