/*
 * Robolectric tests for VirtualImage's layer order and for RenderBridge's doodle hand-off. The
 * first test builds three picture-in-picture layers from one blue picture. It then checks the
 * order of effectsSource's media objects after inserts, a move and a delete. The second test runs
 * one RenderBridge pass over an EnhanceVideoEditor and looks the doodle up in that editor by its
 * id.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.utils.internal.RenderBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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

        // Each layer goes directly above its insert point: b lands above a, then c, also inserted
        // at a, takes that place and pushes b up, so the order is a, c, b.
        image.addPip(a, null, false);
        image.addPip(b, a, false);
        image.addPip(c, a, false);
        assertEquals(Arrays.asList(a.getInternal(), c.getInternal(), b.getInternal()), image.effectsSource.getMediaObjects());

        // Moving a above b turns a, c, b into c, b, a; deleting c then leaves b, a.
        image.updatePIPInsertAt(a, b, false);
        image.deletePIP(c, false);
        assertEquals(Arrays.<MediaObject>asList(b.getInternal(), a.getInternal()), image.effectsSource.getMediaObjects());
    }

    @Test
    public void aStillImageBuildHandsItsDoodlesToTheEditor() throws Exception {
        PECore.initialize(RuntimeEnvironment.getApplication(), "app-key", "app-token", "", false);
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        Doodle doodle = new Doodle();
        RenderBridge bridge = new RenderBridge(editor);

        bridge.setVisuals(new ArrayList<VisualM>(), new ArrayList<AnimationEffects>(), null,
                new ArrayList<AnimationEffects>(), null, null);
        bridge.setDoodles(Collections.singletonList(doodle), 320, 240);
        bridge.apply(true, 0, false, null, null, null, null, null, null, null, null, null, null, null);

        // assertSame requires the editor to hold the doodle's own object under that id, not an
        // equal copy.
        assertSame(doodle.getDoodleObject(), editor.getMedia(doodle.getDoodleObject().getId()));
    }
}
