/*
 * Decodes bitmaps for plain image files and for media objects (an image or a video frame), keeping
 * them within a size limit by sampling and scaling, and applying the media's crop, rotation and
 * flip. decodeFileBitmap and decodeMediaBitmap size against an ImageAsset through
 * computeTargetSize, which caps the long side at 2340. loadScaledBitmap sizes against the media
 * itself through fitSize. Both media paths share decodeMediaFrame, which decodes, maps the clip
 * rect and calls applyTransform; scaleBitmap then shrinks oversized output. Each intermediate
 * bitmap is recycled once a replacement exists, so callers hold only what is returned.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import e.b.a.ImageAsset;

public class MediaBitmapLoader {
    /**
     * 解码静态图片
     */
    static BitmapEx decodeFileBitmap(String path, ImageAsset info, int maxSize) {
        // The first decode reads bounds only and the second decodes with the chosen sample size.
        // If the factory returns null, the system decoder is tried with the same sample size. Any
        // exception is logged and null is returned.
        BitmapEx ex = null;
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapExFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int sampleSize = 1;
        // Sampling is computed only when a side exceeds `maxSize`; otherwise the file is decoded at
        // full size.
        if (outWidth > maxSize || outHeight > maxSize) {
            // The target is fitted to the asset's width and height, not the file's, and the sample
            // size compares the file bounds against that target.
            BaseVirtual.Size dst = new BaseVirtual.Size(0, 0);
            computeTargetSize(info, dst, maxSize);
            sampleSize = MiscUtils.getInSampleSize(outWidth, outHeight, dst.width,
                    dst.height);
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            ex = BitmapExFactory.decodeFile(path, options);
            if (ex == null) {
                return decodeImageFile(path, sampleSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LottieHandlerUtils", "getBitmap: " + path);
        }
        return ex;
    }

    /**
     * 获得media 的bitmap
     */
    static BitmapEx decodeMediaBitmap(MediaObject mediaObject, ImageAsset info,
                                      int maxSize) {
        // dst starts at the media size and is replaced only when a side exceeds maxSize.
        BitmapEx tmp = null;
        int height = mediaObject.getHeight();
        int width = mediaObject.getWidth();
        final BaseVirtual.Size dst = new BaseVirtual.Size(width, height);
        int inSampleSize = 1;
        if (width > maxSize || height > maxSize) {
            computeTargetSize(info, dst, maxSize);
            inSampleSize = MiscUtils.getInSampleSize(width,
                    height, dst.width, dst.height);
        }
        // The aspect ratio comes from the asset, so a frame without a clip rect is cropped to the
        // asset's shape in applyTransform.
        final float dstAspectRatio = info.getWidth()
                / (info.getHeight() * 1.0f);
        // dstWidth is the unsampled media width; decodeMediaFrame divides it by the decoded width
        // to rescale the clip rect.
        final int dstWidth = width;
        Bitmap frameBitmap = decodeMediaFrame(mediaObject, inSampleSize,
                dstWidth, dstAspectRatio);
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            // The frame is scaled only when a side exceeds the asset size; smaller frames are kept
            // as they are.
            if (frameBitmap.getWidth() > info.getWidth()
                    || frameBitmap.getHeight() > info.getHeight()) {
                frameBitmap = scaleBitmap(frameBitmap,
                        info.getWidth(), info.getHeight());
            }
            try {
                tmp = BitmapEx.createBitmap(frameBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // frameBitmap is recycled after wrapping even if createBitmap threw, in which case
            // null is returned.
            frameBitmap.recycle();
            return tmp;
        }
        // Reached when decoding gave nothing or a recycled bitmap.
        Log.w("LottieHandlerUtils",
                "getBitmapByMedia: tmp is null , " + frameBitmap);
        return null;
    }

    /**
     * 按照targetMaxSize缩放后的尺寸，获得 media 的bitmap
     */
    public static Bitmap loadScaledBitmap(final MediaObject sourceMedia, int targetMaxSize) {
        int height = sourceMedia.getHeight();
        int width = sourceMedia.getWidth();
        final BaseVirtual.Size dst = new BaseVirtual.Size(width, height);
        int inSampleSize = 1;
        // A targetMaxSize of 0 or less means no limit and a sample size of 1; 4000x3000 with 1080
        // gives a target of 1080x810.
        if (targetMaxSize > 0 && (width > targetMaxSize || height > targetMaxSize)) {
            fitSize(targetMaxSize, width, height, dst);
            inSampleSize = MiscUtils.getInSampleSize(width, height, dst.width, dst.height);
        }

        // The ratio is the media's own, so when no clip rect is set and the rotated frame keeps
        // this ratio exactly, applyTransform returns it uncropped.
        final float dstAspectRatio = (1f * sourceMedia.getWidth()) / sourceMedia.getHeight();
        final int dstWidth = width;
        Bitmap frameBitmap = decodeMediaFrame(sourceMedia, inSampleSize, dstWidth, dstAspectRatio);
        if (frameBitmap == null) {
            return null;
        }
        // The returned bitmap belongs to the caller and is not recycled here.
        if (frameBitmap.getWidth() > dst.width || frameBitmap.getHeight() > dst.height) {
            frameBitmap = scaleBitmap(frameBitmap, dst.width, dst.height);
        }
        return frameBitmap;
    }

    private static Bitmap decodeMediaFrame(MediaObject sourceMedia,
                                           int inSampleSize, int dstWidth, float dstAspectRatio) {
        Bitmap bmp;
        // Only images use the sample size; sysDecodeVideoFile takes none, so video frames decode
        // at the size that call gives.
        if (sourceMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            bmp = MiscUtils.sysDecodeImageFile(sourceMedia.getMediaPath(), inSampleSize);
        } else {
            bmp = MiscUtils.sysDecodeVideoFile(sourceMedia.getMediaPath());
        }
        if (bmp == null) {
            LogUtil.i("LottieHandlerUtils", "getBmpByMedia: bmp is null , " + sourceMedia.getMediaPath());
            return null;
        }
        final RectF clipRectF = sourceMedia.getClipRectF();
        Rect rect = null;
        // The clip rect is scaled by decoded width over dstWidth: media width 4000 decoded at 1000
        // gives inSampleSizeApp 4 and scale 0.25, so a left edge of 400 becomes 100. A zero
        // decoded width makes the scale 0 or NaN, and toCropRect then keeps the rect unscaled.
        if (clipRectF != null && !clipRectF.isEmpty()) {
            final float inSampleSizeApp = dstWidth / (0f + bmp.getWidth());
            rect = toCropRect(clipRectF, 1f / inSampleSizeApp);
        }
        final Bitmap result = applyTransform(dstAspectRatio, bmp,
                sourceMedia.getAngleInternal(), rect, sourceMedia.getFlipType());
        // bmp is recycled only when applyTransform produced a different bitmap and had not already
        // recycled it.
        if (bmp != result && !bmp.isRecycled()) {
            bmp.recycle();
        }
        return result;
    }

    /**
     * Scales by the larger of the two ratios while keeping the aspect ratio, so the result reaches
     * the target on both sides: 2000x1000 toward 1000x800 uses 0.8 and gives 1600x800. The input
     * is recycled when a new bitmap is made.
     */
    private static Bitmap scaleBitmap(Bitmap bmp, int targetWidth, int targetHeight) {
        int orgW = bmp.getWidth();
        int orgH = bmp.getHeight();
        if (orgW == targetWidth && orgH == targetHeight) {
            return bmp;
        }
        final double wScale = (0.0 + targetWidth) / orgW;
        final double hScale = (0.0 + targetHeight) / orgH;
        float factor = (float) (wScale > hScale ? wScale * 1f : hScale * 1f);
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        final Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, orgW, orgH, matrix, true);
        if (newBmp != bmp) {
            bmp.recycle();
        }
        return newBmp;
    }

    /**
     * 旋转、翻转后，按裁剪区域或目标宽高比裁剪
     */
    private static Bitmap applyTransform(float targetAspectRatio, Bitmap bmp,
                                         int angle, Rect clipRect, FlipType flip) {
        // Rotation comes first, then the flip, then the crop. On OutOfMemoryError the last valid
        // bitmap is returned.
        Bitmap result = bmp;
        try {
            // A matrix is built only for a non-zero angle or a real flip; otherwise the bitmap
            // goes straight to cropping.
            if (angle != 0 || (flip != null && flip != FlipType.FLIP_TYPE_NONE)) {
                Matrix m = new Matrix();
                if (angle != 0) {
                    m.postRotate(angle);
                }
                if (flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    m.postScale(-1, -1);
                    m.postTranslate(bmp.getWidth(), bmp.getHeight());
                } else if (flip == FlipType.FLIP_TYPE_VERTICAL) {
                    m.postScale(1, -1);
                    m.postTranslate(0, bmp.getHeight());
                } else if (flip == FlipType.FLIP_TYPE_HORIZONTAL) {
                    m.postScale(-1, 1);
                    m.postTranslate(bmp.getWidth(), 0);
                }
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                        result.getHeight(), m, true);
                // After the transform, the source is recycled and result owns the pixels from here
                // on.
                if (result != bmp) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            Rect rect;
            // Without a clip rect, the frame is cropped to targetAspectRatio through fixClipRect
            // unless the two float ratios are exactly equal.
            if (clipRect == null || clipRect.isEmpty()) {
                final int srcW = result.getWidth();
                final int srcH = result.getHeight();
                final float srcAspectRatio = (0f + srcW) / srcH;
                if (targetAspectRatio == srcAspectRatio) {
                    return result;
                }
                rect = new Rect();
                MiscUtils.fixClipRect(targetAspectRatio, srcW, srcH, rect);
            } else {
                rect = clipRect;
            }
            // The crop rect is clamped: its origin is at least 0 and its size is cut at the right
            // and bottom edges. A rect spanning 900..1200 on a bitmap 1000 wide gives x 900 and
            // width 100. A size of 0 or less returns the uncropped result.
            int x = Math.max(0, rect.left);
            int y = Math.max(0, rect.top);
            int rectW = Math.min(result.getWidth() - x, rect.width());
            int rectH = Math.min(rect.height(), result.getHeight() - y);
            if (rectW <= 0 || rectH <= 0) {
                return result;
            }
            Bitmap newBmp = Bitmap.createBitmap(result, x, y, rectW, rectH);
            if (newBmp != result) {
                result.recycle();
            }
            return newBmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Rect toCropRect(final RectF cliRectFOf1920, float scale) {
        // A scale that is not positive, NaN included, returns the rect truncated without scaling.
        // Otherwise each edge is scaled about the origin and then truncated toward zero.
        if (!(scale > 0)) {
            return new Rect((int) cliRectFOf1920.left,
                    (int) cliRectFOf1920.top, (int) cliRectFOf1920.right,
                    (int) cliRectFOf1920.bottom);
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(1f * scale, 1f * scale, 0, 0);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, cliRectFOf1920);
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * The limit is the smaller of maxDstSize and 2340, fitted to the asset's ratio: an asset of
     * 3000x2000 with 4096 gives 2340x1560.
     */
    private static void computeTargetSize(ImageAsset imageInfo,
                                          BaseVirtual.Size dst, int maxDstSize) {
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();

        // 得到最小的尺寸,并且在2340的范围之内
        final int targetMaxSize = Math.min(maxDstSize,
                2340);

        fitSize(targetMaxSize, width, height, dst);
    }

    /**
     * 计算最终宽高，大图缩放；maxSize 不大于0时不限制
     */
    private static void fitSize(int maxSize, int sourceW, int sourceH,
                                BaseVirtual.Size dest) {
        // The longer side is set to maxSize and the other is truncated, whether the source is
        // larger or smaller: 1000x3000 with 1080 gives 360x1080.
        final int width;
        final int height;
        if (maxSize > 0) {
            final float aspectRatio = (0f + sourceW) / sourceH;
            if (aspectRatio >= 1f) {
                width = maxSize;
                height = (int) (width / aspectRatio);
            } else {
                height = maxSize;
                width = (int) (height * aspectRatio);
            }
        } else {
            width = sourceW;
            height = sourceH;
        }
        dest.width = width;
        dest.height = height;
    }

    /**
     * 解码图片
     *
     * @param inSampleSize 1,2等于1/2,4=1/4,8=1/8
     */
    private static BitmapEx decodeImageFile(String path, int inSampleSize) {
        // The system bitmap is recycled after wrapping, and a recycled wrapper is reported as
        // null.
        BitmapEx result = null;
        Bitmap bitmap = MiscUtils.sysDecodeImageFile(path, inSampleSize);
        if (bitmap != null) {
            result = BitmapEx.createBitmap(bitmap);
            bitmap.recycle();
        }
        if (result == null || result.isRecycled())
            result = null;
        return result;
    }
}
