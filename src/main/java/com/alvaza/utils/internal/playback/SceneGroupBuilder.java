/*
 * Builds the group for a scene and puts a background-color image into it. createGroup collects the
 * scene's visuals through the VirtualVideo helper, takes the first one as the group and passes it
 * to setupGroup. setupGroup replaces the scene's previously bound image with a new one and
 * refreshes the group. setVirtualVideo must be called first; without it createGroup returns null.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景 相关 支持
 */
public class SceneGroupBuilder extends PlaybackViewWrapper {

  private String tag = "ExtVirtualVideoView";
  private VirtualVideo virtualVideo;

  public SceneGroupBuilder(VirtualVideoView videoView,
      EnhancePlaybackView enhancePlaybackView) {
    super(enhancePlaybackView);
  }

  public void setVirtualVideo(VirtualVideo virtualVideo) {
    this.virtualVideo = virtualVideo;
  }

  /**
   * 返回一个场景的组合，并将背景框加入到里面
   */
  @Override
  public MGroup createGroup(Scene scene, int tag, boolean autoAdd) {
    if (scene == null || virtualVideo == null) {
      return null;
    }
    List<VisualM> items = new ArrayList<VisualM>();
    if (scene != null) {
      virtualVideo.helper.collectVisuals(scene, 0, false, false, 0, items);
    }
    // The first collected visual is taken as the scene's group.
    MGroup group = (MGroup) items.get(0);
    setupGroup(scene, group, autoAdd);
    return group;
  }

  @Override
  public void setupGroup(Scene scene, MGroup group, boolean autoAdd) {
    // virtualVideo is read below without a null check, so setVirtualVideo must have been called
    // before this.
    if (group == null) {
      return;
    }
    int duration = MiscUtils.s2ms(scene.getDuration());
    ExtScene extScene = scene.getExtScene();

    // The previously bound image is taken out of the group before the new background image is
    // inserted.
    VisualM visualM = extScene.getBindImageObject();
    if (visualM != null) {
      group.removeVisual(visualM);
    }

    ImageObject ts = extScene.createBGColorImageObject(scene, false, false, 0, duration,
        extScene.getSceneRect(),
        scene.getPermutationMode(),
        virtualVideo.getExtVirtual().getBackgroundColor(),
        virtualVideo.getExtVirtual().darkness());
    if (ts != null) {
      // The new image is inserted relative to the group's first visual.
      group.insertImageObject(ts, group.getVisual(0));
    }
    group.refresh(autoAdd);

    // The old image is released only after the group has been refreshed without it.
    if (visualM != null) {
      visualM.release();
    }

  }
}
