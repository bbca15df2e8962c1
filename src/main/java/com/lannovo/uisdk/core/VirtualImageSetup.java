package com.lannovo.uisdk.core;

import com.alvaza.VirtualImage;
import com.alvaza.models.PEScene;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;

import java.util.List;

/**
 * Puts an image info's layers into an engine scene: the background picture (else the first
 * collage picture on the background colour), then the shown collage pictures, the overlays and
 * the texts over it, in their order.
 */
public class VirtualImageSetup {

    /** Returns the aspect the info asks for (proportion mode 1), 0 to keep the template's own. */
    public static float setup(VirtualImage image, VirtualIImageInfo info) {
        ExtImageInfo ext = info.getExtImageInfo();
        PEScene scene = new PEScene();
        List<CollageInfo> collages = info.getCollageInfos();
        if (ext != null && ext.getBackground() != null) {
            scene.setPEImage(ext.getBackground());
        } else if (collages != null && !collages.isEmpty()) {
            // A colour background: the first collage picture is the scene's picture, on that colour.
            scene.setPEImage(collages.get(0).getImageObject());
            scene.setBackground(ext != null ? ext.getBackgroundColor() : 0);
            collages = collages.subList(1, collages.size());
        }
        image.setPEScene(scene);
        add(image, collages, false);
        add(image, info.getOverlayList(), true);
        if (info.getWordInfoList() != null) {
            for (WordInfoExt word : info.getWordInfoList()) {
                image.addPip(word.getCaption(), null, false);
            }
        }
        return info.getProportionMode() == 1 ? info.getProportionValue() : 0;
    }

    private static void add(VirtualImage image, List<CollageInfo> list, boolean overlay) {
        if (list == null) return;
        for (CollageInfo info : list) {
            if (info.getImageObject() == null || info.isHide()) continue;
            if (overlay) {
                image.addOverLayMediaObject(info.getImageObject());
            } else {
                image.addPIPMediaObject(info.getImageObject());
            }
        }
    }
}
