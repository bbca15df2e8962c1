/*
 * Contract a player host offers to panels: its container and editor views, readiness, the current
 * time, seeking, muting, play/pause and per-layer play state by index.
 */
package com.lannovo.uisdk.player;

import android.widget.FrameLayout;

import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;

public interface VideoPlayerHost {
    FrameLayout getContainer();

    boolean isReady();

    VirtualImageView getEditor();

    float getCurrentTime();

    VirtualImage getVirtualImage();

    void seekTo(float timeMs);

    void setMuted(boolean muted);

    void setPlaying(boolean playing);

    void setLayerState(int index, boolean play);
}
