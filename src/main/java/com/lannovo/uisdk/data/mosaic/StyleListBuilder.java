package com.lannovo.uisdk.data.mosaic;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic panel's styles in the order of its buttons: blur, pixel (mosaic), watermark removal.
 * Each starts with a centred square a third of the canvas's shorter side, in 0..1 of the canvas.
 */
public class StyleListBuilder {
    private final int width;
    private final int height;

    public StyleListBuilder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<StyleEntry> build() {
        List<StyleEntry> list = new ArrayList<>();
        for (DewatermarkObject.Type type : new DewatermarkObject.Type[]{DewatermarkObject.Type.blur,
                DewatermarkObject.Type.mosaic, DewatermarkObject.Type.watermark}) {
            list.add(new StyleEntry(type, firstRect()));
        }
        return list;
    }

    private RectF firstRect() {
        if (width <= 0 || height <= 0) {
            return new RectF(1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f);
        }
        float side = Math.min(width, height) / 3f;
        float halfX = side / width / 2;
        float halfY = side / height / 2;
        return new RectF(0.5f - halfX, 0.5f - halfY, 0.5f + halfX, 0.5f + halfY);
    }

    public static class StyleEntry {
        private final DewatermarkObject.Type type;
        private final RectF rect;

        StyleEntry(DewatermarkObject.Type type, RectF rect) {
            this.type = type;
            this.rect = rect;
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        public RectF getRect() {
            return rect;
        }
    }
}
