package e.b.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a composition from its JSON text; a() is the composition, or null when it can't be read. */
public final class n {
    private final Composition value;

    private n(Composition value) {
        this.value = value;
    }

    public Composition a() {
        return value;
    }

    public static n c(InputStream stream, String cacheKey) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            while ((r = stream.read(buf)) > 0) {
                out.write(buf, 0, r);
            }
            return new n(Composition.parse(new org.json.JSONObject(out.toString("UTF-8"))));
        } catch (IOException | org.json.JSONException e) {
            return new n(null);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
