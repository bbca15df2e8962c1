package com.dalrivio.veflow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.dalrivio.veflow.bean.info.TrackInfo;
import com.dalrivio.veflow.widget.flowpath.DrawSportsTrack;
import com.dalrivio.veflow.widget.flowpath.FlowPathView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two strokes in the motion-path menu give two motion arrows; a tap too short to count gives none. A selected item's
 * frame follows its view's size. The speed ruler gives back the speed it was set to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FlowPathTest {

    private static void drag(FlowPathView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void twoStrokesDrawTwoArrows() {
        FlowPathView view = new FlowPathView(ApplicationProvider.getApplicationContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 640);
        view.setModel(FlowPathView.FlowMode.SPORTS);

        drag(view, 100f, 100f, 300f, 120f);
        drag(view, 100f, 400f, 120f, 600f);
        drag(view, 500f, 500f, 501f, 501f);

        assertEquals(2, view.getTrackList().size());
        for (TrackInfo info : view.getTrackList()) {
            assertTrue(info.getDrawTrack() instanceof DrawSportsTrack);
        }
    }

    /** A selected frame drawn at 100x100, then resized to 200x100, is drawn along the new edges. */
    @Test
    public void selectedFrameFollowsItsNewSize() {
        FrameView frame = new FrameView(ApplicationProvider.getApplicationContext());
        frame.setSelected(true);
        RectF drawn = new RectF();
        Canvas canvas = new Canvas() {
            @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) { drawn.set(rect); }
        };
        frame.layout(0, 0, 100, 100);
        frame.draw(canvas);
        frame.layout(0, 0, 200, 100);
        frame.draw(canvas);

        assertEquals(197f, drawn.right, 0f);
    }

    /** The speed ruler set to its lowest speed, 1/4, gives 0.25 back. */
    @Test
    public void speedRulerKeepsAQuarter() {
        SeekBarRulerView ruler = new SeekBarRulerView(ApplicationProvider.getApplicationContext());
        ruler.setValue(0.25f);

        assertEquals(0.25f, ruler.getValue(), 0f);
    }
}
