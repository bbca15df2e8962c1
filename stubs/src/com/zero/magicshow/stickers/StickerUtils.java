// Stand-in for com.zero.magicshow's StickerUtils (filter module, not served here): adds a drawable
// resource to a StickerView as a sticker.
package com.zero.magicshow.stickers;

import androidx.core.content.ContextCompat;

public final class StickerUtils {
    private StickerUtils() {
    }

    public static void addSticker(StickerView view, int resId) {
        view.addSticker(ContextCompat.getDrawable(view.getContext(), resId));
    }
}
