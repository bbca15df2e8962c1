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
    /** One move of the position panel, a share of the picture. */
    private static final float STEP = 0.05f;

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
    private RectF rect() {
        RectF rect = new RectF(getCurrentCollageInfo().getImageObject().getShowRectF());
        return rect.isEmpty() ? new RectF(0, 0, 1, 1) : rect;
    }

    private void place(RectF rect) {
        getCurrentCollageInfo().getImageObject().setShowRectF(rect);
        onChanged.run();
    }

    private void offset(float dx, float dy) {
        RectF rect = rect();
        rect.offset(dx, dy);
        place(rect);
    }

    private void scale(float scale) {
        RectF rect = rect();
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        place(new RectF(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h));
    }

    @Override
    public void offsetCenter() {
        RectF rect = rect();
        offset(0.5f - rect.centerX(), 0.5f - rect.centerY());
    }

    @Override
    public void offsetLeft() {
        offset(-STEP, 0);
    }

    @Override
    public void offsetTop() {
        offset(0, -STEP);
    }

    @Override
    public void offsetDown() {
        offset(0, STEP);
    }

    @Override
    public void offsetRight() {
        offset(STEP, 0);
    }

    @Override
    public void enlarge() {
        scale(1.1f);
    }

    @Override
    public void narrow() {
        scale(1 / 1.1f);
    }

    @Override
    public void offsetFull() {
        place(new RectF(0, 0, 1, 1));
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
