package com.dalrivio.common.widget.subtitle

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lannovo.R

/**
 * The colour palette panel: a row of colours, the current one ringed, and a confirm button.
 * Picking a colour tells the listener at once; confirming (or going back) closes the panel.
 */
class SubtitleColorFragment : Fragment() {

    interface OnSubtitleColorListener {
        fun onSure(isClose: Boolean, subtitleColor: Int)
        fun onSubtitleColor(color: Int)
    }

    private var listener: OnSubtitleColorListener? = null
    private var color = Color.WHITE
    private val swatches = mutableListOf<StrawColorView>()

    fun setOnSubtitleColorListener(listener: OnSubtitleColorListener?) {
        this.listener = listener
    }

    /** Shows [color] as the current colour (e.g. one picked with the eyedropper). */
    fun setExtractColorViewColor(color: Int) {
        this.color = color
        swatches.forEach { it.setShowSelect(it.getColor() == color) }
    }

    /** Back closes the palette, keeping the colour chosen so far. */
    fun onBackPressed() {
        listener?.onSure(true, color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        color = arguments?.getInt(ARG_COLOR, Color.WHITE) ?: Color.WHITE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = resources.displayMetrics.density
        val size = (40 * density).toInt()
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        swatches.clear()
        for (value in PALETTE) {
            val swatch = StrawColorView(context)
            swatch.setColor(value)
            swatch.setShowSelect(value == color)
            swatch.setOnClickListener {
                setExtractColorViewColor(value)
                listener?.onSubtitleColor(value)
            }
            swatches.add(swatch)
            row.addView(swatch, LinearLayout.LayoutParams(size, size))
        }
        val sure = TextView(context).apply {
            text = getString(R.string.common_sure)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setOnClickListener { listener?.onSure(false, color) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(HorizontalScrollView(context).apply { addView(row) })
            addView(sure, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size))
        }
    }

    companion object {
        private const val ARG_COLOR = "color"
        private val PALETTE = intArrayOf(
            Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.rgb(0xFF, 0x98, 0x00), Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.rgb(0x9C, 0x27, 0xB0), Color.MAGENTA
        )

        @JvmStatic
        fun newInstance(color: Int): SubtitleColorFragment = SubtitleColorFragment().apply {
            arguments = Bundle().apply { putInt(ARG_COLOR, color) }
        }
    }
}
