/*
 * Drives the picture-ordering screen through its "Picture" extra, which carries PictureSortModel
 * entries and is also the key of the list it returns. The tests cover three flows: adding a
 * picture through a content pick, a pick result delivered to a recreated screen, and removing a
 * picture by long-pressing it and dragging it onto the delete area. file() makes empty files in
 * the cache folder because the screen only needs existing paths here.
 */
package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.PictureSortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PictureSortActivityTest {

    private static File file(String name) throws Exception {
        File file = new File(App.getContext().getCacheDir(), name);
        // createNewFile returns false without failing when the file already exists, so names like
        // a.jpg can be reused across tests.
        file.createNewFile();
        return file;
    }

    /** The screen lists the pictures it is given, adds a picked one at the end, and confirms the list in order. */
    @Test
    public void listsAddsAndReturnsThePictures() throws Exception {
        ArrayList<PictureSortModel> pictures = new ArrayList<>();
        pictures.add(new PictureSortModel(file("a.jpg").getPath(), 1));
        pictures.add(new PictureSortModel(file("b.jpg").getPath(), 2));
        Intent intent = new Intent(App.getContext(), PictureSortActivity.class).putParcelableArrayListExtra("Picture", pictures);
        PictureSortActivity activity = Robolectric.buildActivity(PictureSortActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_picture);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping add starts an ACTION_GET_CONTENT pick for a result. The test answers it itself
        // with a file URI.
        activity.findViewById(R.id.flAddPicture).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String added = file("c.jpg").getPath();
        // receiveResult delivers the result matched to the pick intent, as after the picker
        // closes, and the list grows from 2 to 3.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(added))));
        assertEquals(3, list.getAdapter().getItemCount());

        // Confirming finishes the screen and sets its result under the same "Picture" key.
        activity.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(activity.isFinishing());
        ArrayList<PictureSortModel> result = shadow.getResultIntent().getParcelableArrayListExtra("Picture");
        assertEquals(3, result.size());
        // Order is kept, with the given pictures first and the added one at index 2.
        assertEquals(pictures.get(0).getPath(), result.get(0).getPath());
        assertEquals(added, result.get(2).getPath());
    }

    /** A picture picked while the screen is recreated (a rotation) is copied and added to the new screen's list. */
    @Test
    public void pictureReturnedToTheRecreatedScreenIsAdded() throws Exception {
        ArrayList<PictureSortModel> pictures = new ArrayList<>();
        pictures.add(new PictureSortModel(file("a.jpg").getPath(), 1));
        Intent intent = new Intent(App.getContext(), PictureSortActivity.class).putParcelableArrayListExtra("Picture", pictures);
        ActivityController<PictureSortActivity> controller = Robolectric.buildActivity(PictureSortActivity.class, intent).setup();
        controller.get().findViewById(R.id.flAddPicture).performClick();
        // The request code is read before recreate so the result can be sent to the new instance
        // under it. That works only if the new instance registers the same code again.
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        PictureSortActivity activity = controller.recreate().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A content URI has no file path, so the shadow resolver serves three bytes for it. The
        // screen copies the picture from that stream.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        activity.getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        // One given picture plus the picked one makes 2.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_picture)).getAdapter().getItemCount());
    }

    /** A picture dragged below the list onto the delete area and released there is removed. */
    @Test
    public void pictureReleasedOnTheDeleteAreaIsRemoved() throws Exception {
        ArrayList<PictureSortModel> pictures = new ArrayList<>();
        pictures.add(new PictureSortModel(file("a.jpg").getPath(), 1));
        pictures.add(new PictureSortModel(file("b.jpg").getPath(), 2));
        pictures.add(new PictureSortModel(file("c.jpg").getPath(), 3));
        Intent intent = new Intent(App.getContext(), PictureSortActivity.class).putParcelableArrayListExtra("Picture", pictures);
        PictureSortActivity activity = Robolectric.buildActivity(PictureSortActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_picture);
        // Idles so the list has laid out its rows before getChildAt(0).
        ShadowLooper.idleMainLooper();
        View first = list.getChildAt(0);
        float x = first.getX() + first.getWidth() / 2f, y = first.getY() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock 100 ms past the long-press timeout with the finger still down turns
        // the press into a drag.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // below is one row height past the list's bottom edge, which puts the finger on the delete
        // area.
        float below = list.getHeight() + first.getHeight();
        for (int i = 0; i < 2; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, below, 0));
        }
        // The list is drawn once during the drag before the delete label's text is read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        assertEquals("松手即可删除", ((TextView) activity.findViewById(R.id.tv_gif_frame_delete)).getText().toString());

        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, below, 0));
        list.draw(canvas); // a frame of the picture's way back
        // One second of looper time lets the release finish and the item be removed, so 3 pictures
        // become 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
