/*
 * Loads the font list from the "font" category on ThreadPoolUtils.execute and posts ItemBean
 * entries to itemsLiveData. A non-empty list already held in the LiveData is re-posted instead of
 * fetched again. Each entry with a file gets a local path only when its MD5-named TTF cache file
 * already exists. Entries with an empty file URL are skipped.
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
import com.lannovo.uisdk.bean.model.ItemBean;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FontVM extends AndroidViewModel {

    private MutableLiveData<List<ItemBean>> itemsLiveData = new MutableLiveData<>();

    public FontVM(@NonNull Application application) {
        super(application);
    }

    private void loadFonts() {
        // An empty held list, left by a failed or empty fetch, triggers a new fetch.
        if (itemsLiveData.getValue() != null && itemsLiveData.getValue().size() > 0) {
            itemsLiveData.postValue(itemsLiveData.getValue());
        } else {
            DataResult dataResult = ApiClient.fetchData("font", "");
            ArrayList<ItemBean> items = new ArrayList<>();
            if (dataResult != null && dataResult.getData() != null) {
                ItemBean itemBean = null;
                int size = dataResult.getData().size();
                for (int i = 0; i < size; i++) {
                    DataBean dataBean = dataResult.getData().get(i);
                    if (TextUtils.isEmpty(dataBean.getFile())) {
                        continue;
                    }

                    itemBean = new ItemBean(dataBean);
                    // The cache path depends only on the file URL, so the same font URL maps to
                    // the same local file across loads.
                    String localPath = PathUtils.getMd5TtfCachePath(dataBean.getFile());
                    if (PathUtils.isFileExisting(localPath)) {
                        itemBean.setLocalPath(localPath);
                    }
                    items.add(itemBean);
                }
            }
            // Always posts, so a failed request produces an empty list rather than no update.
            itemsLiveData.postValue(items);
        }
    }

    public MutableLiveData<List<ItemBean>> getLiveData() {
        return itemsLiveData;
    }

    public void load() {
        ThreadPoolUtils.execute(this::loadFonts);
    }
}
