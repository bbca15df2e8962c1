// Stand-in for com.zero.magicshow's zoomable SuperImageView (filter module, not served here): an image view
// that keeps the bitmap it shows and the unprocessed original that its screen hands it.
package com.zero.magicshow.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SuperImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Bitmap originalBitmap;

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** The bitmap shown now, null before one is set. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }
}
