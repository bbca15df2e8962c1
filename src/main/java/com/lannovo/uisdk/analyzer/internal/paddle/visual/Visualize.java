/*
 * Renders a model output tensor as a grayscale bitmap and tints a background image with a colour
 * mask. draw flattens the tensor's floats, and floatArrayToBitmap stretches them linearly from
 * black to white with full alpha. synthetizeBitmap is static and independent of the other two: it
 * multiplies each background channel by the mask's matching channel and takes the mask's alpha.
 */
package com.lannovo.uisdk.analyzer.internal.paddle.visual;

import android.graphics.Bitmap;

import com.baidu.paddle.lite.Tensor;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Visualize {
    private static final String TAG = "Visualize";

    public Bitmap draw(Tensor outputTensor) {
        long time = System.currentTimeMillis();
        float[] floats = outputTensor.getFloatData();
        long[] shape = outputTensor.shape();
        int pixels = 1;
        for (long s : shape) {
            pixels *= s;
        }
        List<Float> floatPixel = new LinkedList<>();
        for (int i = 0; i < pixels; i++) {
            floatPixel.add(floats[i]);
        }
        // Index 3 is passed as width and index 2 as height, so the tensor's last dimension runs
        // along each bitmap row.
        return floatArrayToBitmap(floatPixel, (int) shape[3], (int) shape[2]);
    }

    private Bitmap floatArrayToBitmap(List<Float> floatArray, int width, int height) {
        Bitmap bitmapOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Convert float array to byte buffer which encodes rgba data
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4 * 3);

        // Pixel normalization
        float min = Collections.max(floatArray);
        // Despite the names, min first holds the largest value and max the smallest; the next line
        // turns min into the range.
        float max = Collections.min(floatArray);
        // The tiny term keeps the divisor nonzero when all values are equal. Example: values 0 to
        // 2 give max 0 and min about 2, so a value of 1 maps to 1/2*255 = 127.
        min = min - max + 0.00000000001f;

        int cur = 0;
        for (float f : floatArray) {
            int r = (int) ((f - max) / min * 255);
            // Absolute puts leave the buffer position at 0, so copyPixelsFromBuffer reads from the
            // first byte.
            pixels.put(cur * 4, (byte) r);
            pixels.put(cur * 4 + 1, (byte) r);
            pixels.put(cur * 4 + 2, (byte) r);
            pixels.put(cur * 4 + 3, (byte) 255);
            cur++;
        }

        // Setup float array to bitmap
        bitmapOut.copyPixelsFromBuffer(pixels);
        return bitmapOut;
    }

    public static Bitmap synthetizeBitmap(Bitmap background, Bitmap color) {
        int width = background.getWidth();
        int height = background.getHeight();

        int pred_idx, pred_val;
        int img_red, img_green, img_blue;
        int mask_alpha, mask_red, mask_green, mask_blue;

        Bitmap synthetized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        int[] alphasColor = new int[width * height];

        background.getPixels(pixels, 0, width, 0, 0, width, height);
        // color is read with the background's width and height, so it must be at least that large.
        color.getPixels(alphasColor, 0, width, 0, 0, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pred_idx = width * i + j;
                img_red = (pixels[pred_idx] >> 16 & 0xff);
                img_green = (pixels[pred_idx] >> 8 & 0xff);
                img_blue = (pixels[pred_idx] & 0xff);

                mask_alpha = (alphasColor[pred_idx] >> 24 & 0xff);
                // Each channel is scaled by the mask channel over 255. For example, background red
                // 200 under mask red 128 gives 200*128/255 = 100 in integer division. The
                // background's alpha is dropped.
                mask_red = (alphasColor[pred_idx] >> 16 & 0xff) * img_red / 255;
                mask_green = (alphasColor[pred_idx] >> 8 & 0xff) * img_green / 255;
                mask_blue = (alphasColor[pred_idx] & 0xff) * img_blue / 255;
                pred_val = (mask_alpha << 24) | (mask_red << 16) | (mask_green << 8) | mask_blue;
                pixels[pred_idx] = pred_val;
            }
        }

        synthetized.setPixels(pixels, 0, width, 0, 0, width, height);
        return synthetized;
    }
}
