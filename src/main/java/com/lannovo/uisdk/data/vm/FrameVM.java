/*
 * Loads frame categories and the frames in each category from the "frame" category of ApiClient on
 * a thread pool. requestSorts posts the category list only when the fetch succeeds. requestFrames
 * posts a TResult tagged with the category id, served from frameCache when present. Cache reads
 * and writes lock on the map, and onCleared empties it.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.DataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.SortResult;
import com.lannovo.uisdk.bean.model.BorderStyleInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameVM extends AndroidViewModel {

    private MutableLiveData<List<SortBean>> sortsLiveData = new MutableLiveData<>();
    /**
     * Each posted TResult carries the id of its category, so an observer can match a result to the
     * category it asked for.
     */
    private MutableLiveData<TResult> framesLiveData = new MutableLiveData<>();
    /**
     * Keyed by category id. Any successful fetch is stored, including one with an empty data list.
     */
    private HashMap<String, TResult> frameCache = new HashMap<>();

    public FrameVM(@NonNull Application application) {
        super(application);
    }

    private void loadFrames(SortBean category) {
        String cid = category.getId();
        TResult cached;
        synchronized (frameCache) {
            cached = frameCache.get(cid);
        }
        if (cached != null) {
            framesLiveData.postValue(cached);
        } else {
            // Unlike the other loaders, this one does not skip entries with an empty file.
            DataResult dataResult = ApiClient.fetchData("frame", cid);
            if (dataResult != null && dataResult.getData() != null) {
                List<BorderStyleInfo> list = new ArrayList<>();
                int size = dataResult.getData().size();
                for (int i = 0; i < size; i++) {
                    DataBean dataBean = dataResult.getData().get(i);
                    // Looks up an MD5-named image cache path from the file URL. The path becomes
                    // null when the file is not on disk.
                    String localPath = PathUtils.getMd5CacheImagePath(dataBean.getFile());
                    if (!PathUtils.isFileExisting(localPath)) {
                        localPath = null;
                    }
                    BorderStyleInfo styleInfo = new BorderStyleInfo(dataBean.getName(), dataBean.getFile(), dataBean.getCover(), localPath);
                    // Each frame keeps a reference to its category object.
                    styleInfo.setSortBean(category);
                    list.add(styleInfo);
                }
                TResult tResult = new TResult<>(category.getId(), list);
                framesLiveData.postValue(tResult);
                synchronized (frameCache) {
                    frameCache.put(cid, tResult);
                }
            } else {
                // A failed fetch posts null and is not cached, so the next request for that
                // category tries again.
                framesLiveData.postValue(null);
            }
        }
    }

    /**
     * On failure nothing is posted, so observers keep whatever list they already had.
     */
    private void loadSorts() {
        SortResult result = ApiClient.fetchSort("frame");
        if (result != null && result.getData() != null) {
            sortsLiveData.postValue(result.getData());
        }
    }

    public MutableLiveData<TResult> getFramesLiveData() {
        return framesLiveData;
    }

    public MutableLiveData<List<SortBean>> getLiveData() {
        return sortsLiveData;
    }

    public void requestFrames(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> loadFrames(sortBean));
    }

    public void requestSorts() {
        ThreadPoolUtils.execute(this::loadSorts);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        synchronized (frameCache) {
            frameCache.clear();
        }
    }
}
