package e.b.a;

/** A scale pair. */
public class o$g {
    public final float a;
    public final float b;

    public o$g(float a, float b) {
        this.a = a;
        this.b = b;
    }
}
