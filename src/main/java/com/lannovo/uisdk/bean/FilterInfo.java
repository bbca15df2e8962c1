package com.lannovo.uisdk.bean;

import com.alvaza.models.VisualFilterConfig;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;

/**
 * A filter of the edit: the adjust panel's tone values.
 */
public class FilterInfo {
    private final IMediaParamImp mediaParamImp;

    /** A lookup (material) filter: the engine config plus the network ids it was downloaded under. */
    private final transient VisualFilterConfig lookupConfig;
    private String sortId;
    private String materialId;

    public FilterInfo(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
        this.lookupConfig = null;
    }

    public FilterInfo(VisualFilterConfig lookupConfig) {
        this.mediaParamImp = null;
        this.lookupConfig = lookupConfig;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    /** The beauty values when this filter holds them, else null. */
    public BeautyInfo getBeauty() {
        return mediaParamImp instanceof BeautyInfo ? (BeautyInfo) mediaParamImp : null;
    }

    public void setNetworkId(String sortId, String materialId) {
        this.sortId = sortId;
        this.materialId = materialId;
    }

    public String getSortId() {
        return sortId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }
}
