package com.lannovo.uisdk.bean.image;

import com.google.gson.Gson;
import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.PipSortList;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.alvaza.exception.InvalidArgumentException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An edit as a draft: its folder (basePath, which holds config.json), cover, times, preview size,
 * proportion and picture layers. Saved as JSON by ImageInfoStore; restoreData builds the layers'
 * picture objects again after reading.
 */
public class VirtualIImageInfo implements IVirtualImageInfo, IImage {
    private int id;
    private String name;
    private String basePath;
    private String cover;
    private String cloudId;
    private long createTime;
    private long updateTime;
    private int previewWidth;
    private int previewHeight;
    private int proportionMode;
    private float proportionValue;
    private float originalProportion;
    private List<CollageInfo> collageInfos = new ArrayList<>();
    /**
     * The elements over the picture layers (the template export reads them all). They hold engine
     * objects that Gson can't reflect on, so the saved JSON leaves them out.
     */
    private transient ExtImageInfo extImageInfo = new ExtImageInfo();
    private transient List<StickerInfo> stickerList = new ArrayList<>();
    private transient List<WordInfoExt> wordInfoList = new ArrayList<>();
    private transient List<DoodleInfo> doodleList = new ArrayList<>();
    private transient List<GraffitiInfo> graffitiList = new ArrayList<>();
    private transient List<CollageInfo> overlayList = new ArrayList<>();
    private transient List<FrameInfo> borderList = new ArrayList<>();
    private transient PipSortList pipList = new PipSortList();

    public ExtImageInfo getExtImageInfo() {
        if (extImageInfo == null) extImageInfo = new ExtImageInfo();
        return extImageInfo;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    public List<WordInfoExt> getWordInfoList() {
        return wordInfoList;
    }

    public List<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    public List<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    public List<CollageInfo> getOverlayList() {
        return overlayList;
    }

    public List<FrameInfo> getBorderList() {
        return borderList;
    }

    public void setStickerInfos(List<StickerInfo> stickerList) {
        this.stickerList = stickerList;
    }

    public void setWordInfoList(List<WordInfoExt> wordInfoList) {
        this.wordInfoList = wordInfoList;
    }

    public void setDoodleList(List<DoodleInfo> doodleList) {
        this.doodleList = doodleList;
    }

    public void setGraffitiList(List<GraffitiInfo> graffitiList) {
        this.graffitiList = graffitiList;
    }

    public void setOverlayList(List<CollageInfo> overlayList) {
        this.overlayList = overlayList;
    }

    public void setFrameInfoList(List<FrameInfo> borderList) {
        this.borderList = borderList;
    }

    public VirtualIImageInfo() {
        createTime = System.currentTimeMillis();
        updateTime = createTime;
    }

    public static VirtualIImageInfo toShortInfo(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, VirtualIImageInfo.class);
    }

    public String toGSONString() {
        return new Gson().toJson(this);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getProportionMode() {
        return proportionMode;
    }

    public float getProportionValue() {
        return proportionValue;
    }

    public void setProportionMode(int mode, float value) {
        proportionMode = mode;
        proportionValue = value;
    }

    public float getOriginalProportion() {
        return originalProportion;
    }

    public void setOriginalProportion(float originalProportion) {
        this.originalProportion = originalProportion;
    }

    /** The layers, under the name the layer panel asks for. */
    public List<CollageInfo> getCollageList() {
        return collageInfos;
    }

    /** The elements over the picture layers in their stacking order. */
    public PipSortList getPipList() {
        if (pipList == null) pipList = new PipSortList();
        return pipList;
    }

    public List<CollageInfo> getCollageInfos() {
        return collageInfos;
    }

    public void setCollageInfos(List<CollageInfo> collageInfos) {
        this.collageInfos = collageInfos != null ? collageInfos : new ArrayList<>();
    }

    /** Builds the layers' picture objects again from their saved paths. */
    public void restoreData() {
        for (CollageInfo info : collageInfos) {
            try {
                info.restoreData();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes the draft's folder with everything in it. */
    public void deleteData() {
        if (basePath != null) {
            deleteAll(new File(basePath));
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
