/*
 * Subclass of the library's ExtSeekBar3 that, when a context is given, applies the app's progress
 * and track-background colours at construction and changes nothing else.
 */
package com.dalrivio.camera.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.resids.ColorResIds

class ExtSeekBar3(context: Context?, attrs: AttributeSet?) : com.lannovo.widget.seekbar.ExtSeekBar3(context, attrs) {

    init {
        context?.let {
            setProColor(ContextCompat.getColor(it, ColorResIds.progress))
            setBgColor(ContextCompat.getColor(it, ColorResIds.trackBackground))
        }
    }
}
