package com.rensavex.psimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.entity.PictureSortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PictureSortActivityTest {

    private static File file(String name) throws Exception {
        File file = new File(App.getContext().getCacheDir(), name);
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

        activity.findViewById(R.id.flAddPicture).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        String added = file("c.jpg").getPath();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(added))));
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(activity.isFinishing());
        ArrayList<PictureSortModel> result = shadow.getResultIntent().getParcelableArrayListExtra("Picture");
        assertEquals(3, result.size());
        assertEquals(pictures.get(0).getPath(), result.get(0).getPath());
        assertEquals(added, result.get(2).getPath());
    }
}
