/*
 * Loads sticker categories and, for each category, its sticker styles, both fetched with the
 * "sticker-pe" type through ApiClient on ThreadPoolUtils tasks. requestStickers posts the category
 * list to liveData, and requestDetail posts a TResult for one SortBean to detailLiveData. Detail
 * results are kept in resultCache by category id, so a repeat request reposts the cached TResult
 * without fetching again. Styles found on disk are marked downloaded and have their info written
 * beside their config. Every listed style is registered with StyleDownloadManager.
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
import com.lannovo.bean.SortBean;
import com.lannovo.bean.SortResult;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.StyleDownloadManager;
import com.lannovo.uisdk.util.helper.StyleInfoWriter;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerVM extends AndroidViewModel {

    private MutableLiveData<List<SortBean>> liveData = new MutableLiveData<>();
    private MutableLiveData<TResult> detailLiveData = new MutableLiveData<>();
    /**
     * Keyed by SortBean id. It is filled only in loadStickerDetail and emptied in onCleared.
     */
    private HashMap<String, TResult> resultCache = new HashMap<>();

    public StickerVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<TResult> getDetailLiveData() {
        return detailLiveData;
    }

    public MutableLiveData<List<SortBean>> getLiveData() {
        return liveData;
    }

    public void requestDetail(final SortBean sortBean) {
        ThreadPoolUtils.execute(() -> {
            loadStickerDetail(sortBean);
        });
    }

    public void requestStickers() {
        ThreadPoolUtils.executeEx(this::loadStickers);
    }

    /**
     * synchronized serializes concurrent requestDetail tasks, so two of them cannot check and fill
     * resultCache at the same time.
     */
    private synchronized void loadStickerDetail(final SortBean sortBean) {
        final String category = sortBean.getId();
        if (resultCache.containsKey(category)) {
            detailLiveData.postValue(resultCache.get(category));
            return;
        }
        List<StyleInfo> info = new ArrayList<>();

        DataResult result = ApiClient.fetchData("sticker-pe",
                category);
        if (result != null && result.getData() != null) {
            for (int i = 0, len = result.getData().size(); i < len; i++) {
                DataBean data = result.getData().get(i);
                if (TextUtils.isEmpty(data.getFile())) {
                    continue;
                }
                StyleInfo styleInfo = new StyleInfo(
                        false, data);
                styleInfo.category = category;
                // The downloaded check is keyed on the caption, not the file. The path from
                // getHashFontPath must exist and StyleInfo.getConfigPath must find a config in it.
                // mlocalpath then becomes that config's parent directory.
                String localPath = PathUtils.getHashFontPath(styleInfo.caption);
                if (PathUtils.isFileExisting(localPath)) {
                    String configName = StyleInfo.getConfigPath(localPath);
                    if (configName != null) {
                        styleInfo.isdownloaded = true;
                        styleInfo.mlocalpath = new File(configName).getParent();
                        StyleInfoWriter.write(new File(styleInfo.mlocalpath), styleInfo);
                    }
                }
                info.add(styleInfo);
                // Added whether or not it is downloaded, so the download manager sees every listed
                // style.
                StyleDownloadManager.getInstance().addStyle(styleInfo);
            }
            TResult tResult = new TResult<>(category, info);
            detailLiveData.postValue(tResult);
            // A non-null data list is cached even when it is empty or every entry was skipped. The
            // else branch posts an empty TResult but caches nothing, so a later request fetches
            // again.
            resultCache.put(category, tResult);
        } else {
            detailLiveData.postValue(new TResult<>(category, info));
        }
    }

    private void loadStickers() {
        List<SortBean> _stickerSorts = null;
        SortResult result = ApiClient.fetchSort("sticker-pe");
        if (result != null) {
            _stickerSorts = result.getData();
        }
        // Posts null when the request returns null, so observers of liveData must handle a null
        // list.
        liveData.postValue(_stickerSorts);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        resultCache.clear();
    }
}
