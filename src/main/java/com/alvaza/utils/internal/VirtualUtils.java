package com.alvaza.utils.internal;

import android.graphics.Bitmap;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.CaptionItem;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VirtualUtils {
    /**
     * Saves the video's picture at timeSecond as a JPEG whose longer side is size pixels. The
     * snapshot is taken at once, so timeOut (ms) is never reached. False when the video can't be
     * read or the file can't be written.
     */
    public static boolean getSnapShot(String videoPath, String outJpeg, float timeSecond, int timeOut, int size) {
        MediaConfig config = new MediaConfig();
        if (EnhanceVideoEditor.probeMedia(videoPath, config, null) < 0 || config.getWidth() <= 0 || config.getHeight() <= 0 || size <= 0) {
            return false;
        }
        float scale = size / (float) Math.max(config.getWidth(), config.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(config.getWidth() * scale)),
                Math.max(1, Math.round(config.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(outJpeg)) {
            return EnhanceVideoEditor.getSnapShot(videoPath, bitmap, MiscUtils.s2ms(timeSecond), false)
                    && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The player's segments of all captions on a preview of this size: a caption's lites become
     * picture segments, a caption template's lites and labels one CaptionSeo. With newBuild the
     * lites are bound to their new segments.
     */
    public static List<Object> buildCaptionSeos(List<CaptionItem> captions, BaseVirtual.Size size, Refresher refresher, boolean newBuild) {
        List<Object> result = new ArrayList<>();
        for (CaptionItem caption : captions) {
            if (caption instanceof CaptionLiteObject) {
                result.addAll(buildSegments((CaptionLiteObject) caption, size, refresher, newBuild));
            } else if (caption instanceof CaptionObject) {
                for (CaptionLiteObject lite : ((CaptionObject) caption).getList()) {
                    result.addAll(buildSegments(lite, size, refresher, newBuild));
                }
            } else if (caption instanceof CaptionExtObject) {
                CaptionExtObject template = (CaptionExtObject) caption;
                CaptionSeo captionSeo = new CaptionSeo(template.getId());
                for (CaptionLiteObject lite : template.getCaptionLiteList(false)) {
                    captionSeo.setCaptionList(buildSegments(lite, size, refresher, newBuild));
                }
                captionSeo.setLabelObjectList(template.getLabelObjectList(newBuild));
                result.add(captionSeo);
            }
        }
        return result;
    }

    private static List<SEO> buildSegments(CaptionLiteObject lite, BaseVirtual.Size size, Refresher refresher, boolean newBuild) {
        List<SEO> seos = lite.isAnimTypeByAnimationList()
                ? CaptionSegmentHelper.createSegments(lite, size) : refresher.createSegments(lite);
        if (newBuild) {
            lite.bindInternalObject(seos);
        }
        return seos;
    }

    /** One animation effect a resource: its filter id over the resource's time range. */
    public static List<AnimationEffects> buildEffects(List<EffectResource> resources) {
        List<AnimationEffects> effects = new ArrayList<>();
        for (EffectResource resource : resources) {
            effects.add(new AnimationEffects(resource.getFilterId(),
                    MiscUtils.s2ms(resource.getStartTime()), resource.getDurationMs()));
        }
        return effects;
    }
}
