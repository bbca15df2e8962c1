package e.b.a;

/** Hands the drawable the content of an image asset; This() forgets what was asked before. */
public abstract class j_2 {
    public abstract a<?> This(ImageAsset asset);

    public abstract void This();

    public abstract a<?> thing(ImageAsset asset);

    /** The content given for an asset. */
    public abstract static class a<T> {
        final ImageAsset asset;
        final Object layer;
        private final T content;

        protected a(T content, Object layer) {
            this.content = content;
            this.layer = layer;
            this.asset = null;
        }

        public T a() {
            return content;
        }
    }
}
