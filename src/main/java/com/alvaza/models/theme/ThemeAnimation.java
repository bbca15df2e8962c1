/*
 * Parses a JSON animation description into keyframes and turns them into timed MOVE
 * AnimationEffects. The JSON holds the canvas size, a begin time and duration in seconds, a type,
 * and an array of keyframe tracks. Each keyframe gets an offset from the canvas centre, may be
 * scaled about a centre point, and ends up with a rect normalised to the canvas. buildMedia then
 * makes one effect from each consecutive keyframe pair. Keyframe parsing shares the matrix on
 * MVManager's singleton and resets it before each use.
 */
package com.alvaza.models.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAnimation {
    /**
     * startTime and duration are in milliseconds; width and height are the canvas size in pixels
     * that keyframe rects are divided by.
     */
    final int startTime, duration, width, height;
    final String type;
    final List<Keyframe> keyframes;

    private ThemeAnimation(int startTime, int duration, int width, int height, String type,
                           List<Keyframe> keyframes) {
        this.startTime = startTime;
        this.duration = duration;
        this.width = width;
        this.height = height;
        // A null or empty type becomes "normal".
        this.type = TextUtils.isEmpty(type) ? "normal" : type;
        this.keyframes = keyframes;
    }

    public List<M> buildMedia(ThemeInfo info) {
        // With no keyframes this returns null rather than an empty list.
        if (keyframes.size() <= 0) {
            return null;
        }
        List<M> animations = new ArrayList<>();
        int effect = 0;
        // effect is the gray type of the first effect whose filter type is "buildin" (case
        // ignored), or 0 when there is none.
        for (ThemeEffectInfo effectInfo : info.getEffects()) {
            if ("buildin".equalsIgnoreCase(effectInfo.getFilterType())) {
                effect = effectInfo.getGrayType();
                break;
            }
        }

        for (int i = 0; i < keyframes.size(); i++) {
            // A pair is only used when a next keyframe exists and its time is above 0, so n
            // keyframes give at most n - 1 effects.
            if (i + 1 < keyframes.size() && keyframes.get(i + 1).time > 0) {
                Keyframe from = keyframes.get(i);
                Keyframe to = keyframes.get(i + 1);
                // Keyframe times are capped at duration and then shifted by startTime: with
                // startTime 2000 and duration 3000, keyframes at 0 and 4000 give 2000 to 5000.
                final AnimationEffects animation = new AnimationEffects(VisualM.AnimationType.MOVE, startTime + Math.min(from.time, duration),
                        startTime + Math.min(to.time, duration));
                animation.setRects(from.rect, to.rect);
                animation.setBounds(from.boundsRect, to.boundsRect);
                animation.setEffect(effect);
                // The fade-in comes from the earlier keyframe and the fade-out from the later one.
                animation.setFadeTimes(from.fadeIn, to.fadeOut);
                animations.add(animation);
            }
        }
        return animations;
    }


    private static class Keyframe {
        int time, fadeIn, fadeOut, centerX, centerY;
        float scaleX, scaleY, offsetX, offsetY;
        RectF rect;
        RectF boundsRect;

        /**
         * W and H are the canvas size. Every rect this produces is in fractions of that size.
         */
        static Keyframe parse(int W, int H, JSONObject json) throws JSONException {
            Keyframe k = new Keyframe();
            // "tp" is in seconds and is truncated to milliseconds, so 1.2345 becomes 1234.
            k.time = (int) (json.getDouble("tp") * 1000);
            // The offset is measured from the canvas centre: x = 600 with W = 1280 gives -40.
            k.offsetX = (float) json.getDouble("x") - W / 2f;
            k.offsetY = (float) json.getDouble("y") - H / 2f;
            k.centerX = json.getInt("cx");
            k.centerY = json.getInt("cy");
            k.scaleX = (float) json.getDouble("sw");
            // A zero scale is treated as no scaling.
            k.scaleX = k.scaleX == 0 ? 1 : k.scaleX;
            k.scaleY = (float) json.getDouble("sh");
            k.scaleY = k.scaleY == 0 ? 1 : k.scaleY;
            // Before any scaling, rect is the full canvas shifted by the offset.
            k.rect = new RectF(k.offsetX, k.offsetY, k.offsetX + W, k.offsetY + H);
            // When both scales are above 1, rect is left unscaled. boundsRect becomes the canvas
            // scaled by the reciprocal about (cx, cy), in fractions. With a 100x100 canvas, scale
            // 2 and centre (50, 50), that is 25..75, stored as 0.25..0.75.
            if (k.scaleX > 1 && k.scaleY > 1) { // zoom in
                final RectF originRect = new RectF(0, 0, W, H);
                k.boundsRect = new RectF(originRect);
                MVManager.getInstance().matrix.reset();
                MVManager.getInstance().matrix.setScale(1 / k.scaleX, 1 / k.scaleY, k.centerX, k.centerY);
                MVManager.getInstance().matrix.mapRect(k.boundsRect, originRect);
                k.boundsRect.left = k.boundsRect.left / W;
                k.boundsRect.right = k.boundsRect.right / W;
                k.boundsRect.top = k.boundsRect.top / H;
                k.boundsRect.bottom = k.boundsRect.bottom / H;
            } else if (k.scaleX != 1 || k.scaleY != 1) {
                RectF rectF = new RectF(k.rect);
                MVManager.getInstance().matrix.reset();
                MVManager.getInstance().matrix.setScale(k.scaleX, k.scaleY, k.centerX, k.centerY);
                MVManager.getInstance().matrix.mapRect(k.rect, rectF);
            }

            // Normalising turns the -40 offset on a 1280-wide canvas into a left edge of -0.03125.
            k.rect.left = k.rect.left / W;
            k.rect.right = k.rect.right / W;
            k.rect.top = k.rect.top / H;
            k.rect.bottom = k.rect.bottom / H;

            // Fade times are given in seconds and converted to milliseconds the same way as "tp".
            k.fadeIn = (int) (json.getDouble("fi") * 1000);
            k.fadeOut = (int) (json.getDouble("fo") * 1000);
            return k;
        }
    }


    /**
     * If any required key is missing or has the wrong type, a JSONException is thrown. It is
     * printed and the method returns null, so no partial animation is returned.
     */
    public static ThemeAnimation parse(JSONObject obj) {
        try {
            JSONArray tracks = obj.getJSONArray("tracks");
            int width = obj.getInt("w");
            int height = obj.getInt("h");
            List<Keyframe> keyframes = new ArrayList<>();
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                Keyframe parse = Keyframe.parse(width, height, tracks.getJSONObject(i));
                if (parse != null) {
                    keyframes.add(parse);
                }
            }

            // "begintime" and "duration" are seconds, truncated to milliseconds.
            return new ThemeAnimation(
                    (int) (obj.getDouble("begintime") * 1000),
                    (int) (obj.getDouble("duration") * 1000),
                    width, height,
                    obj.getString("type"),
                    keyframes);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return null;
    }
}
