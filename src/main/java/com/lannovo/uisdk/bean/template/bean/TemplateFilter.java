/*
 * Holds a template's filter setting and converts between its JSON form, the inherited BaseFilter
 * fields and a FilterInfo. readJson and toJson delegate to the inherited filter reader and writer.
 * setData copies a FilterInfo's settings into those fields, and getData builds a FilterInfo from
 * them once and caches it. moveFile copies the filter file or folder into the template and
 * rewrites filterPath so it is relative to the assets path.
 */
package com.lannovo.uisdk.bean.template.bean;

import android.text.TextUtils;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.template.BaseInfo;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：滤镜的模板
 */
public class TemplateFilter extends BaseFilter implements BaseInfo<FilterInfo> {
    private FilterInfo mFilterInfo;


    @Override
    public boolean moveFile(String oldPath, String newPath, String assetsPath) {
        // With no filter path there is nothing to copy, so false is returned. After one successful
        // copy, later calls return true at once without copying again.
        if (TextUtils.isEmpty(filterPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        // This is set before copying so that the onError callbacks can clear it. A failed copy
        // leaves it false, so a later call tries again.
        mSuccess = true;
        File src = new File(filterPath);
        String filterName = src.getName();
        File dst = new File(newPath, filterName);
        if (src.isFile()) {
            FileUtils.syncCopyFile(src, dst, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int value, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(src, dst, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int value, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        }
        if (!mSuccess) {
            return false;
        }
        // For example, filterPath a/b/lut with assetsPath tpl becomes tpl/lut, while the copy
        // lands in newPath/lut.
        filterPath = assetsPath + "/" + filterName;
        return true;
    }


    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        readFilter(object);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        toJsonFilter(object);
        return object;
    }

    private boolean mSuccess;


    @Override
    public FilterInfo getData(String assetsPath) {
        if (mFilterInfo == null) {
            VisualFilterConfig lookupConfig;
            // With no path, the filter is looked up by its stored type. A pixelate filter takes
            // its strip flag from mStrip, where only 1 means true.
            if (TextUtils.isEmpty(filterPath)) {
                lookupConfig = TemplateUtils.filterTypeToId(mType);
                if (lookupConfig instanceof VisualFilterConfig.Pixelate) {
                    ((VisualFilterConfig.Pixelate) lookupConfig).setStrip(mStrip == 1 ? true : false);
                }
            } else {
                String path = PathUtils.resolvePath(assetsPath, filterPath);
                // A folder that has a config.json is treated as a built-in filter. A folder
                // without one is used as a filter file path, but only if it exists.
                String config = PathUtils.readText(path, "config.json");
                if (TextUtils.isEmpty(config)) {
                    if (!FileUtils.isExist(path)) {
                        return mFilterInfo;
                    }
                    lookupConfig = new VisualFilterConfig(path);
                } else {
                    try {
                        JSONObject configObject = new JSONObject(config);
                        String builtIn = configObject.optString("builtIn");
                        // Only the MosaicPixel built-in is understood. Any other value, or
                        // unreadable JSON, returns without building, so mFilterInfo stays null and
                        // the next call tries again.
                        if ("MosaicPixel".equals(builtIn)) {
                            lookupConfig = new VisualFilterConfig.Pixelate(mStrip == 1 ? true : false);
                        } else {
                            return mFilterInfo;
                        }
                    } catch (JSONException e) {
                        return mFilterInfo;
                    }
                }
            }
            // Every branch that reaches this line has a config. It gets the stored intensity, and
            // the info gets the network category and resource ids.
            lookupConfig.setDefaultValue(filterIntensity);
            mFilterInfo = new FilterInfo(lookupConfig);
            mFilterInfo.setNetworkId(filterCategoryId, filterResourceId);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo filterInfo) {
        if (filterInfo != null && filterInfo.getLookupConfig() != null) {
            VisualFilterConfig config = filterInfo.getLookupConfig();
            if (config != null) {
                filterType = 11;
                filterPath = config.getFilterFilePath();
                filterIntensity = config.getDefaultValue();
                if (config instanceof VisualFilterConfig.Pixelate) {
                    // Type and strip are recorded only for pixelate filters. Strip is stored as 1
                    // or 0, the form that getData reads back.
                    mType = TemplateUtils.getFilterType(config);
                    mStrip = ((VisualFilterConfig.Pixelate) config).isStrip() ? 1 : 0;
                }
                filterCategoryId = filterInfo.getSortId();
                filterResourceId = filterInfo.getMaterialId();
            }
            return true;
        }
        return false;
    }
}
