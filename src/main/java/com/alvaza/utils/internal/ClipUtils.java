package com.alvaza.utils.internal;

import android.graphics.BitmapFactory;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of VirtualVideo's builds. The clip templates, masked-subtitle blends and effect
 * animations are native renderer objects that no scene here carries: those lists come back empty.
 */
public class ClipUtils {
    public static List<T> getClipData(List<Scene> scenes, List<VisualM> sceneVisuals) {
        return new ArrayList<>();
    }

    public static List<BlendVisualM> getBlendVisuals(List<CaptionLiteObject> subtitleOverlays, BaseVirtual.Size size) {
        return new ArrayList<>();
    }

    /** The scenes' durations added up, in seconds. */
    public static float getTotalDuration(List<Scene> scenes) {
        float total = 0;
        for (Scene scene : scenes) {
            total += scene.getDuration();
        }
        return total;
    }

    /**
     * Sets the sound filter of the clips' sounds and the tracks read from path (all of them when
     * path is null): the filter type with its wet/dry value, reverb options, offset and extra filter.
     */
    public static void setMusicFilter(List<VideoObject> videoObjects, List<AudioObject> audioObjects, String path,
                                      MusicFilterType filterType, float value, MusicFilterType.MusicReverbOption[] reverbOptions,
                                      MusicFilterType.MusicReverbOption[] altOptions, float offset, String filter) {
        MusicReverbConfig config = new MusicReverbConfig();
        config.setFilterType(filterType == null ? MusicFilterType.MUSIC_FILTER_NORMAL : filterType);
        config.set(value, reverbOptions, altOptions, null, null);
        config.setOffset(offset);
        config.setName(filter);
        int filterId = config.getFilterType().ordinal();
        for (VideoObject video : videoObjects) {
            if (path == null || path.equals(video.sourcePath())) {
                video.setFilter(filterId, MusicFilterHelper.createSettings(config));
            }
        }
        for (AudioObject audio : audioObjects) {
            if (path == null || path.equals(audio.sourcePath())) {
                audio.setFilter(filterId, MusicFilterHelper.createSettings(config));
            }
        }
    }

    /**
     * Lays the watermark picture over the whole export (or its own time range), placed in the
     * output size by WatermarkUtils. A picture that can't be read adds nothing.
     */
    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, BaseVirtual.Size size, List<Scene> scenes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(watermark.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        int durationMs = MiscUtils.s2ms(getTotalDuration(scenes));
        ImageObject image = new ImageObject(watermark.getPath(), durationMs, bounds.outWidth, bounds.outHeight);
        image.setTimeline(0, durationMs);
        WatermarkUtils.applyWatermark(watermark, size, bounds.outWidth, bounds.outHeight, image);
        editor.addDataSource(image);
    }

    /** A Trailer carries no media of its own, so there is nothing to append. */
    public static void applyTrailer(EditorCallback editor, Trailer trailer) {
    }
}
