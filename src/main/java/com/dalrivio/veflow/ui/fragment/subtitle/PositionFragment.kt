/*
 * Moves the selected subtitle's display rectangle within a frame whose coordinates run from 0 to
 * 1. Nine anchor buttons share one listener that keeps the rectangle's size and places it at a
 * corner, an edge midpoint or the centre. Four arrow buttons nudge it by 0.01. Both listeners
 * write the rectangle back through refreshShowRectF, refresh the caption, then call
 * DragHelper.refreshDragView, and do nothing when no caption is selected.
 */
package com.dalrivio.veflow.ui.fragment.subtitle

import android.graphics.RectF
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dalrivio.veflow.R
import com.dalrivio.veflow.helper.DragHelper
import com.dalrivio.veflow.ui.fragment.BaseFlowFragment
import com.dalrivio.veflow.viewmodel.SubtitleViewModel
import kotlinx.android.synthetic.main.flow_fragment_subtitle_position.*
import kotlin.jvm.JvmStatic

class PositionFragment : BaseFlowFragment() {
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(SubtitleViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.flow_fragment_subtitle_position

    override fun initViews() {
        initView()
    }

    /**
     * Returns a new rectangle with the same width and height as src, placed at the anchor named by
     * the button id; each indexed assignment calls RectF.set(left, top, right, bottom). For
     * example, src 0.4 wide and 0.1 high with btn_center_bottom gives left 0.3, top 0.9, right
     * 0.7, bottom 1. An unknown id returns src itself.
     */
    private fun computeRect(src: RectF, id: Int): RectF {
        val os = RectF()
        val view = id
        when (view) {
            R.id.btn_left_top -> {
                os[0f, 0f, src.width()] = src.height()
            }
            R.id.btn_right_top -> {
                os[1 - src.width(), 0f, 1f] = src.height()
            }
            R.id.btn_left_bottom -> {
                os[0f, 1 - src.height(), src.width()] = 1f
            }
            R.id.btn_right_bottom -> {
                os[1 - src.width(), 1 - src.height(), 1f] = 1f
            }
            R.id.btn_center_bottom -> {
                os[0.5f - src.width() / 2f, 1 - src.height(), 0.5f + src.width() / 2f] = 1f
            }
            R.id.btn_center_top -> {
                os[0.5f - src.width() / 2f, 0f, 0.5f + src.width() / 2f] = src.height()
            }
            R.id.btn_center -> {
                os[0.5f - src.width() / 2f, 0.5f - src.height() / 2f, 0.5f + src.width() / 2f] =
                    0.5f + src.height() / 2f
            }
            R.id.btn_left_center -> {
                os[0f, 0.5f - src.height() / 2f, src.width()] = 0.5f + src.height() / 2f
            }
            R.id.btn_right_center -> {
                os[1 - src.width(), 0.5f - src.height() / 2f, 1f] = 0.5f + src.height() / 2f
            }

            else -> return src
        }
        return os
    }

    private val cornerClickListener = View.OnClickListener { v ->
        val info = viewModel.selectedInfo.value
        info?.let {
            val srcRect = info.captionExtObject.showRectF
            val dstRect = computeRect(srcRect, v.id)
            info.captionExtObject.refreshShowRectF(dstRect, true)
            info.captionExtObject.refresh(false, false)
            DragHelper.refreshDragView()
        }

    }

    private val moveClickListener = View.OnClickListener { v ->
        val info = viewModel.selectedInfo.value
        info?.let {
            // Offsets the caption's own showRectF object in place, then passes that same object
            // back to refreshShowRectF.
            val rect = it.captionExtObject.showRectF
            // One hundredth of the frame's width or height per tap.
            val move = 0.01f
            when (v.id) {
                R.id.btn_move_left -> rect.offset(-move, 0f)
                R.id.btn_move_right -> rect.offset(move, 0f)
                R.id.btn_move_top -> rect.offset(0f, -move)
                R.id.btn_move_bottom -> rect.offset(0f, move)
            }
            it.captionExtObject.refreshShowRectF(rect, true)
            it.captionExtObject.refresh(false, false)
            DragHelper.refreshDragView()
        }
    }


    private fun initView() {
        // Corner, edge and centre buttons all use cornerClickListener, and computeRect tells them
        // apart by view id.
        btn_left_top.setOnClickListener(cornerClickListener)
        btn_right_top.setOnClickListener(cornerClickListener)
        btn_left_bottom.setOnClickListener(cornerClickListener)
        btn_right_bottom.setOnClickListener(cornerClickListener)
        btn_center_top.setOnClickListener(cornerClickListener)
        btn_center_bottom.setOnClickListener(cornerClickListener)
        btn_left_center.setOnClickListener(cornerClickListener)
        btn_right_center.setOnClickListener(cornerClickListener)
        btn_center.setOnClickListener(cornerClickListener)

        // The four arrow buttons share moveClickListener; any other id leaves the rectangle
        // unchanged but still triggers the refresh calls.
        btn_move_top.setOnClickListener(moveClickListener)
        btn_move_bottom.setOnClickListener(moveClickListener)
        btn_move_left.setOnClickListener(moveClickListener)
        btn_move_right.setOnClickListener(moveClickListener)
    }


    companion object {
        @JvmStatic
        fun create(): PositionFragment {
            return PositionFragment()
        }

    }
}
