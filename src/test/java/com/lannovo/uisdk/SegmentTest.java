package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannovo.api.ActivityResultContract.ImageEditFunctionResultContract;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.ui.home.segment.SegmentActivity;
import com.lannovo.uisdk.widget.segment.SegmentView;
import com.alvaza.PECore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentTest {

    @Test
    public void theCutOutToolMarksThePersonAndItsCutOutTakesThePicturesPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PECore.initialize(app, "app-key", "app-token", "", false);
        SdkEntry.init(app, null);
        File picture = CardActivityTest.picture(app, "person.png", 300, 400);
        Intent edit = new ImageEditFunctionResultContract().createIntent(app,
                new ImageEditFunctionResultContract.Param(picture.getPath(), ImageEditFunctionResultContract.FUN_KOUTU));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SegmentActivity.class.getName(), opened.intent.getComponent().getClassName());

        SegmentActivity segment = Robolectric.buildActivity(SegmentActivity.class, opened.intent).setup().get();
        SegmentView marks = segment.findViewById(R.id.segmentView);
        CardActivityTest.waitFor(() -> !marks.getRevokeList().isEmpty());
        segment.findViewById(R.id.btnRight).performClick();

        ShadowActivity shadow = Shadows.shadowOf(segment);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cutout = shadow.getResultIntent().getStringExtra("_param_segment_path");
        Bitmap bitmap = BitmapFactory.decodeFile(cutout);
        assertEquals(300, bitmap.getWidth());
        assertEquals("the person is kept", 0xFF, bitmap.getPixel(150, 200) >>> 24);
        Shadows.shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(cutout, editor.getImageInfo().getCollageInfos().get(0).getMediaPath());
        assertFalse(cutout.equals(picture.getPath()));
    }
}
