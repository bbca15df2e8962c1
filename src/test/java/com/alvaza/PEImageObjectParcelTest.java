/*
 * Round-trips engine objects through parcels. An image layer with rotation, flip, show rectangle
 * and one filter is written to an Android Parcel and read back through CREATOR. A stabiliser
 * detect config is built and marshalled, then compared byte for byte with its copy. A third test
 * checks that setting a particle's start spin variance leaves the start size reading -1f.
 */
package com.alvaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.FlipType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.ParticleConfig;
import com.alvaza.models.VisualFilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PEImageObjectParcelTest {

    @Test
    public void anImageLayerComesBackFromAParcelWithItsLayoutAndFilters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reuses another test's helper to get a real picture file path for the layer.
        String picture = VirtualVideoExportTest.writePicture(context, Color.GREEN).getPath();
        PEImageObject layer = new PEImageObject(picture);
        layer.setAngle(90);
        layer.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
        layer.setShowRectF(new RectF(0.1f, 0.2f, 0.6f, 0.9f));
        layer.changeFilterList(Collections.singletonList(
                new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL).setBrightness(0.3f).setContrast(-0.2f)));

        Parcel parcel = Parcel.obtain();
        layer.writeToParcel(parcel, 0);
        // The read position is reset to 0 so that reading starts at the first byte written.
        parcel.setDataPosition(0);
        PEImageObject copy = PEImageObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // assertNotSame on getInternal shows the copy holds its own internal object, not the
        // original's.
        assertNotSame(layer.getInternal(), copy.getInternal());
        assertEquals(picture, copy.getMediaPath());
        assertEquals(90, copy.getAngle());
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, copy.getFlipType());
        // RectF equality compares the four coordinates, so the exact floats must survive the
        // parcel.
        assertEquals(new RectF(0.1f, 0.2f, 0.6f, 0.9f), copy.getShowRectF());
        VisualFilterConfig filter = copy.getFilterList().get(0);
        // Zero tolerance means the filter values must come back bit-exact.
        assertEquals(0.3f, filter.getBrightness(), 0f);
        assertEquals(-0.2f, filter.getContrast(), 0f);
    }

    @Test
    public void aCopiedStabiliserDetectPassStaysADetectPass() {
        VisualFilterConfig.AntiShake detect = new VisualFilterConfig.AntiShake(true, "a.trf");
        // Comparing marshalled bytes checks every field the build writes, not just the detect
        // flag.
        assertArrayEquals(filterBytes(detect), filterBytes(detect.copy()));
    }

    @Test
    public void aParticleStartSpinVarianceLeavesTheStartSizeAlone() {
        ParticleConfig particle = new ParticleConfig();
        particle.setStartSpainVar(30f);
        // Only the spin variance was set, and the start size must still read -1f afterwards.
        assertEquals(-1f, particle.getConfig().getStartSize(), 0f);
    }

    private static byte[] filterBytes(VisualFilterConfig config) {
        ParcelWrapper parcel = ParcelWrapper.obtain();
        // build() output is written into the wrapper, and marshall returns its raw bytes for
        // comparison.
        config.build().writeTo(parcel);
        return parcel.marshall();
    }
}
