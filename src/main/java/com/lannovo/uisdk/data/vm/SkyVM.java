/*
 * Loads the "sky" sort list with ApiClient.fetchSort on a ThreadPoolUtils task and posts a fresh
 * copy of it to liveData.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.SortResult;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class SkyVM extends AndroidViewModel {

    private MutableLiveData<List<SortBean>> liveData = new MutableLiveData<>();

    public SkyVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<SortBean>> getLiveData() {
        return liveData;
    }

    public void load() {
        ThreadPoolUtils.execute(this::loadSky);
    }

    private void loadSky() {
        List<SortBean> list = new ArrayList<>();
        SortResult result = ApiClient.fetchSort("sky");
        // A null result, null data or empty data all lead to an empty list being posted, never
        // null. Observers can therefore iterate without a null check.
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            list.addAll(result.getData());
        }
        liveData.postValue(list);
    }
}
