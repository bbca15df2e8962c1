/*
 * Stand-in for the PhotoEditor library (ja.burhanrashid52.photoeditor, JCenter only, not served), under the
 * names the old editor calls it by: what the editor tells its host about added and removed views.
 */
package ja.burhanrashid52.photoeditor;

import android.view.View;

public interface i_2 {
    /** A text view was tapped for editing. */
    void i(View rootView, String text, int colorCode);

    /** A view of the type was added; the count is the editor's views now. */
    void a(v viewType, int numberOfAddedViews);

    /** A view of the type was removed. */
    void j(v viewType, int numberOfAddedViews);

    /** A touch on a view of the type started. */
    void d(v viewType);

    /** A touch on a view of the type ended. */
    void g(v viewType);
}
