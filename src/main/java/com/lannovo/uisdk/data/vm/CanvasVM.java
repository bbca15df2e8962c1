/*
 * Builds the background panel's sort list on a pool thread and posts it through getSortBeans once
 * per load call. A local "color" entry with the localized label comes first, then whatever sorts
 * the server returns for "bground".
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.SortResult;
import com.lannovo.uisdk.R;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The background panel's pages: the color grid first, then the sorts of online backgrounds
 * ("bground").
 */
public class CanvasVM extends AndroidViewModel {

    private final MutableLiveData<List<SortBean>> sortBeans = new MutableLiveData<>();

    public CanvasVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<SortBean>> getSortBeans() {
        return sortBeans;
    }

    public void load() {
        ThreadPoolUtils.execute(() -> {
            List<SortBean> list = new ArrayList<>();
            list.add(new SortBean("color", getApplication().getString(R.string.lannovo_color)));
            SortResult result = ApiClient.fetchSort("bground");
            // When the fetch fails or has no data, the posted list holds only the color entry.
            if (result != null && result.getData() != null) {
                list.addAll(result.getData());
            }
            sortBeans.postValue(list);
        });
    }
}
