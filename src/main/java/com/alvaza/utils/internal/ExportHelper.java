/*
 * Decides whether an export may hand back the project's single source media instead of encoding.
 * Project-wide additions are checked first, then the one scene's contents, then the media against
 * the requested width, aspect and duration. The first failed check returns null, and the media
 * itself comes back only when all of them pass.
 */
package com.alvaza.utils.internal;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.CaptionItem;
import com.alvaza.models.internal.EffectResource;

import java.util.List;

public class ExportHelper {
    /**
     * The video that an export can copy as it is: the one media of a project of one scene, a plain
     * video (see ExtMediaObject.isPlainVideo) shown whole at its own width and aspect, with nothing
     * added over it or around it. Null when the export has to encode.
     */
    public static MediaObject buildExportObject(float aspectRatio, float width, int mvId, boolean multiFilter,
                                                List<Music> musics, WatermarkBuilder watermarkBuilder, Trailer trailer,
                                                List<Scene> scenes, int durationMs, List<CaptionItem> captions,
                                                List<CaptionLiteObject> subtitleOverlays, List<DewatermarkObject> dewatermarks,
                                                List<BlendEffectObject> blendEffects, List<AnimationEffects> animationEffects,
                                                List<EffectResource> pendingSources, List<AEFragmentTimeLine> aeFragments,
                                                List<CustomDrawObject> customDraws, List<EffectResource> overlayEffects) {
        // isEmpty treats null lists as empty, so encoding is forced only by a non-empty extra
        // list, a non-zero MV id, multi-filter, a watermark builder, a trailer, or a scene count
        // other than one.
        if (mvId != 0 || multiFilter || watermarkBuilder != null || trailer != null || scenes == null || scenes.size() != 1
                || !isEmpty(musics) || !isEmpty(captions) || !isEmpty(subtitleOverlays) || !isEmpty(dewatermarks)
                || !isEmpty(blendEffects) || !isEmpty(animationEffects) || !isEmpty(pendingSources)
                || !isEmpty(aeFragments) || !isEmpty(customDraws) || !isEmpty(overlayEffects)) {
            return null;
        }
        Scene scene = scenes.get(0);
        // The lone scene must hold exactly one media, with no background and no AE fragments.
        if (scene.getAllMedia().size() != 1 || scene.getBackground() != null || !isEmpty(scene.getAllAEFragmentList())) {
            return null;
        }
        MediaObject media = scene.getAllMedia().get(0);
        return isUnchangedVideo(media, aspectRatio, width, durationMs) ? media : null;
    }

    private static boolean isUnchangedVideo(MediaObject media, float aspectRatio, float width, int durationMs) {
        // Width and height must both be positive, which also keeps the aspect division below from
        // dividing by zero.
        if (!media.getInternalObj().isPlainVideo() || media.getWidth() <= 0 || media.getHeight() <= 0) {
            return false;
        }
        // A zero or negative durationMs, width or aspectRatio skips its own check. The intrinsic
        // duration is scaled by 1000 to compare with durationMs, so an intrinsic duration of 4.5
        // needs at least 4500. A 1920x1080 media has aspect 1.7778: 1.77 passes within 0.01, while
        // 1.76 fails. A width of 1919.6 rounds to 1920 and matches.
        return (durationMs <= 0 || durationMs >= media.getIntrinsicDuration() * 1000f)
                && (width <= 0 || Math.round(width) == media.getWidth())
                && (aspectRatio <= 0 || Math.abs(aspectRatio - media.getWidth() / (float) media.getHeight()) < 0.01f);
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
