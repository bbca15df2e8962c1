/*
 * Builds a SpannableStringBuilder through chained calls. Each append records where its text
 * begins, and a style call then covers the text from that point to the current end.
 */
package com.rensavex.psimage.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/** Builds styled text piece by piece: append a piece, then style that last piece. */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * This is the start of the last appended piece; it is 0 before any append, so a style applied
     * then covers everything built so far.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        // Both ends are exclusive, so text appended later does not take on the colour; for
        // example, append("ab").append("cd") followed by a colour colours positions 2 to 4 only.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // Returns the live builder, not a copy, so later appends change what the caller holds.
        return builder;
    }
}
