/*
 * Tests the beauty tool as the editor launches it. Each test initialises PECore, makes a picture
 * with CardActivityTest.picture and starts EditActivity with the beauty function. It then builds
 * by hand the activity the editor started for result. The beauty screen's result intent is fed
 * back to the editor with receiveResult. The test then reads the FilterInfo stored on the
 * picture's image object through ImageObHelper. The second test makes the round trip twice and
 * requires the number of stored beauty values to stay the same. GraphicsMode NATIVE gives real
 * bitmap decoding and drawing.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.beauty.BeautyActivityNew;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.alvaza.PECore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyTest {

    @Test
    public void theBeautyToolSmoothsTheWholePictureAndTheEditorKeepsTheValue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        File picture = CardActivityTest.picture(app, "face.png", 300, 400);
        Intent edit = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_BEAUTY));
        // With the beauty function, setup alone makes the editor start BeautyActivityNew for
        // result. Robolectric only records that start, so the test takes the recorded intent.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BeautyActivityNew.class.getName(), opened.intent.getComponent().getClassName());

        BeautyActivityNew beauty = Robolectric.buildActivity(BeautyActivityNew.class, opened.intent).setup().get();
        // Runs work posted during the beauty screen's setup before its views are touched.
        ShadowLooper.idleMainLooper();
        SeekBar smoothing = beauty.findViewById(R.id.sb_beauty);
        // The listener is called directly with fromUser true, as a drag would report it;
        // setProgress would report fromUser false.
        Shadows.shadowOf(smoothing).getOnSeekBarChangeListener().onProgressChanged(smoothing, 60, true);
        beauty.findViewById(R.id.btnRight).performClick();

        ShadowActivity shadow = Shadows.shadowOf(beauty);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The result names the original picture's path, under the extra the editor reads back.
        assertEquals(picture.getPath(), result.getStringExtra("_param_edit_beauty_filter_hair_media"));
        Shadows.shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, result);
        FilterInfo kept = ImageObHelper.getImageOb(editor.getImageInfo().getCollageInfos().get(0).getImageObject()).getBeauty();
        // The first stored entry has index -1 and value 0.6, the 60 set on the bar scaled down.
        assertEquals(-1, kept.getBeautyValueList().get(0).mIndext);
        assertEquals(0.6f, kept.getBeautyValueList().get(0).beauty, 0.001f);
    }

    @Test
    public void reopeningTheBeautyToolKeepsOneValueEachForThePictureAndItsFaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        File picture = CardActivityTest.picture(app, "face2.png", 300, 400);
        Intent edit = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_BEAUTY));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        int[] sizes = new int[2];
        // Round 0 uses the start made by the editor's setup. Round 1 reopens through onBeauty,
        // which must record a new start for getNextStartedActivityForResult to find.
        for (int round = 0; round < 2; round++) {
            if (round > 0) {
                editor.onBeauty();
            }
            ShadowActivity.IntentForResult opened = Shadows.shadowOf(editor).getNextStartedActivityForResult();
            BeautyActivityNew beauty = Robolectric.buildActivity(BeautyActivityNew.class, opened.intent).setup().get();
            ShadowLooper.idleMainLooper();
            // Confirms without changing anything, so any growth of the list would come from
            // reopening alone.
            beauty.findViewById(R.id.btnRight).performClick();
            Intent result = Shadows.shadowOf(beauty).getResultIntent();
            Shadows.shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, result);
            sizes[round] = ImageObHelper.getImageOb(editor.getImageInfo().getCollageInfos().get(0).getImageObject())
                    .getBeauty().getBeautyValueList().size();
        }
        assertEquals(sizes[0], sizes[1]);
    }
}
