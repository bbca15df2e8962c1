package com.lannovo.uisdk.widget.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's centre guide lines: the flow editor's guide-line view under the editor's name.
 */
public class DragBorderLineView extends com.dalrivio.veflow.widget.DragBorderLineView {
    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
