/*
 * Divides each touch position by the view's size and forwards DOWN, MOVE and UP/CANCEL to the
 * listener as start, move and end of a stroke.
 */
package com.lannovo.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch layer of the doodle panels: it draws nothing itself and tells its listener where a
 * stroke starts, moves and ends, as fractions (0..1) of the view's size.
 */
public class DoodleView extends View {

    public interface OnDoodleListener {
        void onMoveStart(float x, float y);

        void onMoving(float x, float y);

        void onMoveEnd();
    }

    private OnDoodleListener listener;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDoodleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here drops the gesture: a refused DOWN brings no further events. It also
        // avoids dividing by a zero size.
        if (listener == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        // Example: x = 540 in a 1080 px wide view gives 0.5. Values are not clamped, so a finger
        // dragged off the view yields values below 0 or above 1.
        float x = event.getX() / getWidth();
        float y = event.getY() / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onMoveStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMoving(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the stroke as UP does, so the listener is not left in the middle of
                // a stroke. No position is passed.
                listener.onMoveEnd();
                break;
            // Extra fingers going down or up are ignored.
            default:
                break;
        }
        return true;
    }
}
