package com.lannovo.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The adjust panel's seek bar: the shared tone seek bar under the editor's name.
 */
public class ExtFilterSeekBar extends com.dalrivio.common.widget.ExtFilterSeekBar {
    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
