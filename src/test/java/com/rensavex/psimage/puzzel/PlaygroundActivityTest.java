/*
 * Robolectric tests of PlaygroundActivity's layout grid, from a template tap to the collage
 * editor. pickFirstLayout builds the screen and taps the first template, which opens the picture
 * selector. Each test then takes that gallery intent from the shadow activity. It feeds picks back
 * through the selector's static result listener, which exists only after the tap. The shared
 * selector config and the toast record are static, so results rely on this order of calls.
 */
package com.rensavex.psimage.puzzel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundActivityTest {

    /**
     * Sets both path and real path to the same string, so the result carries it in either field
     * the screen reads.
     */
    private static LocalMedia picked(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(path);
        return media;
    }

    /** Opens the template grid and taps the first layout (two straight pieces); returns the screen. */
    private static PlaygroundActivity pickFirstLayout() {
        Application app = (Application) App.getContext();
        // Permissions are granted on the shadow application before the activity is built, so its
        // start-up already sees them held.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        PlaygroundActivity activity = Robolectric.buildActivity(PlaygroundActivity.class, new Intent(app, PlaygroundActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.puzzle_list);
        // past the picture selector's fast-tap window, which may hold a tap from an earlier test
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition returns null for an item not yet laid out, so this
        // relies on setup having laid out the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    /** Tapping the two-picture layout opens the gallery for two pictures; the two picked go to the collage editor. */
    @Test
    public void twoPictureLayoutSendsTwoPicturesToTheCollage() {
        PlaygroundActivity activity = pickFirstLayout();
        // getNextStartedActivity removes the intent it returns, so the later call sees only what
        // the pick result starts.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        // maxSelectNum is read from the selector's shared config instance, which the tap filled
        // in; 2 matches the layout's two pieces.
        assertEquals(2, PictureSelectionConfig.getInstance().maxSelectNum);

        List<String> paths = Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg");
        List<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            result.add(picked(path));
        }
        // Calls the listener as the gallery would when the user confirms two picks.
        PictureSelectionConfig.listener.onResult(result);
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(2, collage.getIntExtra("piece_size", 0));
        assertEquals(1, collage.getIntExtra("type", -1));
        // The paths must reach the editor in pick order, first picture first.
        assertEquals(paths, collage.getStringArrayListExtra("imgs"));
        assertTrue(activity.isFinishing());
    }

    /** Fewer pictures than the layout's pieces: a toast asks for the right count and the grid stays. */
    @Test
    public void shortPickStaysOnTheGrid() {
        PlaygroundActivity activity = pickFirstLayout();
        // Drains the gallery intent so the null check below concerns only what the short pick
        // starts.
        shadowOf(activity).getNextStartedActivity();
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(picked("/sdcard/a.jpg"))));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("需要选择2张图片哦！", ShadowToast.getTextOfLatestToast());
    }
}
