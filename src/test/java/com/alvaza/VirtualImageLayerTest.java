package com.alvaza;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirtualImageLayerTest {

    @Test
    public void layersStackAboveTheirInsertPointAndMove() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PECore.initialize(context, "app-key", "app-token", "", false);
        String picture = VirtualVideoExportTest.writePicture(context, Color.BLUE).getPath();
        PEImageObject a = new PEImageObject(picture);
        PEImageObject b = new PEImageObject(picture);
        PEImageObject c = new PEImageObject(picture);
        VirtualImage image = new VirtualImage();

        image.addPip(a, null, false);
        image.addPip(b, a, false);
        image.addPip(c, a, false);
        assertEquals(Arrays.asList(a.getInternal(), c.getInternal(), b.getInternal()), image.effectsSource.getMediaObjects());

        image.updatePIPInsertAt(a, b, false);
        image.deletePIP(c, false);
        assertEquals(Arrays.<MediaObject>asList(b.getInternal(), a.getInternal()), image.effectsSource.getMediaObjects());
    }
}
