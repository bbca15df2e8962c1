package e.b.a.g.b;

import android.graphics.PointF;

/** An animatable position path. */
public class AnimatablePathValue extends AnimatableValue<PointF, PointF> {
}
