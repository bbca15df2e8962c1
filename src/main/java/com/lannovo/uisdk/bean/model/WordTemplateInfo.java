package com.lannovo.uisdk.bean.model;

import com.alvaza.models.caption.CaptionExtObject;

/** The text template a text element was made from: its caption and its time span in milliseconds. */
public class WordTemplateInfo {
    private final CaptionExtObject caption;
    private final int start;
    private final int end;

    public WordTemplateInfo(CaptionExtObject caption, int start, int end) {
        this.caption = caption;
        this.start = start;
        this.end = end;
    }

    public CaptionExtObject getCaption() {
        return caption;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
