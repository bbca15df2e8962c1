package e.b.a;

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
}
