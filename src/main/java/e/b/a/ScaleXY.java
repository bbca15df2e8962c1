/*
 * Holds an immutable pair of horizontal and vertical scale factors.
 */
package e.b.a;

/** A scale pair. */
public class ScaleXY {
    public final float scaleX;
    public final float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
