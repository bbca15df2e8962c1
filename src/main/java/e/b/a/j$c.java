package e.b.a;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

/** The kinds of asset content: a bitmap (c) or an engine group used as the layer's source (d). */
public final class j$c {
    private j$c() {
    }

    public static final class c extends ImageAssetDelegate.AssetContent<BitmapEx> {
        private c(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
            super(bitmap, layer);
        }

        public static c d(BitmapEx bitmap, AEFragmentInfo.LayerInfo layer) {
            return new c(bitmap, layer);
        }
    }

    public static final class d extends ImageAssetDelegate.AssetContent<MGroup> {
        private d(MGroup group, AEFragmentInfo.LayerInfo layer) {
            super(group, layer);
        }

        public static d d(MGroup group, AEFragmentInfo.LayerInfo layer) {
            return new d(group, layer);
        }
    }
}
