package com.rensavex.psimage.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The brush tool draws a stroke over the picture, and save writes the picture with the stroke. */
    @Test
    public void brushStrokeIsSavedWithThePicture() throws Exception {
        Application app = (Application) App.getContext();
        File picture = new File(app.getCacheDir(), "editor.png");
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditorActivity.class).putExtra("curPos", -1).putExtra("imgPath", picture.getPath());
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();

        activity.findViewById(R.id.func3).performClick();
        // Brush mode shows the brush layer, which takes touches once it has been laid out.
        ShadowLooper.idleMainLooper();
        View editor = activity.findViewById(R.id.photoEditorView);
        float y = editor.getHeight() / 2f;
        touch(editor, MotionEvent.ACTION_DOWN, 0, y);
        touch(editor, MotionEvent.ACTION_MOVE, editor.getWidth() / 2f, y);
        // The brush draws up to the middle of the last move: the drag moves on to its end before it lifts.
        touch(editor, MotionEvent.ACTION_MOVE, editor.getWidth(), y);
        touch(editor, MotionEvent.ACTION_UP, editor.getWidth(), y);

        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.findViewById(R.id.topbar_right_btn1).performClick();
        ShadowLooper.idleMainLooper();
        // The library writes the file on a worker thread, then reports on the main thread: wait for that report.
        ShadowPausedLooper mainLooper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            mainLooper.poll(Math.max(1, deadline - System.currentTimeMillis()));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        File[] saved = new File(App.getImageDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2 + 30));
    }
}
