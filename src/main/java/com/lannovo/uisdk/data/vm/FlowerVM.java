/*
 * Fetches the flower list from the "flower" category, with an empty sort id, on
 * ThreadPoolUtils.executeEx and posts it to flowersLiveData. The LiveData itself acts as the
 * cache: once it holds a non-empty list, load re-posts that list instead of fetching again.
 * Entries with an empty file are dropped. A local path is set only when the hash cache directory
 * for the file already exists.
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
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowerVM extends AndroidViewModel {

    private MutableLiveData<List<Flower>> flowersLiveData = new MutableLiveData<>();

    public FlowerVM(@NonNull Application application) {
        super(application);
    }

    private void loadFlowers() {
        // Only a non-empty held list is reused. A previously posted empty list, which is what a
        // failed fetch produces, leads to a new fetch.
        if (flowersLiveData.getValue() != null && flowersLiveData.getValue().size() > 0) {
            flowersLiveData.postValue(flowersLiveData.getValue());
        } else {
            DataResult dataResult = ApiClient.fetchData("flower", "");
            List<Flower> flowers = new ArrayList<>();
            if (dataResult != null && dataResult.getData() != null) {
                int size = dataResult.getData().size();
                Flower flower = null;
                for (int i = 0; i < size; i++) {
                    DataBean dataBean = dataResult.getData().get(i);
                    if (TextUtils.isEmpty(dataBean.getFile())) {
                        continue;
                    }
                    flower = new Flower(dataBean.getFile(), dataBean.getCover());
                    // The path is derived from the file URL alone. Flowers whose directory is
                    // missing keep no local path, so consumers can tell downloaded from pending.
                    String localPath = PathUtils.getHashCacheDirPath(dataBean.getFile());
                    if (PathUtils.isFileExisting(localPath)) {
                        flower.setLocalPath(localPath);
                    }
                    flowers.add(flower);
                }
            }
            // Posted even when empty, so observers always receive a result for each load.
            flowersLiveData.postValue(flowers);
        }
    }

    public MutableLiveData<List<Flower>> getFlowersLiveData() {
        return flowersLiveData;
    }

    public void load() {
        ThreadPoolUtils.executeEx(this::loadFlowers);
    }
}
