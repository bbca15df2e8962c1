/*
 * Base for playback managers of still compositions; it only passes the refresher and the
 * composition up to AbstractPlaybackManager.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.BaseVirtual;
import com.alvaza.utils.internal.Refresher;

/**
 * Playback manager of a still composition.
 */
public abstract class ImagePlaybackManager extends AbstractPlaybackManager {
    protected ImagePlaybackManager(Refresher refresher, BaseVirtual virtual) {
        super(refresher, virtual);
    }
}
