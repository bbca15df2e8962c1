/*
 * Finds the person in a picture with the ML Kit selfie segmenter and returns a white bitmap whose
 * alpha is the per-pixel confidence. segment(image, callback) does this on a new thread. process
 * does it on the calling thread for collage pictures that ask for it, writing each mask as a PNG
 * into the cache and setting its path on the picture's ImageOb.
 */
package com.lannovo.uisdk.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.alvaza.models.PEImageObject;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Finds the person in a picture (selfie segmentation) off the main thread; the callback gets a
 * mask of the picture's size, white and as opaque as the person's confidence, or null.
 */
public class AutoSegmenter {
    private static final int MAX_SIDE = 1024;

    public interface Callback {
        void onMask(Bitmap mask);
    }

    public void segment(PEImageObject image, Callback callback) {
        // The callback runs on this new thread, not the main thread, so a callback that touches
        // views must post back itself.
        new Thread(() -> callback.onMask(segment(image.getMediaPath()))).start();
    }

    /**
     * Cuts out the collage pictures that ask for it (their ImageOb's segment) and have no mask
     * yet, on the calling thread: each mask is kept as a PNG and its path set on the picture.
     */
    public void process(VirtualIImageInfo info) {
        if (info.getCollageInfos() == null) return;
        for (CollageInfo collage : info.getCollageInfos()) {
            ImageOb ob = ImageObHelper.getImageOb(collage.getImageObject());
            // Pictures that already have a mask path are skipped, so calling process again
            // segments only the ones still missing.
            if (!ob.isSegment() || ob.getMaskPath() != null) continue;
            Bitmap mask = segment(collage.getImageObject().getMediaPath());
            if (mask == null) continue;
            // The nanoTime suffix gives each mask file its own name, so masks of several pictures
            // never overwrite each other.
            String path = PathUtils.getPath(PathUtils.getPngCacheDir(), "mask_" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                mask.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The path is set only after the file was opened and written, so a picture whose
                // write threw keeps no path and is tried again next time.
                ob.setMaskPath(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The mask is recycled whether or not it was saved.
            mask.recycle();
        }
    }

    private static Bitmap segment(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits 1024. For example, 4000x3000 gives 2000 at
        // 2, then 1000 at 4, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded gives no mask.
        if (bitmap == null) {
            return null;
        }
        Segmenter segmenter = Segmentation.getClient(new SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE).build());
        try {
            // Tasks.await blocks until the segmenter finishes and throws on the main thread, which
            // is why both callers run this off it.
            SegmentationMask mask = Tasks.await(segmenter.process(InputImage.fromBitmap(bitmap, 0)));
            ByteBuffer buffer = mask.getBuffer();
            // The buffer holds one float confidence (0..1) per mask pixel, row by row, and
            // getFloat reads them in order.
            int[] pixels = new int[mask.getWidth() * mask.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // A confidence of 0.5 gives alpha (int) 127.5 = 127.
                pixels[i] = Color.argb((int) (buffer.getFloat() * 255), 255, 255, 255);
            }
            return Bitmap.createBitmap(pixels, mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The segmenter and the decoded input are released on every path; the returned mask is
            // a separate bitmap.
            segmenter.close();
            bitmap.recycle();
        }
    }
}
