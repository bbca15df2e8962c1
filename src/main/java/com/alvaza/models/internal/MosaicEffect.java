/*
 * Builds a mosaic or blur layer over part of the timeline from an SEO object. The constructor
 * trims the SEO to the span's length and wraps it in an MGroup. createBlendVisualM wraps that
 * group in a BlendVisualM trimmed to the absolute span, using a filter picked by type at the given
 * strength. release frees the group, the SEO and the blend layer.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.CaptionSegmentHelper;

public class MosaicEffect {
    private BlendVisualM blendVisualM;
    private transient SEO gifObject;
    private float value = 0.5f;
    private int lineFrom;
    private int lineTo;
    private DewatermarkObject.Type type;
    private transient MGroup group;

    private MosaicEffect() {
    }

    public MosaicEffect(SEO gifObject, int lineStart, int lineEnd, final DewatermarkObject.Type type,  float value) {
        this.gifObject = gifObject;
        // The SEO trim is relative to the span, so 3000 to 8000 trims it to 0 to 5000. The blend
        // layer later uses the absolute span.
        this.gifObject.setTrimRange(0, lineEnd - lineStart);
        group = new MGroup(this.gifObject);
        lineFrom = lineStart;
        lineTo = lineEnd;
        this.value = value;
        this.type = type;
    }

    public SEO getGifObject() {
        return gifObject;
    }

    /**
     * The group and the blend layer are released and set to null. The SEO is released but stays
     * referenced by getGifObject.
     */
    public void release() {
        if (group != null) {
            group.recycle();
            group = null;
        }

        if (gifObject != null) {
            gifObject.release();
        }
        if (blendVisualM != null){
            blendVisualM.release();
            blendVisualM = null;
        }
    }

    public BlendVisualM createBlendVisualM() {
        // The blur type picks one filter id and every other type picks the other. value becomes
        // the filter's default strength.
        VisualFilterConfig blendFilterConfig = new VisualFilterConfig(type == DewatermarkObject.Type.blur ? 65548 : 65554);
        blendFilterConfig.setDefaultValue(value);
        // Each call builds a new blend layer and replaces the stored one.
        blendVisualM = new BlendVisualM(4, group);
        blendVisualM.setTrimRange(lineFrom, lineTo);
        blendVisualM.setFilter(blendFilterConfig.getId(), blendFilterConfig.build());
        return blendVisualM;
    }

    public BlendVisualM getBlendVisualM() {
        return blendVisualM;
    }

    @Override
    public String toString() {
        return "ExtMosaic{" +
                "hash=" + hashCode() +
                ", mMGroup=" + group +
                ", lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", value=" + value +
                '}';
    }

    /**
     * Delegates positioning of the SEO to CaptionSegmentHelper for the given type, size and rect.
     */
    public void applyTo(final int type, final BaseVirtual.Size size, final RectF rectF) {
        CaptionSegmentHelper.apply(gifObject, type, size, rectF);
    }
    /** The blended layer that spans the effect's part of the timeline. */
    public com.alvaza.internal.editor.modal.M getMedia() {
        return blendVisualM;
    }
    public BlendVisualM getBlendVisual() {
        return getBlendVisualM();
    }
}
