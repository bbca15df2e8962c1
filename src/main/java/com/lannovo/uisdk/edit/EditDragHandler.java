package com.lannovo.uisdk.edit;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.models.FlipType;

/**
 * The sticker or caption being edited on the preview (one at a time) and what the sticker and
 * text menus do to it: copy, mirror, delete. Saving ends its edit and keeps it.
 */
public class EditDragHandler {
    private final VirtualIImageInfo param;
    /** Redraws the preview after an element changed. */
    private final Runnable onChanged;
    private StickerInfo editSticker;
    private WordInfoExt editWord;

    public EditDragHandler(VirtualIImageInfo param, Runnable onChanged) {
        this.param = param;
        this.onChanged = onChanged;
    }

    public StickerInfo getEditSticker() {
        return editSticker;
    }

    /** Starts editing a sticker (one of the edit's); a caption being edited is kept. */
    public void setEditSticker(StickerInfo sticker) {
        onSave();
        editSticker = sticker;
    }

    public WordInfoExt getEditWord() {
        return editWord;
    }

    /** Starts editing a caption (one of the edit's); a sticker being edited is kept. */
    public void setEditWord(WordInfoExt word) {
        onSave();
        editWord = word;
    }

    /** Ends the edit of the sticker or caption, keeping it; true if one was being edited. */
    public boolean onSave() {
        boolean editing = editSticker != null || editWord != null;
        editSticker = null;
        editWord = null;
        return editing;
    }

    /** A copy of the sticker goes over it and becomes the one edited. */
    public void copySticker() {
        if (editSticker != null) {
            StickerInfo copy = editSticker.copy();
            copy.setId(ViewFinder.generateId());
            copy.setLatestZOrderOnTopTime(System.currentTimeMillis());
            param.getStickerList().add(copy);
            editSticker = copy;
            onChanged.run();
        }
    }

    public void copyWord() {
        if (editWord != null) {
            WordInfoExt copy = editWord.copy();
            copy.setLatestZOrderOnTopTime(System.currentTimeMillis());
            param.getWordInfoList().add(copy);
            editWord = copy;
            onChanged.run();
        }
    }

    public void deleteSticker() {
        if (editSticker != null) {
            param.getStickerList().remove(editSticker);
            editSticker = null;
            onChanged.run();
        }
    }

    public void deleteWordInfo() {
        if (editWord != null) {
            param.getWordInfoList().remove(editWord);
            editWord = null;
            onChanged.run();
        }
    }

    /** Mirrors the sticker left to right (and back). */
    public void onStickerMirror() {
        if (editSticker != null) {
            FlipType flip = editSticker.getFlipType();
            if (flip == FlipType.FLIP_TYPE_HORIZONTAL) {
                flip = FlipType.FLIP_TYPE_NONE;
            } else if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                flip = FlipType.FLIP_TYPE_VERTICAL;
            } else if (flip == FlipType.FLIP_TYPE_VERTICAL) {
                flip = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                flip = FlipType.FLIP_TYPE_HORIZONTAL;
            }
            editSticker.setFlipType(flip);
            onChanged.run();
        }
    }

    /** The sticker's place changed (a reset): the preview shows it again. */
    public void refreshStickerRect(StickerInfo info) {
        onChanged.run();
    }

    /** Shows the elements as they stand at the position (a picture has one moment). */
    public void onGetPosition(int position) {
        onChanged.run();
    }
}
