/*
 * Holds a rectangle or a point in fractions of the picture and moves it between JSON, RectF and
 * PointF. The hide flags change only what toJson writes. Once set, they are never cleared, and
 * readJson still reads all four values.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in a template, relative to the picture (0..1): x, y and a width and height. A point (a
 * centre) is written without its size (setHideWH), a size without its place (setHideXY).
 */
public class SizeInfo {
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public float x;
    public float y;
    public float width;
    public float height;
    private boolean hideXY;
    private boolean hideWH;

    /**
     * A zero or negative side counts as empty, and WordItem.getData then leaves the caption's own
     * rect alone.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Turns x, y, width and height into edges: x 0.1, y 0.2, width 0.5 and height 0.3 give left
     * 0.1, top 0.2, right 0.6 and bottom 0.5.
     */
    public RectF getShowRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    public void setShowRectF(RectF rectF) {
        if (rectF == null) {
            return;
        }
        x = rectF.left;
        y = rectF.top;
        width = rectF.width();
        height = rectF.height();
    }

    public PointF getPintF() {
        return new PointF(x, y);
    }

    public void setPintF(PointF pointF) {
        if (pointF == null) {
            return;
        }
        x = pointF.x;
        y = pointF.y;
    }

    public void setHideXY() {
        hideXY = true;
    }

    public void setHideWH() {
        hideWH = true;
    }

    /** A missing object leaves the values as they are. */
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Each key falls back to the current value, so a missing key leaves that field unchanged
        // rather than zeroed.
        x = (float) json.optDouble(KEY_X, x);
        y = (float) json.optDouble(KEY_Y, y);
        width = (float) json.optDouble(KEY_WIDTH, width);
        height = (float) json.optDouble(KEY_HEIGHT, height);
        return true;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // put throws for NaN or infinite numbers; the exception is only printed, and the keys put
        // before it stay in the object.
        try {
            if (!hideXY) {
                json.put(KEY_X, x);
                json.put(KEY_Y, y);
            }
            if (!hideWH) {
                json.put(KEY_WIDTH, width);
                json.put(KEY_HEIGHT, height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
