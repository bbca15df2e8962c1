package com.alvaza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

/**
 * Time conversions, rect fitting, bitmap decoding and outline helpers.
 */
public class MiscUtils {

    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context == null ? PackageManager.PERMISSION_DENIED : context.checkCallingOrSelfPermission(permission);
    }

    public static boolean existsFile(Context context, String path) {
        return FileUtils.isExist(context, path);
    }

    /**
     * Widens or heightens the rect (relative, 0..1) so content of the given aspect fills a
     * width x height area, keeping its centre.
     */
    public static void fixShowRectByExpanding(float aspect, int width, int height, RectF rect) {
        if (aspect <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float areaAspect = width / (float) height;
        float cx = rect.centerX(), cy = rect.centerY();
        if (aspect > areaAspect) {
            float w = aspect / areaAspect * rect.height();
            rect.set(cx - w / 2, rect.top, cx + w / 2, rect.bottom);
        } else {
            float h = areaAspect / aspect * rect.width();
            rect.set(rect.left, cy - h / 2, rect.right, cy + h / 2);
        }
    }

    /** The name the image editor uses for {@link #fixShowRectByExpanding}. */
    public static void fixShowRectFByExpanding(float aspect, int width, int height, RectF rect) {
        fixShowRectByExpanding(aspect, width, height, rect);
    }

    /**
     * The picture of a media at timeMs: the image itself, or the video frame nearest that time; null
     * when it can't be read.
     */
    public static Bitmap getBitmapByMedia(com.alvaza.models.MediaObject media, int timeMs) {
        if (media.getMediaType() == com.alvaza.models.MediaType.MEDIA_VIDEO_TYPE) {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(media.getMediaPath());
                return retriever.getFrameAtTime(timeMs * 1000L, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return android.graphics.BitmapFactory.decodeFile(media.getMediaPath());
    }

    /** Sets rect to the centred part of a width x height picture that has the given aspect. */
    public static void fixClipRect(float aspect, int width, int height, Rect rect) {
        if (aspect <= 0 || width <= 0 || height <= 0) {
            rect.set(0, 0, width, height);
            return;
        }
        if (width / (float) height > aspect) {
            int w = (int) (height * aspect);
            rect.set((width - w) / 2, 0, (width + w) / 2, height);
        } else {
            int h = (int) (width / aspect);
            rect.set(0, (height - h) / 2, width, (height + h) / 2);
        }
    }

    /** The largest power-of-two sample size that keeps the picture at least dstW x dstH. */
    public static int getInSampleSize(int width, int height, int dstW, int dstH) {
        int sample = 1;
        if (dstW <= 0 || dstH <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= dstW && height / (sample * 2) >= dstH) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap sysDecodeImageFile(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(inSampleSize, 1);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap sysDecodeVideoFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The outline of the non-transparent pixels, sampled every thickness pixels: for each row the
     * first and last opaque pixel.
     */
    public static ArrayList<PointF> bitmapToPath(Bitmap bitmap, int thickness) {
        ArrayList<PointF> left = new ArrayList<>();
        ArrayList<PointF> right = new ArrayList<>();
        int step = Math.max(thickness, 1);
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            int first = -1, last = -1;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                }
            }
            if (first >= 0) {
                left.add(new PointF(first, y));
                right.add(0, new PointF(last, y));
            }
        }
        left.addAll(right);
        return left;
    }
}
