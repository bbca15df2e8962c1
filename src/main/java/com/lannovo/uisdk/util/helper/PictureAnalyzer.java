package com.lannovo.uisdk.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.cv.ImageUtils;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.Mattinger;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.MattingerFactory;
import com.alvaza.models.PEImageObject;
import com.lannovo.download.DownloadHelper;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.manager.segmentation.MaskValidator;
import com.lannovo.uisdk.util.image.HdrPathHelper;
import com.lannovo.uisdk.util.image.PreviewBitmapLoader;

/**
 * Analyses a picture for the sky and HDR panels, off the main thread: whether it shows a person
 * (the selfie segmenter) and a sky (the engine's general matting model, downloaded once), kept as
 * its ImageOb's person and sky results, and its HDR version (the engine's HDR filter), kept at
 * HdrPathHelper.getHdrPath. done runs on the main thread afterwards.
 */
public class PictureAnalyzer {
    private static final int MAX_SIDE = 640;
    private static final int HDR_MAX_SIDE = 2048;

    public static void analyse(Context context, PEImageObject picture, Runnable done) {
        DownloadHelper model = new DownloadHelper();
        model.setShowProgress(false);
        model.download(context, new DownloadHelper.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError() {
                analyse(context, picture, null, null, done);
            }

            @Override
            public void onComplete(String bin, String param) {
                analyse(context, picture, bin, param, done);
            }
        });
    }

    /** Without the model (bin null), the sky is not looked for. */
    private static void analyse(Context context, PEImageObject picture, String bin, String param, Runnable done) {
        ImageOb ob = ImageObHelper.getImageOb(picture);
        new AutoSegmenter().segment(picture, person -> {
            ob.setPersonResult(MaskValidator.isValid(person) ? 1 : 0);
            if (bin != null) {
                Bitmap bitmap = PreviewBitmapLoader.load(context, picture, MAX_SIDE);
                Mattinger mattinger = MattingerFactory.getMattinger(new MattingerFactory.MattingerOption().setModel(1, bin, param));
                MattingResult sky = bitmap == null ? null : mattinger.processSync(InputImage.fromBitmap(bitmap));
                mattinger.close();
                ob.setSkyResult(sky != null && MaskValidator.isValid(sky.data) ? 1 : 0);
            }
            String hdrPath = HdrPathHelper.getHdrPath(picture.getMediaPath());
            if (!FileUtils.isExist(hdrPath)) {
                Bitmap bitmap = PreviewBitmapLoader.load(context, picture, HDR_MAX_SIDE);
                Bitmap hdr = bitmap == null ? null : ImageUtils.applyHDRFilter(bitmap);
                if (hdr != null) {
                    BitmapUtils.saveBitmapToFile(hdr, 100, hdrPath);
                }
            }
            new Handler(Looper.getMainLooper()).post(done);
        });
    }
}
