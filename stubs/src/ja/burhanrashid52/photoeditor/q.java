/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: how a save writes the picture.
 */
package ja.burhanrashid52.photoeditor;

public class q {
    final boolean clearViews;
    final boolean transparent;

    private q(boolean clearViews, boolean transparent) {
        this.clearViews = clearViews;
        this.transparent = transparent;
    }

    public static class b {
        private boolean clearViews;
        private boolean transparent;

        /** Clears the drawing and the added views after the save. */
        public b f(boolean clear) {
            clearViews = clear;
            return this;
        }

        /** Keeps transparent pixels (PNG); otherwise the picture is laid on white. */
        public b g(boolean transparency) {
            transparent = transparency;
            return this;
        }

        public q e() {
            return new q(clearViews, transparent);
        }
    }
}
