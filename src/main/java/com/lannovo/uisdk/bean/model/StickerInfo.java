/*
 * Stores a sticker's style and placement as plain values, so it can be copied and laid out again.
 * The engine objects that show it sit in a transient list that copy does not carry.
 * setRectOriginal and copy keep their own RectF, so moving a copy never moves the original.
 * onReset returns rotation, scale and flip to neutral and records a new parent size.
 */
package com.lannovo.uisdk.bean.model;

import android.graphics.RectF;

import com.alvaza.models.FlipType;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/**
 * A sticker on the image: its style (the folder it draws from), where it stands (rect in the
 * parent's pixels, scale, angle, flip), its time span in milliseconds and its stacking time.
 */
public class StickerInfo {
    private int id;
    private int styleId;
    private String category;
    private String path;
    private String resourceId;
    private RectF rectOriginal;
    /**
     * Scale factor against the original size; 1 means unscaled, and onReset sets it back to 1.
     */
    private float disf = 1f;
    private float rotateAngle;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private int start;
    private int end;
    /**
     * Size of the parent that rectOriginal is measured against; 0 until setParent or onReset sets
     * it.
     */
    private float parentWidth;
    private float parentHeight;
    /**
     * 0 until setLatestZOrderOnTopTime stores a time.
     */
    private long zOrderOnTopTime;
    private float alpha = 1f;
    /** The engine objects that show the sticker; null until it is shown. */
    private transient List<CaptionLiteObject> list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getCategory() {
        return category;
    }

    /** The network category and the picture the sticker shows. */
    public void setCategory(String category, String path) {
        this.category = category;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public RectF getRectOriginal() {
        return rectOriginal;
    }

    public void setRectOriginal(RectF rectOriginal) {
        // Stores a new RectF, so later changes to the caller's rect leave the sticker alone.
        // getRectOriginal still hands out the stored instance itself, so changes made through it
        // do move the sticker. null stays null.
        this.rectOriginal = rectOriginal == null ? null : new RectF(rectOriginal);
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        this.flipType = flipType;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    public void setParent(float parentWidth, float parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    public long getZOrderOnTopTime() {
        return zOrderOnTopTime;
    }

    public void setLatestZOrderOnTopTime(long time) {
        this.zOrderOnTopTime = time;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public List<CaptionLiteObject> getList() {
        return list;
    }

    /** The sticker upright, unmirrored and at its original size, in a parent of width x height. */
    public void onReset(float width, float height) {
        // Rect, time span, alpha, style and stacking time are left as they were.
        rotateAngle = 0;
        disf = 1f;
        flipType = FlipType.FLIP_TYPE_NONE;
        setParent(width, height);
    }

    /**
     * The copy gets every value but the engine-object list, which stays null in the copy.
     */
    public StickerInfo copy() {
        StickerInfo copy = new StickerInfo();
        copy.id = id;
        copy.styleId = styleId;
        copy.category = category;
        copy.path = path;
        copy.resourceId = resourceId;
        // Goes through the setter so that the copy holds its own RectF.
        copy.setRectOriginal(rectOriginal);
        copy.disf = disf;
        copy.rotateAngle = rotateAngle;
        copy.flipType = flipType;
        copy.start = start;
        copy.end = end;
        copy.parentWidth = parentWidth;
        copy.parentHeight = parentHeight;
        copy.zOrderOnTopTime = zOrderOnTopTime;
        copy.alpha = alpha;
        return copy;
    }
}
