/*
 * Draws a composition's image layers onto a canvas for one moment of playback. Callers set the
 * composition, an asset delegate and a progress, which is a fraction of the composition's frame
 * span. draw turns that progress into a frame and paints, in layer order, the bitmap of each image
 * layer whose in/out range holds that frame. stop asks the delegate to clear its missing assets.
 * release does the same and then drops the composition and the delegate, so draw does nothing
 * until both are set again.
 */
package e.b.a;

import android.content.Context;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.TimePoint;

import e.b.a.g.d.Layer;

import java.util.List;

/**
 * Plays a composition onto the engine's canvas: each image layer that is shown at the current
 * progress draws the content its asset delegate hands over.
 */
public class CompositionPlayer {
    private final Context context;
    private Composition composition;
    private ImageAssetDelegate delegate;
    private String imagesFolder;
    private AEFragmentInfoImpl info;
    private List<TimePoint> startPoints, endPoints;
    private boolean async, flag;
    private float progress, seekTime;

    public CompositionPlayer(Context context) {
        this.context = context;
    }

    /** Stops playing: the delegate forgets the assets it missed. */
    public void stop() {
        if (delegate != null) {
            delegate.clearMissing();
        }
    }

    public void seek(float timeMs) {
        seekTime = timeMs;
    }

    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        this.delegate = delegate;
    }

    /** Draws the layers shown at the current progress. */
    public void draw(Canvas canvas) {
        if (composition == null || delegate == null || canvas == null) {
            return;
        }
        // Progress becomes an absolute frame. With start frame 0, duration 100 and progress 0.5,
        // the frame is 50.
        float frame = composition.getStartFrame() + progress * composition.getDurationFrames();
        for (Layer layer : composition.getLayers()) {
            if (layer.getLayerType() != Layer.LayerType.IMAGE || layer.getRefId() == null) {
                continue;
            }
            // Layer in/out progress comes from (frame - start) / duration, so this maps it back to
            // the layer's frames. A layer with in 20 and out 80 is drawn at frame 50.
            float in = composition.getStartFrame() + layer.getInProgress() * composition.getDurationFrames();
            float out = composition.getStartFrame() + layer.getOutProgress() * composition.getDurationFrames();
            // The out frame is exclusive, so a layer is hidden on the exact frame where it ends.
            if (frame < in || frame >= out) {
                continue;
            }
            ImageAsset asset = composition.getImages().get(layer.getRefId());
            // A refId with no matching image asset gives null content, and that layer is skipped.
            ImageAssetDelegate.AssetContent<?> content = asset == null ? null : delegate.fetchResource(asset);
            // Only bitmap content is drawn, at the canvas origin with no paint. Other content,
            // such as a group, is passed over.
            if (content != null && content.getContent() instanceof BitmapEx) {
                canvas.drawBitmap((BitmapEx) content.getContent(), 0, 0, null);
            }
        }
    }

    public void setInfo(AEFragmentInfoImpl info) {
        this.info = info;
    }

    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    public void setTimePoints(List<TimePoint> startPoints, List<TimePoint> endPoints, AEFragmentInfoImpl info) {
        this.startPoints = startPoints;
        this.endPoints = endPoints;
        this.info = info;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setComposition(Composition composition) {
        this.composition = composition;
    }

    /** Releases the composition and the delegate. */
    public void release() {
        // stop runs first because it needs the delegate, which is cleared on the next lines.
        stop();
        composition = null;
        delegate = null;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
