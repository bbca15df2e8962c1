package com.alvaza.models;

import com.alvaza.internal.editor.utils.ParcelWrapper;

/**
 * How a layer is blended over what lies under it.
 */
public abstract class BlendParameters {
    /** Blend mode ids as the renderer reads them. */
    public static final int MODE_SCREEN = 1;
    public static final int MODE_MASK = 2;

    private final int mode;

    protected BlendParameters(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The bytes handed to the renderer: the mode. */
    public byte[] marshall() {
        ParcelWrapper wrapper = ParcelWrapper.obtain();
        try {
            wrapper.writeInt(mode);
            return wrapper.marshall();
        } finally {
            wrapper.recycle();
        }
    }

    /** Lightens: black becomes transparent (light effects, particles). */
    public static class Screen extends BlendParameters {
        public Screen() {
            super(MODE_SCREEN);
        }
    }

    /** The layer carries its own alpha in one half of the picture (top/bottom or left/right). */
    public static class Mask extends BlendParameters {
        private final BlendEffectObject.EffectMaskClipType maskClipType;

        public Mask() {
            this(BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB);
        }

        public Mask(BlendEffectObject.EffectMaskClipType maskClipType) {
            super(MODE_MASK);
            this.maskClipType = maskClipType;
        }

        public BlendEffectObject.EffectMaskClipType getMaskClipType() {
            return maskClipType;
        }
    }
}
