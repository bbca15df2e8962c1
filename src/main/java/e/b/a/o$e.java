package e.b.a;

/** One keyframe: b is the start value, f the start frame and e_4 the end frame. */
public class o$e<T> {
    public T b;
    public float f;
    public float e_4;

    public o$e(T b, float f, float e_4) {
        this.b = b;
        this.f = f;
        this.e_4 = e_4;
    }
}
