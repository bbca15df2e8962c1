/*
 * Drives the face-mode camera menu. Switch, record and gallery clicks go to the host's
 * RecorderMenuListener, while the camera facing and the latest gallery image are shared through
 * the activity-scoped CameraViewModel. initViews asks the view model to load the newest image, and
 * the observer registered in onViewCreated shows it as the gallery thumbnail.
 */
package com.dalrivio.camera.ui.face

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.lannovo.utils.glide.GlideUtils
import com.alvaza.base.lib.ui.ExtCircleImageView
import com.alvaza.base.lib.ui.RotateImageView
import com.alvaza.recorder.api.RecorderCore
import com.dalrivio.camera.R
import com.dalrivio.camera.ui.lite.RecorderMenuListener
import com.dalrivio.camera.viewmodel.CameraViewModel
import com.dalrivio.common.base.BaseFragment

class MenuFaceFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_recorder_menu_face_layout
    }

    val TAG: String = "MenuFaceFragment"

    private var mMenuListener: RecorderMenuListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context parameter is never null, and casting it to the nullable type still throws if
        // the host does not implement RecorderMenuListener.
        mMenuListener = context as RecorderMenuListener?
    }


    override fun initViews() {
        requireView().findViewById<RotateImageView>(R.id.menu_switch).setOnClickListener {
            mMenuListener?.onSwitch()
            // Facing is read before the switch, so the posted value is the new facing: if front
            // was true before the switch, false is posted.
            val front = RecorderCore.isFaceFront()
            RecorderCore.switchCamera()
            mCameraViewModel.getCameraFront().postValue(!front)
        }

        requireView().findViewById<ImageView>(R.id.btnRecord).setOnClickListener {
            mMenuListener?.onRecorder(true)
        }

        requireView().findViewById<ExtCircleImageView>(R.id.ivGallery).setOnClickListener {
            mMenuListener?.onAlbum()
        }

        mCameraViewModel.loadLatestImage(requireActivity().contentResolver)

    }


    private val mCameraViewModel by lazy {
        // Scoped to the activity, so other fragments of the same activity get the same instance.
        // The first use must come after attach, because requireActivity throws before then.
        ViewModelProvider(requireActivity()).get(CameraViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so thumbnail updates stop once this view is destroyed, and
        // a recreated view registers a fresh observer.
        mCameraViewModel.latestImagePath.observe(viewLifecycleOwner) {
            GlideUtils.setCover(
                Glide.with(this), requireView().findViewById(R.id.ivGallery),
                it
            )
        }
    }


    companion object {

        fun newInstance(): MenuFaceFragment {
            // Left empty because this fragment reads no arguments.
            val bundle = Bundle().apply {

            }

            return MenuFaceFragment().apply {
                arguments = bundle
            }
        }


    }
}
