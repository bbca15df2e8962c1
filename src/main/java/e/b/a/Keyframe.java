package e.b.a;

/** One keyframe: its start value, start frame and end frame. */
public class Keyframe<T> {
    public T startValue;
    public float startFrame;
    public float endFrame;

    public Keyframe(T startValue, float startFrame, float endFrame) {
        this.startValue = startValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
