/*
 * Immutable pair of a b instance, stored as sticker, with a picture string. Both are fixed at
 * construction and exposed only through getters.
 */
package com.rensavex.psimage.entity;

import com.zero.magicshow.stickers.b;

public final class PictureOverlingModel {
    private final b sticker;
    private final String picture;

    public PictureOverlingModel(b sticker, String picture) {
        this.sticker = sticker;
        this.picture = picture;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final b getSticker() {
        return this.sticker;
    }
}
