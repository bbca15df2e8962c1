/*
 * Loads text-style entries of a caller-given type and category through ApiClient on a
 * ThreadPoolUtils task and posts them to liveData. Each entry with a file becomes a StyleInfo
 * registered with TextStyleManager. The "text_sample" entry is bound to the manager's default
 * resource when that resource exists. Other entries are marked downloaded when a config is found
 * under their caption's font directory. Once liveData holds a non-empty list, later requests
 * repost it without fetching.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.DataResult;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.StyleInfoWriter;
import com.lannovo.uisdk.util.manager.TextStyleManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;

public class SubBublleVM extends AndroidViewModel {

    private MutableLiveData<ArrayList<StyleInfo>> liveData = new MutableLiveData<>();

    public SubBublleVM(@NonNull Application application) {
        super(application);
    }

    public void requestBubbles(final String category, final String type) {
        // The argument order differs: requestBubbles takes category then type, while loadBubbles
        // takes type then category.
        ThreadPoolUtils.execute(() -> loadBubbles(type, category));
    }

    public MutableLiveData<ArrayList<StyleInfo>> getLiveData() {
        return liveData;
    }

    private void loadBubbles(final String type, final String category) {
        // The guard ignores type and category, so a later request with different arguments still
        // receives the first non-empty list. Only a null or empty list lets the fetch run again.
        if (liveData.getValue() != null && liveData.getValue().size() > 0) {
            liveData.postValue(liveData.getValue());
            return;
        }
        ArrayList<StyleInfo> list = new ArrayList<>();

        DataResult result = ApiClient.fetchData(type,
                category);
        if (result != null && result.getData() != null) {
            for (int i = 0, len = result.getData().size(); i < len; i++) {
                DataBean data = result.getData().get(i);
                if (TextUtils.isEmpty(data.getFile())) {
                    continue;
                }
                StyleInfo styleInfo = new StyleInfo(
                        true, data);
                styleInfo.category = category;

                // 示例样式在本地默认资源存在时直接使用该资源
                if ("text_sample".equals(styleInfo.code) && FileUtils.isExist(TextStyleManager.getInstance().getDefaultPath())) {
                    TextStyleManager.getInstance().applyDefault(styleInfo, TextStyleManager.getInstance().getDefaultPath());
                    // The sample entry goes through addDefault rather than add, and it skips the
                    // on-disk config check in the else branch.
                    TextStyleManager.getInstance().addDefault(styleInfo);
                } else {
                    // Uses getHashFontDirPath for the caption-keyed lookup, whereas StickerVM uses
                    // getHashFontPath.
                    String localPath = PathUtils.getHashFontDirPath(styleInfo.caption);
                    if (PathUtils.isFileExisting(localPath)) {
                        String configName = StyleInfo.getConfigPath(localPath);
                        if (configName != null) {
                            styleInfo.isdownloaded = true;
                            styleInfo.mlocalpath = new File(configName).getParent();
                            StyleInfoWriter.write(new File(styleInfo.mlocalpath), styleInfo);
                        }
                    }
                    TextStyleManager.getInstance().add(styleInfo);
                }
                list.add(styleInfo);
            }
        }
        liveData.postValue(list);
    }
}
