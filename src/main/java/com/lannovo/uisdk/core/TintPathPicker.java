package com.lannovo.uisdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.VirtualImage;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.ImageConfig;
import com.lannovo.api.SdkEntry;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;

import java.io.File;

/**
 * Saves an image info as a picture: its layers go into a new engine scene (VirtualImageSetup),
 * which is exported 1080 wide at the info's aspect into the export folder. The callback gets the
 * saved file's path; the listener hears the start, and the end when the save failed.
 */
public class TintPathPicker {
    public interface OnExportResult {
        void onResult(String path);
    }

    private final Context context;
    private final VirtualIImageInfo info;
    private final OnExportResult callback;

    public TintPathPicker(Context context, VirtualIImageInfo info, OnExportResult callback) {
        this.context = context;
        this.info = info;
        this.callback = callback;
    }

    /** path: the file to write, null for a new one in the export folder. */
    public void export(String path, ExportListener listener) {
        String out = path != null ? path : newPath();
        VirtualImage image = new VirtualImage();
        float ratio = VirtualImageSetup.setup(image, info);
        int width = 1080;
        int height = ratio > 0 ? Math.round(width / ratio) : width;
        image.export(context, out, new ImageConfig(width, height, 0), new ExportListener() {
            @Override
            public void onExportStart() {
                listener.onExportStart();
            }

            @Override
            public void onExportEnd(int result, int extra, String message) {
                if (result == VirtualImage.RESULT_SUCCESS) {
                    callback.onResult(out);
                } else {
                    listener.onExportEnd(result, extra, message);
                }
            }
        });
    }

    private String newPath() {
        String savePath = SdkEntry.getSdkService().getExportConfig().getSavePath();
        File dir = TextUtils.isEmpty(savePath) ? context.getExternalFilesDir("Pictures") : new File(savePath);
        if (dir != null) {
            dir.mkdirs();
        }
        return new File(dir, "template_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
