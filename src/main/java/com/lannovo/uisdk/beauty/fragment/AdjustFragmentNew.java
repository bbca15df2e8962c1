/*
 * Drives a beauty adjustment panel with two radio groups: one for skin items and one for
 * face-shape items. The checked item sets a beautyType code, and one of two seekbars then edits
 * the matching float in the BeautyValue that the activity-scoped BeautyViewModel holds for mIndex.
 * Each user move writes that value, passes it to the ExtraPreviewFrameListener taken from the
 * media object and refreshes the preview, while restoreValue maps stored values back onto the bar
 * whenever the type or index changes. setMediaObject must run before any slider, reset or contrast
 * touch, because those paths dereference mMediaObject and the listener without checks.
 */
package com.lannovo.uisdk.beauty.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.analyzer.ExtraPreviewFrameListener;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.util.BeautyViewModel;
import com.dalrivio.camera.widget.ExtSeekBar2;
import com.lannovo.widget.seekbar.ExtSeekBar3;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

/**
 * Panel fragment whose whole state is beautyType, mIndex and the shared view model; the seekbars
 * only mirror that state.
 */
public class AdjustFragmentNew extends BaseFragment {

    /**
     * Fraction of the two-sided bar's max where its neutral point sits; with max 100, progress 50
     * means a value of 0.
     */
    private static final float LEFT_VALUE = 0.5f;
    /**
     * Integer midpoint of the two-sided bar, recomputed from the bar's max at the start of every
     * changedValueNew call before it is used.
     */
    private int LEFT_VALUE_V = 100;

    private RadioGroup rg_beaut, rg_senses;
    private RadioButton beauty, thin_face, small_face, narrow_face, eyetail_elevation, binocular_spacing,
            eye_height, eyebrow_tail_elevation, eyebrow_spacing, eyebrow_height, eyebrow_thickness,
            nose_width, nose_height, small_mouth, eye_size, whitening, ruddy;

    private TextView mTvContrast;
    private ExtSeekBar2 mSbBeauty;
    private ExtSeekBar3 mSbBeautyNew;
    private TextView mReset;
    private BeautyViewModel mViewModel;
    private MediaObject mMediaObject;
    private ExtraPreviewFrameListener mExtraPreviewFrameListener;

    /**
     * Code of the item being edited, which picks both the seekbar and the BeautyValue field: 1
     * beauty, 2 thin face, 3 to 7 and 9 to 15 face-shape items, 8 eye size, 16 whitening, 17
     * ruddy. It starts at 1 to match the default beauty item.
     */
    private int beautyType = 1;
    /**
     * Last type chosen in the skin group; mFiveMode below holds the last face-shape type and stays
     * -1 until one is chosen.
     */
    private int mBeautyMode;
    /**
     * True shows the skin group and false the face-shape group; onInitialUI reads it.
     */
    private boolean mIsBeauty = true;
    private int mFiveMode = -1;
    /**
     * While true, the next checked-change from either group is ignored, and every such event
     * clears it again.
     */
    private boolean isReset = false;
    /**
     * View-model index plus one, so index -1 becomes 0; this is the key passed to getCurrentValue
     * everywhere.
     */
    private int mIndex = 0;

