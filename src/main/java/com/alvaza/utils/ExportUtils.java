/*
 * Builds a VirtualVideo with one scene per media, in list order, and adds the music over its
 * trimmed range. It then starts the export with a default VideoConfig and returns the video.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.util.List;

/**
 * Joins recorded clips into one video, each clip as a scene, with optional background music.
 */
public class ExportUtils {

    public static VirtualVideo fastExport(Context context, List<MediaObject> medias, Music music, String outputPath,
                                          ExportListener listener) throws InvalidArgumentException {
        VirtualVideo video = new VirtualVideo();
        // A null list throws a NullPointerException, and an empty list adds no scenes.
        for (MediaObject media : medias) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            video.addScene(scene);
        }
        if (music != null) {
            // The music goes in by its path and trim bounds rather than as the Music object
            // itself.
            video.addMusic(music.getMusicPath(), music.getTrimStart(), music.getTrimEnd(), 100);
        }
        return video.export(context, outputPath, new VideoConfig(), listener);
    }
}
