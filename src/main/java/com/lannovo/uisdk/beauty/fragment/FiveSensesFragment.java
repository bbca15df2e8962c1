/*
 * Edits a set of signed face-shape values (face width, chin, face height, nose, smile, eyes, lips)
 * held in a BeautyFaceInfo that a host-supplied BeautyChangeListener owns. syncSeekBars reads that
 * object from the listener and maps each value onto a seek bar whose midpoint stands for zero.
 * User drags run the reverse mapping in onSizeChange, write the value back through a one-method
 * BeautyParamsChange callback, and call onChange so the host can apply it. A radio group picks
 * which feature panel is shown; press-and-hold on the contrast view temporarily resets every
 * value, a reduction button resets them for good, and a switch button asks the host to move to
 * another face. The listener must be set before the view is created or the fragment is shown, or
 * the bars stay unsynced and drags are ignored.
 */
package com.lannovo.uisdk.beauty.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.fragment.callback.IFragmentMenuCallBack;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.widget.seekbar.ExtSeekBar3;

/**
 * 五官
 */

public class FiveSensesFragment extends BaseFragment {

    /**
     * Taken from the host Context in onAttach; handleBack reports confirmation through it.
     */
    private IFragmentMenuCallBack sureListener;
    /**
     * Host contract supplying the edited info object and the face count, and receiving change and
     * face-switch notifications; set through setChangeListener.
     */
    private BeautyChangeListener changeListener;

    /**
     * Cached reference to the host's object, refreshed on every syncSeekBars call; stays null
     * until the first successful sync, and while null, drags and the contrast and reduction
     * controls do nothing.
     */
    private BeautyFaceInfo beautyInfo;

    /**
     * One panel per radio button; showPanel keeps at most one of them visible.
     */
    private RelativeLayout faceShapeLayout, chinLayout;
    private RelativeLayout foreheadLayout, noseLayout, smileLayout;
    private RelativeLayout eyeLayout, mouthLayout;

    private ExtSeekBar3 faceShapeBar, chinWidthBar, chinHeightBar;
    private ExtSeekBar3 foreheadBar, noseWidthBar, noseHeightBar, smileBar;
    private ExtSeekBar3 eyeTiltBar, eyeDistanceBar, eyeSizeWidthBar, eyeSizeHeightBar;
    private ExtSeekBar3 mouthUpperBar, mouthLowerBar, mouthWidthBar;

    /**
     * Shown only when the host reports more than one face.
     */
    private ImageView switchFaceButton;

