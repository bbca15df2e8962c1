package com.lannovo.uisdk.fragment.main.fg;

import android.graphics.RectF;

import com.alvaza.models.FlipType;
import com.alvaza.models.PEImageObject;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.listener.RectAdjustController;

import java.util.List;

/**
 * The picture layer that the menus act on (the top one unless another is chosen): copying it puts
 * the copy over the layers, deleting it leaves the picture, the bottom layer, in place. The
 * position panel moves, scales, turns and mirrors it (its place is a fraction of the picture).
 */
public class PipLayerHandler implements RectAdjustController {
    private final List<CollageInfo> layers;
    /** Rebuilds the preview after the layers changed. */
    private final Runnable onChanged;
    private CollageInfo current;

    public PipLayerHandler(List<CollageInfo> layers, Runnable onChanged) {
        this.layers = layers;
        this.onChanged = onChanged;
    }

    public CollageInfo getCurrentCollageInfo() {
        if (current == null || !layers.contains(current)) {
            current = layers.isEmpty() ? null : layers.get(layers.size() - 1);
        }
        return current;
    }

    public void setCurrentCollageInfo(CollageInfo current) {
        this.current = current;
    }

    public void copyCurrent() {
        CollageInfo info = getCurrentCollageInfo();
        if (info != null) {
            CollageInfo copy = new CollageInfo(info.getImageObject().copy());
            copy.setAlpha(info.getAlpha());
            addLayer(copy);
        }
    }

    public void deleteCurrent() {
        deleteLayer(getCurrentCollageInfo());
    }

    /** A new layer over the others; it becomes the current one. */
    public void addLayer(CollageInfo info) {
        layers.add(info);
        current = info;
        onChanged.run();
    }

    /** Takes a layer out (the picture, the bottom layer, stays). */
    public void deleteLayer(CollageInfo info) {
        if (info != null && layers.indexOf(info) > 0) {
            layers.remove(info);
            if (current == info) {
                current = null;
            }
            onChanged.run();
        }
    }

    @Override
    public CollageInfo getCurrentInfo() {
        return getCurrentCollageInfo();
    }

    /** The layer's place; the whole picture while it has none. */
    @Override
    public RectF getRect() {
        RectF rect = new RectF(getCurrentCollageInfo().getImageObject().getShowRectF());
        return rect.isEmpty() ? new RectF(0, 0, 1, 1) : rect;
    }

    @Override
    public void setRect(RectF rect) {
        getCurrentCollageInfo().getImageObject().setShowRectF(rect);
        onChanged.run();
    }

    @Override
    public void setRotate(int angle) {
        getCurrentCollageInfo().getImageObject().setShowAngle(angle);
        onChanged.run();
    }

    /** Mirrors the layer left to right (horizontal) or top to bottom, and back. */
    public void mirror(boolean horizontal) {
        PEImageObject image = getCurrentCollageInfo().getImageObject();
        FlipType flip = image.getFlipType();
        boolean h = flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = flip == FlipType.FLIP_TYPE_VERTICAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        h ^= horizontal;
        v ^= !horizontal;
        image.setFlipType(h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                : h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE);
        onChanged.run();
    }
}
