/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: the kinds of view the editor adds.
 */
package ja.burhanrashid52.photoeditor;

public enum v {
    BRUSH_DRAWING, TEXT, IMAGE
}
