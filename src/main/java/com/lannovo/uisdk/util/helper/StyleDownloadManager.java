package com.lannovo.uisdk.util.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sticker styles available on this device (downloaded or made from templates), found by style id and resource id. */
public class StyleDownloadManager {
    private static final StyleDownloadManager INSTANCE = new StyleDownloadManager();
    private final List<StyleInfo> styles = new ArrayList<>();

    public static StyleDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Adds the style, replacing one with the same style id. */
    public synchronized void saveStyle(StyleInfo info) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == info.pid) {
                styles.set(i, info);
                return;
            }
        }
        styles.add(info);
    }

    public void addStyle(StyleInfo info) {
        saveStyle(info);
    }

    /** The style with this id; when the resource id is given it must match too. Null when none. */
    public synchronized StyleInfo findStyle(int styleId, String resourceId) {
        for (StyleInfo info : styles) {
            if (info.pid == styleId && (TextUtils.isEmpty(resourceId) || resourceId.equals(info.resourceId))) {
                return info;
            }
        }
        return null;
    }

    /**
     * Fetches a style's picture into its folder (code.png beside its config.json), then runs
     * onReady on the main thread; at once when it is on the device. A failed fetch runs nothing.
     */
    public void download(Context context, StyleInfo info, Runnable onReady) {
        if (info.isdownloaded) {
            onReady.run();
            return;
        }
        File folder = new File(info.isText ? PathUtils.getHashFontDirPath(info.caption) : PathUtils.getHashFontPath(info.caption));
        folder.mkdirs();
        new DownLoadUtils(context, info.pid, info.caption, new File(folder, info.code + ".png").getAbsolutePath())
                .DownFile(new IDownFileListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                    }

                    @Override
                    public void Finished(long id, String path) {
                        info.mlocalpath = folder.getAbsolutePath();
                        info.isdownloaded = StyleInfoWriter.write(folder, info);
                        onReady.run();
                    }

                    @Override
                    public void Canceled(long id) {
                    }
                });
    }
}
