package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.FlipType;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/** Turns lite captions into the player's picture segments (SEO) on a preview of a given size. */
public class CaptionSegmentHelper {
    /** A picture layer of the preview's size from the caption's file (an empty one when it names none). */
    public static SEO createSeo(CaptionLiteObject lite, BaseVirtual.Size size) {
        String path = lite.getPath();
        return TextUtils.isEmpty(path)
                ? new SEO(size.width, size.height)
                : new SEO(path, size.width, size.height);
    }

    /** The segment of a lite caption, laid out as the caption says. */
    public static List<SEO> createSegments(CaptionLiteObject lite, BaseVirtual.Size size) {
        SEO seo = createSeo(lite, size);
        applyCaption(seo, lite, size);
        List<SEO> seos = new ArrayList<>();
        seos.add(seo);
        return seos;
    }

    /** Places the segment in the caption's box (0..1 of the preview), turned and flipped as the caption, over its time. */
    public static void applyCaption(SEO seo, CaptionLiteObject lite, BaseVirtual.Size size) {
        seo.setRects(null, toPreviewRect(lite.getShowRectF(), size));
        seo.setShowAngle(lite.getAngle());
        applyFlipType(lite.getFlipType(), seo);
        if (lite.getTimelineEnd() > lite.getTimelineStart()) {
            seo.setTimeline(MiscUtils.s2ms(lite.getTimelineStart()), MiscUtils.s2ms(lite.getTimelineEnd()));
        }
    }

    /** Places a mosaic or blur segment in rect (0..1 of the preview); type is its DewatermarkObject type. */
    public static void apply(SEO seo, int type, BaseVirtual.Size size, RectF rect) {
        seo.setRects(null, toPreviewRect(rect, size));
    }

    /** Flips the segment's picture: a vertical flip is a mirror turned half round, both flips a half turn. */
    public static void applyFlipType(FlipType flipType, SEO seo) {
        boolean horizontal = flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean vertical = flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        seo.setMirror(horizontal != vertical);
        seo.setRotation(vertical ? 180 : 0);
    }

    private static Rect toPreviewRect(RectF rect, BaseVirtual.Size size) {
        if (rect == null || rect.isEmpty()) {
            return new Rect(0, 0, size.width, size.height);
        }
        return new Rect(Math.round(rect.left * size.width), Math.round(rect.top * size.height),
                Math.round(rect.right * size.width), Math.round(rect.bottom * size.height));
    }
}
