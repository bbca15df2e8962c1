/*
 * Lets the user tune face-beauty parameters and publishes them to a BeautyViewModel shared through
 * the host activity, so the camera preview can observe them. Picking an item in one of the two
 * radio groups goes to onClickBeautMenu or onClickFiveMenu, which set beautyType and remember the
 * choice per tab. restoreValue then shows the matching seek bar and places its thumb from
 * mBeautyValue. Dragging a bar runs changedValue or changedValueNew, which turn the progress back
 * into one field of that same object, republish it and refresh the item icons through
 * setDrawables. beautyType, mBeautyValue and isNone are shared by all of these paths, and onReset
 * detaches the group listeners while it clears the selection.
 */
package com.dalrivio.camera.ui.fragment

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import com.alvaza.models.BeautyValue
import com.dalrivio.camera.R
import com.dalrivio.camera.viewmodel.BeautyViewModel
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.engine.bean.BeautyType
import e.h.a.listener.Hideable
import kotlinx.android.synthetic.main.camera_fragment_beauty_new.*

class BeautyFragmentNew : BaseFragment() {

    // Assigned in onAttach from the host activity; sureClick relies on it to close the panel.
    private lateinit var mListener: Hideable
    // Scoped to the activity rather than the fragment, so the activity and any other component
    // using the same activity read and write the same beautyValue.
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BeautyViewModel::class.java)
    }
    // Set by setBeauty to record which tab is showing; true means the beauty row and false means
    // the senses row.
    private var mIsBeauty = false

    companion object {
        @JvmStatic
        fun newInstance(): BeautyFragmentNew {
            return BeautyFragmentNew()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement Hideable; any other host fails here with a
        // ClassCastException.
        mListener = context as Hideable
    }

    // Base-class hook for view setup; all wiring happens in initView.
    override fun initViews() {
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_beauty_new
    }

    // The working set of every parameter. This one instance is changed in place and pushed to the
    // view model after each edit, and it is only replaced by a fresh BeautyValue on reset or on a
    // "none" pick.
    private var mBeautyValue: BeautyValue = BeautyValue()
    // Fraction of sb_beauty_new's range that counts as zero for the two-sided parameters; 0.5 puts
    // zero at the middle of the bar.
    private val LEFT_VALUE: Float = 0.5f
    // Recomputed from the bar's max at the start of each changedValueNew call, so its starting
    // value is never used. For example, a max of 100 gives 50.
    private var LEFT_VALUE_V: Int = 100
    // The parameter the visible seek bar currently edits; onReset sets it to -1.
    private var beautyType: Int = BeautyType.beauty
    // Last pick in the beauty row, and mFiveMode below holds the last pick in the senses row; -1
    // means no pick. setBeauty copies one of them into beautyType when the tab switches.
    private var mBeautyMode = -1
    private var mFiveMode = -1
    private fun initView() {
        // Both close buttons go through sureClick, which only hides the panel and leaves the
        // current values published.
        btnTempClose.setOnClickListener {
            sureClick()
        }
        // An empty listener still makes the container clickable, so taps on its blank areas are
        // consumed instead of reaching views beneath it.
        ll_fragment.setOnClickListener {
        }

        // The lookup button shows the senses row and the config button shows the beauty row.
        rbFilterLookup.setOnClickListener {
            setBeauty(false)
        }
        rbFilterConfig.setOnClickListener {
            setBeauty(true)
        }
        rg_beaut.setOnCheckedChangeListener(beautyChangeListener)
        rg_senses.setOnCheckedChangeListener(fiveRGListener)

        btnBeautyClose.setOnClickListener {
            sureClick()
        }
        btnReset.setOnClickListener {
            onReset()
        }
        // Starts disabled and is enabled by any user drag or a "none" pick; onReset disables it
        // again.
        btnResets.setEnabled(false)
        btnResets.setOnClickListener {
            onReset()
        }

        // Press-and-hold compare: while the finger is down the preview gets a fresh default
        // BeautyValue, and on release or cancel the working value is restored. Returning true for
        // ACTION_DOWN is what makes the view receive the later UP or CANCEL.
        btnContrast.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mViewModel.beautyValue.value = BeautyValue()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mViewModel.beautyValue.value = mBeautyValue
                }
            }
            true
        }

        // Tells the custom two-sided bar where its zero point lies, matching the LEFT_VALUE used
        // in the progress mappings.
        sb_beauty_new.setLeftValue(LEFT_VALUE)
        sb_beauty.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // restoreValue moves the thumb with setProgress, which also calls this listener
                // with fromUser false. Without this check, merely showing a value would write it
                // back through a rounded progress and enable reset.
                if (fromUser) {
                    btnResets.setEnabled(true)
                    changedValue(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        sb_beauty_new.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    btnResets.setEnabled(true)
                    changedValueNew(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        // Posted so it runs after the views are laid out. Both bars stay hidden until an item is
        // chosen, and the item icons get their first draw from the default value.
        btn_new_fu_blue.post {
            sb_beauty.visibility = View.INVISIBLE
            sb_beauty_new.visibility = View.INVISIBLE
            setDrawables()

        }
    }

    // Detaches both group listeners before clearCheck, because clearing fires them with id -1 and
    // the menu handlers would then rewrite mBeautyMode, mFiveMode and isNone. The value is zeroed
    // and published, the bars and icons are refreshed, and only then are the same listener
    // instances reattached.
    private fun onReset() {
        mFiveMode = -1
        mBeautyMode = -1
        rg_beaut.setOnCheckedChangeListener(null)
        rg_senses.setOnCheckedChangeListener(null)
        rg_beaut?.clearCheck()
        rg_senses?.clearCheck()
        btnResets.setEnabled(false)
        beautyType = -1
        mBeautyValue = BeautyValue()
        mViewModel.beautyValue.value = mBeautyValue
        isNone = false
        restoreValue()
        setDrawables()

        rg_beaut.setOnCheckedChangeListener(beautyChangeListener)
        rg_senses.setOnCheckedChangeListener(fiveRGListener)
    }

    // Switches the visible row and restores that row's remembered pick into beautyType. isNone is
    // shared by both rows, so both "none" buttons are given the same checked state.
    private fun setBeauty(isBeauty: Boolean) {
        this.mIsBeauty = isBeauty
        if (isBeauty) {
            hsv_beauty.visibility = View.VISIBLE
            hsv_senses.visibility = View.GONE
            beautyType = mBeautyMode
        } else {
            hsv_beauty.visibility = View.GONE
            hsv_senses.visibility = View.VISIBLE
            beautyType = mFiveMode
        }
        // A "none" pick only hides the bars here. Calling restoreValue would run its none branch,
        // which replaces the whole value, just because the tab changed.
        if (beautyType == BeautyType.none) {
            sb_beauty.visibility = View.INVISIBLE
            sb_beauty_new.visibility = View.INVISIBLE
        } else {
            restoreValue()
        }
        btn_new_none.isChecked = isNone
        btn_new_none_new.isChecked = isNone
    }

    /**
     * 点击下面基础美颜.
     */
    private fun onClickBeautMenu(checkedId: Int) {
        // The default flag is cleared first and set again only for btn_new_fu_blue (60),
        // btn_new_thin_face (40) and btn_new_eye_size (20). An id matching no branch, such as -1,
        // leaves beautyType unchanged but still copies it into mBeautyMode.
        sb_beauty.setIsDefaultValue(false)
        // Choosing "none" ends in restoreValue's none branch, which replaces the entire value.
        // Adjustments in both rows are dropped, not just those in this row.
        if (checkedId == R.id.btn_new_none) {
            beautyType = BeautyType.none
            isNone = true
            btnResets.setEnabled(true)
            mBeautyMode = BeautyType.none
        } else {
            isNone = false
            if (checkedId == R.id.btn_new_fu_blue) {
                beautyType = BeautyType.beauty
                sb_beauty.setIsDefaultValue(true)
                sb_beauty.setDefaultValue(60)
            } else if (checkedId == R.id.btn_new_thin_face) {
                beautyType = BeautyType.thin_face
                sb_beauty.setIsDefaultValue(true)
                sb_beauty.setDefaultValue(40)
            } else if (checkedId == R.id.btn_new_eye_size) {
                beautyType = BeautyType.eye_size
                sb_beauty.setIsDefaultValue(true)
                sb_beauty.setDefaultValue(20)
            } else if (checkedId == R.id.btn_new_whitening) {
                beautyType = BeautyType.whitening
            } else if (checkedId == R.id.btn_new_ruddy) {
                beautyType = BeautyType.ruddy
            }
            mBeautyMode = beautyType
        }
        restoreValue()
    }

    /**
     * 点击下面美型
     */
    private fun onClickFiveMenu(checkedId: Int) {
        // Same flow as onClickBeautMenu, but for the senses row and mFiveMode. Only
        // btn_new_nose_width sets a bar default here, to 30.
        sb_beauty.setIsDefaultValue(false)
        if (checkedId == R.id.btn_new_none_new) {
            beautyType = BeautyType.none
            isNone = true
            btnResets.setEnabled(true)
            mFiveMode = BeautyType.none
        } else {
            isNone = false
            if (checkedId == R.id.btn_new_small_face) {
                beautyType = BeautyType.small_face
            } else if (checkedId == R.id.btn_new_narrow_face) {
                beautyType = BeautyType.narrow_face
            } else if (checkedId == R.id.btn_new_eyetail_elevation) {
                beautyType = BeautyType.eyetail_elevation
            } else if (checkedId == R.id.btn_new_binocular_spacing) {
                beautyType = BeautyType.binocular_spacing
            } else if (checkedId == R.id.btn_new_eye_height) {
                beautyType = BeautyType.eye_height
            } else if (checkedId == R.id.btn_new_eyebrow_tail_elevation) {
                beautyType = BeautyType.eyebrow_tail_elevation
            } else if (checkedId == R.id.btn_new_eyebrow_spacing) {
                beautyType = BeautyType.eyebrow_spacing
            } else if (checkedId == R.id.btn_new_eyebrow_height) {
                beautyType = BeautyType.eyebrow_height
            } else if (checkedId == R.id.btn_new_eyebrow_thickness) {
                beautyType = BeautyType.eyebrow_thickness
            } else if (checkedId == R.id.btn_new_nose_width) {
                beautyType = BeautyType.nose_width
                sb_beauty.setIsDefaultValue(true)
                sb_beauty.setDefaultValue(30)
            } else if (checkedId == R.id.btn_new_nose_height) {
                beautyType = BeautyType.nose_height
            } else if (checkedId == R.id.btn_new_small_mouth) {
                beautyType = BeautyType.small_mouth
            }
            mFiveMode = beautyType
        }
        restoreValue()
    }

    private var isNone = false

    /**
     * 恢复美颜的效果.
     */
    private fun restoreValue() {
        // Places the seek bar for the current beautyType from mBeautyValue, using the inverse of
        // changedValue or changedValueNew so that dragging and restoring agree. There are three
        // groups. "None" publishes a fresh zeroed value. One-sided parameters use sb_beauty with
        // progress = 100 * value. Two-sided parameters use sb_beauty_new centred on the zero
        // point.
        if (beautyType == BeautyType.none) {
            sb_beauty.visibility = View.INVISIBLE
            sb_beauty_new.visibility = View.INVISIBLE
            mBeautyValue = BeautyValue()
            // 设置默认 美颜
            mBeautyValue.beauty = 0.0f
            // 设置默认 瘦脸
            mBeautyValue.thin_face = 0.0f
            // 设置默认  大眼
            mBeautyValue.eye_size = 0.0f

            // 设置默认 鼻子大小
            mBeautyValue.nose_width = 0.0f
            mViewModel.beautyValue.value = mBeautyValue
            setDrawables()
        } else if (beautyType == BeautyType.beauty || beautyType == BeautyType.thin_face ||
                beautyType == BeautyType.small_face
                || beautyType == BeautyType.narrow_face || beautyType == BeautyType.eyetail_elevation || beautyType == BeautyType.eye_size ||
                beautyType == BeautyType.eyebrow_tail_elevation || beautyType == BeautyType.whitening || beautyType == BeautyType.ruddy) {
            // Only one of the two bars is visible at a time; GONE also removes the other bar from
            // the layout.
            sb_beauty.visibility = View.VISIBLE
            sb_beauty_new.visibility = View.GONE
            if (beautyType == BeautyType.beauty) {
                sb_beauty.setProgress((100 * mBeautyValue.beauty).toInt())
            } else if (beautyType == BeautyType.thin_face) {
                sb_beauty.setProgress((100 * mBeautyValue.thin_face).toInt())
            } else if (beautyType == BeautyType.small_face) {
                sb_beauty.setProgress((100 * mBeautyValue.small_face).toInt())
            } else if (beautyType == BeautyType.narrow_face) {
                // narrow_face is stored at 0.7 of the bar fraction, so it is divided back. For
                // example, 0.35 / 0.7 = 0.5 gives progress 50, and eye_size below does the same
                // with 0.6.
                sb_beauty.setProgress((100 * (mBeautyValue.narrow_face / 0.7f)).toInt())
            } else if (beautyType == BeautyType.eyetail_elevation) {
                sb_beauty.setProgress((mBeautyValue.eyetail_elevation * 100).toInt())
            } else if (beautyType == BeautyType.eye_size) {
                sb_beauty.setProgress((100 * (mBeautyValue.eye_size / 0.6f)).toInt())
            } else if (beautyType == BeautyType.eyebrow_tail_elevation) {
                sb_beauty.setProgress((100 * mBeautyValue.eyebrow_tail_elevation).toInt())
            } else if (beautyType == BeautyType.whitening) {
                sb_beauty.setProgress((100 * mBeautyValue.whitening).toInt())
            } else if (beautyType == BeautyType.ruddy) {
                sb_beauty.setProgress((100 * mBeautyValue.ruddy).toInt())
            }
        } else if (beautyType == BeautyType.small_mouth || beautyType == BeautyType.nose_width || beautyType == BeautyType.nose_height
                || beautyType == BeautyType.eyebrow_spacing || beautyType == BeautyType.eyebrow_height || beautyType == BeautyType.binocular_spacing ||
                beautyType == BeautyType.eye_height || beautyType == BeautyType.eyebrow_thickness) {
            sb_beauty.visibility = View.GONE
            sb_beauty_new.visibility = View.VISIBLE

            // The zero point in progress units; a max of 100 gives 50. A value v of 0 or more maps
            // into the right half as 50 + v * (max - 50), and a negative v maps into the left half
            // as 50 + v * 50. For example, small_mouth 0.4 gives 70 and -0.4 gives 30.
            val leftValues = LEFT_VALUE * sb_beauty_new.max
            if (beautyType == BeautyType.small_mouth) {
                if (mBeautyValue.small_mouth >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.small_mouth * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.small_mouth * leftValues).toInt())
                }
            } else if (beautyType == BeautyType.nose_width) {
                if (mBeautyValue.nose_width >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.nose_width * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.nose_width * leftValues).toInt())
                }
            } else if (beautyType == BeautyType.nose_height) {
                if (mBeautyValue.nose_height >= 0) {
                    // nose_height is stored at 0.4 of the bar fraction, so it is divided back
                    // first. For example, 0.2 / 0.4 = 0.5 gives 50 + 0.5 * 50 = 75 on a 100 max,
                    // and eyebrow_height below uses 0.5 the same way.
                    sb_beauty_new.setProgress((leftValues + (mBeautyValue.nose_height / 0.4f) * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + (mBeautyValue.nose_height / 0.4f) * (leftValues)).toInt())
                }
            } else if (beautyType == BeautyType.eyebrow_spacing) {
                if (mBeautyValue.eyebrow_spacing >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_spacing * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_spacing * (leftValues)).toInt())
                }
            } else if (beautyType == BeautyType.eyebrow_height) {
                if (mBeautyValue.eyebrow_height >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_height / 0.5f * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_height / 0.5f * (leftValues)).toInt())
                }
            } else if (beautyType == BeautyType.binocular_spacing) {
                if (mBeautyValue.binocular_spacing >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.binocular_spacing * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.binocular_spacing * leftValues).toInt())
                }
            } else if (beautyType == BeautyType.eye_height) {
                if (mBeautyValue.eye_height >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eye_height * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eye_height * (leftValues)).toInt())
                }
            } else if (beautyType == BeautyType.eyebrow_thickness) {
                if (mBeautyValue.eyebrow_thickness >= 0) {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_thickness * (sb_beauty_new.max - leftValues)).toInt())
                } else {
                    sb_beauty_new.setProgress((leftValues + mBeautyValue.eyebrow_thickness * (leftValues)).toInt())
                }
            }
        } else {
            // Any beautyType not listed above leaves both bars hidden.
            sb_beauty.visibility = View.INVISIBLE
            sb_beauty_new.visibility = View.INVISIBLE
        }
    }

    // Kept in fields so onReset can detach them and attach the same instances again.
    private var beautyChangeListener = RadioGroup.OnCheckedChangeListener { _, checkedId -> onClickBeautMenu(checkedId) }
    private var fiveRGListener = RadioGroup.OnCheckedChangeListener { _, checkedId -> onClickFiveMenu(checkedId) }

    // Converts sb_beauty progress to a 0..1 fraction for the current one-sided parameter.
    // narrow_face is scaled by 0.7 and eye_size by 0.6, so progress 50 on eye_size stores 0.3 and
    // a full bar stores 0.6. Two-sided types change nothing here but still republish the value.
    private fun changedValue(progress: Int) {
        if (beautyType == BeautyType.beauty) {
            mBeautyValue.beauty = progress * 1.0f / 100
        } else if (beautyType == BeautyType.thin_face) {
            mBeautyValue.thin_face = progress * 1.0f / 100
        } else if (beautyType == BeautyType.small_face) {
            mBeautyValue.small_face = progress * 1.0f / 100
        } else if (beautyType == BeautyType.narrow_face) {
            mBeautyValue.narrow_face = progress * 1.0f / 100 * 0.7f
        } else if (beautyType == BeautyType.eyetail_elevation) {
            mBeautyValue.eyetail_elevation = progress * 1.0f / 100
        } else if (beautyType == BeautyType.eye_size) {
            mBeautyValue.eye_size = progress * 1.0f / 100 * 0.6f
        } else if (beautyType == BeautyType.eyebrow_tail_elevation) {
            mBeautyValue.eyebrow_tail_elevation = progress * 1.0f / 100
        } else if (beautyType == BeautyType.whitening) {
            mBeautyValue.whitening = progress * 1.0f / 100
        } else if (beautyType == BeautyType.ruddy) {
            mBeautyValue.ruddy = progress * 1.0f / 100
        }

        // The same object is pushed again after each edit; LiveData setValue notifies observers
        // even though the instance has not changed.
        mViewModel.beautyValue.value = mBeautyValue
        setDrawables()
    }

    // The divisor is recomputed from the bar's current max and truncated to an Int, so a max of
    // 100 gives 50. Progress 80 then gives 0.6 and progress 20 gives -0.6. restoreValue's right
    // half divides by max minus the zero point, and the two mappings round-trip only while that
    // equals this divisor, as they do with LEFT_VALUE at 0.5 and an even max.
    fun changedValueNew(progress: Int) {
        // 以中点为 0，将进度映射到 [-1, 1]
        LEFT_VALUE_V = (LEFT_VALUE * sb_beauty_new.max).toInt()
        val value = (progress - LEFT_VALUE_V) * 1.0f / LEFT_VALUE_V

        if (beautyType == BeautyType.small_mouth) {
            mBeautyValue.small_mouth = value
        } else if (beautyType == BeautyType.nose_width) {
            mBeautyValue.nose_width = value
        } else if (beautyType == BeautyType.nose_height) {
            // nose_height keeps only 0.4 of the signed fraction and eyebrow_height only 0.5;
            // restoreValue divides by the same factors.
            mBeautyValue.nose_height = value * 0.4f
        } else if (beautyType == BeautyType.eyebrow_spacing) {
            mBeautyValue.eyebrow_spacing = value
        } else if (beautyType == BeautyType.eyebrow_height) {
            mBeautyValue.eyebrow_height = value * 0.5f
        } else if (beautyType == BeautyType.binocular_spacing) {
            mBeautyValue.binocular_spacing = value
        } else if (beautyType == BeautyType.eye_height) {
            mBeautyValue.eye_height = value
        } else if (beautyType == BeautyType.eyebrow_thickness) {
            mBeautyValue.eyebrow_thickness = value
        }

        mViewModel.beautyValue.value = mBeautyValue
        setDrawables()
    }

    // Gives every item button a bottom dot drawable when its parameter is non-zero and removes the
    // dot when it is exactly 0.0f. Any tiny non-zero value shows the dot, while a thumb left on
    // the zero point of the two-sided bar computes to exactly 0 and shows none.
    private fun setDrawables() {
        if (mBeautyValue.beauty != 0.0f) {
            btn_new_fu_blue.onItem(R.drawable.camera_new_fu_blue, R.drawable.camera_prompt_point)
        } else {
            btn_new_fu_blue.onItem(R.drawable.camera_new_fu_blue, 0)
        }
        if (mBeautyValue.thin_face != 0.0f) {
            btn_new_thin_face.onItem(R.drawable.camera_beauty_face, R.drawable.camera_prompt_point)
        } else {
            btn_new_thin_face.onItem(R.drawable.camera_beauty_face, 0)
        }
        if (mBeautyValue.small_face != 0.0f) {
            btn_new_small_face.onItem(R.drawable.camera_new_small_face, R.drawable.camera_prompt_point)
        } else {
            btn_new_small_face.onItem(R.drawable.camera_new_small_face, 0)
        }
        if (mBeautyValue.narrow_face != 0.0f) {
            btn_new_narrow_face.onItem(R.drawable.camera_new_narrow_face, R.drawable.camera_prompt_point)
        } else {
            btn_new_narrow_face.onItem(R.drawable.camera_new_narrow_face, 0)
        }
        if (mBeautyValue.eyetail_elevation != 0.0f) {
            btn_new_eyetail_elevation.onItem(R.drawable.camera_new_eyetail_elevation, R.drawable.camera_prompt_point)
        } else {
            btn_new_eyetail_elevation.onItem(R.drawable.camera_new_eyetail_elevation, 0)
        }
        if (mBeautyValue.binocular_spacing != 0.0f) {
            btn_new_binocular_spacing.onItem(R.drawable.camera_new_binocular_spacing, R.drawable.camera_prompt_point)
        } else {
            btn_new_binocular_spacing.onItem(R.drawable.camera_new_binocular_spacing, 0)
        }
        if (mBeautyValue.eye_height != 0.0f) {
            btn_new_eye_height.onItem(R.drawable.camera_new_eye_height, R.drawable.camera_prompt_point)
        } else {
            btn_new_eye_height.onItem(R.drawable.camera_new_eye_height, 0)
        }
        if (mBeautyValue.eye_size != 0.0f) {
            btn_new_eye_size.onItem(R.drawable.camera_new_eye_size, R.drawable.camera_prompt_point)
        } else {
            btn_new_eye_size.onItem(R.drawable.camera_new_eye_size, 0)
        }
        if (mBeautyValue.eyebrow_tail_elevation != 0.0f) {
            btn_new_eyebrow_tail_elevation.onItem(R.drawable.camera_new_eyebrow_tail_elevation, R.drawable.camera_prompt_point)
        } else {
            btn_new_eyebrow_tail_elevation.onItem(R.drawable.camera_new_eyebrow_tail_elevation, 0)
        }
        if (mBeautyValue.eyebrow_spacing != 0.0f) {
            btn_new_eyebrow_spacing.onItem(R.drawable.camera_new_eyebrow_spacing, R.drawable.camera_prompt_point)
        } else {
            btn_new_eyebrow_spacing.onItem(R.drawable.camera_new_eyebrow_spacing, 0)
        }
        if (mBeautyValue.eyebrow_height != 0.0f) {
            btn_new_eyebrow_height.onItem(R.drawable.camera_new_eyebrow_height, R.drawable.camera_prompt_point)
        } else {
            btn_new_eyebrow_height.onItem(R.drawable.camera_new_eyebrow_height, 0)
        }
        if (mBeautyValue.eyebrow_thickness != 0.0f) {
            btn_new_eyebrow_thickness.onItem(R.drawable.camera_new_eyebrow_thickness, R.drawable.camera_prompt_point)
        } else {
            btn_new_eyebrow_thickness.onItem(R.drawable.camera_new_eyebrow_thickness, 0)
        }
        if (mBeautyValue.nose_width != 0.0f) {
            btn_new_nose_width.onItem(R.drawable.camera_new_nose_width, R.drawable.camera_prompt_point)
        } else {
            btn_new_nose_width.onItem(R.drawable.camera_new_nose_width, 0)
        }
        if (mBeautyValue.nose_height != 0.0f) {
            btn_new_nose_height.onItem(R.drawable.camera_new_nose_height, R.drawable.camera_prompt_point)
        } else {
            btn_new_nose_height.onItem(R.drawable.camera_new_nose_height, 0)
        }
        if (mBeautyValue.small_mouth != 0.0f) {
            btn_new_small_mouth.onItem(R.drawable.camera_new_small_mouth, R.drawable.camera_prompt_point)
        } else {
            btn_new_small_mouth.onItem(R.drawable.camera_new_small_mouth, 0)
        }
        if (mBeautyValue.whitening != 0.0f) {
            btn_new_whitening.onItem(R.drawable.camera_new_whitening, R.drawable.camera_prompt_point)
        } else {
            btn_new_whitening.onItem(R.drawable.camera_new_whitening, 0)
        }
        if (mBeautyValue.ruddy != 0.0f) {
            btn_new_ruddy.onItem(R.drawable.camera_beauty_ruddy, R.drawable.camera_prompt_point)
        } else {
            btn_new_ruddy.onItem(R.drawable.camera_beauty_ruddy, 0)
        }
    }

    // Sets only the top and bottom compound drawables by resource id; passing 0 for either leaves
    // that side without a drawable.
    private fun RadioButton.onItem(top: Int, bottom: Int) {
        setCompoundDrawablesWithIntrinsicBounds(0, top, 0, bottom)
    }

    // Only hides the panel through the host; nothing is reverted, so the last published value
    // stays in effect.
    private fun sureClick() {
        mListener.hide()
    }

    // Back closes the panel the same way the close buttons do.
    override fun onBackPressed(): Int {
        sureClick()
        return -1
    }
}
