/*
 * Geometry helpers for touch handling: the straight-line distance between two points or between an
 * event's first two pointers, and the angle from pointer 0 to pointer 1 in degrees.
 */
package com.lannovo.uisdk.widget.edit;

import android.graphics.PointF;
import android.view.MotionEvent;

class MotionEventHelper {

    static double getDistance(PointF p1, PointF p2) {
        double x = Math.abs(p1.x - p2.x);
        double y = Math.abs(p1.y - p2.y);

        return Math.sqrt(x * x + y * y);
    }

    /**
     * Needs at least two pointers in the event; MagnifierView wraps its calls in a catch.
     */
    static double getDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - (int) event.getX(1));
        float y = Math.abs(event.getY(0) - (int) event.getY(1));
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    static double getDeg(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        // Converted to degrees in [-180, 180], measured with y growing downward as in screen
        // coordinates.
        double rad = Math.atan2(y, x);
        return (rad * 180 / Math.PI);
    }
}
