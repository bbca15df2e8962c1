// Stand-in for com.zero.magicshow's StickerView (filter module, not served here): a layer of drawable stickers
// over a picture, each drawn across the view's width at its bottom, that tells a listener how many it holds.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    public interface OnStickerSizeChangeListener {
        void onSizeChange(int count);
    }

    private final List<Drawable> stickers = new ArrayList<>();
    private OnStickerSizeChangeListener listener;
    private boolean locked;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStickerSizeChangeListener(OnStickerSizeChangeListener listener) {
        this.listener = listener;
    }

    public void addSticker(Drawable sticker) {
        stickers.add(sticker);
        changed();
    }

    /** Puts the drawable in place of the sticker at index; false when there is none there. */
    public boolean replaceSticker(int index, Drawable sticker) {
        if (sticker == null || index < 0 || index >= stickers.size()) {
            return false;
        }
        stickers.set(index, sticker);
        changed();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        changed();
    }

    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    /** A locked view keeps its stickers where they are. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The stickers alone, at the view's size, on a transparent bitmap. */
    public Bitmap getStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas);
    }

    private void drawStickers(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (Drawable sticker : stickers) {
            int dw = Math.max(1, sticker.getIntrinsicWidth()), dh = Math.max(1, sticker.getIntrinsicHeight());
            int height = Math.min(h, w * dh / dw);
            sticker.setBounds(0, h - height, w, h);
            sticker.draw(canvas);
        }
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onSizeChange(stickers.size());
        }
    }
}