    /**
     * Arguments stay empty; the panel is configured afterwards through setIsBeauty and
     * setMediaObject.
     */
    public static AdjustFragmentNew newInstance() {
        Bundle bundle = new Bundle();
        AdjustFragmentNew fragment = new AdjustFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 设置是美颜还是美型
     */
    public void setIsBeauty(boolean isBeauty) {
        mIsBeauty = isBeauty;
        // Before initView runs, rg_beaut is null and the posted call in initView builds the UI
        // instead; after that, switching mode rebuilds it at once.
        if (rg_beaut != null) {
            onInitialUI();
        }
    }

    /**
     * Cancel and confirm do nothing here; a back press confirms through sureClick instead.
     */
    @Override
    public void onCancelClicked() {

    }

    @Override
    public void onSureClicked() {

    }

    /**
     * Keeps the internal media object for later refresh calls and takes its extra draw-frame
     * listener only when it is an ExtraPreviewFrameListener; otherwise the listener field keeps
     * its earlier value, null at first.
     */
    public void setMediaObject(PEImageObject imageObject) {
        mMediaObject = imageObject.getInternal();
        if (null != mMediaObject) {
            Object listener = mMediaObject.getExtraDrawFrameListener();
            if (listener instanceof ExtraPreviewFrameListener) {
                this.mExtraPreviewFrameListener = (ExtraPreviewFrameListener) listener;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_beauty_adjust_new, container, false);
        // Scoped to the activity, so every fragment of that activity shares the index, the
        // isBeauty flag and the value list.
        mViewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
        // Only a real change of index reloads the bar; e.g. index -1 gives mIndex 0 and
        // restoreValue then reads the entry for 0. The setValue(-1) calls in onClickBeautMenu are
        // delivered through this observer too.
        mViewModel.getIndex().observe(getViewLifecycleOwner(), index -> {
            if (mIndex != index + 1) {
                mIndex = index + 1;
                restoreValue();
            }
        });
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initView so the error logs from restoreValue, changedValue and
        // setDrawables carry this tag.
        TAG = "TAG";
        initView();
    }

    private void initView() {

        mTvContrast = $(R.id.btnContrast);
        // The contrast button stays disabled until a value is changed; changedValue and
        // changedValueNew enable it and onReset disables it again.
        mTvContrast.setEnabled(false);

        // An empty listener makes the container clickable, so taps on empty panel space are
        // consumed instead of reaching views behind it.
        $(R.id.ll_fragment).setOnClickListener(v -> {
        });
        //美颜
        rg_beaut = $(R.id.rg_beaut);
        rg_beaut.setOnCheckedChangeListener((group, checkedId) -> {
            // A cleared group reports -1, and no item handler runs for it.
            if (!isReset && checkedId != -1) {
                onClickBeautMenu(checkedId);
            }
            isReset = false;
        });

        rg_senses = $(R.id.rg_senses);
        rg_senses.setOnCheckedChangeListener((group, checkedId) -> {
            if (!isReset && checkedId != -1) {
                onClickFiveMenu(checkedId);
            }
            isReset = false;
        });
        mReset = $(R.id.btnResets);
        // Reset starts disabled and is enabled by any user move of either bar.
        mReset.setEnabled(false);
        mReset.setOnClickListener(v -> onReset());

        // Press-and-hold comparison: ACTION_DOWN pushes a zeroed BeautyValue for every list entry,
        // and ACTION_UP or ACTION_CANCEL pushes the stored entries back; each pass ends with a
        // single refresh.
        mTvContrast.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                ArrayList<BeautyValue> values = mViewModel.getListMutableLiveData();
                for (int i = 0; i < values.size(); i++) {
                    // A new object is zeroed rather than the stored one, so the user's values
                    // survive the press; it gets mIndext i - 1, one below its list position, the
                    // same offset as between the view-model index and mIndex.
                    BeautyValue value = new BeautyValue();
                    value.mIndext = i - 1;
                    onInitialValue(value);
                    mExtraPreviewFrameListener.setBeautyValue(value);
                }
                mMediaObject.refresh();

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ArrayList<BeautyValue> values = mViewModel.getListMutableLiveData();
                for (BeautyValue value : values) {
                    // Stored entries are pushed unchanged, which puts the preview back to the
                    // edited look.
                    mExtraPreviewFrameListener.setBeautyValue(value);
                }
                mMediaObject.refresh();
            }
            // Returning true consumes the whole gesture, so the view never performs a click.
            return true;
        });
        //设置强度
        mSbBeauty = $(R.id.sb_beauty);
        //设置强度
        mSbBeautyNew = $(R.id.sb_beauty_new);
        // Places the two-sided bar's zero point at LEFT_VALUE of its range.
        mSbBeautyNew.setLeftValue(LEFT_VALUE);

