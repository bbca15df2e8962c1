package com.alvaza.utils.internal;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps captions in step with their composition: each refresh counts a new generation that caption
 * segments bound earlier can compare against. Segments of the older animation style keep their
 * picture's own size and take the lite's angle, flip and time.
 */
public class Refresher implements Refreshable, SegmentBinder {
    private int generation;

    @Override
    public void refresh() {
        generation++;
    }

    public int getGeneration() {
        return generation;
    }

    @Override
    public List<SEO> createSegments(CaptionLiteObject lite) {
        List<SEO> seos = new ArrayList<>();
        String path = lite.getPath();
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            SEO seo = new SEO(path, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
            applyBinding(lite, Collections.singletonList(seo), false);
            seos.add(seo);
        }
        return seos;
    }

    @Override
    public void applyBinding(CaptionLiteObject lite, List<SEO> seos, boolean autoAdd) {
        for (SEO seo : seos) {
            seo.setShowAngle(lite.getAngle());
            CaptionSegmentHelper.applyFlipType(lite.getFlipType(), seo);
            if (lite.getTimelineEnd() > lite.getTimelineStart()) {
                seo.setTimeline(MiscUtils.s2ms(lite.getTimelineStart()), MiscUtils.s2ms(lite.getTimelineEnd()));
            }
            if (autoAdd) {
                seo.setDirty(true);
            }
        }
        if (autoAdd) {
            refresh();
        }
    }
}
