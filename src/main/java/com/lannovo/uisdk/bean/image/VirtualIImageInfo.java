/*
 * Keeps a draft in two stores that must stay in step. Fields Gson sees go to JSON through
 * toGSONString and come back through toShortInfo. saveData writes the transient engine state to
 * the "data" file in a fixed order: each layer's picture and background, the background color and
 * picture, filter, adjust, doodles, then the filter list. restoreData reads that file in the same
 * order, so both methods must change together. restoreData then lets every layer rebuild itself.
 */
package com.lannovo.uisdk.bean.image;

import android.os.Parcel;

import com.google.gson.Gson;
import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.PipSortList;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An edit as a draft: its folder (basePath, which holds config.json), cover, times, preview size,
 * proportion, picture layers, texts and stickers. Saved as JSON by ImageInfoStore; the engine's
 * objects (the layers' pictures with what was applied to them, the background, the doodles, the
 * editor's filters) go beside it as a Parcel (saveData), which restoreData reads back.
 */
public class VirtualIImageInfo implements IVirtualImageInfo, IImage {
    /**
     * The name of the Parcel file inside basePath, next to config.json.
     */
    private static final String DATA_FILE = "data";
    private int id;
    private String name;
    private String basePath;
    private String cover;
    private String cloudId;
    /**
     * Milliseconds since the epoch, set in the constructor; updateTime starts equal and moves only
     * through setUpdateTime.
     */
    private long createTime;
    private long updateTime;
    private int previewWidth;
    private int previewHeight;
    private int proportionMode;
    private float proportionValue;
    private float originalProportion;
    /**
     * The same list is returned by both getCollageList and getCollageInfos.
     */
    private List<CollageInfo> collageInfos = new ArrayList<>();
    private List<StickerInfo> stickerList = new ArrayList<>();
    private List<WordInfoExt> wordInfoList = new ArrayList<>();
    /**
     * The elements over the picture layers (the template export reads them all). They hold engine
     * objects that Gson can't reflect on, so the saved JSON leaves them out; saveData keeps the
     * whole-image state and the doodles.
     */
    private transient ExtImageInfo extImageInfo = new ExtImageInfo();
    private transient List<DoodleInfo> doodleList = new ArrayList<>();
    /** The editor's filters over the whole picture (its adjust panel's), oldest first. */
    private transient List<FilterInfo> filterList = new ArrayList<>();
    private transient List<GraffitiInfo> graffitiList = new ArrayList<>();
    private transient List<CollageInfo> overlayList = new ArrayList<>();
    private transient List<FrameInfo> borderList = new ArrayList<>();
    private transient PipSortList pipList = new PipSortList();

    public ExtImageInfo getExtImageInfo() {
        // Created on demand, so callers never receive null.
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

    public List<FilterInfo> getFilterList() {
        return filterList;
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
        // Null or empty JSON gives null instead of an empty draft.
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Gson builds the object through the no-arg constructor, so createTime is first set to now
        // and then replaced by the JSON's value if present. Transient fields keep their fresh
        // empty values until restoreData fills them.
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
        // Null becomes an empty list, so the loops in saveData and restoreData always have a list
        // to walk.
        this.collageInfos = collageInfos != null ? collageInfos : new ArrayList<>();
    }

    /** Keeps the engine's objects in the draft's folder, beside config.json. */
    public void saveData() {
        Parcel parcel = Parcel.obtain();
        try {
            // Writes two entries per layer, in list order. restoreData reads the same count in the
            // same order, so the layer list must be unchanged between saving and restoring, or
            // every later read shifts.
            for (CollageInfo info : collageInfos) {
                parcel.writeParcelable(info.getImageObject(), 0);
                parcel.writeParcelable(info.getBG(), 0);
            }
            ExtImageInfo ext = getExtImageInfo();
            // The color goes before the background picture; restoreData reads them in that order.
            parcel.writeInt(ext.getBackgroundColor());
            parcel.writeParcelable(ext.getBackground(), 0);
            parcel.writeParcelable(ext.getFilter(), 0);
            parcel.writeParcelable(ext.getAdjust(), 0);
            parcel.writeTypedList(doodleList);
            parcel.writeTypedList(filterList);
            // Overwrites any earlier data file. If basePath's folder doesn't exist, the write
            // throws IOException, which is only printed, and nothing is saved.
            Files.write(new File(basePath, DATA_FILE).toPath(), parcel.marshall());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The pooled Parcel is returned in finally, even when writing fails.
            parcel.recycle();
        }
    }

    /** Reads back what saveData kept; a draft without it builds the layers' pictures from their paths. */
    public void restoreData() {
        // With no folder or no data file, the Parcel step is skipped and only the per-layer
        // restore runs.
        File data = basePath != null ? new File(basePath, DATA_FILE) : null;
        if (data != null && data.isFile()) {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = Files.readAllBytes(data.toPath());
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end, so it is reset to read from the first
                // value written.
                parcel.setDataPosition(0);
                ClassLoader loader = PEImageObject.class.getClassLoader();
                for (CollageInfo info : collageInfos) {
                    info.setMedia(parcel.readParcelable(loader));
                    info.setBG(parcel.readParcelable(loader));
                }
                // Replaces the whole-image state. The color is set first; a stored picture then
                // replaces it and resets the color to Integer.MIN_VALUE. Example: a draft saved
                // with a black background and no picture keeps black. A draft saved with a picture
                // keeps the picture, whose color was already Integer.MIN_VALUE when saved.
                extImageInfo = new ExtImageInfo();
                extImageInfo.setBackground(parcel.readInt());
                PEImageObject background = parcel.readParcelable(loader);
                if (background != null) {
                    extImageInfo.setBackground(background);
                }
                extImageInfo.setFilter(parcel.readParcelable(FilterInfo.class.getClassLoader()));
                extImageInfo.setAdjust(parcel.readParcelable(FilterInfo.class.getClassLoader()));
                // Doodles come before filters, matching saveData's writeTypedList order.
                doodleList = parcel.createTypedArrayList(DoodleInfo.CREATOR);
                filterList = parcel.createTypedArrayList(FilterInfo.CREATOR);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        // Runs whether or not the data file was read. A layer that throws is only logged, and the
        // remaining layers are still restored.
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

    /**
     * Depth first: a folder's children are deleted before the folder, since File.delete can't
     * remove a folder that isn't empty. listFiles returns null for a plain file, which is deleted
     * directly. Failed deletions are ignored.
     */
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
