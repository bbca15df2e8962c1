/*
 * Holds one animated property as an ordered keyframe list, which AnimatableTransform fills from
 * within the same package.
 */
package e.b.a.g.b;

import e.b.a.Keyframe;

import java.util.ArrayList;
import java.util.List;

/** An animatable value: its keyframes. */
public class AnimatableValue<K, A> {
    final List<Keyframe<K>> keyframes = new ArrayList<>();

    /**
     * Returns the live list, so callers see and can change the same instance.
     */
    public List<Keyframe<K>> getKeyframes() {
        return keyframes;
    }
}
