/*
 * Shows one tip page. The title, message and image come from ints that newInstance stores in the
 * arguments bundle. The button calls next on the host activity, which must implement
 * IPageListener.
 */
package com.dalrivio.camera.ui.face

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dalrivio.camera.R
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.argOrDefault as bindExtra

class FaceTipFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.camera_fragment_face_tip_layout
    }

    val TAG: String = "MenuFaceFragment"

    private lateinit var mListener: IPageListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws ClassCastException if the host does not implement IPageListener, so
        // only such activities can host this fragment.
        mListener = context as IPageListener
    }

    // 通过 arguments 传递参数，获取参数
    private val index: Int by bindExtra(PARAM_INDEX, 0)
    private val msgId: Int by bindExtra(PARAM_MSG_ID, 0)
    private val imageId: Int by bindExtra(PARAM_IMAGE_ID, 0)

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tvTipTitle).setText("Step ${index}")
        // A missing argument falls back to 0 and is treated as "no resource", which leaves the
        // layout's default text in place. The image check below works the same way.
        if (msgId != 0) {
            requireView().findViewById<TextView>(R.id.tvTipMessage).setText(getString(msgId))
        }


        requireView().findViewById<ImageView>(R.id.next)
            .setImageResource(if (index < 5) R.drawable.camera_face_tips_next else R.drawable.camera_face_tips_reset)

        requireView().findViewById<ImageView>(R.id.next).setOnClickListener {
            mListener.next()
        }

        if (imageId != 0) {
            requireView().findViewById<ImageView>(R.id.ivData)
                .setImageResource(imageId)
        }
    }


    companion object {

        const val PARAM_INDEX = "_index"
        const val PARAM_MSG_ID = "_msgId"
        const val PARAM_IMAGE_ID = "_imageId"
        fun newInstance(index: Int, msgId: Int, imageId: Int): FaceTipFragment {
            val bundle = Bundle().apply {
                putInt(PARAM_INDEX, index)
                putInt(PARAM_MSG_ID, msgId)
                putInt(PARAM_IMAGE_ID, imageId)
            }

            return FaceTipFragment().apply {
                arguments = bundle
            }
        }
    }
}
