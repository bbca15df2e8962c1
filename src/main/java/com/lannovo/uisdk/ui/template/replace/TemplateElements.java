/*
 * Collects the element lists and scene pieces of a template and transfers them onto a
 * VirtualIImageInfo. The setters fill the fields. applyTo then hands the word, sticker, graffiti,
 * collage, overlay, frame and doodle lists to the image info, and sets the filter and adjust
 * values on its ExtImageInfo. Last, it chooses the background either from a color or from an image
 * object.
 */
package com.lannovo.uisdk.ui.template.replace;

import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存模板中的元素信息
 *
 */
public class TemplateElements {
    private List<CollageInfo> collages;
    private List<StickerInfo> stickers;
    private List<WordInfoExt> words;
    private ArrayList<GraffitiInfo> graffiti;
    private List<FrameInfo> frames;
    private PEScene scene;
    private List<CollageInfo> overlays;
    private List<DoodleInfo> doodles;
    private FilterInfo filter;
    private FilterInfo adjust;

    public List<FrameInfo> getFrames() {
        return frames;
    }

    public PEScene getScene() {
        return scene;
    }

    public List<CollageInfo> getCollages() {
        return collages;
    }

    public List<WordInfoExt> getWords() {
        return words;
    }

    public void setAdjust(FilterInfo adjust) {
        this.adjust = adjust;
    }

    public void setCollages(ArrayList<CollageInfo> collages) {
        this.collages = collages;
    }

    public void setDoodles(ArrayList<DoodleInfo> doodles) {
        this.doodles = doodles;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public void setFrames(List<FrameInfo> frames) {
        this.frames = frames;
    }

    public void setGraffiti(ArrayList<GraffitiInfo> graffiti) {
        this.graffiti = graffiti;
    }

    public void setOverlays(List<CollageInfo> overlays) {
        this.overlays = overlays;
    }

    public void setScene(PEScene scene) {
        this.scene = scene;
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public void setWords(ArrayList<WordInfoExt> words) {
        this.words = words;
    }

    /**
     * Expects info.getExtImageInfo() to be non-null, since filter and adjust are set on it without
     * a check.
     */
    public void applyTo(VirtualIImageInfo info, PEImageObject bg, int color) {
        info.setWordInfoList(words);
        info.setStickerInfos(stickers);
        info.setGraffitiList(graffiti);
        info.setCollageInfos(collages);
        info.setOverlayList(overlays);
        info.setFrameInfoList(frames);
        info.setDoodleList(doodles);
        ExtImageInfo imageInfo = info.getExtImageInfo();
        imageInfo.setFilter(filter);
        imageInfo.setAdjust(adjust);
        // Integer.MIN_VALUE means no color was given. Any other value wins over bg. With no color
        // and a null bg, the existing background is left untouched.
        if (Integer.MIN_VALUE != color) {
            imageInfo.setBackground(color);
        } else {
            if (bg != null) {
                imageInfo.setBackground(bg);
            }
        }
    }
}
