/*
 * Wraps the engine's playback view as a player with one PlayerListener. The constructor bridges
 * the view's start, progress, stop and error callbacks to that listener and turns millisecond
 * positions into seconds. Playback calls go straight to the internal view, while the composition
 * and effects go to the SceneGroupBuilder. Each callback reads the listener when it fires, so the
 * listener can be set or replaced at any time, and with no listener the events are dropped.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.internal.playback.SceneGroupBuilder;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;

/**
 * The player view of a {@link VirtualVideo}. Times are in seconds.
 */
public class VirtualVideoView extends BaseVirtualView<SceneGroupBuilder> {
    private static final String TAG = "AlvaZa(VirtualVideoView)";
    /**
     * Null until setOnPlaybackListener is called; a new listener takes effect on the next event.
     */
    private PlayerControl.PlayerListener playerListener;

    public VirtualVideoView(Context context) {
        this(context, null);
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built before the playback listener is registered; setBuildVirtualVideo and the effect
        // methods rely on it being non-null.
        extVirtualView = new SceneGroupBuilder(this, getInternalView());
        getInternalView().setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public void onStart(EnhancePlaybackView playbackView) {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            }

            @Override
            public void onProgress(EnhancePlaybackView playbackView, int position) {
                if (playerListener != null) {
                    // The view reports milliseconds; 2500 becomes 2.5 seconds.
                    playerListener.onGetCurrentPosition(position / 1000f);
                }
            }

            @Override
            public void onStop(EnhancePlaybackView playbackView) {
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            }

            @Override
            public boolean onError(EnhancePlaybackView playbackView, int errorType, int errorCode) {
                // With no listener the error counts as unhandled and false goes back to the view.
                return playerListener != null && playerListener.onPlayerError(errorType, errorCode);
            }
        });
    }

    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
    }

    public void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        // Hands the composition to the builder; this view keeps no reference to it.
        extVirtualView.setVirtualVideo(virtualVideo);
    }

    public void setScene(VideoPlaybackManager manager) {
        if (manager != null) {
            manager.setViews(this, getInternalView());
        }
    }

    /**
     * Unlike the view's error callback, this ignores the listener's return value.
     */
    public void setError(int what, int extra, String message) {
        LogUtil.e(TAG, "error: " + what + "," + extra + " " + message);
        if (playerListener != null) {
            playerListener.onPlayerError(what, extra);
        }
    }

    public void addEffects(AnimationEffects effect, boolean bindGroup) {
        extVirtualView.addEffect(effect, null, false, bindGroup);
    }

    public void insertEffects(AnimationEffects effect, VisualM insertAt, boolean loadInIdleTask, boolean bindGroup) {
        extVirtualView.addEffect(effect, insertAt, loadInIdleTask, bindGroup);
    }

    /** A null audio object clears the audio list; the flag says whether the list is updated. */
    public void setAudio(AudioObject audio, boolean update) {
        getInternalView().setAudioObject(audio, update);
    }

    public void start() {
        getInternalView().play();
    }

    /**
     * Pausing stops the view without moving the position; stop below also rewinds to 0.
     */
    public void pause() {
        getInternalView().stop();
    }

    public void stop() {
        getInternalView().stop();
        seekTo(0);
    }

    public boolean isPlaying() {
        return getInternalView().isPlaying();
    }

    public void seekTo(float seconds) {
        // Seconds to milliseconds, truncated: 1.2349 becomes 1234.
        getInternalView().seekTo((int) (seconds * 1000), SEEK_OPTION_CLOSEST_SYNC);
    }

    public float getCurrentPosition() {
        // Milliseconds from the view back to seconds, as in the progress callback.
        return getInternalView().getCurrentPosition() / 1000f;
    }

    public float getDuration() {
        return getInternalView().getDuration() / 1000f;
    }

    public int getVideoWidth() {
        // The size reported is the preview's, taken from the base view.
        return getPreviewWidth();
    }

    public int getVideoHeight() {
        return getPreviewHeight();
    }
}
