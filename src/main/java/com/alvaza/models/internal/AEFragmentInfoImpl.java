/*
 * Holds the data for one animation template built on a Composition. Size, duration and frame rate
 * come from the composition, while callers set the trim points, render type, image folder and
 * layer list. setLayers gives each layer of unknown type a type and sorts the list.
 * rebuildLayerLists must then run to fill the editable and non-editable lists that findLayer,
 * getEditableLayers and getNoneEditLayers read. copy builds a new instance over the same
 * composition with per-layer copies.
 */
package com.alvaza.models.internal;

import com.alvaza.models.AEFragmentInfo;

import e.b.a.Composition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AEFragmentInfoImpl implements AEFragmentInfo {
    /** Largest side, in pixels, that layer pictures are decoded at. */
    public int frameLimit;
    /**
     * Shared by reference with every copy made by copy(); getDuration and getFPS read it.
     */
    private Composition composition;
    /**
     * Master layer list in sorted order, filled only by setLayers; the two lists below are derived
     * from it by rebuildLayerLists.
     */
    private List<AEFragmentInfo.LayerInfo> layers = new ArrayList<AEFragmentInfo.LayerInfo>();
    private int width;
    private int height;
    private float trimStart;
    private float trimEnd;

    public int mode;
    private List<LayerInfoImpl> editableLayers = new ArrayList<LayerInfoImpl>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<LayerInfoImpl>();
    private boolean useAllScene;
    private String imagesFolder;
    private int renderType;
    /**
     * Lowercased once, so that setLayers, which also lowercases each layer name, matches the tags
     * regardless of case.
     */
    private static final String replaceableTag = "Replaceable".toLowerCase();
    private static final String fromPicTag = "fromPic".toLowerCase();

    /**
     * Width and height are read from the composition bounds here and never change afterwards; both
     * trim points start at 0.
     */
    public AEFragmentInfoImpl(Composition composition) {
        trimStart = 0;
        trimEnd = 0;
        final Composition lottie = composition;
        this.composition = lottie;
        width = lottie.getBounds().width();
        height = lottie.getBounds().height();
    }

    /**
     * Takes only the composition and its bounds from the source; copy() assigns the other carried
     * fields after this runs.
     */
    private AEFragmentInfoImpl(AEFragmentInfoImpl info) {
        final Composition lottie = info.composition;
        this.composition = lottie;
        width = lottie.getBounds().width();
        height = lottie.getBounds().height();
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    /**
     * @see LayerInfoImpl
     */
    public List<LayerInfoImpl> getEditableLayers() {
        // Returns a new list, so callers can add or remove entries without changing the internal
        // list; the layer objects are the same.
        return new ArrayList<LayerInfoImpl>(editableLayers);
    }

    /**
     * Uses float division, so 1920 by 1080 gives about 1.7778; a height of 0 yields infinity or
     * NaN instead of an exception.
     */
    public float getAspectRatio() {
        return ((float) width) / height;
    }

    @Override
    public AEFragmentInfo copy() {
        // Copies the trim, scene, folder and render settings one by one, then fills the three
        // layer lists of the new instance.
        AEFragmentInfoImpl info = new AEFragmentInfoImpl(this);
        info.trimStart = trimStart;
        info.trimEnd = trimEnd;
        info.useAllScene = useAllScene;
        info.imagesFolder = imagesFolder;
        info.renderType = renderType;
        // The master list entries are copied with copy(), and entries of the split lists with
        // duplicate().
        if (layers != null) {
            int count = layers.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LayerInfo layerInfo = layers.get(i);
                    info.layers.add(layerInfo.copy());
                }
            }
        }
        if (editableLayers != null) {
            int count = editableLayers.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LayerInfoImpl layerInfo = editableLayers.get(i);
                    info.editableLayers.add(layerInfo.duplicate());
                }
            }
        }
        if (noneEditLayers != null) {
            int count = noneEditLayers.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LayerInfoImpl layerInfo = noneEditLayers.get(i);
                    info.noneEditLayers.add(layerInfo.duplicate());
                }
            }
        }
        return info;
    }

    public int getRenderType() {
        return renderType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getDuration() {
        // Divides by 1000, so a composition value of 5000 becomes 5.0; AEFragmentTimeLine.seek
        // multiplies times by 1000 again before passing them to the player.
        return composition.getDuration() / 1000f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVersion() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<LayerInfo> getLayers() {
        // A fresh list each call, so callers cannot alter the master list through the result.
        List<LayerInfo> result = new ArrayList<LayerInfo>();
        result.addAll(layers);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getTrimStart() {
        return trimStart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * use total content of Ae template<br/>
     * default false
     */
    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    public Composition getComposition() {
        return composition;
    }

    /**
     * Must be called after setLayers, or the split lists stay stale. Layers whose type is neither
     * NONE_EDIT nor EDIT are left out of both. The casts hold because setLayers accepts only
     * LayerInfoImpl entries.
     */
    public void rebuildLayerLists() {
        editableLayers.clear();
        noneEditLayers.clear();
        for (AEFragmentInfo.LayerInfo layerInfo : layers) {
            if (layerInfo.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) layerInfo);
            } else if (layerInfo.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) layerInfo);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImagesFolder(String folder) {
        imagesFolder = folder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderType(int renderType) {
        // Only 0 and 1 are stored; any other value is ignored and the previous render type stays.
        // A value of 1 makes AEFragmentTimeLine.draw render through an offscreen bitmap.
        switch (renderType) {
            case 0:
                this.renderType = renderType;
                break;
            case 1:
                this.renderType = renderType;
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTrimEnd(float trimEnd) {
        this.trimEnd = trimEnd;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTrimStart(float trimStart) {
        this.trimStart = trimStart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AEFragmentInfo setUseAllScene(final boolean useAllScene) {
        this.useAllScene = useAllScene;
        return this;
    }

    /**
     * @see LayerInfoImpl
     */
    public List<LayerInfoImpl> getNoneEditLayers() {
        return new ArrayList<LayerInfoImpl>(noneEditLayers);
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerInfo=" + layers +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + trimStart +
                ", nTrimEnd=" + trimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }

    /**
     * Replaces the master list; the version number chooses the naming rule used to classify layers
     * of unknown type.
     */
    public void setLayers(List<LayerInfoImpl> listLayerInfo, int version) {
        layers.clear();
        // A null or empty input leaves the master list empty.
        if (listLayerInfo == null || listLayerInfo.size() <= 0) {
            return;
        }
        for (LayerInfo layerInfo : listLayerInfo) {
            // Only UNKNOWN layers are changed; a type set earlier is kept as it is.
            if (layerInfo.getLayerType() == LayerType.UNKNOWN) {
                String needMatchName = layerInfo.getName().toLowerCase();
                // From version 2 a layer is editable only if its lowercased name starts with
                // "replaceable" or contains "frompic". For example "Replaceable_01" becomes EDIT
                // and "Title" becomes NONE_EDIT.
                if (version >= 2) {
                    if (needMatchName.startsWith(replaceableTag) || needMatchName.contains(fromPicTag)) {
                        layerInfo.setLayerType(LayerType.EDIT);
                    } else {
                        layerInfo.setLayerType(LayerType.NONE_EDIT);
                    }
                } else {
                    // For versions below 2 the rule is reversed: names containing "background" or
                    // the other listed word become NONE_EDIT, so "Background_1" is fixed and
                    // "photo1" is EDIT.
                    if (needMatchName.contains("background".toLowerCase()) || needMatchName.contains("背景".toLowerCase())) {
                        layerInfo.setLayerType(LayerType.NONE_EDIT);
                    } else {
                        layerInfo.setLayerType(LayerType.EDIT);
                    }
                }
            }
        }
        // Sorts the caller's own list in place, by the natural order of LayerInfoImpl, before its
        // entries are added.
        Collections.sort(listLayerInfo);
        layers.addAll(listLayerInfo);
    }

    /**
     * Searches only the split lists, so the result reflects the last rebuildLayerLists call. The
     * non-editable loop always runs after the editable one, so a match there replaces an earlier
     * one. Returns null when no ref id equals the given id.
     */
    public LayerInfo findLayer(String id) {
        LayerInfo layerInfo = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo info = editableLayers.get(i);
            if (info.getRefId().equals(id)) {
                layerInfo = info;
                break;
            }
        }
        size = noneEditLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo info = noneEditLayers.get(i);
            if (info.getRefId().equals(id)) {
                layerInfo = info;
                break;
            }
        }
        return layerInfo;
    }
}
