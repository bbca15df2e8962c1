/*
 * Builds and prepares scene groups for image playback from a VirtualImage. createGroup loads the
 * scene through the image's helper into a list and takes the first entry as the group. setupGroup
 * then replaces the scene's bound background image object with a newly created one at the front of
 * the group and applies the group. setVirtualImage must be called before createGroup, which
 * returns null otherwise.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePlaybackWrapper extends PlaybackViewWrapper {
    private String viewName = "ExtVirtualImageView";
    private VirtualImage virtualImage;

    public ImagePlaybackWrapper(VirtualImageView virtualImageView, EnhancePlaybackView playbackView) {
        super(playbackView);
    }

    public void setVirtualImage(VirtualImage virtualImage) {
        this.virtualImage = virtualImage;
    }

    @Override
    public MGroup createGroup(Scene iscene, int pos, boolean clearOld) {
        // A null scene or a missing VirtualImage yields null.
        if (iscene == null || virtualImage == null) {
            return null;
        }
        List<VisualM> list = new ArrayList<VisualM>();
        virtualImage.helper.loadScene(iscene, 0, false, false, 0, list);
        // The first loaded entry is cast to MGroup; loadScene must add at least one entry.
        MGroup group = (MGroup) list.get(0);
        setupGroup(iscene, group, clearOld);
        return group;
    }

    @Override
    public void setupGroup(Scene iscene, MGroup group, boolean clearOld) {
        if (group == null) {
            return;
        }
        final int totalDurationT = MiscUtils.s2ms(iscene.getDuration());
        final ExtScene extScene = iscene.getExtScene();
        final VisualM imageBackGround = extScene.getBindImageObject();
        // The old background is removed first and recycled only after apply has run.
        if (null != imageBackGround) {
            group.removeVisual(imageBackGround);
        }

        // The new background spans 0 to the scene duration's s2ms value and takes the video
        // objects and reverb config from the image's manager, which must be an
        // ImagePlaybackManager. When created, it is inserted before the group's current first
        // element.
        final ImageObject imageObject = extScene.createBGColorImageObject(iscene,
                false, false, 0, totalDurationT,
                extScene.getSceneRect(),
                iscene.getPermutationMode(), ((ImagePlaybackManager) virtualImage.getExtVirtual()).getVideoObjects(),
                virtualImage.getExtVirtual().getReverbConfig());
        if (imageObject != null) {
            group.insert(imageObject, group.get(0));
        }
        group.apply(clearOld);
        if (null != imageBackGround) {
            imageBackGround.recycle();
        }
    }

}
