/*
 * Parses a JSON animation description into bounds, frame range, frame rate, major version, layers,
 * image assets and pre-composition layer lists. Assets are parsed before the top-level layers, and
 * each layer is built by Layer.parse, which receives this composition. The duration getters are
 * derived from the frame range and the rate.
 */
package e.b.a;

import android.graphics.Rect;

import e.b.a.g.d.Layer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A composition: size, frame range and rate, layers, image assets and pre-compositions. */
public class Composition {
    private final Rect bounds = new Rect();
    private float startFrame, endFrame, frameRate;
    private int version;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, ImageAsset> images = new HashMap<>();
    private final Map<String, List<Layer>> precomps = new HashMap<>();

    static Composition parse(JSONObject json) throws org.json.JSONException {
        Composition c = new Composition();
        // w and h default to 0 when they are absent.
        c.bounds.set(0, 0, json.optInt("w"), json.optInt("h"));
        c.startFrame = (float) json.optDouble("ip", 0);
        c.endFrame = (float) json.optDouble("op", 0);
        // The rate defaults to 25 when fr is absent.
        c.frameRate = (float) json.optDouble("fr", 25);
        String v = json.optString("v", "0");
        // Only the major part of the version is kept, and any non-digit becomes 0: "5.7.4" gives
        // 5, and "v5" becomes "05", which gives 5.
        c.version = v.isEmpty() ? 0 : Integer.parseInt(v.split("\\.")[0].replaceAll("\\D", "0"));
        JSONArray assets = json.optJSONArray("assets");
        // A missing assets array means there are no assets.
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            String id = asset.optString("id");
            JSONArray sub = asset.optJSONArray("layers");
            // An asset with layers becomes a pre-composition keyed by its id; any other asset
            // becomes an image asset built from p, u, w and h.
            if (sub != null) {
                List<Layer> list = new ArrayList<>();
                for (int j = 0; j < sub.length(); j++) {
                    list.add(Layer.parse(sub.getJSONObject(j), c));
                }
                // A repeated id overwrites the earlier entry.
                c.precomps.put(id, list);
            } else {
                c.images.put(id, new ImageAsset(id, asset.optString("p"), asset.optString("u"), asset.optInt("w"), asset.optInt("h")));
            }
        }
        JSONArray arr = json.optJSONArray("layers");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            // Layers keep their JSON order.
            c.layers.add(Layer.parse(arr.getJSONObject(i), c));
        }
        return c;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public int getVersion() {
        return version;
    }

    /** Sets the end frame. */
    public void setEndFrame(float frame) {
        // Only the end frame changes, and both duration getters follow it.
        endFrame = frame;
    }

    public Map<String, ImageAsset> getImages() {
        return images;
    }

    /** Duration in milliseconds. */
    public float getDuration() {
        // For example, ip 0, op 50 and fr 25 give 50 frames, which is 2000 ms.
        return getDurationFrames() / frameRate * 1000f;
    }

    /** Duration in frames. */
    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public Rect getBounds() {
        return bounds;
    }

    public List<Layer> getPrecomps(String refId) {
        // Returns null for an id that has no pre-composition, including the id of an image asset.
        return precomps.get(refId);
    }
}
