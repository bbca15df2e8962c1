/*
 * Read access to overlay-side edit parameters: background and overlay collages, overlay effects,
 * frames, stickers and graffiti, plus word and doodle lists, with no volume or filter accessors.
 */
package com.lannovo.uisdk.project.info;

import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.alvaza.models.EffectInfo;

import java.util.ArrayList;

/**
 * 编辑参数
 */
public interface OverlayInfoProvider {
    ArrayList<CollageInfo> getBackgroundCollages();

    ArrayList<CollageInfo> getOverlayCollages();

    ArrayList<EffectInfo> getOverlayEffects();

    ArrayList<FrameInfo> getOverlayFrames();

    ArrayList<WordInfoExt> getWordInfos();

    ArrayList<StickerInfo> getOverlayStickers();

    ArrayList<GraffitiInfo> getOverlayGraffiti();

    ArrayList<DoodleInfo> getDoodleInfos();
}
