/*
 * Holds the settings of one caption label as plain mutable state with getters and setters, plus
 * three animation slots. Most setters store the value as given, but alpha and shadow alpha are
 * clamped to 0..1. The show rect is copied on set, so a caller's RectF is never held by this item.
 * The copy constructor builds an independent item with a new rect and its own animation slots, and
 * shares the strings, which are immutable. setAnimation keeps a cleared slot at zero duration,
 * zero cycle and no kok.
 */
package com.alvaza.models.caption;

import android.graphics.Color;
import android.graphics.RectF;

/**
 * One text label of a caption (CaptionExtObject): its text, font, colours, shadow, outline, karaoke
 * colours, spacing, alignment, its rect inside the caption (fractions 0..1) and its in/out
 * animations.
 */
public class CaptionItem {
    /** Animation slots: 1 in, 2 out. */
    public static final int ANIM_IN = 1;
    /**
     * Slot numbers index the three-entry anims array, so index 0 is also a valid slot;
     * setAnimation and getAnimation accept 0..2.
     */
    public static final int ANIM_OUT = 2;

    private String textContent;
    private String hintContent;
    private String fontFile;
    private float fontSize;
    private int textColor = Color.WHITE;
    private int backgroundColor;
    /**
     * Starts as the whole caption area (0,0)-(1,1); setShowRect(null) returns the rect to this.
     */
    private RectF showRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * By the setAlignment scheme, 1 is centre, so a new item is centred both ways.
     */
    private int alignmentHor = 1;
    private int alignmentVer = 1;
    private int vertical;
    private int angle;
    private float alpha = 1f;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean shadow;
    /**
     * Shadow and outline colours default to black, while their on/off flags start false.
     */
    private int shadowColor = Color.BLACK;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private float shadowAlpha = 1f;
    private boolean outline;
    private int outlineColor = Color.BLACK;
    private float outlineWidth;
    /**
     * Karaoke colours start at 0 and, unlike textColor, get no default.
     */
    private int ktvColor;
    private int ktvOutlineColor;
    private int ktvShadowColor;
    private float lineSpacing;
    private float wordKerning;
    private String effectConfig;
    /**
     * One slot per index 0..2. Each Anim is created here and then edited in place, never replaced,
     * so a reference from getAnimation stays live.
     */
    private final Anim[] anims = {new Anim(), new Anim(), new Anim()};

    /** An animation slot: id 0 is none. */
    public static class Anim {
        /**
         * Fields are public and getAnimation hands out the slot itself, so writes here bypass the
         * checks in setAnimation.
         */
        public int id;
        public float duration;
        public float cycle;
        /**
         * setAnimation keeps this false whenever id is 0.
         */
        public boolean kok;
    }

    public CaptionItem() {
    }

    /**
     * Copies every field of src. showRect gets a new RectF, so later edits to either item's rect
     * don't reach the other.
     */
    public CaptionItem(CaptionItem src) {
        textContent = src.textContent;
        hintContent = src.hintContent;
        fontFile = src.fontFile;
        fontSize = src.fontSize;
        textColor = src.textColor;
        backgroundColor = src.backgroundColor;
        showRect = new RectF(src.showRect);
        alignmentHor = src.alignmentHor;
        alignmentVer = src.alignmentVer;
        vertical = src.vertical;
        angle = src.angle;
        alpha = src.alpha;
        bold = src.bold;
        italic = src.italic;
        underline = src.underline;
        shadow = src.shadow;
        shadowColor = src.shadowColor;
        shadowRadius = src.shadowRadius;
        shadowDistance = src.shadowDistance;
        shadowAngle = src.shadowAngle;
        shadowAlpha = src.shadowAlpha;
        outline = src.outline;
        outlineColor = src.outlineColor;
        outlineWidth = src.outlineWidth;
        ktvColor = src.ktvColor;
        ktvOutlineColor = src.ktvOutlineColor;
        ktvShadowColor = src.ktvShadowColor;
        lineSpacing = src.lineSpacing;
        wordKerning = src.wordKerning;
        effectConfig = src.effectConfig;
        // Slots are copied through setAnimation, not by reference, so each item keeps its own Anim
        // objects. If a source slot was edited directly to a nonzero id with duration 0,
        // setAnimation refuses it and the copy's slot stays empty.
        for (int i = 0; i < anims.length; i++) {
            setAnimation(i, src.anims[i].id, src.anims[i].duration, src.anims[i].cycle, src.anims[i].kok);
        }
    }

