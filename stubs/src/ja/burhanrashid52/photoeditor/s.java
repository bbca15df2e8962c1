/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: the style of an added text.
 */
package ja.burhanrashid52.photoeditor;

public class s {
    int textSize = 30;

    /** Text size in sp. */
    public s i(int size) {
        textSize = size;
        return this;
    }
}
