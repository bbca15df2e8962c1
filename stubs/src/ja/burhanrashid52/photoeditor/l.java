/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: the shapes the brush draws.
 */
package ja.burhanrashid52.photoeditor;

public enum l {
    BRUSH, LINE, OVAL, RECTANGLE
}
