package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/** The segments and labels one caption was built into, kept under the caption's id. */
public class CaptionSeo {
    private final Object id;
    private final List<SEO> captions = new ArrayList<>();
    private final List<LabelObject> labels = new ArrayList<>();

    public CaptionSeo() {
        this(null);
    }

    public CaptionSeo(Object id) {
        this.id = id;
    }

    /** Releases the segments; the labels belong to their caption. */
    public void recycle() {
        for (SEO seo : captions) {
            seo.release();
        }
        captions.clear();
        labels.clear();
    }

    /** The caption's first visual: what goes in front of this caption is inserted at it. */
    public VisualM getInsertAt() {
        return !captions.isEmpty() ? captions.get(0) : labels.isEmpty() ? null : labels.get(0);
    }

    /** Called once per line of the caption: the segments add up. */
    public void setCaptionList(List<SEO> seos) {
        captions.addAll(seos);
    }

    public void setLabelObjectList(ArrayList<LabelObject> list) {
        labels.addAll(list);
    }

    public Object getId() {
        return id;
    }
}