    /** The text shown: the typed text, else the hint. */
    public String getText() {
        // Empty counts as missing: with textContent "" the hint is returned. If both are null, the
        // result is null.
        return textContent == null || textContent.isEmpty() ? hintContent : textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getHintContent() {
        return hintContent;
    }

    public void setHintContent(String hintContent) {
        this.hintContent = hintContent;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    /** 0 lets the caption fit the text to its rect. */
    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the live rect, so changing it changes this item; setShowRect stores a copy instead.
     */
    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        // null resets the rect to the full area (0,0)-(1,1).
        this.showRect = showRect == null ? new RectF(0f, 0f, 1f, 1f) : new RectF(showRect);
    }

    /** 0 left/top, 1 centre, 2 right/bottom. */
    public void setAlignment(int hor, int ver) {
        // Values are stored without range checks.
        alignmentHor = hor;
        alignmentVer = ver;
    }

    public int getAlignmentHor() {
        return alignmentHor;
    }

    public int getAlignmentVer() {
        return alignmentVer;
    }

    /** 1 vertical text, 0 horizontal. */
    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /**
     * Sets only the shadow's look; isShadow() keeps its value.
     */
    public void setShadow(int color, float radius, float distance, float angle) {
        shadowColor = color;
        shadowRadius = radius;
        shadowDistance = distance;
        shadowAngle = angle;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(float shadowAlpha) {
        // Uses the same 0..1 clamp as setAlpha.
        this.shadowAlpha = Math.max(0f, Math.min(1f, shadowAlpha));
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setOutlineWidth(int outlineWidth) {
        // Widens to float and goes through the float setter, so both overloads store the same
        // field.
        setOutlineWidth((float) outlineWidth);
    }

    public int getKtvColor() {
        return ktvColor;
    }

    public void setKtvColor(int ktvColor) {
        this.ktvColor = ktvColor;
    }

    public int getKtvOutlineColor() {
        return ktvOutlineColor;
    }

    public void setKtvOutlineColor(int ktvOutlineColor) {
        this.ktvOutlineColor = ktvOutlineColor;
    }

    public int getKtvShadowColor() {
        return ktvShadowColor;
    }

    public void setKtvShadowColor(int ktvShadowColor) {
        this.ktvShadowColor = ktvShadowColor;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getWordKerning() {
        return wordKerning;
    }

    public void setWordKerning(float wordKerning) {
        this.wordKerning = wordKerning;
    }

    /** The word-art effect (its JSON config); null for none. */
    public String getEffectConfig() {
        return effectConfig;
    }

    public void setEffectConfig(String effectConfig) {
        this.effectConfig = effectConfig;
    }

    /**
     * Sets the animation of a slot (ANIM_IN or ANIM_OUT). Id 0 clears the slot. Returns this, or
     * null when the animation can't be applied (an unknown slot, or an id with no duration).
     */
    public CaptionItem setAnimation(int type, int animId, float duration, float cycle, boolean kok) {
        // Rejects indexes outside 0..2 and any nonzero id with a duration of 0 or less, and leaves
        // the slot unchanged. Example: (ANIM_IN, 7, 0f, 1f, true) returns null and the in slot
        // keeps its old values.
        if (type < 0 || type >= anims.length || (animId != 0 && duration <= 0f)) {
            return null;
        }
        Anim anim = anims[type];
        anim.id = animId;
        // With id 0 the other values are ignored: (ANIM_OUT, 0, 2f, 1f, true) stores id 0,
        // duration 0, cycle 0 and kok false.
        anim.duration = animId == 0 ? 0f : duration;
        anim.cycle = animId == 0 ? 0f : cycle;
        anim.kok = animId != 0 && kok;
        // Returning this allows chained calls; a null result makes the next chained call throw a
        // NullPointerException.
        return this;
    }

    public Anim getAnimation(int type) {
        // Out-of-range types give null. An in-range type returns the live slot, not a copy.
        return type < 0 || type >= anims.length ? null : anims[type];
    }

    public boolean existsAnimation() {
        // Checks all three slots, index 0 included.
        for (Anim anim : anims) {
            if (anim.id != 0) {
                return true;
            }
        }
        return false;
    }
}
