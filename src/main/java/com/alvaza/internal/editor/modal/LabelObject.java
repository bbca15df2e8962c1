/*
 * Represents an on-screen text label for the video editor. Text, font, colors, outline, shadow,
 * alignment, spacing, rotation and timing settings are gathered in a serializable LabelSettings.
 * Most setters only change that object and add flag 7 to state. saveCache later encodes the
 * settings into a byte layout and passes it to native_setData under key 65543; this always happens
 * on attach and happens before a copy when flag 7 is set. Position and scale take a separate path:
 * setPositionScale sends them at once under key 14. Several inherited media operations are not
 * supported and only log a warning.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.LogUtil;
import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Extends SEO and adds a label-specific settings block, a lazily refreshed cached float, and a
 * position/size pair that is kept apart from the settings.
 */
public class LabelObject extends SEO {
    private static final String TAG = "AlvaZa(MediaObject)";

    /**
     * Parcelable factory; createFromParcel goes through the Parcel constructor, so
     * readFromParcel's order must match writeToParcel.
     */
    public final static Parcelable.Creator<LabelObject> CREATOR = new Creator<LabelObject>() {

        @Override
        public LabelObject createFromParcel(Parcel source) {

            return new LabelObject(source);
        }

        @Override
        public LabelObject[] newArray(int size) {

            return new LabelObject[size];
        }
    };

    /**
     * Every appearance setter writes here, and the fields are not sent anywhere until saveCache
     * encodes the whole object.
     */
    private LabelSettings settings = new LabelSettings();
    /**
     * position and size are compared in setPositionScale to skip redundant native updates, so they
     * must always hold the last values sent.
     */
    private PointF position = new PointF();
    private float size;
    private VisualM visual;
    /**
     * Set by saveCache and markDirty; ensureCache clears it once it has refreshed cache.value.
     */
    private boolean dirty;
    /**
     * Created on the first ensureCache call, so code must not read cache directly before
     * getCachedValue.
     */
    private LabelCache cache;

    public LabelObject() {
        setKind(0);
        setRepeatFlags(true, false);
        setPlayFlags(true, false);
        native_removeArrayData(3);
        setVisible(true);
        // Because size is still 0 here, the change check passes: size becomes 1, the rectangle (0,
        // 0, 1000, 1000) is sent under key 14, and flag 1 is added.
        setPositionScale(position, 1);
        state.reset();
    }

