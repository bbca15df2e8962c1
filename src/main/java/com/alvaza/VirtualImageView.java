package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.utils.internal.SourceHolder;
import com.alvaza.utils.internal.playback.ImagePlaybackWrapper;

/**
 * The view that shows a {@link VirtualImage}.
 */
public class VirtualImageView extends BaseVirtualView<ImagePlaybackWrapper> {
    private static final String TAG = "AlvaZa(VirtualImageView)";

    /** Told when a built composition is ready to be shown. */
    public interface VirtualViewListener {
        void onPrepared();
    }

    private VirtualViewListener playbackListener;
    private VirtualImage virtualImage;
    private int progress;

    public VirtualImageView(Context context) {
        this(context, null);
    }

    public VirtualImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extVirtualView = new ImagePlaybackWrapper(this, getInternalView());
    }

    public void setOnPlaybackListener(VirtualViewListener listener) {
        playbackListener = listener;
    }

    public void enableViewBGHolder(boolean enable) {
        enableViewBGHolder = enable;
    }

    public void setBuildVirtualVideo(VirtualImage virtualImage) {
        this.virtualImage = virtualImage;
        extVirtualView.setVirtualImage(virtualImage);
    }

    public void setSceneHolder(SourceHolder.ImageSceneHolder holder) {
        if (holder != null) {
            holder.setViews(this, getInternalView());
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void onBuildComplete() {
        if (playbackListener != null) {
            playbackListener.onPrepared();
        }
    }

    public void onBuildFailed(int what, int extra, String message) {
        LogUtil.e(TAG, "build failed: " + what + "," + extra + " " + message);
    }

    public void updateAnimationEffect(AnimationEffects effect, boolean refresh) {
        extVirtualView.addEffect(effect, null, false, false);
        if (refresh) {
            refresh();
        }
    }
}
