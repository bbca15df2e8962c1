package e.b.a;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

/** Hands the drawable the content of an image asset; clearMissing() forgets what was asked before. */
public abstract class ImageAssetDelegate {
    public abstract AssetContent<?> fetchResource(ImageAsset asset);

    public abstract void clearMissing();

    public abstract AssetContent<?> fetchEndResource(ImageAsset asset);

    /** The content given for an asset. */
    public abstract static class AssetContent<T> {
        final ImageAsset asset;
        final Object layer;
        private final T content;

        protected AssetContent(T content, Object layer) {
            this.content = content;
            this.layer = layer;
            this.asset = null;
        }

        public T getContent() {
            return content;
        }
    }

    /** A bitmap as the asset's content. */
    public static final class BitmapContent extends AssetContent<BitmapEx> {
        private BitmapContent(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
            super(bitmap, layer);
        }

        public static BitmapContent of(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
            return new BitmapContent(bitmap, layer);
        }
    }

    /** An engine group used as the layer's source. */
    public static final class GroupContent extends AssetContent<MGroup> {
        private GroupContent(MGroup group, AEFragmentInfo.LayerInfo layer) {
            super(group, layer);
        }

        public static GroupContent of(MGroup group, AEFragmentInfo.LayerInfo layer) {
            return new GroupContent(group, layer);
        }
    }
}
