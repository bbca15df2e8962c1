package com.dalrivio.camera.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.resids.ColorResIds
import app.resids.DrawableResIds
import com.lannovo.widget.ExtSeekBar

/**
 * Applies the shared theme colors and thumb to the base seek bar, so layouts get a consistent
 * style without setting attributes.
 */
class ExtSeekBar2(context: Context?, attrs: AttributeSet?) : ExtSeekBar(context, attrs) {

    init {
        // Colors are set only when a context is given; the thumb below is set even with a null
        // context.
        context?.let {
            setBgColor(ContextCompat.getColor(it, ColorResIds.trackBackground))
            setProgressColor(ContextCompat.getColor(it, ColorResIds.progress))
            setTextColor(ContextCompat.getColor(it, ColorResIds.highlight))
        }
        setThumb(DrawableResIds.seekBarThumb)
    }
}
