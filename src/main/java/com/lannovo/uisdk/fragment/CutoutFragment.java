/*
 * A deprecated panel for adjusting a cutout with two pairs of sliders, an upper and a lower bar in
 * each pair; the two radio buttons choose which pair is visible. All four bars write the same
 * upperValue and lowerValue fields as fractions from 0 to 1, and user drags send these to the
 * listener as previews. The cancel text resets the visible pair. On back, handleBack compares the
 * current values with the saved ones. If they match, it applies the saved values and leaves;
 * otherwise it shows a confirm dialog.
 */
package com.lannovo.uisdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.widget.CircleView;
import com.dalrivio.camera.widget.ExtSeekBar2;
import com.lannovo.uisdk.widget.SysAlertDialog;

@Deprecated
public class CutoutFragment extends BaseFragment {


    /**
     * Passed as the first argument of onApply, together with angle and the saved slider values.
     */
    private boolean mirror = false;
    /**
     * true 显示第一组滑块，false 显示第二组滑块
     */
    private boolean upperMode = true;
    private TextView tvCancel;
    private RadioButton radioMode1, radioMode2;

    private ExtSeekBar2 upperSeekBar1, lowerSeekBar1;
    private ExtSeekBar2 upperSeekBar2, lowerSeekBar2;

    /**
     * Set in the bar's listener on any progress change, including setProgress calls made from
     * code. So a bar counts as touched after its first programmatic reset to 50 too.
     */
    private boolean touchedUpper1 = false, touchedLower1 = false;
    private boolean touchedUpper2 = false, touchedLower2 = false;


    /**
     * handleBack compares this with angle; both start at 0, so the angle check passes unless one
     * of them is changed elsewhere.
     */
    private int savedAngle = 0;
    private int angle = 0;

    /**
     * The current fractions written by whichever pair last moved; the saved copies are the
     * baseline for handleBack and the values that onApply reports.
     */
    private float upperValue = 0.5f;
    private float savedUpperValue = 0.5f;
    private float lowerValue = 0.5f;
    private float savedLowerValue = 0.5f;
    /**
     * Decides which radio button initView checks: 1 selects the first pair, and any other value
     * selects the second pair.
     */
    private int mode = 1;

