package com.lannovo.uisdk.fragment.main.filter;

import androidx.fragment.app.Fragment;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.fragment.main.fg.PipLayerHandler;
import com.alvaza.models.PEImageObject;

/**
 * The editor's layer panel (the host hands it to panels through getFilterFragment): it adds,
 * deletes and picks the picture layer being edited.
 */
public class FilterFragment extends Fragment {
    private PipLayerHandler layerHandler;

    public void setLayerHandler(PipLayerHandler layerHandler) {
        this.layerHandler = layerHandler;
    }

    /** A new layer of the picture over the others (this editor shows no layer menu and doesn't play). */
    public void addCollage(PEImageObject media, boolean showMenu, boolean play) {
        layerHandler.addLayer(new CollageInfo(media));
    }

    public void deleteCollage(CollageInfo info) {
        layerHandler.deleteLayer(info);
    }

    /** The layer becomes the one edited. */
    public void editCollage(CollageInfo info, boolean showMenu, boolean play) {
        layerHandler.setCurrentCollageInfo(info);
    }

    /** Ends the edit of the layer. */
    public void hideEdit() {
        layerHandler.setCurrentCollageInfo(null);
    }
}
