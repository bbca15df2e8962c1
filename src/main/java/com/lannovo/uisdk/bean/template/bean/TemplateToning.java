/*
 * Adapts toning values between template JSON and the editor's FilterInfo by delegating all reading
 * and writing to one BaseToning instance; there are no files to move.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.template.BaseInfo;

import org.json.JSONObject;

public class TemplateToning implements BaseInfo<FilterInfo> {
    private BaseToning mBaseToning = new BaseToning();

    /**
     * Built on the first getData call and kept. setData updates only mBaseToning, so a FilterInfo
     * built earlier keeps its old values.
     */
    private FilterInfo mFilterInfo;

    @Override
    public boolean moveFile(String srcPath, String dstPath, String folder) {
        return true;
    }

    @Override
    public boolean readJson(JSONObject json) {
        // Null JSON returns false; any other object is passed to BaseToning and counts as success.
        if (json == null) return false;
        mBaseToning.readJsonToning(json);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        mBaseToning.toJsonToing(json);
        return json;
    }

    @Override
    public FilterInfo getData(String srcPath) {
        if (mFilterInfo == null) {
            IMediaParamImp param = new IMediaParamImp();
            mBaseToning.toParam(param);
            mFilterInfo = new FilterInfo(param);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo filterInfo) {
        if (filterInfo != null && filterInfo.getMediaParamImp() != null) {
            IMediaParamImp param = filterInfo.getMediaParamImp();
            mBaseToning.readConfigValue(param);
            return true;
        }
        return false;
    }
}
