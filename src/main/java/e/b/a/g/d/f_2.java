package e.b.a.g.d;

import e.b.a.Composition;
import e.b.a.Keyframe;
import e.b.a.g.b.AnimatableTransform;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A layer: name, type, reference id, in/out range and transform. */
public class f_2 {
    public enum a {PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN}

    private Composition composition;
    private String name;
    private String refId;
    private a type;
    private float inFrame, outFrame, startFrame, timeStretch;
    private final List<Keyframe<Float>> inOut = new ArrayList<>();
    private AnimatableTransform transform;

    public static f_2 parse(JSONObject json, Composition composition) {
        f_2 layer = new f_2();
        layer.composition = composition;
        layer.name = json.optString("nm");
        layer.refId = json.optString("refId", null);
        int ty = json.optInt("ty", 6);
        layer.type = ty >= 0 && ty < a.values().length ? a.values()[ty] : a.UNKNOWN;
        layer.inFrame = (float) json.optDouble("ip", 0);
        layer.outFrame = (float) json.optDouble("op", 0);
        layer.startFrame = (float) json.optDouble("st", 0);
        layer.timeStretch = (float) json.optDouble("sr", 1);
        // visible from in to out, hidden outside
        if (layer.inFrame > composition.getStartFrame()) {
            layer.inOut.add(new Keyframe<>(0f, composition.getStartFrame(), layer.inFrame));
        }
        layer.inOut.add(new Keyframe<>(1f, layer.inFrame, layer.outFrame));
        layer.inOut.add(new Keyframe<>(0f, layer.outFrame, layer.outFrame));
        layer.transform = AnimatableTransform.parse(json.optJSONObject("ks"));
        return layer;
    }

    private float progress(float frame) {
        float d = composition.getDurationFrames();
        return d <= 0 ? 0 : (frame - composition.getStartFrame()) / d;
    }

    public String a() {
        return name;
    }

    /** Out point as a progress of the composition. */
    public float c() {
        return progress(outFrame);
    }

    public String f() {
        return refId;
    }

    public Composition g() {
        return composition;
    }

    public a i() {
        return type;
    }

    public List<Keyframe<Float>> k() {
        return inOut;
    }

    /** In point as a progress of the composition. */
    public float m() {
        return progress(inFrame);
    }

    public float u() {
        return startFrame / composition.getDurationFrames() / timeStretch;
    }

    public AnimatableTransform z() {
        return transform;
    }
}
