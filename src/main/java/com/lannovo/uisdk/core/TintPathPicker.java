package com.lannovo.uisdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.VirtualImage;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.ImageConfig;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.data.vm.TintEditViewModel;
import com.lannovo.uisdk.util.ViewFinder;

import java.io.File;

/**
 * Saves an image info as a picture: its layers go into a new engine scene (VirtualImageSetup),
 * which is exported 1080 wide at the info's aspect into the export folder. The callback gets the
 * saved file's path; the listener hears the start, and the end when the save failed. The tint
 * editor's picture (its view model's scene) is saved the same way, at its preview's aspect.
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

    public TintPathPicker(Context context, OnExportResult callback) {
        this(context, null, callback);
    }

    /** path: the file to write, null for a new one in the export folder. */
    public void export(String path, ExportListener listener) {
        String out = path != null ? path : newPath(SdkEntry.getSdkService().getExportConfig().getSavePath());
        VirtualImage image = new VirtualImage();
        float ratio = VirtualImageSetup.setup(image, info);
        save(image, ratio, out, listener);
    }

    /** Saves the tint editor's picture into the configuration's folder; a failed save is told by a toast. */
    public void export(TintEditViewModel viewModel, ExportConfiguration config) {
        save(viewModel.createImage(), viewModel.getIntensity(), newPath(config.getSavePath()), new ExportListener() {
            @Override
            public void onExportEnd(int result, int extra, String message) {
                ViewFinder.showToast(context, R.string.lannovo_save_error);
            }
        });
    }

    private void save(VirtualImage image, float ratio, String out, ExportListener listener) {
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

    private String newPath(String savePath) {
        File dir = TextUtils.isEmpty(savePath) ? context.getExternalFilesDir("Pictures") : new File(savePath);
        if (dir != null) {
            dir.mkdirs();
        }
        return new File(dir, "template_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
