/*
 * Turns an image into a white fog overlay on a pool thread and posts the saved PNG's path, or ""
 * when the image can't be decoded or the file can't be written. makeFog decodes a scaled copy and
 * replaces each pixel with pure white. The white's alpha grows with the pixel's brightness and its
 * nearness to the top row. The overlay is saved under a cache path derived from the source path,
 * so the same image always maps to the same file name.
 */
package com.lannovo.uisdk.data.vm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the fog picture of an image: white haze, thicker where the image is bright and toward its
 * top (where the far part of a scene usually is). Its path, or "" when the image can't be read,
 * comes through getFOGLiveData.
 */
public class FogVM extends ViewModel {
    /**
     * The sample size doubles until the longer side is at most this, e.g. 3000 px gives sample 4
     * and 750 px.
     */
    private static final int MAX_SIDE = 1024;
    private final MutableLiveData<String> fogLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getFOGLiveData() {
        return fogLiveData;
    }

    public void processFog(PEImageObject imageObject) {
        // The path is read on the calling thread; only decoding and writing run on the pool.
        String mediaPath = imageObject.getMediaPath();
        ThreadPoolUtils.execute(() -> fogLiveData.postValue(makeFog(mediaPath)));
    }

    private static String makeFog(String mediaPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaPath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap image = BitmapFactory.decodeFile(mediaPath, options);
        if (image == null) {
            return "";
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        image.recycle();
        for (int y = 0; y < h; y++) {
            // far is 1 on the top row and falls to 1/h on the bottom row.
            float far = 1f - y * 1f / h;
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                float lum = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255f;
                // Alpha runs from about 255*0.24 = 61 (black, bottom) to 255*0.8 = 204 (white,
                // top); mid-grey halfway down gives 255*(0.3+0.2+0.15)*0.8 = 132.
                int alpha = (int) (255 * (0.3f + 0.4f * far + 0.3f * lum) * 0.8f);
                pixels[y * w + x] = Color.argb(alpha, 255, 255, 255);
            }
        }
        Bitmap fog = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // The "fog:" prefix keeps this file's cache name apart from the one the bare source path
        // would get.
        String path = PathUtils.getMd5CachePngPath("fog:" + mediaPath);
        try (FileOutputStream out = new FileOutputStream(path)) {
            fog.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The fog bitmap is recycled whether or not writing succeeded.
            fog.recycle();
        }
    }
}
