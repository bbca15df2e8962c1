/*
 * Runs a Paddle segmentation model over a Bitmap on the calling thread and hands a mask the size
 * of the source to the listener. createAnalyzer stores the model path and a square 1 x 3 x N x N
 * input shape in mConfig. Each process call then rebuilds the predictor, preprocess and visualize
 * objects from that config, scales the source to N x N, runs the model, converts the output with
 * fixMask and scales it back to the source size. Every path ends in exactly one onSuccess or
 * onFail call.
 */
package com.lannovo.uisdk.analyzer.internal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.lannovo.uisdk.analyzer.internal.paddle.Predictor;
import com.lannovo.uisdk.analyzer.internal.paddle.config.Config;
import com.lannovo.uisdk.analyzer.internal.paddle.preprocess.Preprocess;
import com.lannovo.uisdk.analyzer.internal.paddle.visual.Visualize;
import com.lannovo.uisdk.util.AppConfiguration;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;

public class PaddleEngine implements SegmentationEngine {
    private static final String TAG = "PaddleEngine";
    private Config mConfig;
    private Visualize visualize;
    private Predictor predictor;
    private Preprocess preprocess;

    public PaddleEngine() {
        mConfig = new Config();
    }

    @Override
    public void createAnalyzer(int segmentType, String model_file, String param_file) {
        long[] shape;
        String modelType = "LITE_POWER_HIGH";
        String labelFile = "";
        int maxSize;
        // The input side depends on the API level: 480 from API 34, 512 from Android Q, otherwise
        // 256.
        if (Build.VERSION.SDK_INT >= 34) {
            maxSize = 480;
        } else if (CoreUtils.hasQ()) {
            maxSize = 512;
        } else {
            maxSize = 256;
        }
        // Index 2 is used as the height and index 3 as the width when the source is scaled below.
        shape = new long[]{1, 3, maxSize, maxSize};
        mConfig.init(model_file, labelFile, 4, modelType, "RGB", shape);
    }

    /**
     * Called on every process call, so a new predictor is initialised with the model each time.
     */
    private void reInit() {
        visualize = new Visualize();
        predictor = new Predictor();
        preprocess = new Preprocess();
        preprocess.init(mConfig);
        predictor.init(AppConfiguration.getContext(), mConfig);
    }

    private long startTime;

    @Override
    public void asyncProcess(Bitmap src, OnSegmentationListener listener) {
        // Scaled to the model's square input without keeping the aspect ratio, so 1080 x 1920
        // becomes 480 x 480 at API 34.
        Bitmap tmp = Bitmap.createScaledBitmap(src, (int) mConfig.inputShape[3], (int) mConfig.inputShape[2], true);
        reInit();
        predictor.setInputImage(tmp);
        boolean result = onRunModel();
        if (result) {
            Bitmap outputImage = predictor.outputImage();
            if (outputImage != null) {
                long currentTimeMillis = System.currentTimeMillis();
                Bitmap mask = fixMask(outputImage);
                Bitmap bitmap = Bitmap.createScaledBitmap(mask, src.getWidth(), src.getHeight(), true);

                LogUtil.i(TAG, "asyncProcess: " + (System.currentTimeMillis() - currentTimeMillis) + " ms, src:" + src.getWidth() + "*" + src.getHeight() + " tmp:" + mask.getWidth() + "*" + mask.getHeight() + " " + bitmap.getWidth() + "*" + bitmap.getHeight());
                listener.onSuccess(bitmap);
                // createScaledBitmap can return its input when the size already matches, so the
                // mask is recycled only if it is not the bitmap just handed to the listener.
                if (mask != bitmap) {
                    mask.recycle();
                }
                outputImage.recycle();

            } else {
                listener.onFail("failed");
            }
        } else {
            listener.onFail("failed");
        }
        if (tmp != src) {
            tmp.recycle();
        }
    }

    @Override
    public void syncProcess(Bitmap src, OnSegmentationListener listener) {
        startTime = System.currentTimeMillis();
        Bitmap tmp = Bitmap.createScaledBitmap(src, (int) mConfig.inputShape[3], (int) mConfig.inputShape[2], true);
        reInit();
        predictor.setInputImage(tmp);
        boolean result = onRunModel();
        if (result) {
            Bitmap mask = predictor.outputImage();
            if (mask != null) {
                // Log of model output size and timings.
                LogUtil.i(TAG, "asyncProcess: " + " mask:" + mask.getWidth() + "*" + mask.getHeight() + " " + (System.currentTimeMillis() - startTime) + "ms, predictor\uff1a" + predictor.preprocessTime() + " " + predictor.postprocessTime() + "  predictor:" + predictor.inferenceTime());
                long currentTimeMillis = System.currentTimeMillis();
                Bitmap maskBitmap = fixMask(mask);
                //生成与原图一致大小的图
                Bitmap bitmap = Bitmap.createScaledBitmap(maskBitmap, src.getWidth(), src.getHeight(), true);

                LogUtil.i(TAG, "syncProcess: " + (System.currentTimeMillis() - currentTimeMillis) + " ms, " + " src:" + src.getWidth() + "*" + src.getHeight() + " dst:" + bitmap.getWidth() + "*" + bitmap.getHeight());
                listener.onSuccess(bitmap);
                if (maskBitmap != bitmap) {
                    maskBitmap.recycle();
                }
                mask.recycle();
            } else {
                listener.onFail("failed");
            }
        } else {
            listener.onFail("failed");
        }
        tmp.recycle();
    }

    private boolean onRunModel() {
        // Short-circuits to false when the model failed to load, without running it.
        return predictor.isLoaded() && predictor.runModel(preprocess, visualize);
    }

    @Override
    public int getSegmentType() {
        // Segment type reported to SegmentationImp, which checks the mask for it through
        // Util.hasSegment.
        return 1;
    }

    /**
     * Returns a mutable copy in which foreground is white and its coverage is stored as alpha.
     */
    private Bitmap fixMask(Bitmap bitmap) {
        Bitmap dst = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = bitmap.getPixel(x, y);
                // Fully transparent pixels stay as they are; opaque black becomes transparent;
                // opaque white stays opaque white.
                if (color != 0) {
                    if (0xFF000000 == color) {
                        dst.setPixel(x, y, 0);
                    } else if (0xFFFFFFFF != color) {
                        // Any other pixel gets alpha r*g*b/255/255, for example grey 128,128,128
                        // gives 2097152/255 = 8224, then 8224/255 = 32; the product is at most
                        // 16,581,375, so it fits in an int.
                        int newColor = (((color & 0xFF0000) >> 16) * ((color & 0x00FF00) >> 8) * (color & 0x0000FF) / 255) / 255;
                        dst.setPixel(x, y, Color.argb(newColor, 255, 255, 255));
                    }
                }
            }
        }
        return dst;
    }

    @Override
    public void release() {

    }
}
