// Stand-in for the MagicShow filter module's picture view (not served): shows the picture through
// the filter's colour matrix and draws the filtered picture into a bitmap for saving.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zero.magicshow.common.base.MagicBaseView;

import f.f.a.k.b.c.b;

public class MagicImageView extends MagicBaseView {
    private Bitmap source;
    private Bitmap filtered;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        source = bm;
        filtered = null;
        super.setImageBitmap(bm);
    }

    public void setFilter(b type) {
        filterType = type;
        filtered = null;
        g();
    }

    /** Shows the picture through the current filter. */
    public void g() {
        setColorFilter(filterType.matrix == null ? null : new ColorMatrixColorFilter(filterType.matrix));
    }

    /** Draws the picture through the current filter into the bitmap that getBitmap returns. */
    public void i() {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filterType.matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(filterType.matrix));
        }
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        filtered = out;
    }

    /** The picture, filtered once i() has drawn it. */
    public Bitmap getBitmap() {
        return filtered != null ? filtered : source;
    }
}