        //设置强度
        mSbBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from restoreValue arrive with fromUser false, so restoring a
                // bar never writes back into the model or re-enables reset.
                if (fromUser) {
                    mReset.setEnabled(true);
                    changedValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //设置强度
        mSbBeautyNew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same guard as the one-sided bar: only user drags reach changedValueNew.
                if (fromUser) {
                    mReset.setEnabled(true);
                    changedValueNew(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // References kept for setDrawables; beauty also serves as the view whose post defers the
        // first UI build.
        beauty = $(R.id.btn_new_fu_blue);
        thin_face = $(R.id.btn_new_thin_face);
        eye_size = $(R.id.btn_new_eye_size);
        //五官
        small_face = $(R.id.btn_new_small_face);
        narrow_face = $(R.id.btn_new_narrow_face);
        eyetail_elevation = $(R.id.btn_new_eyetail_elevation);
        binocular_spacing = $(R.id.btn_new_binocular_spacing);
        eye_height = $(R.id.btn_new_eye_height);
        eyebrow_tail_elevation = $(R.id.btn_new_eyebrow_tail_elevation);
        eyebrow_spacing = $(R.id.btn_new_eyebrow_spacing);
        eyebrow_height = $(R.id.btn_new_eyebrow_height);
        eyebrow_thickness = $(R.id.btn_new_eyebrow_thickness);
        nose_width = $(R.id.btn_new_nose_width);
        nose_height = $(R.id.btn_new_nose_height);
        small_mouth = $(R.id.btn_new_small_mouth);
        //美肤
        whitening = $(R.id.btn_new_whitening);
        ruddy = $(R.id.btn_new_ruddy);

        // Runs after the view is attached, and builds the UI only when an entry exists for the
        // current mIndex; otherwise nothing is selected here.
        beauty.post(() -> {
            if (mViewModel.getCurrentValue(mIndex) != null) {
                onInitialUI();
                setDrawables();
            }
        });
    }

    /**
     * 初始化UI
     */
    private void onInitialUI() {
        // Each branch shows one scroller, hides the other and selects its group's first item:
        // beauty for skin, small face for face shape. Calling the handler directly sets beautyType
        // and the bar now; the posted setChecked then marks the button and, if the check actually
        // changes, the group listener runs the same handler again.
        if (mIsBeauty) {
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
            RadioButton radioButton = $(R.id.btn_new_fu_blue);
            radioButton.post(() -> {
                radioButton.setChecked(true);
            });
            onClickBeautMenu(R.id.btn_new_fu_blue);
        } else {
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            RadioButton radioButton = $(R.id.btn_new_small_face);
            radioButton.post(() -> {
                radioButton.setChecked(true);
            });
            onClickFiveMenu(R.id.btn_new_small_face);
        }

    }

    /**
     * Zeroes every stored entry in place, pushes each one to the preview and refreshes once, then
     * reloads the bar and icons from the zeroed data. Unlike the contrast press, this changes the
     * view model's own entries.
     */
    private void onReset() {
        mReset.setEnabled(false);
        ArrayList<BeautyValue> values = mViewModel.getListMutableLiveData();
        for (BeautyValue value : values) {
            onInitialValue(value);
            mExtraPreviewFrameListener.setBeautyValue(value);
        }
        mMediaObject.refresh();
        restoreValue();
        setDrawables();
        mTvContrast.setEnabled(false);
    }


    /**
     * All seventeen fields the bars edit are set to 0; a null entry is skipped.
     */
    private void onInitialValue(BeautyValue beautyValue) {
        if (beautyValue != null) {
            beautyValue.beauty = 0;
            beautyValue.thin_face = 0;
            beautyValue.small_face = 0;
            beautyValue.narrow_face = 0;
            beautyValue.eyetail_elevation = 0;
            beautyValue.binocular_spacing = 0;
            beautyValue.eye_height = 0;
            beautyValue.eyebrow_tail_elevation = 0;
            beautyValue.eyebrow_spacing = 0;
            beautyValue.eyebrow_height = 0;
            beautyValue.eyebrow_thickness = 0;
            beautyValue.nose_height = 0;
            beautyValue.small_mouth = 0;
            beautyValue.eye_size = 0;
            beautyValue.nose_width = 0;
            beautyValue.ruddy = 0;
            beautyValue.whitening = 0;
        }
    }

    /**
     * Maps the skin group's choice to a type. Beauty, whitening and ruddy set the view-model index
     * to -1 and isBeauty to false; thin face and eye size leave the index alone and set isBeauty
     * to true. Beauty, thin face and eye size give the one-sided bar default values of 60, 40 and
     * 20, while whitening and ruddy keep the cleared flag from the first line. An unknown id keeps
     * the previous beautyType.
     */
    private void onClickBeautMenu(int checkedId) {
        mSbBeauty.setIsDefaultValue(false);
        if (checkedId == R.id.btn_new_fu_blue) {
            beautyType = 1;
            mSbBeauty.setIsDefaultValue(true);
            mSbBeauty.setDefaultValue(60);
            mViewModel.getIndex().setValue(-1);
            mViewModel.getIsBeauty().setValue(false);
        } else if (checkedId == R.id.btn_new_whitening) {//美白
            beautyType = 16;
            mViewModel.getIndex().setValue(-1);
            mViewModel.getIsBeauty().setValue(false);
        } else if (checkedId == R.id.btn_new_ruddy) {//红润
            beautyType = 17;
            mViewModel.getIndex().setValue(-1);
            mViewModel.getIsBeauty().setValue(false);
        } else if (checkedId == R.id.btn_new_thin_face) {//瘦脸
            beautyType = 2;
            mSbBeauty.setIsDefaultValue(true);
            mSbBeauty.setDefaultValue(40);
            mViewModel.getIsBeauty().setValue(true);
        } else if (checkedId == R.id.btn_new_eye_size) {//大眼
            beautyType = 8;
            mSbBeauty.setIsDefaultValue(true);
            mSbBeauty.setDefaultValue(20);
            mViewModel.getIsBeauty().setValue(true);
        }
        mBeautyMode = beautyType;
        restoreValue();
    }

    /**
     * Every face-shape choice sets isBeauty to true and leaves the index unchanged; only nose
     * width sets a default value, 30. Types 3, 4, 5 and 9 from this group still use the one-sided
     * bar in restoreValue, and an unknown id keeps the previous type.
     */
    private void onClickFiveMenu(int checkedId) {
        mSbBeauty.setIsDefaultValue(false);
        mViewModel.getIsBeauty().setValue(true);
        if (checkedId == R.id.btn_new_small_face) {
            beautyType = 3;

        } else if (checkedId == R.id.btn_new_narrow_face) {
            beautyType = 4;

        } else if (checkedId == R.id.btn_new_eyetail_elevation) {
            beautyType = 5;

        } else if (checkedId == R.id.btn_new_binocular_spacing) {
            beautyType = 6;

        } else if (checkedId == R.id.btn_new_eye_height) {
            beautyType = 7;

        } else if (checkedId == R.id.btn_new_eyebrow_tail_elevation) {
            beautyType = 9;

        } else if (checkedId == R.id.btn_new_eyebrow_spacing) {
            beautyType = 10;

        } else if (checkedId == R.id.btn_new_eyebrow_height) {
            beautyType = 11;

        } else if (checkedId == R.id.btn_new_eyebrow_thickness) {
            beautyType = 12;

        } else if (checkedId == R.id.btn_new_nose_width) {
            beautyType = 13;
            mSbBeauty.setIsDefaultValue(true);
            mSbBeauty.setDefaultValue(30);
        } else if (checkedId == R.id.btn_new_nose_height) {
            beautyType = 14;

        } else if (checkedId == R.id.btn_new_small_mouth) {
            beautyType = 15;

        }
        mFiveMode = beautyType;
        restoreValue();
    }


    /**
     * 按当前类型还原进度条的值
     */
    public void restoreValue() {
        // The type picks the bar: types 1 to 5, 8, 9, 16 and 17 use the one-sided mSbBeauty with
        // progress = value × 100, and types 6, 7 and 10 to 15 use the two-sided mSbBeautyNew.
        // Visibility switches before the null check, so a missing entry leaves the right bar shown
        // with its old progress.
        if (beautyType == 1 || beautyType == 2 || beautyType == 3 ||
                beautyType == 4 || beautyType == 5 ||
                beautyType == 8 || beautyType == 9 ||
                beautyType == 16 || beautyType == 17) {
            mSbBeauty.setVisibility(View.VISIBLE);
            mSbBeautyNew.setVisibility(View.GONE);
            BeautyValue beautyValue = mViewModel.getCurrentValue(mIndex);
            if (beautyValue == null) {
                Log.e(TAG, "restoreValue: is null ," + mIndex);
                return;
            }
            if (beautyType == 1) {
                mSbBeauty.setProgress((int) (beautyValue.beauty * 100));
            } else if (beautyType == 2) {
                mSbBeauty.setProgress((int) (beautyValue.thin_face * 100));
            } else if (beautyType == 3) {
                mSbBeauty.setProgress((int) (beautyValue.small_face * 100));
            } else if (beautyType == 4) {
                // narrow_face is stored at 0.7 of the bar fraction, so it is divided back out:
                // 0.35 / 0.7 × 100 = 50.
                mSbBeauty.setProgress((int) (beautyValue.narrow_face / 0.7f * 100));
            } else if (beautyType == 5) {
                mSbBeauty.setProgress((int) (beautyValue.eyetail_elevation * 100));
            } else if (beautyType == 8) {
                mSbBeauty.setProgress((int) (beautyValue.eye_size * 100));
            } else if (beautyType == 9) {
                mSbBeauty.setProgress((int) (beautyValue.eyebrow_tail_elevation * 100));
            } else if (beautyType == 16) {
                mSbBeauty.setProgress((int) (beautyValue.whitening * 100));
            } else if (beautyType == 17) {
                mSbBeauty.setProgress((int) (beautyValue.ruddy * 100));
            }
        } else if (beautyType == 15 || beautyType == 13 ||
                beautyType == 14 || beautyType == 10 ||
                beautyType == 11 || beautyType == 6 ||
                beautyType == 7 || beautyType == 12) {

            mSbBeauty.setVisibility(View.GONE);
            mSbBeautyNew.setVisibility(View.VISIBLE);
            BeautyValue beautyValue = mViewModel.getCurrentValue(mIndex);
            if (beautyValue == null) {
                Log.e(TAG, "restoreValue: is null ," + mIndex);
                return;
            }
            // A value of 0 maps to the midpoint, positive values stretch over the upper part and
            // negative values over the lower part. With max 100 and half 50: 0.4 gives 0.4 × 50 +
            // 50 = 70, -0.4 gives 30, 1 gives 100 and -1 gives 0.
            float half = mSbBeautyNew.getMax() * LEFT_VALUE;
            if (beautyType == 15) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).small_mouth >= 0) {
                    v = (beautyValue.small_mouth * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.small_mouth * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 13) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).nose_width >= 0) {
                    v = (beautyValue.nose_width * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.nose_width * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 14) {

                float v;
                if (mViewModel.getCurrentValue(mIndex).nose_height >= 0) {
                    // nose_height is stored at 0.4 of the bar fraction, so 0.16 / 0.4 = 0.4 gives
                    // 70 with max 100.
                    v = (beautyValue.nose_height / 0.4f * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.nose_height / 0.4f * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 10) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).eyebrow_spacing >= 0) {
                    v = (beautyValue.eyebrow_spacing * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.eyebrow_spacing * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 11) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).eyebrow_height >= 0) {
                    // eyebrow_height is stored at half scale, so 0.2 / 0.5 = 0.4 gives 70 with max
                    // 100.
                    v = (beautyValue.eyebrow_height / 0.5f * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.eyebrow_height / 0.5f * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 6) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).binocular_spacing >= 0) {
                    v = (beautyValue.binocular_spacing * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.binocular_spacing * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 7) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).eye_height >= 0) {
                    v = (beautyValue.eye_height * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.eye_height * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            } else if (beautyType == 12) {
                float v;
                if (mViewModel.getCurrentValue(mIndex).eyebrow_thickness >= 0) {
                    v = (beautyValue.eyebrow_thickness * (mSbBeautyNew.getMax() - half)) + half;
                } else {
                    v = (beautyValue.eyebrow_thickness * half) + half;
                }
                mSbBeautyNew.setProgress((int) v);
            }
        } else {
            // Reached only for codes in neither list; INVISIBLE keeps the bars' layout space.
            mSbBeauty.setVisibility(View.INVISIBLE);
            mSbBeautyNew.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 修改 ，调节使用
     */
    private void changedValue(int progress) {
        // Inverse of restoreValue's one-sided branch: fraction = progress / 100, and narrow_face
        // is further scaled by 0.7, so progress 50 gives 0.35. A type with no case here leaves the
        // fields as they are but still pushes and refreshes. A missing entry logs and returns
        // before the preview is touched.
        BeautyValue beautyValue = mViewModel.getCurrentValue(mIndex);
        if (beautyValue == null) {
            Log.e(TAG, "changedValue: is null ," + mIndex);
            return;
        }
        if (beautyType == 1) {
            beautyValue.beauty = progress * 1.0f / 100.0f;
        } else if (beautyType == 16) {
            beautyValue.whitening = progress * 1.0f / 100.0f;
        } else if (beautyType == 17) {
            beautyValue.ruddy = progress * 1.0f / 100.0f;
        } else if (beautyType == 2) {
            beautyValue.thin_face = progress * 1.0f / 100.0f;
        } else if (beautyType == 3) {
            beautyValue.small_face = progress * 1.0f / 100.0f;
        } else if (beautyType == 4) {
            beautyValue.narrow_face = progress * 1.0f / 100.0f * 0.7f;
        } else if (beautyType == 5) {
            beautyValue.eyetail_elevation = progress * 1.0f / 100.0f;
        } else if (beautyType == 8) {
            beautyValue.eye_size = progress * 1.0f / 100.0f;
        } else if (beautyType == 9) {
            beautyValue.eyebrow_tail_elevation = progress * 1.0f / 100.0f;
        }
        // Pushes the edited entry, redraws the preview, allows the contrast comparison and
        // refreshes the icons.
        mExtraPreviewFrameListener.setBeautyValue(beautyValue);
        mMediaObject.refresh();
        mTvContrast.setEnabled(true);
        setDrawables();
    }

    /**
     * 修改 ，调节使用
     */
    private void changedValueNew(int progress) {
        // Progress maps linearly around the midpoint: with max 100, 70 gives (70 - 50) / 50 = 0.4
        // and 20 gives -0.6. For an even max the range runs from -1 at progress 0 to 1 at progress
        // max.
        LEFT_VALUE_V = (int) (mSbBeautyNew.getMax() * LEFT_VALUE);
        float v = (progress - LEFT_VALUE_V) * 1.0f / LEFT_VALUE_V;
        BeautyValue beautyValue = mViewModel.getCurrentValue(mIndex);
        if (null != beautyValue) {
            if (beautyType == 15) {
                beautyValue.small_mouth = v;
            } else if (beautyType == 13) {
                beautyValue.nose_width = v;
            } else if (beautyType == 14) {
                // Stored at 0.4 scale, so 0.4 becomes 0.16; restoreValue divides by 0.4 to get
                // back to the same progress.
                beautyValue.nose_height = v * 0.4f;
            } else if (beautyType == 10) {
                beautyValue.eyebrow_spacing = v;
            } else if (beautyType == 11) {
                // Stored at half scale, so 0.4 becomes 0.2; restoreValue divides by 0.5.
                beautyValue.eyebrow_height = v * 0.5f;
            } else if (beautyType == 6) {
                beautyValue.binocular_spacing = v;
            } else if (beautyType == 7) {
                beautyValue.eye_height = v;
            } else if (beautyType == 12) {
                beautyValue.eyebrow_thickness = v;
            }
        }

        mExtraPreviewFrameListener.setBeautyValue(beautyValue);
        mMediaObject.refresh();
        mTvContrast.setEnabled(true);
        setDrawables();
    }


    /**
     * 刷新各调节项按钮的图标
     */
    private void setDrawables() {
        // Sets the top icon of every item button from the current entry; with no entry for mIndex
        // it logs and leaves the icons as they are.
        BeautyValue beautyValue = mViewModel.getCurrentValue(mIndex);
        if (beautyValue == null) {
            Log.e(TAG, "setDrawables: is null ," + mIndex);
            return;
        }
        if (beautyValue.beauty != 0) {
            onItem(beauty, R.drawable.lannovo_new_fu_blue, 0);
        } else {
            onItem(beauty, R.drawable.lannovo_new_fu_blue, 0);
        }
        if (beautyValue.thin_face != 0) {
            onItem(thin_face, R.drawable.lannovo_beauty_face, 0);
        } else {
            onItem(thin_face, R.drawable.lannovo_beauty_face, 0);
        }
        if (beautyValue.small_face != 0) {
            onItem(small_face, R.drawable.lannovo_new_small_face, 0);
        } else {
            onItem(small_face, R.drawable.lannovo_new_small_face, 0);
        }
        if (beautyValue.narrow_face != 0) {
            onItem(narrow_face, R.drawable.lannovo_new_narrow_face, 0);
        } else {
            onItem(narrow_face, R.drawable.lannovo_new_narrow_face, 0);
        }

        if (beautyValue.eyetail_elevation != 0) {
            onItem(eyetail_elevation, R.drawable.lannovo_new_eyetail_elevation, 0);
        } else {
            onItem(eyetail_elevation, R.drawable.lannovo_new_eyetail_elevation, 0);
        }
        if (beautyValue.binocular_spacing != 0) {
            onItem(binocular_spacing, R.drawable.lannovo_new_binocular_spacing, 0);
        } else {
            onItem(binocular_spacing, R.drawable.lannovo_new_binocular_spacing, 0);
        }
        if (beautyValue.eye_height != 0) {
            onItem(eye_height, R.drawable.lannovo_new_eye_height, 0);
        } else {
            onItem(eye_height, R.drawable.lannovo_new_eye_height, 0);
        }
        if (beautyValue.eye_size != 0) {
            onItem(eye_size, R.drawable.lannovo_new_eye_size, 0);
        } else {
            onItem(eye_size, R.drawable.lannovo_new_eye_size, 0);
        }


        if (beautyValue.eyebrow_tail_elevation != 0) {
            onItem(eyebrow_tail_elevation, R.drawable.lannovo_new_eyebrow_tail_elevation, 0);
        } else {
            onItem(eyebrow_tail_elevation, R.drawable.lannovo_new_eyebrow_tail_elevation, 0);
        }
        if (beautyValue.eyebrow_spacing != 0) {
            onItem(eyebrow_spacing, R.drawable.lannovo_new_eyebrow_spacing, 0);
        } else {
            onItem(eyebrow_spacing, R.drawable.lannovo_new_eyebrow_spacing, 0);
        }
        if (beautyValue.eyebrow_height != 0) {
            onItem(eyebrow_height, R.drawable.lannovo_new_eyebrow_height, 0);
        } else {
            onItem(eyebrow_height, R.drawable.lannovo_new_eyebrow_height, 0);
        }
        if (beautyValue.eyebrow_thickness != 0) {
            onItem(eyebrow_thickness, R.drawable.lannovo_new_eyebrow_thickness, 0);
        } else {
            onItem(eyebrow_thickness, R.drawable.lannovo_new_eyebrow_thickness, 0);
        }
        if (beautyValue.nose_width != 0) {
            onItem(nose_width, R.drawable.lannovo_new_nose_width, 0);
        } else {
            onItem(nose_width, R.drawable.lannovo_new_nose_width, 0);
        }
        if (beautyValue.nose_height != 0) {
            onItem(nose_height, R.drawable.lannovo_new_nose_height, 0);
        } else {
            onItem(nose_height, R.drawable.lannovo_new_nose_height, 0);
        }


        if (beautyValue.small_mouth != 0) {
            onItem(small_mouth, R.drawable.lannovo_new_small_mouth, 0);
        } else {
            onItem(small_mouth, R.drawable.lannovo_new_small_mouth, 0);
        }
        if (beautyValue.whitening != 0) {
            onItem(whitening, R.drawable.lannovo_new_whitening, 0);
        } else {
            onItem(whitening, R.drawable.lannovo_new_whitening, 0);
        }
        if (beautyValue.ruddy != 0) {
            onItem(ruddy, R.drawable.lannovo_beauty_ruddy, 0);
        } else {
            onItem(ruddy, R.drawable.lannovo_beauty_ruddy, 0);
        }
    }

    private void onItem(RadioButton button, int id, int top) {
        // Puts id in the top slot and the third argument in the bottom slot, each at intrinsic
        // size; 0 leaves a slot empty.
        button.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, top);
    }

    @Override
    public int onBackPressed() {
        // While the panel is visible, back confirms through the menu callback and returns 1; when
        // hidden, the base class decides.
        if (isVisible()) {
            sureClick();
            return 1;
        }
        return super.onBackPressed();
    }

    private void sureClick() {
        // mMenuCallBack is held by BaseFragment and must be set before back is pressed while this
        // panel is visible.
        mMenuCallBack.onSure();
    }
}
