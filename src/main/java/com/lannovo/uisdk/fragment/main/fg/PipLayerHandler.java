package com.lannovo.uisdk.fragment.main.fg;

import com.lannovo.uisdk.bean.model.CollageInfo;

import java.util.List;

/**
 * The picture layer that the menus act on (the top one unless another is chosen): copying it puts
 * the copy over the layers, deleting it leaves the picture, the bottom layer, in place.
 */
public class PipLayerHandler {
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
}
