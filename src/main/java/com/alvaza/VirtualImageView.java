package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.utils.internal.SourceHolder;
import com.alvaza.utils.internal.playback.ImagePlaybackWrapper;

import java.util.ArrayList;
import java.util.List;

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
    /** The editor's mode (the tool the caller works in) and the filters it has put on the picture. */
    private int mode;
    private final List<Object> filters = new ArrayList<>();
    private Object filterDraft;
    private Object undoInfo;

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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The filters the caller has put on the picture, oldest first. */
    public List<Object> getFilters() {
        return filters;
    }

    public void addFilter(Object filter, int mode) {
        filters.add(filter);
        this.mode = mode;
    }

    /** Marks the filter being edited in the given mode. */
    public void setFilterDraft(Object filter, int mode) {
        filterDraft = filter;
        this.mode = mode;
    }

    public Object getFilterDraft() {
        return filterDraft;
    }

    /** Makes the filter the current one (added if the picture lacks it); the draft is done. */
    public void setFilter(Object filter) {
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
        filterDraft = null;
    }

    /** The step the caller kept with setUndoInfo, null if none. */
    @SuppressWarnings("unchecked")
    public <T> T getUndoInfo() {
        return (T) undoInfo;
    }

    public void setUndoInfo(Object undoInfo) {
        this.undoInfo = undoInfo;
    }

    /** Puts the picture's filters back to the given list (an undo step's). */
    public void setUndoList(List<?> list) {
        filters.clear();
        filters.addAll(list);
    }

    /** Tells the user what the edit in the given mode does, and enters that mode. */
    public void showPrompt(String text, int mode) {
        this.mode = mode;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