    /**
     * Pulls the current info from the host and moves every bar to match, so it is needed after
     * anything outside the bars changes the values. The setProgress calls land in
     * onProgressChanged with fromUser false, and onSizeChange ignores those, so syncing never
     * writes back into the info.
     */
    public void syncSeekBars() {
        if (changeListener == null)
            return;
        // Re-read on each call, so after a face switch, drags write into whatever object the host
        // now returns.
        beautyInfo = changeListener.getInfo();
        // chinHeightBar is assigned in onViewCreated in the same uninterrupted run as the other
        // bars, so a null here means the views are not bound yet and setting progress would fail.
        if (chinHeightBar == null || beautyInfo == null)
            return;


        // Non-negative values scale over the upper half and negative values over the lower half,
        // with 50 as zero. With max 100: 0.4 gives 0.4*50+50 = 70, and -0.4 gives -0.4*50+50 = 30.
        // The cast truncates, so 0.333 gives 66.
        if (beautyInfo.getFaceWidth() >= 0)
            faceShapeBar.setProgress((int) (beautyInfo.getFaceWidth() * (faceShapeBar.getMax() - 50) + 50));
        else
            faceShapeBar.setProgress((int) (beautyInfo.getFaceWidth() * 50 + 50));

        if (beautyInfo.getChinWidth() >= 0)
            chinWidthBar.setProgress((int) (beautyInfo.getChinWidth() * (chinWidthBar.getMax() - 50) + 50));
        else
            chinWidthBar.setProgress((int) (beautyInfo.getChinWidth() * 50 + 50));

        if (beautyInfo.getChinHeight() >= 0)
            chinHeightBar.setProgress((int) (beautyInfo.getChinHeight() * (chinHeightBar.getMax() - 50) + 50));
        else
            chinHeightBar.setProgress((int) (beautyInfo.getChinHeight() * 50 + 50));

        // The forehead bar shows and edits the face-height value.
        if (beautyInfo.getFaceHeight() >= 0)
            foreheadBar.setProgress((int) (beautyInfo.getFaceHeight() * (foreheadBar.getMax() - 50) + 50));
        else
            foreheadBar.setProgress((int) (beautyInfo.getFaceHeight() * 50 + 50));

        if (beautyInfo.getNoseWidth() >= 0)
            noseWidthBar.setProgress((int) (beautyInfo.getNoseWidth() * (noseWidthBar.getMax() - 50) + 50));
        else
            noseWidthBar.setProgress((int) (beautyInfo.getNoseWidth() * 50 + 50));

        if (beautyInfo.getNoseHeight() >= 0)
            noseHeightBar.setProgress((int) (beautyInfo.getNoseHeight() * (noseHeightBar.getMax() - 50) + 50));
        else
            noseHeightBar.setProgress((int) (beautyInfo.getNoseHeight() * 50 + 50));

        if (beautyInfo.getSmile() >= 0)
            smileBar.setProgress((int) (beautyInfo.getSmile() * (smileBar.getMax() - 50) + 50));
        else
            smileBar.setProgress((int) (beautyInfo.getSmile() * 50 + 50));

        // The eye tilt bar is tied to the eye-slant value.
        if (beautyInfo.getEyeSlant() >= 0)
            eyeTiltBar.setProgress((int) (beautyInfo.getEyeSlant() * (eyeTiltBar.getMax() - 50) + 50));
        else
            eyeTiltBar.setProgress((int) (beautyInfo.getEyeSlant() * 50 + 50));

        if (beautyInfo.getEyeDistance() >= 0)
            eyeDistanceBar.setProgress((int) (beautyInfo.getEyeDistance() * (eyeDistanceBar.getMax() - 50) + 50));
        else
            eyeDistanceBar.setProgress((int) (beautyInfo.getEyeDistance() * 50 + 50));

        if (beautyInfo.getEyeWidth() >= 0)
            eyeSizeWidthBar.setProgress((int) (beautyInfo.getEyeWidth() * (eyeSizeWidthBar.getMax() - 50) + 50));
        else
            eyeSizeWidthBar.setProgress((int) (beautyInfo.getEyeWidth() * 50 + 50));

        if (beautyInfo.getEyeHeight() >= 0)
            eyeSizeHeightBar.setProgress((int) (beautyInfo.getEyeHeight() * (eyeSizeHeightBar.getMax() - 50) + 50));
        else
            eyeSizeHeightBar.setProgress((int) (beautyInfo.getEyeHeight() * 50 + 50));

        // The mouth bars map to upper lip, lower lip and mouth width, in that order.
        if (beautyInfo.getLipUpper() >= 0)
            mouthUpperBar.setProgress((int) (beautyInfo.getLipUpper() * (mouthUpperBar.getMax() - 50) + 50));
        else
            mouthUpperBar.setProgress((int) (beautyInfo.getLipUpper() * 50 + 50));

        if (beautyInfo.getLipLower() >= 0)
            mouthLowerBar.setProgress((int) (beautyInfo.getLipLower() * (mouthLowerBar.getMax() - 50) + 50));
        else
            mouthLowerBar.setProgress((int) (beautyInfo.getLipLower() * 50 + 50));

        if (beautyInfo.getMouthWidth() >= 0)
            mouthWidthBar.setProgress((int) (beautyInfo.getMouthWidth() * (mouthWidthBar.getMax() - 50) + 50));
        else
            mouthWidthBar.setProgress((int) (beautyInfo.getMouthWidth() * 50 + 50));

        // Evaluated on every sync, so a change in face count shows up the next time the fragment
        // is shown or synced.
        switchFaceButton.setVisibility(changeListener.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts a bar position into a value from -1 to 1, with half of max as zero, and hands it to
     * params. The fromUser guard stops programmatic setProgress calls from syncSeekBars from being
     * written back and echoed to the host.
     */
    private void onSizeChange(SeekBar seekBar, int value, boolean fromUser, BeautyParamsChange params) {
        if (fromUser && beautyInfo != null) {
            // Half of max is treated as zero. It lines up with the 50 used in syncSeekBars when
            // max is 100.
            float left = seekBar.getMax() * 0.5f;
            float progress;
            // Each half is normalised separately. With max 100: value 75 gives (75-50)/50 = 0.5,
            // value 100 gives 1.0, value 20 gives (20-50)/50 = -0.6, and value 0 gives -1.0.
            if (value > left) {
                progress = (value - left) / (seekBar.getMax() - left);
            } else {
                progress = (value - left) / left;
            }
            // Writes into the shared info first and then notifies, so the host reads the new value
            // in onChange.
            params.change(progress);
            notifyChange();
        }
    }

    /**
     * Call this before the view is created or shown; syncSeekBars returns early without it.
     */
    public void setChangeListener(BeautyChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Takes no arguments; the listener is supplied afterwards through setChangeListener.
     */
    public static FiveSensesFragment newInstance() {
        FiveSensesFragment fragment = new FiveSensesFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host Context must implement IFragmentMenuCallBack, otherwise this cast throws
        // ClassCastException during attach.
        sureListener = (IFragmentMenuCallBack) context;
    }


    /**
     * Back counts as confirmation: edits were already pushed to the host through onChange, and
     * this only tells the host to finish. The confirm button goes through here too, via
     * onCancelClick.
     */
    @Override
    public int handleBack() {
        if (sureListener != null)
            sureListener.onSure();
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated view in the inherited contentView field as well as returning it.
        return contentView = inflater.inflate(R.layout.lannovo_fragment_beauty_wuguan, container, false);
    }

    /**
     * Re-syncs each time the fragment becomes visible, because the host may have changed the
     * values or the face count while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            syncSeekBars();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The confirm button routes through onCancelClick and handleBack, so confirming and
        // pressing back behave the same way.
        findView(R.id.btn_sure).setOnClickListener(v -> onCancelClick(v));

        ((RadioGroup) findView(R.id.rg_menu)).setOnCheckedChangeListener((group, checkedId) -> onMenuChecked(group, checkedId));

        // Panels and bars must all be bound before any listener or syncSeekBars runs; syncSeekBars
        // dereferences every bar.
        faceShapeLayout = findView(R.id.rl_face_shape);
        chinLayout = findView(R.id.rl_chin);
        foreheadLayout = findView(R.id.rl_forehead);
        noseLayout = findView(R.id.rl_nose);
        smileLayout = findView(R.id.rl_smile);
        eyeLayout = findView(R.id.rl_eye);
        mouthLayout = findView(R.id.rl_mouth);

        faceShapeBar = findView(R.id.bar_face_shape);
        chinWidthBar = findView(R.id.bar_chin_w);
        chinHeightBar = findView(R.id.bar_chin_h);
        foreheadBar = findView(R.id.bar_forehead);
        noseWidthBar = findView(R.id.bar_nose_w);
        noseHeightBar = findView(R.id.bar_nose_h);
        smileBar = findView(R.id.bar_smile);
        eyeTiltBar = findView(R.id.eye_tilt);
        eyeDistanceBar = findView(R.id.eye_distance);
        eyeSizeWidthBar = findView(R.id.eye_size_w);
        eyeSizeHeightBar = findView(R.id.eye_size_h);
        mouthUpperBar = findView(R.id.mouth_upper);
        mouthLowerBar = findView(R.id.mouth_lower);
        mouthWidthBar = findView(R.id.mouth_width);

        // Every bar gets the same 0.5 left value, the same fraction of max that onSizeChange uses
        // as its zero point.
        faceShapeBar.setLeftValue(0.5f);
        chinWidthBar.setLeftValue(0.5f);
        chinHeightBar.setLeftValue(0.5f);
        foreheadBar.setLeftValue(0.5f);
        noseWidthBar.setLeftValue(0.5f);
        noseHeightBar.setLeftValue(0.5f);
        smileBar.setLeftValue(0.5f);
        eyeTiltBar.setLeftValue(0.5f);
        eyeDistanceBar.setLeftValue(0.5f);
        eyeSizeWidthBar.setLeftValue(0.5f);
        eyeSizeHeightBar.setLeftValue(0.5f);
        mouthUpperBar.setLeftValue(0.5f);
        mouthLowerBar.setLeftValue(0.5f);
        mouthWidthBar.setLeftValue(0.5f);


        // Each listener below differs only in the setter its BeautyParamsChange calls; scaling,
        // the fromUser filter and notification all happen in onSizeChange. The callback runs only
        // after the beautyInfo null check there.
        faceShapeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setFaceWidth(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Chin width and chin height share the chin panel.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setChinWidth(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setChinHeight(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Writes the face-height value, the same one syncSeekBars reads into this bar.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setFaceHeight(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Nose width and nose height share the nose panel.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setNoseWidth(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setNoseHeight(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Smile has its own panel with a single bar.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setSmile(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Writes the eye-slant value, matching the getter syncSeekBars uses for this bar.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setEyeSlant(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setEyeDistance(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Eye width and eye height are separate values edited in the same eye panel.
        eyeSizeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setEyeWidth(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        eyeSizeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setEyeHeight(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // The three mouth bars write the upper lip, lower lip and mouth width values.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setLipUpper(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setLipLower(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSizeChange(seekBar, progress, fromUser, new BeautyParamsChange() {
                    @Override
                    public void change(float progress) {
                        beautyInfo.setMouthWidth(progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must be bound before syncSeekBars runs, since its last step sets this button's
        // visibility.
        switchFaceButton = findView(R.id.switch_face);
        switchFaceButton.setOnClickListener(v -> onSwitchFaceClick(v));

        // The touch handler returns true for every event so the view keeps getting the gesture and
        // sees the release after the press.
        findView(R.id.contrast).setOnTouchListener((v, event) -> onContrastTouch(v, event));
        findView(R.id.reduction).setOnClickListener(v -> onReductionClick(v));
        // Runs last, once every bar and the switch button exist, so the first display shows the
        // host's current values.
        syncSeekBars();
    }

    private void onCancelClick(View v) {
        handleBack();
    }

    private void onMenuChecked(RadioGroup group, int checkedId) {
        showPanel(checkedId);
    }

    /**
     * Only notifies the host. The bars pick up the new face's values on the next syncSeekBars
     * call.
     */
    private void onSwitchFaceClick(View v) {
        notifyFaceSwitch();
    }

    /**
     * Press-and-hold before/after view: on press the current values are saved into defaultInfo and
     * the live info is reset; on release or cancel they are copied back. Handling CANCEL matters,
     * because otherwise an interrupted gesture would leave the face reset.
     */
    private boolean onContrastTouch(View v, MotionEvent ev) {
        if (beautyInfo == null)
            return true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The snapshot must be taken before resetAll, or the values to restore would be lost.
            defaultInfo.copyBeautyParams(beautyInfo);
            beautyInfo.resetAll();
            // Re-sync and notify on both edges so the bars and the host's output match what is on
            // screen.
            syncSeekBars();
            notifyChange();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            beautyInfo.copyBeautyParams(defaultInfo);
            syncSeekBars();
            notifyChange();
        }

        return true;
    }

    /**
     * Unlike the contrast press, nothing is saved first, so the previous values cannot be restored
     * here.
     */
    private void onReductionClick(View v) {
        if (beautyInfo == null)
            return;
        beautyInfo.resetAll();
        syncSeekBars();
        notifyChange();
    }


    /**
     * Hides every panel and then shows the one that matches the checked radio id; an unknown id
     * leaves all of them hidden.
     */
    private void showPanel(int btnChecked) {
        faceShapeLayout.setVisibility(View.GONE);
        chinLayout.setVisibility(View.GONE);
        foreheadLayout.setVisibility(View.GONE);
        noseLayout.setVisibility(View.GONE);
        smileLayout.setVisibility(View.GONE);
        eyeLayout.setVisibility(View.GONE);
        mouthLayout.setVisibility(View.GONE);

        if (btnChecked == R.id.btn_face_shape) {
            faceShapeLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_chin) {
            chinLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_forehead) {
            foreheadLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_nose) {
            noseLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_smile) {
            smileLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_eye) {
            eyeLayout.setVisibility(View.VISIBLE);
        } else if (btnChecked == R.id.btn_mouth) {
            mouthLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCancelClicked() {

    }

    @Override
    public void onSureClicked() {

    }

    /**
     * All edit paths end here; with no listener set, changes stay in the info object without being
     * applied.
     */
    private void notifyChange() {
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * Called only from the switch button, which is visible only when getCount is above one.
     */
    private void notifyFaceSwitch() {
        if (changeListener != null) {
            changeListener.onSwitchFace();
        }
    }

    /**
     * Scratch holder owned by this fragment, used only by onContrastTouch to keep the user's
     * values while the contrast view is held.
     */
    private final BeautyFaceInfo defaultInfo = new BeautyFaceInfo(0, 1.0f,
            null, null);

    /**
     * Applies a normalized seek bar value to one beauty parameter.
     */
    private interface BeautyParamsChange {
        /**
         * Receives the -1 to 1 value computed in onSizeChange and writes it into one field of
         * beautyInfo.
         */
        void change(float value);
    }

    /**
     * Host side of the fragment: getInfo returns the object edited in place, getCount controls the
     * switch button, and the two callbacks report edits and switch requests.
     */
    public interface BeautyChangeListener {
        /**
         * Called after each user drag, a reset, and both edges of the contrast gesture.
         */
        void onChange();

        void onSwitchFace();

        int getCount();

        /**
         * May return null; syncSeekBars then returns early and beautyInfo stays null until a later
         * sync.
         */
        BeautyFaceInfo getInfo();
    }

}
