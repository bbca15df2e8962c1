package com.lannovo.uisdk.base;

import com.alvaza.VirtualImage;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.VirtualImageView;

/**
 * A screen with an engine preview: the scene (virtualImage) and the view it is built into
 * (previewView, which the screen looks up in its layout).
 */
public abstract class BasePlayerActivity extends BaseActivity {
    protected VirtualImageView previewView;
    protected VirtualImage virtualImage;

    /** Builds the screen's scene into the preview again. */
    public void applyScene(VirtualImage virtualImage) {
    }

    /** Called when the screen's scene can be built. */
    public void onVirtualImageReady(VirtualImage virtualImage) {
    }

    /** Lets the screen set up its scene, then builds it into the preview. */
    protected void buildPreview() {
        onVirtualImageReady(virtualImage);
        try {
            virtualImage.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (virtualImage != null) {
            virtualImage.reset();
        }
        if (previewView != null) {
            previewView.cleanUp();
        }
        super.onDestroy();
    }
}
