/*
 * Static helpers that turn Bitmaps into image files and build new Bitmaps from existing ones. The
 * save overloads fill in the default folder from App and a random IMG_ name. They then pass to
 * saveBitmap, saveBitmapBmp or changeDpi, each of which writes the file, has refreshSystemMedia
 * ask the media scanner to index it, and returns the absolute path. BMP output is built by hand
 * from a 14-byte file header, a 40-byte info header and bottom-up, padded BGR rows. The other
 * methods load, rotate, scale, composite and watermark bitmaps in memory.
 */
package com.rensavex.psimage.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Each format has three overloads: with no path, App's image folder is used; with no name, a
     * random IMG_ name with the matching extension is used; the full form does the writing.
     */
    public static String saveBitmapPNG(Bitmap bitmap) {
        return saveBitmapPNG(bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapPNG(Bitmap bitmap, String path) {
        return saveBitmapPNG(bitmap, path, getPngName());
    }

    public static String saveBitmapPNG(Bitmap bitmap, String path, String fileName) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.PNG, path, fileName, 100);
    }

    public static String getPngName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".png";
    }

    public static String saveBitmapJPG(Bitmap bitmap) {
        return saveBitmapJPG(bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapJPG(Bitmap bitmap, String path) {
        return saveBitmapJPG(bitmap, path, getJpgName());
    }

    public static String saveBitmapJPG(Bitmap bitmap, String path, String fileName) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, path, fileName, 100);
    }

    public static String getJpgName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".jpg";
    }

    public static String getJpegName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".jpeg";
    }

    public static String saveBitmapWebp(Bitmap bitmap) {
        return saveBitmapWebp(bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapWebp(Bitmap bitmap, String path) {
        return saveBitmapWebp(bitmap, path, getWebpName());
    }

    public static String saveBitmapWebp(Bitmap bitmap, String path, String fileName) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.WEBP, path, fileName, 100);
    }

    public static String getWebpName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".webp";
    }

    /**
     * Writes the bitmap to path/imgName in the given format and quality (0–100, ignored for
     * lossless PNG). Exceptions are printed, not thrown, and the media scan and the returned path
     * follow either way.
     */
    public static String saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path, String imgName, int quality) {
        File imageFile = new File(path, imgName);
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(format, quality, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String absolutePath = imageFile.getAbsolutePath();
        //更新媒体库
        refreshSystemMedia(App.getContext(), absolutePath);
        logD("saveBitmap(): ", absolutePath);
        return absolutePath;
    }

    public static String saveBitmapBmp(Bitmap bitmap) {
        return saveBitmapBmp(bitmap, App.getContext().getImgPath());
    }

    public static String saveBitmapBmp(Bitmap bitmap, String path) {
        return saveBitmapBmp(bitmap, path, getBmpName());
    }

    /**
     * Writes an uncompressed 24-bit BMP, dropping alpha. For a 3×2 bitmap, each row is (3·3+3)/4·4
     * = 12 bytes, the pixel data is 24 bytes and the file is 54+24 = 78 bytes.
     */
    public static String saveBitmapBmp(Bitmap bitmap, String path, String imgName) {
        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();

        // 图像数据大小
        int[] buffer = new int[nBmpWidth * nBmpHeight];
        //先将位图 bitmap 内的像素值保存到 buffer 数组中 (一次获取nBmpWidth个像素信息)
        bitmap.getPixels(buffer, 0, nBmpWidth, 0, 0, nBmpWidth, nBmpHeight);

        // 每个像素 RGB 占3个字节
        byte[] bmpData = addBMP_RGB_888(buffer, nBmpWidth, nBmpHeight);

        // 54 is the 14-byte file header plus the 40-byte info header, which is also the offset
        // where the pixel data starts.
        byte[] bmpheader = addBMPImageHeader(54 + bmpData.length);

        byte[] infosHeader = addBMPImageInfosHeader(nBmpWidth, nBmpHeight);

        //bmp数据
        byte[] result = new byte[54 + bmpData.length];
        System.arraycopy(bmpheader, 0, result, 0, bmpheader.length);
        // The info header follows the file header at offset 14. The pixel data goes at 54, the
        // offset written into the file header.
        System.arraycopy(infosHeader, 0, result, 14, infosHeader.length);
        System.arraycopy(bmpData, 0, result, 54, bmpData.length);

        File imageFile = new File(path, imgName);
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            out.write(result);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String absolutePath = imageFile.getAbsolutePath();
        //更新媒体库
        refreshSystemMedia(App.getContext(), absolutePath);
        logD("saveBitmapBmp(): ", absolutePath);
        return absolutePath;
    }

    // 按从下到上的行顺序写出 BGR 像素数据
    private static byte[] addBMP_RGB_888(int[] pixels, int width, int height) {
        int len = pixels.length;
        System.out.println(pixels.length);
        // Each BMP row is padded to a multiple of 4 bytes: width 3 gives 9 data bytes rounded up
        // to 12, while width 4 gives exactly 12.
        int rowSize = (width * 3 + 3) / 4 * 4;
        byte[] buffer = new byte[rowSize * height];
        int k = 0;
        // i starts at the last pixel and steps back one row at a time, so the bottom row of the
        // bitmap is written first. That is the order BMP readers expect when the info header holds
        // a positive height.
        for (int i = len - 1; i >= 0; i -= width) {
            int end = i, start = i - width + 1;
            for (int j = start; j <= end; j++) {
                int pix = pixels[j];
                // Android packs pixels as ARGB, so the low byte is blue, then green, then red.
                // This matches BMP's B, G, R byte order, and the alpha byte is never read.
                int b0 = pix & 0xff;
                buffer[k] = (byte) b0;

                int b1 = (pix >> 8) & 0xff;
                buffer[k + 1] = (byte) b1;

                int b2 = (pix >> 16) & 0xff;
                buffer[k + 2] = (byte) b2;
                k += 3;
            }
            // Skips the padding bytes, which stay zero from array creation.
            k += rowSize - width * 3;
        }
        return buffer;
    }

    public static String getBmpName() {
        return "IMG_" + FileUtils.getRandomFileName() + ".bmp";
    }

    /**
     * view转 Bitmap 注意生成 bitmap 的宽高
     *
     * @param view
     * @return
     */
    public static Bitmap getViewBitmap(View view) {
        // The bitmap takes the view's current laid-out size. Before layout that is 0×0, which
        // createBitmap rejects with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 图片合成
     *
     * @param backgroundBitmap 背景图
     * @param foregroundBitmap 前景图
     * @return
     */
    public static Bitmap combineBitmap(Bitmap backgroundBitmap, Bitmap foregroundBitmap) {
        // A null background gives null; a null foreground returns the background itself, not a
        // copy.
        if (backgroundBitmap == null) {
            return null;
        }
        if (foregroundBitmap == null) {
            return backgroundBitmap;
        }
        int bgWidth = backgroundBitmap.getWidth();
        int bgHeight = backgroundBitmap.getHeight();
        int fgWidth = foregroundBitmap.getWidth();
        int fgHeight = foregroundBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The foreground is stretched on each axis separately to cover the background exactly, so
        // its aspect ratio is lost. For example, 50×50 over 200×100 uses scales 4 and 2.
        matrix.postScale((float) bgWidth / fgWidth, (float) bgHeight / fgHeight);
        foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), matrix, true);
        Bitmap newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Draws the background first and the foreground on top, both at the origin, into a new
        // ARGB_8888 bitmap, so neither input is changed.
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(foregroundBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    public static Bitmap createBackgroundBitmap(Bitmap bitmap, int[] colorArray, int bitmapWidth, int bitmapHeight) {
        //创建合成的背景图层
        Bitmap backBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        RectF bounds = new RectF();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = bitmapWidth;
        bounds.bottom = bitmapHeight;
        Canvas backgroundCanvas = new Canvas(backBitmap);
        // More than one colour draws a top-to-bottom gradient. The positions array has two stops
        // and LinearGradient needs as many colours as positions, so exactly two colours fit. An
        // empty array fails at colorArray[0].
        if (colorArray.length > 1) {
            float[] colorPs = {0, 1};
            LinearGradient linearGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, colorArray, colorPs, Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        } else {
            paint.setColor(colorArray[0]);
        }
        backgroundCanvas.drawRect(bounds, paint);
        // combineBitmap then stretches the given bitmap over the whole background.
        return combineBitmap(backBitmap, bitmap);
    }

    public static String changeDpi(Bitmap bitmap, long dpi) {
        return changeDpi(bitmap, dpi, App.getContext().getImgPath(), getJpgName());
    }

    public static String changeDpi(Bitmap bitmap, long dpi, String path) {
        return changeDpi(bitmap, dpi, path, getJpgName());
    }

    /**
     * Encodes as JPEG at quality 100, then patches the density fields of the JFIF APP0 segment
     * before writing the bytes. This assumes the encoder puts that segment right after the start
     * marker.
     */
    public static String changeDpi(Bitmap bitmap, long dpi, String path, String filename) {
        File imageFile = new File(path, filename);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] jfifData = byteArrayOutputStream.toByteArray();
            // Byte 13 is the density unit field, where 1 means dots per inch.
            jfifData[13] = 1; // dpi 标识位
            // Density is stored as 16 bits, high byte first: dpi 300 (0x012C) becomes bytes 0x01,
            // 0x2C, and any higher bits are dropped.
            jfifData[14] = (byte) (dpi >> 8); // x方向上的dpi
            jfifData[15] = (byte) dpi;
            jfifData[16] = (byte) (dpi >> 8); // y方向上的dpi
            jfifData[17] = (byte) dpi;
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                out.write(jfifData);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String absolutePath = imageFile.getAbsolutePath();
        //更新媒体库
        refreshSystemMedia(App.getContext(), absolutePath);
        logD("changeDpi(): ", absolutePath);
        return absolutePath;
    }

    /**
     * Runs the same scan as refreshSystemMedia but with no completion callback, so no broadcast is
     * sent.
     */
    public static void refreshSystemMedias(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) return;
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }

    public static String compress(String srcPath, String thumbnailPath, Bitmap.CompressFormat compressFormat, int width, int height, int quality) {
        try {
            Bitmap bitmap = loadLocalImage(srcPath);
            // Scales to exactly width × height, so the aspect ratio changes unless the caller
            // keeps it. Any failure is printed and thumbnailPath is still returned.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            try (FileOutputStream out = new FileOutputStream(thumbnailPath)) {
                bitmap.compress(compressFormat, quality, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logD("compress(): ", thumbnailPath);
        return thumbnailPath;
    }

    public static Bitmap loadLocalImage(String srcPath) {
        // decodeFile gives null for a missing or undecodable file. The getWidth call then throws,
        // the catch prints it, and null is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        try {
            Matrix matrix = new Matrix();
            // Rotating by the EXIF angle stores the pixels upright, so later code can ignore the
            // orientation tag.
            float rotateDegree = readPictureDegree(srcPath);
            matrix.postRotate(rotateDegree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public static Bitmap addWatermark(Bitmap bitmap) {
        // Uses the bundled watermark resource as the overlay.
        return addWatermark(bitmap, BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_edit_watermark));
    }

    /** The same, with the given watermark picture. */
    public static Bitmap addWatermark(Bitmap bitmap, Bitmap bitmapFg) {
        try {
            // This scale makes the watermark as wide as the bitmap while keeping its aspect ratio.
            float scale = bitmap.getWidth() * 1.0f / bitmapFg.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaledFg = Bitmap.createBitmap(bitmapFg, 0, 0, bitmapFg.getWidth(), bitmapFg.getHeight(), matrix, true);
            Bitmap watermark;
            // If the width-fitted watermark is at least as tall as the bitmap, its vertical middle
            // is cropped: with a 1000×500 bitmap, a 200×200 mark scales 5× to 1000×1000 and is cut
            // from y = 250. Otherwise it is refitted to the height and its horizontal middle is
            // cut: with 1000×2000 it scales 10× to 2000×2000 and is cut from x = 500.
            if (scaledFg.getHeight() >= bitmap.getHeight()) {
                watermark = Bitmap.createBitmap(scaledFg, 0, (scaledFg.getHeight() - bitmap.getHeight()) / 2, bitmap.getWidth(), bitmap.getHeight(), null, true);
            } else {
                scale = bitmap.getHeight() * 1.0f / bitmapFg.getHeight();
                matrix.reset();
                matrix.setScale(scale, scale);
                scaledFg = Bitmap.createBitmap(bitmapFg, 0, 0, bitmapFg.getWidth(), bitmapFg.getHeight(), matrix, true);
                watermark = Bitmap.createBitmap(scaledFg, (scaledFg.getWidth() - bitmap.getWidth()) / 2, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
            }
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(watermark, 0, 0, null);
            canvas.save();
            canvas.restore();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /** Decodes a picture kept in the app's assets, null when there is none. */
    public static Bitmap loadAssetBitmap(String name) {
        // Try-with-resources closes the stream. decodeStream can also return null for data it
        // cannot decode.
        try (java.io.InputStream in = App.getContext().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the picture as a JPEG in the app's picture folder, which the media scanner adds to the album. */
    public static String saveToAlbum(Context context, Bitmap bitmap) {
        // Delegates to saveBitmapJPG with the default folder and a random name.
        return saveBitmapJPG(bitmap);
    }

    // 读取图片的旋转角度
    public static float readPictureDegree(String path) {
        float rotateDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle. Normal, mirrored and transposed
            // orientations, and files that can't be read, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateDegree;
    }

    // 旋转图片
    public static Bitmap toRotateBitmap(Bitmap bitmap, int rotationAngle) {
        // Rotates about the bitmap centre. The result canvas is height × width, the swapped
        // size of a quarter turn, except for a half turn, which keeps the original size.
        Matrix matrix = new Matrix();
        // Rotating about the centre leaves the picture straddling the old frame; the steps below
        // move it into the new canvas.
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        float translateX = 0, translateY = 0;
        // 因为 getWidth 代表原始的宽, getHeight 代表原始的高, 旋转后宽高互换
        if (rotationAngle == 90) {
            translateX = bitmap.getHeight();
        } else if (rotationAngle == 180) {
            translateX = bitmap.getWidth();
            translateY = bitmap.getHeight();
        } else {
            translateY = bitmap.getWidth();
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // values[2] and values[5] are the translation terms, that is, where the matrix now sends
        // the source origin, and the post-translate moves that point onto the target. Example:
        // 400×300 at 90° gives a 300×400 canvas, with the origin at (300, 0).
        float ax = values[2];
        float ay = values[5];
        float transX = translateX - ax;
        float transY = translateY - ay;
        matrix.postTranslate(transX, transY);
        Bitmap rotatedBitmap = rotationAngle == 180
                ? Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.drawBitmap(bitmap, matrix, paint);
        return rotatedBitmap;
    }

    /**
     * 图片解析
     *
     * @param base64
     * @return
     */
    public static Bitmap toBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void logD(String... args) {
        // Joins the parts with no separator, so callers put any spacing into the label argument.
        StringBuilder builder = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String arg : args) {
                builder.append(arg);
            }
        }
        Log.d(TAG, builder.toString());
    }

    /**
     * BMP file header: the 'BM' signature, the total file size as little-endian 32 bits in bytes
     * 2–5, four reserved zero bytes, then the pixel data offset 54 in bytes 10–13.
     */
    private static byte[] addBMPImageHeader(int size) {
        byte[] buffer = new byte[14];
        buffer[0] = 0x42;
        buffer[1] = 0x4D;
        buffer[2] = (byte) (size >> 0);
        buffer[3] = (byte) (size >> 8);
        buffer[4] = (byte) (size >> 16);
        buffer[5] = (byte) (size >> 24);
        buffer[6] = 0;
        buffer[7] = 0;
        buffer[8] = 0;
        buffer[9] = 0;
        buffer[10] = 54;
        buffer[11] = 0;
        buffer[12] = 0;
        buffer[13] = 0;
        return buffer;
    }

    // bmp 信息头, 40 个字节
    private static byte[] addBMPImageInfosHeader(int width, int height) {
        // Holds the header size 40, then width and height little-endian in bytes 4–11, one colour
        // plane and 24 bits per pixel. Compression 0 (none) and image size 0 fill bytes 16–23, the
        // horizontal and vertical resolution fields are bytes 24–31, and the zero palette counts
        // are bytes 32–39.
        byte[] buffer = new byte[40];
        buffer[0] = 40;
        buffer[1] = 0;
        buffer[2] = 0;
        buffer[3] = 0;
        buffer[4] = (byte) (width >> 0);
        buffer[5] = (byte) (width >> 8);
        buffer[6] = (byte) (width >> 16);
        buffer[7] = (byte) (width >> 24);
        buffer[8] = (byte) (height >> 0);
        buffer[9] = (byte) (height >> 8);
        buffer[10] = (byte) (height >> 16);
        buffer[11] = (byte) (height >> 24);
        buffer[12] = 1;
        buffer[13] = 0;
        buffer[14] = 24;
        buffer[15] = 0;
        buffer[16] = 0;
        buffer[17] = 0;
        buffer[18] = 0;
        buffer[19] = 0;
        buffer[20] = 0;
        buffer[21] = 0;
        buffer[22] = 0;
        buffer[23] = 0;
        buffer[24] = (byte) 0xE0;
        buffer[25] = 1;
        buffer[26] = 0;
        buffer[27] = 0;
        buffer[28] = 2;
        buffer[29] = 3;
        buffer[30] = 0;
        buffer[31] = 0;
        buffer[32] = 0;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = 0;
        buffer[36] = 0;
        buffer[37] = 0;
        buffer[38] = 0;
        buffer[39] = 0;
        return buffer;
    }

    public static void refreshSystemMedia(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) return;
        // Once the scanner finishes, broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the scanned
        // uri, so receivers of that broadcast also learn of the file.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        });
    }

}
