/*
 * Panel with a 0 to 100 slider that edits a layer's alpha as a float from 0 to 1. The host first
 * calls setAlphaCallback with the starting alpha. onCreateView copies it into the working alpha,
 * user drags report each change through onAlphaChanged, and onResume moves the slider to the
 * working value without reporting. Sure sends the working alpha through onSure; cancel and back go
 * through handleBack, which either asks to discard changes or reports the starting alpha through
 * onCancel.
 */
package com.lannovo.uisdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.dalrivio.camera.widget.ExtSeekBar2;
import com.lannovo.uisdk.widget.SysAlertDialog;

public class AlphaFragment extends BaseFragment {
    /**
     * The alpha given by setAlphaCallback, kept to report on cancel and to detect a change.
     */
    private float initialAlpha;
    private ExtSeekBar2 seekBar;
    /**
     * Working alpha, 0 to 1, derived from slider progress.
     */
    private float alpha;

    private AlphaCallback alphaCallback;

    public interface AlphaCallback {
        void onAlphaChanged(float progress);

        void onCancel(float progress);

        void onSure(float progress, boolean change);
    }

    /** The layer's alpha when the panel opens, and who gets its changes. */
    public void setAlphaCallback(float alpha, AlphaCallback callback) {
        initialAlpha = alpha;
        alphaCallback = callback;
    }

    public void showDiscardDialog() {
        // Reads strings from activity, so it must run after onCreate.
        SysAlertDialog.createAlertDialog(activity, activity.getString(R.string.lannovo_dialog_tips),
                activity.getString(R.string.lannovo_cancel_all_changed), activity.getString(R.string.lannovo_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, activity.getString(R.string.lannovo_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With alpha at 0, the handleBack that follows skips this dialog and
                        // reports initialAlpha through onCancel.
                        alpha = 0;
                        handleBack();
                    }
                }, false, null)
                .show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_alpha, container, false);
        // setAlphaCallback must run before this, or the panel starts from 0.
        alpha = initialAlpha;

        // contentView was assigned just above, so findView searches this panel's layout.
        seekBar = findView(R.id.sb_alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 45 gives alpha 0.45; changes made in code update alpha too, but only
                // user drags notify the callback.
                alpha = progress / 100f;
                if (fromUser && alphaCallback != null) {
                    alphaCallback.onAlphaChanged(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.lannovo_subtitle_alpha);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting progress here fires onProgressChanged with fromUser false. This restores the
        // slider to the current alpha without notifying the callback.
        seekBar.setProgress(Math.round(alpha * 100));
    }

    @Override
    public int handleBack() {
        // The dialog appears only when the working alpha is non-zero and differs from the start:
        // with a start of 0.8, moving to 0.5 asks first, while moving to 0 reports onCancel(0.8)
        // at once.
        if (alpha != 0 && initialAlpha != alpha) {
            showDiscardDialog();
        } else {
            if (alphaCallback != null) {
                alphaCallback.onCancel(initialAlpha);
            }
        }
        return super.handleBack();
    }

    @Override
    public void onSureClicked() {
        if (alphaCallback != null) {
            // The second argument is always false here.
            alphaCallback.onSure(alpha, false);
        }
    }

    @Override
    public void onCancelClicked() {
        handleBack();
    }
}
