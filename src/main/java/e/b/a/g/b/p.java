package e.b.a.g.b;

import e.b.a.o$e;

import java.util.ArrayList;
import java.util.List;

/** An animatable value: its keyframes. */
public class p<K, A> {
    final List<o$e<K>> keyframes = new ArrayList<>();

    public List<o$e<K>> of() {
        return keyframes;
    }
}
