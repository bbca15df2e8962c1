/*
 * Holds the scenes of a still composition together with the image view and playback view that show
 * them. It also keeps a filter list, custom drawing and output size that other code reads back.
 * The holder itself listens to the playback view's media status, so setViews must move that
 * listener whenever the view changes.
 */
package com.alvaza.utils.internal;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.internal.editor.EditorCallback;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.playback.ImagePlaybackManager;
import com.alvaza.utils.internal.playback.PlaybackViewWrapper;

import java.util.List;

/**
 * Holders of the sources a composition plays.
 */
public class SourceHolder {

    /**
     * The scenes of a VirtualImage, played through the image view that shows them.
     */
    public static class ImageSceneHolder extends ImagePlaybackManager {
        private VirtualImageView imageView;
        private CustomDrawM customDraw;
        private List<VisualFilterConfig> filters;

        public ImageSceneHolder(VirtualImage virtualImage, Refresher refresher) {
            super(refresher, virtualImage);
        }

        /**
         * A different previous playback view loses its listener first, so it no longer reports to
         * this holder. Passing null for playback leaves no view attached. The method is
         * synchronized, so view swaps from several threads don't interleave.
         */
        public synchronized void setViews(VirtualImageView view, EnhancePlaybackView playback) {
            if (playbackView != null && playbackView != playback) {
                playbackView.setMediaObjectStatusUpdatedListener(null);
            }
            imageView = view;
            playbackView = playback;
            if (playback != null) {
                playback.setMediaObjectStatusUpdatedListener(this);
            }
        }

        @Override
        public PlaybackViewWrapper createViewWrapper() {
            // Returns null until setViews gives an image view. The image view's extension view
            // must be a PlaybackViewWrapper, or the cast throws.
            return imageView != null ? (PlaybackViewWrapper) imageView.getExtVirtualView() : null;
        }

        public void clearScenes() {
            scenes.clear();
        }

        public void setFilterList(List<VisualFilterConfig> filters) {
            this.filters = filters;
        }

        public List<VisualFilterConfig> getFilterList() {
            return filters;
        }

        public void setCustomDraw(CustomDrawM customDraw) {
            this.customDraw = customDraw;
        }

        public CustomDrawM getCustomDraw() {
            return customDraw;
        }

        public void setOutputSize(BaseVirtual.Size size) {
            setSize(size);
        }

        public void attachEditor(EditorCallback callback) {
            attachCallback(callback);
        }
    }
}
