package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

/**
 * Hands a frame of a media to the extra draw receivers of that media: the action names the media,
 * the receiver writes its result back into the intent.
 */
public class ExtraDrawIntent extends android.content.Intent {
    private static final String ACTION_PREFIX = "com.alvaza.extradraw.";
    public long playtime;
    public long result;
    public long time;
    private ExtraDrawFrame frame;

    /** Addresses the intent to the media's receivers and carries its frame; the result starts at 0. */
    public void setFrame(M media, ExtraDrawFrame frame) {
        setAction(buildAction(media));
        this.frame = frame;
        result = 0;
    }

    public ExtraDrawFrame getFrame() {
        return frame;
    }

    /** The action of a media's extra draw broadcasts: one per media object. */
    public static String buildAction(Object media) {
        return ACTION_PREFIX + System.identityHashCode(media);
    }
}
