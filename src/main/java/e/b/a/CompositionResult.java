/*
 * Reads a whole stream as UTF-8 JSON text and parses it into a composition. The outcome is wrapped
 * so that a read or JSON error gives a null value instead of an exception. The stream is closed in
 * every case.
 */
package e.b.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a composition from its JSON text; getValue() is the composition, or null when it can't be read. */
public final class CompositionResult {
    private final Composition value;

    private CompositionResult(Composition value) {
        this.value = value;
    }

    public Composition getValue() {
        return value;
    }

    public static CompositionResult fromJsonStream(InputStream stream, String cacheKey) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            while ((r = stream.read(buf)) > 0) {
                out.write(buf, 0, r);
            }
            return new CompositionResult(Composition.parse(new org.json.JSONObject(out.toString("UTF-8"))));
        } catch (IOException | org.json.JSONException e) {
            return new CompositionResult(null);
        } finally {
            try {
                // The close runs after the result is built, and a failure to close is swallowed,
                // so it cannot replace the returned result.
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
