/*
 * Runs the erase screen's picture work on background threads. loadImage decodes a picture, capped
 * near MAX_SIDE per side, and posts it with its path. process decodes the image again and fills
 * the pixels the mask marks by averaging known neighbours, ring by ring from each mark's edge
 * inward. It then writes the result as a PNG under the cache's demark folder and posts both the
 * new bitmap and a PEImageObject for it, or null on failure. The three LiveData fields are also
 * handed out under second getter names.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.uisdk.ui.home.erase.EraseStep;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The erase screen's work: loads the picture, and erases the marked parts of it (a mask, the
 * picture's size, marked where not transparent) by filling them in from their surroundings, layer
 * by layer from the edge inwards. Each result is a new picture file in the cache.
 */
public class DemarkVM extends AndroidViewModel {
    /**
     * Decoding doubles the sample size until the longer side fits, e.g. a 5000 px side gives
     * sample 4 and 1250 px.
     */
    private static final int MAX_SIDE = 2048;

    private final MutableLiveData<String> loadedPath = new MutableLiveData<>();
    private final MutableLiveData<Bitmap> sourceBitmap = new MutableLiveData<>();
    private final MutableLiveData<PEImageObject> saveResult = new MutableLiveData<>();

    public DemarkVM(@NonNull Application application) {
        super(application);
    }

    /** The path of the picture the steps start from. */
    public MutableLiveData<String> getLoadedPath() {
        return loadedPath;
    }

    /** The picture as it is now. */
    public MutableLiveData<Bitmap> getSourceBitmap() {
        return sourceBitmap;
    }

    /** The erased picture, or null when erasing failed. */
    public MutableLiveData<PEImageObject> getSaveResult() {
        return saveResult;
    }

    /** The panels' names for the same values: the picture's path, the picture, the erased picture. */
    public MutableLiveData<String> getBuildPath() {
        return loadedPath;
    }

    public MutableLiveData<Bitmap> getLiveBaseBmp() {
        return sourceBitmap;
    }

    public MutableLiveData<PEImageObject> getMaskedLiveData() {
        return saveResult;
    }

    /**
     * Nothing is posted when decoding fails, so observers keep their previous values.
     */
    public void loadImage(String path) {
        new Thread(() -> {
            Bitmap bitmap = decode(path);
            if (bitmap != null) {
                sourceBitmap.postValue(bitmap);
                loadedPath.postValue(path);
            }
        }).start();
    }

    /** The marks of all steps but the first (the original). */
    public List<Object> collectRevokeList(List<EraseStep> steps) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i < steps.size(); i++) {
            List<Object> marks = steps.get(i).getMarks();
            // Steps with a null mark list add nothing.
            if (marks != null) {
                list.addAll(marks);
            }
        }
        return list;
    }

    /** Erases the parts of the image that the mask marks. */
    public void process(PEImageObject image, Bitmap mask) {
        // The mask is recycled at the end in every outcome, so callers must not use it afterwards;
        // saveResult gets null when decoding, saving or building the PEImageObject fails.
        new Thread(() -> {
            PEImageObject result = null;
            // The picture is read again from its file, not taken from sourceBitmap.
            Bitmap picture = decode(image.getMediaPath());
            if (picture != null) {
                Bitmap erased = erase(picture, mask);
                String path = save(erased);
                if (path != null) {
                    try {
                        result = new PEImageObject(path);
                        // sourceBitmap changes only when the PEImageObject could be built.
                        sourceBitmap.postValue(erased);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            mask.recycle();
            saveResult.postValue(result);
        }).start();
    }

    /** Fills the marked pixels from their unmarked neighbours, from the edge of each mark inwards. */
    static Bitmap erase(Bitmap picture, Bitmap mask) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // The mask may be any size; drawing it stretched and filtered into a picture-sized bitmap
        // gives one mark per pixel, e.g. a 512x512 mask on a 2048x1024 picture is stretched 4x
        // across and 2x down.
        Bitmap scaledMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaledMask).drawBitmap(mask, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        int[] marks = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        scaledMask.getPixels(marks, 0, width, 0, 0, width, height);
        scaledMask.recycle();
        boolean[] unknown = new boolean[width * height];
        List<Integer> todo = new ArrayList<>();
        for (int i = 0; i < marks.length; i++) {
            // Any nonzero alpha marks a pixel, so the soft edges left by filtered scaling count as
            // marked too.
            if ((marks[i] >>> 24) > 0) {
                unknown[i] = true;
                todo.add(i);
            }
        }
        // Each pass fills only marked pixels that touch a known one among their 8 neighbours; the
        // rest wait, so a 5-pixel-wide stroke closes in from both sides in 3 passes.
        while (!todo.isEmpty()) {
            List<Integer> next = new ArrayList<>();
            List<int[]> filled = new ArrayList<>();
            for (int index : todo) {
                int x = index % width;
                int y = index / width;
                // All four channels are averaged with integer division, e.g. neighbour reds 200
                // and 101 give 150.
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < width && ny < height) {
                            int j = ny * width + nx;
                            if (!unknown[j]) {
                                int c = pixels[j];
                                a += c >>> 24;
                                r += (c >> 16) & 0xff;
                                g += (c >> 8) & 0xff;
                                b += c & 0xff;
                                n++;
                            }
                        }
                    }
                }
                if (n > 0) {
                    filled.add(new int[]{index, (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n)});
                } else {
                    next.add(index);
                }
            }
            // No pixel could be filled, as when every pixel is marked; the remaining ones keep
            // their original colors and the loop ends instead of spinning.
            if (filled.isEmpty()) {
                break;
            }
            // Fills are applied after the whole pass, so a pixel filled now only feeds its
            // neighbours in the next pass and the result does not depend on scan order.
            for (int[] f : filled) {
                pixels[f[0]] = f[1];
                unknown[f[0]] = false;
            }
            todo = next;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Returns the PNG's absolute path, or null when the folder can't be made or writing fails; a
     * millisecond timestamp names each result.
     */
    private String save(Bitmap bitmap) {
        File dir = new File(getApplication().getCacheDir(), "demark");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "erase_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null path gives null without touching BitmapFactory.
     */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size; for an unreadable file the sizes are -1, the loop stops
        // at sample 1 and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }
}
