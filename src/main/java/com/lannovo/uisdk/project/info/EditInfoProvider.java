/*
 * Read access to a project's edit parameters: lists of collages, frames, effects, words, stickers,
 * doodles and graffiti, along with the volume and the filter.
 */
package com.lannovo.uisdk.project.info;

import com.lannovo.uisdk.bean.FilterInfo;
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
public interface EditInfoProvider {
    ArrayList<CollageInfo> getCollages();

    ArrayList<CollageInfo> getSecondaryCollages();

    float getVolume();

    ArrayList<FrameInfo> getFrames();

    /**
     * 特效
     */
    ArrayList<EffectInfo> getEffects();

    /**
     * 滤镜
     */
    FilterInfo getFilter();

    ArrayList<WordInfoExt> getWords();

    ArrayList<StickerInfo> getStickers();

    ArrayList<DoodleInfo> getDoodles();

    ArrayList<GraffitiInfo> getGraffiti();

    /**
     * Accessors for the current selection, apart from the filter returned by getFilter.
     */
    int getCurrentIndex();
    FilterInfo getCurrentFilter();
}