    /**
     * Only readFromParcel runs, so the default-constructor setup calls are not repeated and
     * settings is replaced by the parceled copy.
     */
    public LabelObject(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Falls back to settings.duration (60 by default) when there are no native bytes or they are
     * empty, so getCachedValue never returns an unset value once this has run.
     */
    private void ensureCache() {
        if (cache == null) {
            cache = new LabelCache();
            cache.value = settings.duration;
        }
        if (dirty) {
            cache.value = settings.duration;
            // Reads back the bytes for key 65543 and takes only the leading float from them.
            byte[] bytes = native_getByteArray(65543);
            if (bytes != null && bytes.length > 0) {
                ParcelWrapper parcel = ParcelWrapper.obtain();
                parcel.setBytes(bytes, 0, bytes.length);
                cache.value = parcel.readFloat();
                parcel.recycle();
            }
            dirty = false;
        }
    }

    /**
     * Unless forced, does nothing when state does not report flag 7, which every settings setter
     * adds.
     */
    private void saveCache(boolean forced) {
        if (forced || state.hasFlag(7)) {
            ParcelWrapper parcel = ParcelWrapper.obtain();
            // The stamp is refreshed just before encoding so that the written layout carries it.
            settings.stamp = computeStamp(0);
            settings.writeTo(parcel);
            native_setData(65543, parcel.marshall());
            parcel.recycle();
            // Marks the cache stale so the next getCachedValue re-reads the native bytes.
            dirty = true;
        }
    }

    public LabelObject setMode(int mode) {
        settings.modeFlag = true;
        settings.modeValue = mode;
        state.addFlags(7L);
        return this;
    }

    /**
     * Each axis accepts only 0 to 2, and an out-of-range axis is left unchanged; for example (1,
     * 5) sets alignX to 1 and keeps alignY. Flag 7 is added only if a stored value actually
     * changed.
     */
    public LabelObject setAlignment(int horizontal, int vertical) {
        boolean flag = false;
        if (horizontal >= 0 && horizontal <= 2) {
            if (settings.alignX != horizontal) {
                flag = true;
            }
            settings.alignX = horizontal;
        }
        if (vertical >= 0 && vertical <= 2) {
            if (settings.alignY != vertical || flag) {
                flag = true;
            }
            settings.alignY = vertical;
        }
        if (flag) {
            state.addFlags(7L);
        }
        return this;
    }

    /**
     * Unlike setBold, this sets or clears bit 8 and adds flag 7 even when nothing changed.
     */
    public LabelObject setStyleFlag(boolean style) {
        if (style)
            setBoldFlag(8L);
        else
            clearBoldFlag(8L);
        state.addFlags(7L);
        return this;
    }

    /**
     * Keeps the current position and sends only the new scale.
     */
    public void setScale(float value) {
        setPositionScale(position, value);
    }

    public LabelObject setOutline(int color, float width) {
        settings.outlineFlag = true;
        settings.outlineColor = color;
        settings.outlineSize = width;
        state.addFlags(7L);
        return this;
    }

    /**
     * Alpha and offset are clamped to 0..1, so an alpha of 1.5 is stored as 1 and -0.2 as 0, while
     * blur is stored as given. The color argument ends up in shadowMode.
     */
    public LabelObject setShadow(int color, float alpha, float offsetX, float blur) {
        settings.shadowFlag = true;
        settings.shadowAlpha = Math.min(1, Math.max(0, alpha));
        settings.shadowOffset = Math.min(1, Math.max(0, offsetX));
        settings.shadowBlur = blur;
        settings.shadowMode = color;
        state.addFlags(7L);
        return this;
    }

    /** Turns off an outline set by setOutline. */
    public LabelObject clearOutline() {
        settings.outlineFlag = false;
        state.addFlags(7L);
        return this;
    }

    /** Turns off a shadow set by setShadow. */
    public LabelObject clearShadow() {
        settings.shadowFlag = false;
        state.addFlags(7L);
        return this;
    }

    /**
     * The style is stored by reference. Later edits made through its own methods change what the
     * next saveCache writes, but they do not add flag 7.
     */
    public LabelObject setShadowedStyle(ShadowedStyle shadow) {
        settings.shadow = shadow;
        state.addFlags(7L);
        return this;
    }

    public LabelObject setColorSpec(ColorSpec spec) {
        settings.colorSpec = spec;
        state.addFlags(7L);
        return this;
    }

    /**
     * Null and empty text both become "", so settings.text is never null after this call.
     */
    public LabelObject setText(CharSequence text) {
        settings.text = TextUtils.isEmpty(text) ? "" : text.toString();
        state.addFlags(7L);
        return this;
    }

    /**
     * fontPath is stored as given, including null; the three flags go into the encoded layout as
     * single bytes.
     */
    public LabelObject setFont(String fontPath, boolean italicFlag, boolean boldFlag, boolean underlineFlag) {
        settings.fontPath = fontPath;
        settings.italicFlag = italicFlag;
        settings.boldFlag = boldFlag;
        settings.underlineFlag = underlineFlag;
        state.addFlags(7L);
        return this;
    }

    @Override
    public void attachEditor(int engineRef, int trackIndex, EnhanceVideoEditor editor) {
        super.attachEditor(engineRef, trackIndex, editor);
        // Forced, so the native side receives the current settings on attach whether or not flag 7
        // is set.
        saveCache(true);
    }

    /**
     * Keeps the current size; use setScale or setPositionScale to change it.
     */
    public void setPosition(PointF point2) {
        setPositionScale(point2, size);
    }

    /**
     * A null point keeps the old position, but the size is still updated and sent.
     */
    public void setPositionScale(PointF point, float size) {
        if (!position.equals(point) || this.size != size) {
            if (point != null)
                position = new PointF(point.x, point.y);
            // Size is capped at 32, so 40 is stored as 32. The rectangle's right and bottom carry
            // size times 1000, so a scale of 1.5 is sent as 1500.
            this.size = Math.min(32, size);
            native_setData(14, encodeRect(new RectF(position.x, position.y, this.size * 1000, this.size * 1000)));
            state.addFlags(1L);
        }
    }

    @Override
    public void setShowRectangle(Rect src, Rect des) {
        LogUtil.warning(TAG, "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF src, RectF des) {
        LogUtil.warning(TAG, "LabelObject not support setShowRectangle");
    }

    /**
     * Reads the settings after the superclass state, in the same order that writeToParcel writes
     * them.
     */
    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        settings = (LabelSettings) src.readSerializable();
    }

    @Override
    public boolean addMediaFilePath(long start, String file) {
        LogUtil.warning(TAG, "LabelObject not support addMediaFilePath");
        return false;
    }

    /**
     * Only flags the cached value for re-reading; it does not re-encode settings.
     */
    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public boolean setTimeRange(int start, int end) {
        LogUtil.warning(TAG, "LabelObject not support setTimeRange");
        return false;
    }

    /**
     * Sets or clears bit 4 only when the requested value differs, so repeated calls add no flag.
     * This is separate from settings.boldFlag, which setFont sets.
     */
    public LabelObject setBold(boolean bold) {
        if (bold != isBoldFlag(4L)) {
            if (bold)
                setBoldFlag(4L);
            else
                clearBoldFlag(4L);
            state.addFlags(7L);
        }
        return this;
    }

    @Override
    public void setIntrinsicSize(int width, int height) {
        LogUtil.warning(TAG, "setIntrinsicSize not support. ");
    }

    /**
     * An unchanged angle adds no flag; the comparison is an exact float equality.
     */
    public LabelObject setRotation(float degree) {
        if (degree != settings.rotation) {
            settings.rotation = degree;
            state.addFlags(7L);
        }
        return this;
    }

    public LabelObject setColor(int color) {
        settings.color = color;
        state.addFlags(7L);
        return this;
    }

    /**
     * The stored mode follows the spacing: (5, 0) gives mode 3, and (5, 5) gives mode 1. Any other
     * pair, such as (0, 5) or (-1, 2), gives mode 0 with both spacings reset to 0.
     */
    public LabelObject setSpacing(int spacingX, int spacingY) {
        if (settings.spacingX != spacingX || settings.spacingY != spacingY) {
            settings.spacingX = spacingX;
            settings.spacingY = spacingY;
            if (spacingX > 0 && spacingY == 0)
                settings.mode = 3;
            else if (spacingX > 0 && spacingY > 0)
                settings.mode = 1;
            else {
                settings.mode = 0;
                settings.spacingX = 0;
                settings.spacingY = 0;
            }
            state.addFlags(7L);
        }
        return this;
    }

    @Override
    public void setEnableRepeat(boolean enable) {
        LogUtil.warning(TAG, "LabelObject not support enableRepeat");
    }

    /**
     * Triggers the lazy create-and-refresh in ensureCache before reading.
     */
    public float getCachedValue() {
        ensureCache();
        return cache.value;
    }

    /**
     * Pending settings (flag 7) are pushed to the native side before the superclass copies the
     * object, so the copy reflects the latest appearance.
     */
    @Override
    public M copy(boolean listener) {
        if (visual != null) {
            visual.copy(false);
        }
        saveCache(false);
        return super.copy(listener);
    }

    public LabelObject setOpacity(float opacity) {
        if (opacity != settings.opacity) {
            settings.opacity = opacity;
            state.addFlags(7L);
        }
        return this;
    }

    public LabelObject setAnimationMode(int mode) {
        if (mode >= 0 && mode <= 1) {
            if (mode != settings.animationMode) {
                settings.animationMode = mode;
                state.addFlags(7L);
            }
        }
        return this;
    }

    /**
     * Routes the inherited entry point through NaN validation. setValidKeyFrames calls
     * super.setKeyFrames, which avoids recursing into this override.
     */
    @Override
    public SEO setKeyFrames(List keyFrames) {
        return setValidKeyFrames(keyFrames);
    }

    public LabelObject setDuration(float duration) {
        settings.duration = duration;
        state.addFlags(7L);
        return this;
    }

    /**
     * If any frame value is NaN, the whole list is rejected and the previous key frames stay; a
     * null list is passed on to the superclass unchanged.
     */
    public LabelObject setValidKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        if (keyFrames != null) {
            for (VisualM.KeyFrame frame : keyFrames) {
                if (Float.isNaN(frame.getValue())) {
                    LogUtil.error(TAG, "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(keyFrames);
        return this;
    }

    /**
     * Drops the local visual reference and resets native array data before the superclass clears
     * its own source state.
     */
    @Override
    public void clearSource() {
        visual = null;
        native_setArrayData(2, 1, 0L);
        super.clearSource();
    }

    @Override
    public void setClipRectangle(Rect src, Rect des) {
        LogUtil.warning(TAG, "LabelObject not support setClipRectangle");
    }

    /**
     * Appends the Java-serialized settings after the superclass data, which readFromParcel reads
     * back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(settings);
    }

    /**
     * Describes a fill or outline as a list of color stops with an angle/factor triple. The
     * no-argument form starts with no stops, while the color forms start with one stop at factor
     * 0.
     */
    public static class OutlineStyle implements Serializable {
        public final List<ColorStop> colors = new ArrayList<ColorStop>();
        public boolean gradient = true;
        public float outlineWidth = 0.2f;
        /**
         * Always holds exactly three entries after setColorAngleFactor: angle, factor and the
         * third value, in that order.
         */
        private Vector<Float> angleFactor = new Vector<Float>(3);

        public OutlineStyle() {
            setColorAngleFactor(0, 0.5f, 0.5f);
        }

        public OutlineStyle(int color) {
            this(color, 0.2f);
        }

        public OutlineStyle(int color, float width) {
            this(color, width, 0);
        }

        public OutlineStyle(int color, float width, float angle) {
            colors.add(new ColorStop(color, 0));
            this.outlineWidth = width;
            setColorAngleFactor(angle, 0.5f, 0.5f);
        }

        /**
         * Copies the stops one by one, so later changes to the source's list or stops do not reach
         * this instance.
         */
        protected OutlineStyle copyFrom(OutlineStyle style) {
            colors.clear();
            for (ColorStop color : style.colors) {
                colors.add(new ColorStop(color));
            }
            gradient = style.gradient;
            setColorAngleFactor(style.angleFactor.get(0), style.angleFactor.get(1), style.angleFactor.get(2));
            outlineWidth = style.outlineWidth;
            return this;
        }

        public OutlineStyle addColor(int color, float factor) {
            colors.add(new ColorStop(color, factor));
            return this;
        }

        /**
         * Replaces all existing stops with a single stop at factor 0.
         */
        public OutlineStyle setColor(int color) {
            colors.clear();
            addColor(color, 0);
            return this;
        }

        public OutlineStyle setColorAngleFactor(float angle) {
            setColorAngleFactor(angle, 0.5f, 0.5f);
            return this;
        }

        public OutlineStyle setColorAngleFactor(float angle, float factor, float isHorizontalOrVertical) {
            angleFactor.clear();
            angleFactor.add(angle);
            angleFactor.add(factor);
            angleFactor.add(isHorizontalOrVertical);
            return this;
        }

        public OutlineStyle setGradient(boolean enable) {
            gradient = enable;
            return this;
        }

        public OutlineStyle setOutlineWidth(float width) {
            outlineWidth = width;
            return this;
        }
    }

    /**
     * Immutable pair of a color and its position factor; the private copy constructor is used for
     * deep copies in OutlineStyle.copyFrom.
     */
    public static class ColorStop implements Serializable {
        public final int color;
        public final float factor;

        public ColorStop(int color) {
            this.color = color;
            this.factor = 0;
        }

        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        private ColorStop(ColorStop params) {
            this.color = params.color;
            this.factor = params.factor;
        }
    }

    /**
     * Customizes serialization because offset is final and transient, and deserialization would
     * otherwise leave it without a value.
     */
    public static class DiffConfig implements Serializable {
        public final transient PointF offset = new PointF(1, 1);
        public final String name;
        public float scale = 1;
        private int blend;
        private transient float readX, readY;

        /**
         * Writes offset x and y after the default fields so that readObject can pick them up in
         * the same order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            readX = in.readFloat();
            readY = in.readFloat();
        }

        /**
         * Rebuilds the object through the public constructor so offset is set from readX and
         * readY; for example, saved factors 0.3 and 0.7 come back as offset (0.3, 0.7).
         */
        private Object readResolve() {
            return new DiffConfig(name, readX, readY, blend, scale);
        }

        public DiffConfig(String name, float xFactor, float yFactor, int blendLevel, float scale) {
            this.name = name;
            this.scale = scale;
            this.blend = blendLevel;
            offset.set(xFactor, yFactor);
        }

        private DiffConfig(DiffConfig config) {
            this(config.name, config.offset.x, config.offset.y, config.blend, config.scale);
        }
    }

    /**
     * The normal style plus extra outline layers and an optional DiffConfig; encoded by
     * writeOutline and writeDiffConfig in that order.
     */
    public static class TextStyle implements Serializable {
        public final OutlineStyle normal = new OutlineStyle();
        public final List<OutlineStyle> outlines = new ArrayList<OutlineStyle>();
        public DiffConfig diffConfig;

        public TextStyle() {
        }

        public TextStyle(int color) {
            normal.colors.add(new ColorStop(color, 0));
        }

        /**
         * Deep copy: normal is refilled in place, each outline is copied into a new OutlineStyle,
         * and diffConfig is duplicated only when present.
         */
        private TextStyle(TextStyle style) {
            normal.copyFrom(style.normal);
            outlines.clear();
            for (OutlineStyle outline : style.outlines) {
                outlines.add(new OutlineStyle().copyFrom(outline));
            }
            if (style.diffConfig != null) {
                this.diffConfig = new DiffConfig(style.diffConfig);
            }
        }
    }

    /**
     * A shadow offset and blur radius, with an optional private copy of a TextStyle taken at
     * construction time.
     */
    private static class ShadowLayer implements Serializable {
        private TextStyle style;
        private float dx, dy, radius;

        public ShadowLayer(float dx, float dy, float radius, TextStyle style) {
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
            if (style != null)
                this.style = new TextStyle(style);
        }
    }

    /**
     * Java-serialized in parcels and byte-encoded by writeTo for the native side; the default
     * color is white and the default duration is 60.
     */
    private static class LabelSettings implements Serializable {
        long stamp;
        boolean italicFlag;
        boolean boldFlag;
        boolean underlineFlag;
        boolean shadowFlag;
        boolean outlineFlag;
        boolean modeFlag;
        int spacingX;
        int spacingY;
        int mode;
        int shadowMode;
        String text;
        int color = Color.WHITE;
        float rotation;
        int alignX;
        int alignY;
        float duration = 60;
        String fontPath;
        float shadowAlpha;
        float shadowOffset;
        float shadowBlur;
        int outlineColor;
        float outlineSize;
        int modeValue;
        int animationMode;
        float opacity;
        private ShadowedStyle shadow;
        private ColorSpec colorSpec;

        protected LabelSettings() {
        }

        /**
         * A present flag comes before the optional style block, and a count comes before each
         * list, so the reader knows how many items to consume.
         */
        private void writeShadow(ParcelWrapper parcel, ShadowLayer shadow) {
            parcel.write(shadow.dx);
            parcel.write(shadow.dy);
            parcel.write(shadow.radius);
            if (shadow.style != null) {
                parcel.write(true);
                writeOutline(parcel, shadow.style.normal); // normal
                parcel.write(shadow.style.outlines.size());
                for (OutlineStyle outline : shadow.style.outlines) {
                    writeOutline(parcel, outline);
                }
                parcel.write(shadow.style.diffConfig != null);
                if (shadow.style.diffConfig != null) {
                    writeDiffConfig(parcel, shadow.style.diffConfig);
                }
            } else
                parcel.write(false);
        }

        private void writeOutline(ParcelWrapper parcel, OutlineStyle outline) {
            parcel.write(outline.colors.size());
            for (ColorStop color : outline.colors) {
                parcel.write(color.color);
                parcel.write(color.factor);
            }
            parcel.write(outline.gradient);
            // If the triple is incomplete, three 0.5 values are written instead, which keeps the
            // layout the same length.
            if (outline.angleFactor.size() >= 3) {
                parcel.write(outline.angleFactor.get(0));
                parcel.write(outline.angleFactor.get(1));
                parcel.write(outline.angleFactor.get(2));
            } else {
                parcel.write(0.5f);
                parcel.write(0.5f);
                parcel.write(0.5f);
            }
            parcel.write(outline.outlineWidth);
        }

        private void writeDiffConfig(ParcelWrapper parcel, DiffConfig config) {
            parcel.write(config.name);
            parcel.write(config.offset.x); // x factor
            parcel.write(config.offset.y); // y factor
            parcel.write(config.scale);
            parcel.write(config.blend);  // blend
        }

        // The write order is the binary layout handed to native_setData.
        protected void writeTo(ParcelWrapper parcel) {
            parcel.write(mode);
            parcel.write(spacingX);
            parcel.write(spacingY);
            parcel.write(text);
            parcel.write(duration);
            parcel.write(color);
            parcel.write(fontPath);
            parcel.write((byte) (italicFlag ? 1 : 0));
            parcel.write((byte) (boldFlag ? 1 : 0));
            parcel.write((byte) (underlineFlag ? 1 : 0));
            parcel.write((byte) (outlineFlag ? 1 : 0));
            parcel.write(outlineColor);
            parcel.write(outlineSize);
            parcel.write((byte) (shadowFlag ? 1 : 0));
            parcel.write(shadowAlpha);
            parcel.write(shadowOffset);
            parcel.write(shadowBlur);
            parcel.write(shadowMode);
            parcel.write((byte) (modeFlag ? 1 : 0));
            parcel.write(modeValue);
            parcel.write(animationMode);
            parcel.write(alignX);
            parcel.write(alignY);
            parcel.write(opacity);
            parcel.write(rotation);
            parcel.write(stamp);

            // A boolean present flag precedes the shadowed style block. Within the block, a count
            // precedes the outline list and then the shadow layer list.
            parcel.write(shadow != null);
            if (shadow != null) {
                writeOutline(parcel, shadow.normal); // normal
                parcel.write(shadow.outlines.size());
                for (OutlineStyle outline : shadow.outlines) {
                    writeOutline(parcel, outline);
                }
                parcel.write(shadow.diffConfig != null);
                if (shadow.diffConfig != null) {
                    writeDiffConfig(parcel, shadow.diffConfig);
                }
                parcel.write(shadow.shadowLayers.size());
                for (ShadowLayer shadow : shadow.shadowLayers) {
                    writeShadow(parcel, shadow);
                }
            }
            // The color spec is optional as well and is written as three ints after its present
            // flag.
            parcel.write(colorSpec != null);
            if (colorSpec != null) {
                parcel.write(colorSpec.color);
                parcel.write(colorSpec.fillColor);
                parcel.write(colorSpec.strokeColor);
            }
        }
    }

    /**
     * Holds the single float returned by getCachedValue.
     */
    private static class LabelCache implements Serializable {
        private float value;
    }

    /**
     * Three colors written in field order by writeTo; the defaults apply only until the
     * constructor overwrites them.
     */
    public static class ColorSpec implements Serializable {
        private int color = Color.BLUE;
        private int fillColor = Color.TRANSPARENT;
        private int strokeColor = Color.TRANSPARENT;

        public ColorSpec(int drawableColor, int fillColor, int strokeColor) {
            this.color = drawableColor;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
        }
    }

    /**
     * Adds an ordered list of shadow layers to TextStyle; writeTo encodes them after the
     * diffConfig block.
     */
    public static class ShadowedStyle extends TextStyle {
        private final List<ShadowLayer> shadowLayers = new ArrayList<ShadowLayer>();

        public ShadowedStyle() {
        }

        public ShadowedStyle(int color) {
            super(color);
        }

        public ShadowedStyle addShadowLayer(float dx, float dy, float radius) {
            return addShadowLayer(dx, dy, radius, null);
        }

        public ShadowedStyle addShadowLayer(float dx, float dy, float radius, TextStyle style) {
            shadowLayers.add(new ShadowLayer(dx, dy, radius, style));
            return this;
        }

        public ShadowedStyle disableShadow() {
            shadowLayers.clear();
            return this;
        }

        public ShadowedStyle setShadowLayer(float dx, float dy, float radius) {
            return setShadowLayer(dx, dy, radius, null);
        }

        /**
         * Clears every earlier layer so that exactly one remains, whereas addShadowLayer appends
         * to the list.
         */
        public ShadowedStyle setShadowLayer(float dx, float dy, float radius, TextStyle style) {
            shadowLayers.clear();
            shadowLayers.add(new ShadowLayer(dx, dy, radius, style));
            return this;
        }
    }
}
