/*
 * Holds the beauty screen's shared edit state: the picture's filter and adjust values, its beauty
 * values and the face being edited. getFilterList turns these into the filters to apply. refresh
 * posts the beauty values' base picture path so observers can redraw with that list.
 */
package com.lannovo.uisdk.beauty;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.beauty.bean.BeautyFaceInfo;
import com.lannovo.uisdk.beauty.bean.BeautyInfo;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture's beauty values and the face being edited; refresh() tells liveData (the base
 * picture's path) that the picture's filters, getFilterList(), changed.
 */
public class BeautyVM extends ViewModel {
    private final MutableLiveData<String> mLiveData = new MutableLiveData<>();
    private FilterInfo mFilter;
    private FilterInfo mAdjust;
    private BeautyInfo mBeautyInfo;
    private BeautyFaceInfo mFaceInfo;

    public MutableLiveData<String> getLiveData() {
        return mLiveData;
    }

    /** The picture's own filter and adjust values, kept under the beauty values. */
    public void setFilter(FilterInfo filter, FilterInfo adjust) {
        mFilter = filter;
        mAdjust = adjust;
    }

    public void setBeautyInfo(BeautyInfo beautyInfo) {
        mBeautyInfo = beautyInfo;
    }

    public BeautyInfo getBeautyInfo() {
        return mBeautyInfo;
    }

    public void setFaceInfo(BeautyFaceInfo faceInfo) {
        mFaceInfo = faceInfo;
    }

    public BeautyFaceInfo getFaceInfo() {
        return mFaceInfo;
    }

    public List<VisualFilterConfig> getFilterList() {
        List<VisualFilterConfig> list = new ArrayList<>();
        // The order is filter, then adjust, then beauty values, and a missing entry is skipped.
        for (FilterInfo info : new FilterInfo[]{mFilter, mAdjust}) {
            if (info == null) {
                continue;
            }
            // A lookup config wins over media parameters when both exist; with neither, that entry
            // adds nothing.
            if (info.getLookupConfig() != null) {
                list.add(info.getLookupConfig());
            } else if (info.getMediaParamImp() != null) {
                list.add(info.getMediaParamImp().toFilterConfig());
            }
        }
        if (mBeautyInfo != null) {
            list.add(mBeautyInfo.toFilterConfig());
        }
        return list;
    }

    public void refresh() {
        // Without beauty values, null is posted; setValue must be called on the main thread.
        mLiveData.setValue(mBeautyInfo != null ? mBeautyInfo.getBaseMediaPath() : null);
    }
}
