/*
 * Produces an anti-shake transform (.trf) file for a video and caches it under a name derived from
 * the media path. On a cache miss, it exports the video at 10 frames per second with an AntiShake
 * config that points at a temporary trf path. It then copies that file into the cache and deletes
 * the exported video.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.CacheDirs;

import java.io.File;

public class AntiShakeHelper {
    private final OnAntiShakeListener listener;

    public AntiShakeHelper(OnAntiShakeListener listener) {
        this.listener = listener;
    }

    /**
     * If the listener, context or media is null, it returns without any callback. A cache hit
     * calls onSuccess synchronously.
     */
    public void generate(Context context, final MediaObject media) {
        if (listener == null || context == null || media == null) {
            return;
        }
        // The cache name depends only on the path's hashCode(), so a hash of 12345 always gives
        // "12345.trf".
        final String trfPath = CacheDirs.getTrfPath(media.getMediaPath().hashCode() + ".trf");
        final String path = CacheDirs.getTempPath("trf", "mp4");
        if (trfPath == null || path == null) {
            listener.onError("Path is null");
            return;
        }
        // The cached file's presence alone counts as a finished analysis.
        if (FileUtils.isExist(trfPath)) {
            listener.onSuccess(trfPath);
        } else {
            final String trfCache = CacheDirs.getTempPath("trf", "trf");

            final float ratio = media.getWidth() * 1.0f / media.getHeight();
            VideoConfig config = new VideoConfig();
            config.setAspectRatio(280,
                    ratio);
            config.setVideoEncodingBitRate(1000);
            config.setVideoFrameRate(10);


            try {
                // A new MediaObject carries the anti-shake config, so the caller's media is not
                // changed.
                MediaObject mediaObject = new MediaObject(media.getMediaPath());
                VisualFilterConfig.AntiShake antiShake = new VisualFilterConfig.AntiShake(true,
                        trfCache);
                mediaObject.setShakeConfig(antiShake);


                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);

                final VirtualVideo virtualVideo = new VirtualVideo();
                virtualVideo.addScene(scene);

                virtualVideo.export(context, path, config,
                        new ExportListener() {
                            @Override
                            public void onExportStart() {

                            }

                            @Override
                            public boolean onExporting(int progress, int total) {
                                // Returning false stops the export, so a true from onCancel ends
                                // it. For example, 30 of 120 reports 0.25.
                                return !listener.onCancel(progress * 1.0f / total);
                            }

                            @Override
                            public void onExportEnd(int resultCode, int errorCode,
                                                    String errorMessage) {
                                // Success is checked before cancel, and only success copies the
                                // trf into the cache.
                                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                                    FileUtils.syncCopyFile(new File(trfCache),
                                            new File(trfPath), null);
                                    listener.onSuccess(trfPath);
                                } else if (resultCode == BaseVirtual.WHAT_EXPORT_CANCEL) {
                                    listener.onError("Cancel");
                                } else {
                                    listener.onError(resultCode + " " + errorCode);
                                }
                                // Runs after every outcome.
                                FileUtils.deleteAll(path);
                                virtualVideo.release();
                            }
                        });
            } catch (InvalidArgumentException e) {
                listener.onError(e.getMessage());
            }
        }
    }

    public interface OnAntiShakeListener {
        void onSuccess(String path);

        boolean onCancel(float progress);

        void onError(String errorMessage);
    }
}
