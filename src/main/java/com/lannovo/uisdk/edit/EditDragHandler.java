package com.lannovo.uisdk.edit;

import android.graphics.RectF;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.listener.RectAdjustController;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.models.FlipType;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.List;

/**
 * The sticker or caption being edited on the preview (one at a time) and what the sticker and
 * text menus do to it: copy, mirror, delete; the position panel moves, scales and turns it.
 * Saving ends its edit and keeps it.
 */
public class EditDragHandler implements RectAdjustController {
    private final VirtualIImageInfo param;
    /** Rebuilds the preview's scene after an element changed. */
    private final Runnable onChanged;
    private StickerInfo editSticker;
    private WordInfoExt editWord;
    /** A copy of the sticker or caption as keep found it. */
    private Object base;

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

    /** No layer: the position panel adjusts the sticker or caption. */
    @Override
    public CollageInfo getCurrentInfo() {
        return null;
    }

    /** The caption's box or the sticker's place; the whole picture while it has none. */
    @Override
    public RectF getRect() {
        RectF rect = editWord != null ? new RectF(editWord.getCaption().getShowRectF())
                : editSticker != null && editSticker.getRectOriginal() != null ? new RectF(editSticker.getRectOriginal()) : new RectF();
        return rect.isEmpty() ? new RectF(0, 0, 1, 1) : rect;
    }

    /** Puts the caption's box (a new caption's size at scale 1 too) or the sticker at rect. */
    @Override
    public void setRect(RectF rect) {
        if (editWord != null) {
            CaptionExtObject caption = editWord.getCaption();
            caption.setOriginalRectF(caption.getOriginShow().isEmpty() ? null : caption.getOriginShow(), rect);
        } else if (editSticker != null) {
            editSticker.setRectOriginal(rect);
        }
        onChanged.run();
    }

    @Override
    public void setRotate(int angle) {
        if (editWord != null) {
            editWord.getCaption().setRotateCaption(angle);
        } else if (editSticker != null) {
            editSticker.setRotateAngle(angle);
        }
        onChanged.run();
    }

    /** Keeps a copy of the sticker or caption being edited, which restore puts back. */
    public void keep() {
        base = editWord != null ? editWord.copy() : editSticker != null ? editSticker.copy() : null;
    }

    /** The copy that keep took takes the place of the sticker or caption, as the one edited. */
    public void restore() {
        if (base instanceof WordInfoExt) {
            List<WordInfoExt> words = param.getWordInfoList();
            words.set(words.indexOf(editWord), (WordInfoExt) base);
            editWord = (WordInfoExt) base;
        } else if (base instanceof StickerInfo) {
            List<StickerInfo> stickers = param.getStickerList();
            stickers.set(stickers.indexOf(editSticker), (StickerInfo) base);
            editSticker = (StickerInfo) base;
        }
        base = null;
    }
}