    /**
     * Looks up the views, seeds each bar from the shared fractions and wires every listener. It
     * needs contentView to be inflated already, which is why onCreateView calls it right after
     * inflation.
     */
    private void initView() {
        upperSeekBar1 = findView(R.id.sb_degree_upper1);
        upperSeekBar1.setProgressColor(getResources().getColor(R.color.lannovo_white));
        lowerSeekBar1 = findView(R.id.sb_degree_lower1);
        // Only the first lower bar gets these flags and its own background, progress and paint
        // colours; the other three bars only set a white progress colour.
        lowerSeekBar1.setIsProgressColor(false);
        lowerSeekBar1.setIsSpeedReverse(true);

        lowerSeekBar1.setBgColor(getResources().getColor(R.color.lannovo_white));
        lowerSeekBar1.setProgressColor(getResources().getColor(R.color.lannovo_config_titlebar_bg));
        lowerSeekBar1.setPaintColor(getResources().getColor(R.color.lannovo_white));

        upperSeekBar2 = findView(R.id.sb_degree_upper2);
        upperSeekBar2.setProgressColor(getResources().getColor(R.color.lannovo_white));
        lowerSeekBar2 = findView(R.id.sb_degree_lower2);
        lowerSeekBar2.setProgressColor(getResources().getColor(R.color.lannovo_white));

        CircleView cvColor = findView(R.id.cv_color);
        TextView tvColor = findView(R.id.tv_color);

        radioMode1 = findView(R.id.btn_cutout1);
        radioMode2 = findView(R.id.btn_cutout2);
        // Posted to the view's message queue, so the check runs after initView returns. For mode 2
        // this also runs the full switch, including a preview.
        if (mode == 1) {
            radioMode1.post(new Runnable() {
                @Override
                public void run() {
                    checkMode1();
                }
            });

        } else {

            radioMode2.post(new Runnable() {
                @Override
                public void run() {
                    checkMode2();
                }
            });

        }
        tvCancel = findView(R.id.tv_cancel);
        TextView bottomTitle = findView(R.id.tvBottomTitle);
        bottomTitle.setText(getString(R.string.lannovo_cutout));

        // Converts the fraction to a progress value: with a max of 100, 0.5 gives 50. The listener
        // is attached after this call, so this first seed does not mark the bar as touched.
        upperSeekBar1.setProgress((int) (upperValue * upperSeekBar1.getMax()));
        upperSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchedUpper1 = true;
                // Adding 0.0f forces float division: progress 30 of max 100 gives 0.3, where
                // integer division would give 0.
                upperValue = progress / (seekBar.getMax() + 0.0f);
                // Only user drags send a preview. Programmatic resets update the fraction silently
                // but still enable the cancel text below.
                if (fromUser && listener != null) {
                    listener.onPreview(upperMode, upperValue, lowerValue);
                }
                tvCancel.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lowerSeekBar1.setProgress((int) (lowerValue * lowerSeekBar1.getMax()));
        lowerSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchedLower1 = true;
                lowerValue = progress / (seekBar.getMax() + 0.0f);
                if (fromUser && listener != null) {
                    listener.onPreview(upperMode, upperValue, lowerValue);
                }
                tvCancel.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The second pair seeds from the same shared fractions, so after a mode switch its bars
        // start where the shared values were last left, unless they get the reset to 50.
        upperSeekBar2.setProgress((int) (upperValue * upperSeekBar2.getMax()));
        upperSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchedUpper2 = true;
                upperValue = progress / (seekBar.getMax() + 0.0f);
                if (fromUser && listener != null) {
                    listener.onPreview(upperMode, upperValue, lowerValue);
                }
                tvCancel.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lowerSeekBar2.setProgress((int) (lowerValue * lowerSeekBar2.getMax()));
        lowerSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchedLower2 = true;
                lowerValue = progress / (seekBar.getMax() + 0.0f);
                if (fromUser && listener != null) {
                    listener.onPreview(upperMode, upperValue, lowerValue);
                }
                tvCancel.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Shows the first pair and hides the second. Bars not yet touched are reset to progress
        // 50; this fires their listeners and rewrites the shared fractions before the preview is
        // sent.
        radioMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upperMode = true;
                lowerSeekBar1.setVisibility(View.VISIBLE);
                lowerSeekBar2.setVisibility(View.GONE);

                if (!touchedUpper1) {
                    upperSeekBar1.setProgress(50);
                }
                if (!touchedLower1) {
                    lowerSeekBar1.setProgress(50);
                }

                upperSeekBar1.setVisibility(View.VISIBLE);
                upperSeekBar2.setVisibility(View.GONE);

                if (listener != null) {
                    // Exactly 0.5 on both bars counts as neutral and is previewed as 0,0. For
                    // example, progress 50 of max 100 gives 0.5 exactly, so the float comparison
                    // matches.
                    if (upperValue == 0.5 && lowerValue == 0.5) {
                        listener.onPreview(upperMode, 0.0f, 0.0f);
                    } else {
                        listener.onPreview(upperMode, upperValue, lowerValue);
                    }
                }
            }
        });
        radioMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToMode2();
            }
        });


        // Resets only the pair that is visible now. The reset fires the listeners, which re-enable
        // this text, so it is disabled again only after onCancel.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upperMode) {
                    lowerSeekBar1.setProgress(50);
                    upperSeekBar1.setProgress(50);
                } else {
                    lowerSeekBar2.setProgress(50);
                    upperSeekBar2.setProgress(50);
                }
                if (listener != null) {
                    listener.onCancel();
                }
                tvCancel.setEnabled(false);
            }
        });
    }

    /**
     * Only checks the radio button. Unlike checkMode2 it runs no switch logic, so visibility and
     * preview stay as initView left them.
     */
    private void checkMode1() {
        radioMode1.setChecked(true);

    }

    private void checkMode2() {
        radioMode2.setChecked(true);
        switchToMode2();
    }

    /**
     * The first button's handler does nothing. The second button dismisses the dialog and applies
     * the saved fractions, not the current ones, but it does not call super.handleBack.
     */
    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(activity, activity.getString(R.string.lannovo_dialog_tips),
                activity.getString(R.string.lannovo_cancel_all_changed),
                activity.getString(R.string.lannovo_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, activity.getString(R.string.lannovo_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onApply(mirror, angle, savedUpperValue, savedLowerValue);
                        }
                    }
                }, false, null).show();
    }

    /**
     * Mirror of the mode 1 click: it hides the first pair, resets untouched bars in the second
     * pair, then previews with the same 0.5-means-neutral rule. upperMode is set to false only
     * after the resets, but those resets send no preview, since fromUser is false for them.
     */
    private void switchToMode2() {
        lowerSeekBar1.setVisibility(View.GONE);
        lowerSeekBar2.setVisibility(View.VISIBLE);

        if (!touchedUpper2) {
            upperSeekBar2.setProgress(50);
        }
        if (!touchedLower2) {
            lowerSeekBar2.setProgress(50);
        }
        upperSeekBar1.setVisibility(View.GONE);
        upperSeekBar2.setVisibility(View.VISIBLE);

        upperMode = false;
        if (listener != null) {
            if (upperValue == 0.5 && lowerValue == 0.5) {
                listener.onPreview(false, 0.0f, 0.0f);
            } else {
                listener.onPreview(false, upperValue, lowerValue);

            }

        }
    }


    @Override
    public void onCancelClicked() {
        handleBack();

    }

    /**
     * After onSure, resets the pair that is not in use, but only when a listener exists. Since all
     * bars write the shared fields, a reset that changes a bar's progress also overwrites
     * upperValue or lowerValue.
     */
    @Override
    public void onSureClicked() {
        if (listener != null) {
            listener.onSure();
            if (upperMode) {
                lowerSeekBar2.setProgress(50);
                upperSeekBar2.setProgress(50);
            } else {
                lowerSeekBar1.setProgress(50);
                upperSeekBar1.setProgress(50);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo__fragment_cutout, container, false);
        initView();
        return contentView;
    }

    /**
     * Returns the superclass result when nothing differs from the saved state, after reporting the
     * saved values through onApply. Otherwise it opens the dialog and returns -1. For example,
     * dragging upperValue to 0.3 against a saved 0.5 takes the dialog path.
     */
    @Override
    public int handleBack() {
        if (savedAngle == angle && upperValue == savedUpperValue && savedLowerValue == lowerValue) {
            if (listener != null) {
                listener.onApply(mirror, angle, savedUpperValue, savedLowerValue);
            }
            return super.handleBack();
        }
        showCancelDialog();
        return -1;
    }

    /**
     * onPreview carries the mode flag and both fractions; onApply also carries mirror and angle.
     */
    public interface OnCutoutChangeListener {

        void onPreview(boolean upper, float upperValue, float lowerValue);

        void onApply(boolean mirror, int angle, float upperValue, float lowerValue);

        void onSure();

        void onCancel();
    }

    /**
     * Every call site checks this for null, so with no listener the sliders only update local
     * state.
     */
    private OnCutoutChangeListener listener;

}
