/*
 * Maps an EffectResource to a generator that builds its list of AnimationEffects. Built-in
 * generators are registered by effect type in a static map when the class loads. A resource with
 * an effect id other than -1 instead gets a new CustomEffectGenerator, built from its custom
 * settings on every call.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectRegistry {
    static Matrix matrix = new Matrix();
    private static Map<EffectType, EffectGenerator> generators = new HashMap<>();

    private static void register(EffectType id, EffectGenerator generator) {
        generators.put(id, generator);
    }

    static {
        register(EffectType.AWAKENE, new AwakenEffectGenerator());
        register(EffectType.HEARTBEAT, new HeartbeatEffectGenerator());
        register(EffectType.TREMBLE, new TrembleEffectGenerator());
        register(EffectType.SPOTLIGHT, new SpotlightEffectGenerator());
    }

    public static List<AnimationEffects> generate(EffectResource resource) {
        EffectGenerator generator;
        // An effect id of -1 selects the built-in generator for the type; any other id takes the
        // custom path even when a type is set. Null comes back for an empty or reversed time
        // range, an unregistered type, or a null type with id -1.
        if (resource.getEffectType() != null && resource.getEffectId() == -1) {
            generator = generators.get(resource.getEffectType());
            if (resource.getStartTime() < resource.getEndTime() && generator != null)
                return generator.createEffects(resource.getStartTime(), resource.getEndTime(), resource);
        } else if (resource.getEffectId() != -1) {
            generator = new CustomEffectGenerator(resource.getEffectId(), resource.getDurationMs(), resource.getCustomConfig(),
                    resource.getCustomParams(), resource.getCustomExtras());
            if (resource.getStartTime() < resource.getEndTime()) {
                return generator.createEffects(resource.getStartTime(), resource.getEndTime(), resource);
            }
        }
        return null;
    }

    public interface EffectGenerator {
        /**
         * generate passes the resource's start time, its end time and the resource itself into
         * these parameters.
         */
        List<AnimationEffects> createEffects(float progress, float duration, EffectResourceStore store);
    }
}
