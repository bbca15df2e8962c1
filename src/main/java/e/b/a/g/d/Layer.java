/*
 * Parses one layer from JSON for a given composition and keeps its timing in frames. In and out
 * points are reported as fractions of the composition's span. parse also builds a visibility track
 * of keyframes, where 0 is hidden and 1 is shown, and parses the layer's transform.
 */
package e.b.a.g.d;

import e.b.a.Composition;
import e.b.a.Keyframe;
import e.b.a.g.b.AnimatableTransform;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A layer: name, type, reference id, in/out range and transform. */
public class Layer {
    public enum LayerType {PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN}

    private Composition composition;
    private String name;
    private String refId;
    private LayerType type;
    private float inFrame, outFrame, startFrame, timeStretch;
    private final List<Keyframe<Float>> inOut = new ArrayList<>();
    private AnimatableTransform transform;

    public static Layer parse(JSONObject json, Composition composition) {
        Layer layer = new Layer();
        layer.composition = composition;
        layer.name = json.optString("nm");
        // The null fallback leaves refId null when the key is absent, and CompositionPlayer.draw
        // skips such layers.
        layer.refId = json.optString("refId", null);
        int ty = json.optInt("ty", 6);
        // ty indexes LayerType in declaration order, so 2 is IMAGE. A missing ty defaults to 6,
        // which is UNKNOWN, and so is any value outside 0 to 6.
        layer.type = ty >= 0 && ty < LayerType.values().length ? LayerType.values()[ty] : LayerType.UNKNOWN;
        layer.inFrame = (float) json.optDouble("ip", 0);
        layer.outFrame = (float) json.optDouble("op", 0);
        layer.startFrame = (float) json.optDouble("st", 0);
        layer.timeStretch = (float) json.optDouble("sr", 1);
        // visible from in to out, hidden outside
        if (layer.inFrame > composition.getStartFrame()) {
            // The leading hidden keyframe is added only when the layer starts after the
            // composition does.
            layer.inOut.add(new Keyframe<>(0f, composition.getStartFrame(), layer.inFrame));
        }
        layer.inOut.add(new Keyframe<>(1f, layer.inFrame, layer.outFrame));
        layer.inOut.add(new Keyframe<>(0f, layer.outFrame, layer.outFrame));
        layer.transform = AnimatableTransform.parse(json.optJSONObject("ks"));
        return layer;
    }

    private float progress(float frame) {
        float d = composition.getDurationFrames();
        // Maps a frame to a fraction of the composition: with start 10 and duration 100, frame 60
        // gives 0.5. A zero or negative duration gives 0 instead of a division.
        return d <= 0 ? 0 : (frame - composition.getStartFrame()) / d;
    }

    public String getName() {
        return name;
    }

    /** Out point as a progress of the composition. */
    public float getOutProgress() {
        return progress(outFrame);
    }

    public String getRefId() {
        return refId;
    }

    public Composition getComposition() {
        return composition;
    }

    public LayerType getLayerType() {
        return type;
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOut;
    }

    /** In point as a progress of the composition. */
    public float getInProgress() {
        return progress(inFrame);
    }

    public float getStartProgress() {
        // Divides the raw start frame by the duration and then by the stretch, with no start-frame
        // offset. For example, st 50, duration 100 and sr 2 give 0.25.
        return startFrame / composition.getDurationFrames() / timeStretch;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }
}
