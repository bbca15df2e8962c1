// Stand-in for the MagicShow filter module's filter view base (a GL surface there; the module is not
// served): a plain ImageView that keeps the current filter type.
package com.zero.magicshow.common.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import f.f.a.k.b.c.b;

public class MagicBaseView extends AppCompatImageView {
    protected b filterType = b.NONE;

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b getFilterType() {
        return filterType;
    }

    /** The module's surface z-order; a plain view is drawn in layout order. */
    public void setZOrderOnTop(boolean onTop) {
    }
}
