package com.lannovo.uisdk.callback;

import android.widget.FrameLayout;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.data.EditorPanel;
import com.lannovo.uisdk.edit.EditDataHandler;
import com.lannovo.uisdk.fragment.main.filter.FilterFragment;
import com.lannovo.uisdk.fragment.v1.AlbumFragment;
import com.lannovo.uisdk.widget.edit.DragBorderLineView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;

/**
 * Lets panels and fragments drive the editor. They can read and control playback, refresh the
 * preview, and reach the editor's views and fragments. The bottom panel comes from PanelProvider.
 */
public interface EditorController extends PanelProvider {
    // Basic getters
    VirtualImageView getEditor();
    VirtualImage getVirtualImage();
    VirtualIImageInfo getImageInfo();
    FrameLayout getContainer();
    FrameLayout getOverlayContainer();
    FilterFragment getFilterFragment();
    DragBorderLineView getBorderLineView();
    AlbumFragment getFragment();
    float getSpeed();
    int getCurrentPosition();
    int getDuration();
    boolean isPlaying();

    /** The edit's data (layers, watermark) and its undo steps. */
    EditDataHandler getParamHandler();

    /** The same data handler, under the name the frame and HDR panels ask for. */
    default EditDataHandler getEditDataHandler() {
        return getParamHandler();
    }

    /** The same data handler, under the name the canvas panels ask for. */
    default EditDataHandler getManager() {
        return getParamHandler();
    }

    /** Rebuilds the preview after a change of the layers or the background. */
    void updateView();

    /** The bottom panel, where a panel shows its operation and drops its changes. */
    EditorPanel getPanelProvider();

    /** The same bottom panel, under the name the filter panels ask for. */
    default EditorPanel getPanel() {
        return getPanelProvider();
    }

    // Basic controls    
    void releaseEditor();
    void setRange(int start, int end);
    void setPlaying(boolean playing);
    void setPosition(int position);
    void play();
    void stop();
    void pause();
    
    // UI interactions    
    void hideLoading();
    void refreshPreview();
    void onSure();
    
    // Animations
    void animateTo(float end, CompleteListener listener);
    
    // Helper methods
    int findIndex(int srcId, int dstId);
}
