/*
 * Builds a layer transform from a JSON transform object whose keys a, p, s, r and o hold anchor,
 * position, scale, rotation and opacity. frames reads each property and yields entries only when
 * the property is marked animated. point turns each entry's value, a JSON array or a number, into
 * a PointF. parse then converts that point to the property's type and appends a keyframe. A null
 * object gives a transform with five empty keyframe lists.
 */
package e.b.a.g.b;

import android.graphics.PointF;

import e.b.a.Keyframe;
import e.b.a.ScaleXY;

import org.json.JSONArray;
import org.json.JSONObject;

/** A layer transform: anchor, position, scale, rotation and opacity. */
public class AnimatableTransform {
    private final AnimatablePathValue anchor = new AnimatablePathValue();
    private final AnimatablePathValue position = new AnimatablePathValue();
    private final AnimatableValue<ScaleXY, ScaleXY> scale = new AnimatableValue<>();
    private final AnimatableValue<Float, Float> rotation = new AnimatableValue<>();
    private final AnimatableValue<Integer, Integer> opacity = new AnimatableValue<>();

    public static AnimatableTransform parse(JSONObject ks) {
        AnimatableTransform t = new AnimatableTransform();
        if (ks == null) {
            return t;
        }
        for (Object[] k : frames(ks.optJSONObject("a"))) t.anchor.keyframes.add(new Keyframe<>(point(k[0]), (float) k[1], (float) k[2]));
        for (Object[] k : frames(ks.optJSONObject("p"))) t.position.keyframes.add(new Keyframe<>(point(k[0]), (float) k[1], (float) k[2]));
        for (Object[] k : frames(ks.optJSONObject("s"))) {
            PointF s = point(k[0]);
            // Scale is stored as a fraction of its JSON value, so [50, 200] becomes 0.5
            // horizontally and 2.0 vertically.
            t.scale.keyframes.add(new Keyframe<>(new ScaleXY(s.x / 100f, s.y / 100f), (float) k[1], (float) k[2]));
        }
        // Rotation keeps only the x of the parsed point, so the number 45 and the array [45] both
        // give 45.
        for (Object[] k : frames(ks.optJSONObject("r"))) t.rotation.keyframes.add(new Keyframe<>(point(k[0]).x, (float) k[1], (float) k[2]));
        // Opacity keeps x cast to int, which truncates: 99.7 becomes 99.
        for (Object[] k : frames(ks.optJSONObject("o"))) t.opacity.keyframes.add(new Keyframe<>((int) point(k[0]).x, (float) k[1], (float) k[2]));
        return t;
    }

    /** Animated values as {value, start frame, end frame}; a static value gives no keyframe. */
    private static java.util.List<Object[]> frames(JSONObject prop) {
        java.util.List<Object[]> r = new java.util.ArrayList<>();
        // optInt returns 0 for a missing key, so only a property whose a equals 1 counts as
        // animated. A static value gives an empty list.
        if (prop == null || prop.optInt("a") != 1) {
            return r;
        }
        JSONArray k = prop.optJSONArray("k");
        for (int i = 0; k != null && i < k.length(); i++) {
            JSONObject f = k.optJSONObject(i);
            if (f == null) continue;
            // A keyframe without t gets NaN as its frame, because optDouble returns NaN for a
            // missing key.
            float t = (float) f.optDouble("t");
            JSONObject next = i + 1 < k.length() ? k.optJSONObject(i + 1) : null;
            // Each keyframe ends where the next one starts. The last keyframe, or one followed by
            // a non-object, ends on its own start frame. With times 0, 10 and 30, the ranges are
            // 0–10, 10–30 and 30–30.
            float end = next != null ? (float) next.optDouble("t") : t;
            r.add(new Object[]{f.opt("s"), t, end});
        }
        return r;
    }

    private static PointF point(Object v) {
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            // A one-element array repeats its value for y, so [5] gives (5, 5).
            return new PointF((float) a.optDouble(0), (float) a.optDouble(1, a.optDouble(0)));
        }
        if (v instanceof Number) {
            float f = ((Number) v).floatValue();
            return new PointF(f, f);
        }
        // Anything else, including a missing s, gives (0, 0).
        return new PointF();
    }

    public AnimatableValue<Integer, Integer> getOpacity() {
        return opacity;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableValue<Float, Float> getRotation() {
        return rotation;
    }

    public AnimatableValue<ScaleXY, ScaleXY> getScale() {
        return scale;
    }

    public AnimatableValue<PointF, PointF> getAnchorPoint() {
        return anchor;
    }
}
