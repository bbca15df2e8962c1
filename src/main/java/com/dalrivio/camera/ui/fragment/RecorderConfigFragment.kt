/*
 * Settings panel for recording. It restores the saved resolution into a radio group and turns each
 * resolution pick into a preset position on a bitrate slider. It then saves bitrate, resolution
 * code and microphone factor through CameraConfiguration. Two switches write their state both to
 * CameraConfiguration and to LiveData on the activity-scoped CameraViewModel, and they observe
 * that same LiveData so changes made elsewhere show here. Aspect-ratio picks go straight to the
 * host activity through RecorderMenuListener, and closing is handed to its Hideable.
 */
package com.dalrivio.camera.ui.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.lannovo.widget.ExtSeekBar
import com.dalrivio.camera.R
import com.dalrivio.camera.ui.lite.RecorderMenuListener
import com.dalrivio.camera.utils.CameraConfiguration
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.common.base.BaseFragment
import e.h.a.listener.Hideable

class RecorderConfigFragment : BaseFragment() {
    private val TAG = "BeautyFragment"
    private lateinit var mListener: Hideable
    private lateinit var mMenuListener: RecorderMenuListener

    /**
     * Scoped to the activity, so these LiveData instances are shared with anything else that asks
     * the same activity's provider for CameraViewModel.
     */
    private val mViewModel by lazy {
        ViewModelProvider(requireActivity())[CameraViewModel::class.java]
    }

    private var rate = 0


    companion object {

        @JvmStatic
        fun newInstance() = RecorderConfigFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException unless the host context implements each interface.
        mMenuListener = context as RecorderMenuListener
        mListener = context as Hideable
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_config
    }

    override fun initViews() {
        // Setting a listener makes the layout clickable, so taps on it are consumed here and do
        // nothing.
        requireView().findViewById<LinearLayout>(R.id.llConing)
            .setOnClickListener {
            }
        requireView().findViewById<View>(R.id.btnClose)
            .setOnClickListener {
                onBackPressed()
            }
        requireView().findViewById<LinearLayout>(R.id.btnClose1)
            .setOnClickListener {
                onBackPressed()
            }

        // Saved size mode: 1 = 480p, 2 = 720p, 4 = 2K, 5 = 4K, 6 = auto, otherwise 1080p
        when (CameraConfiguration.getRecorderSizeMode()) {
            1 -> {
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSize480)
            }
            2 -> {
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSize720)
            }
            4 -> {
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSize2K)
            }
            5 -> {
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSize4K)
            }
            6 -> {
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSizeAuto)
            }
            else -> {
                // Mode 3, which saveConfig writes for 1080p, lands here, as does any unknown
                // stored value.
                requireView().findViewById<RadioGroup>(R.id.recordSizeRG).check(R.id.rbSize1080)
            }
        }

        requireView().findViewById<Switch>(R.id.sw9Line).setOnCheckedChangeListener { _, isChecked ->
            CameraConfiguration.saveRecordLine(isChecked)
            // postValue hands the value to the main thread later, so observers see it after this
            // listener returns.
            mViewModel.liveNineLine.postValue(isChecked)
        }
        requireView().findViewById<Switch>(R.id.swBtnRecord).setOnCheckedChangeListener { _, isChecked ->
            CameraConfiguration.saveRecordVolumeKey(isChecked)
            mViewModel.liveBtnRecord.postValue(isChecked)
        }
        // Keep the switches in sync with the shared view model
        mViewModel.liveNineLine.observe(viewLifecycleOwner) {
            // The !! throws if null was posted. setChecked only fires the listener above when the
            // state actually changes, so the echo through LiveData stops after one round.
            requireView().findViewById<Switch>(R.id.sw9Line).setChecked(it!!)
        }

        mViewModel.liveBtnRecord.observe(viewLifecycleOwner) {
            requireView().findViewById<Switch>(R.id.swBtnRecord).isChecked = it!!
        }

        // Attached only after the saved choice is restored above, because RadioGroup.check fires
        // this listener and would otherwise re-save the config on every open.
        requireView().findViewById<RadioGroup>(R.id.recordSizeRG)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rbSize480 -> {
                        // The preset is a slider position, not the stored bitrate: saveConfig adds
                        // 400, so 480p stores 850 and 1080p stores 3000.
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(450)
                        saveConfig()
                    }
                    R.id.rbSize720 -> {
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(1400)
                        saveConfig()
                    }
                    R.id.rbSize1080 -> {
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(2600)
                        saveConfig()
                    }
                    R.id.rbSize2K -> {
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(3600)
                        saveConfig()
                    }
                    R.id.rbSize4K -> {
                        // 5600 + 400 gives 6000, exactly the cap applied in saveConfig; Auto uses
                        // the same preset.
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(5600)
                        saveConfig()
                    }
                    R.id.rbSizeAuto -> {
                        requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).setProgress(5600)
                        saveConfig()
                    }
                }
            }
        // Ratio codes: 0 = full, 1 = 1:1, 2 = 3:4, 3 = 4:3, 4 = 9:16, 5 = 16:9
        requireView().findViewById<RadioGroup>(R.id.recordProportionRG)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb916 -> {
                        // Codes follow the ratio table above, so 4 is 9:16 and 5 is 16:9.
                        mMenuListener.onRatio(4)
                    }
                    R.id.rb169 -> {
                        mMenuListener.onRatio(5)
                    }
                    R.id.rb11 -> {
                        mMenuListener.onRatio(1)
                    }
                    R.id.rb34 -> {
                        mMenuListener.onRatio(2)
                    }
                    R.id.rb43 -> {
                        mMenuListener.onRatio(3)
                    }
                    R.id.rbFull -> {
                        mMenuListener.onRatio(0)
                    }
                }
            }
    }

    private fun saveConfig() {
        // Bitrate is slider progress plus 400, capped at 6000; progress 1400 gives 1800, while
        // progress 5800 would give 6200 and is clamped to 6000.
        val bit = requireView().findViewById<ExtSeekBar>(R.id.sbBitrateBar).getProgress() + 400
        val bitrate = kotlin.math.min(6000, bit)
        val from = 0
        // With the offset at zero, the mic factor is the raw progress capped at 500.
        val pro = requireView().findViewById<ExtSeekBar>(R.id.sbMicFactor).getProgress() + from
        val factor = kotlin.math.min(500, pro)
        // These codes match the restore switch in initViews except that 1080p is written as 3;
        // with nothing checked, 2 is stored.
        val mode = when (requireView().findViewById<RadioGroup>(R.id.recordSizeRG).getCheckedRadioButtonId()) {
            R.id.rbSize480 -> 1
            R.id.rbSize720 -> 2
            R.id.rbSize1080 -> 3
            R.id.rbSize2K -> 4
            R.id.rbSize4K -> 5
            R.id.rbSizeAuto -> 6
            else -> 2
        }
        CameraConfiguration.saveRecorderConfig(bitrate, mode, factor)
        // Flipping the value makes each save change it, so sizeMode observers react every time;
        // the !! throws if it was never set.
        mViewModel.sizeMode.postValue(!mViewModel.sizeMode.value!!)
    }

    override fun onBackPressed(): Int {
        // Closing is delegated to the host's Hideable, and -1 is returned to the caller unchanged.
        mListener.hide()
        return -1
    }
}
