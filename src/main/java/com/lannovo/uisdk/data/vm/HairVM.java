/*
 * Loads the "hair" categories and the items in each category from ApiClient on a thread pool. The
 * category list always starts with a placeholder sort with id "0", and an already held list is
 * re-posted when it has more than that single entry. Items are cached in itemCache by category id
 * when non-empty, named after their category, and given a local path only when their temp cache
 * directory exists.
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
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.ItemBean;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HairVM extends AndroidViewModel {

    /**
     * Category key passed to both fetchSort and fetchData.
     */
    private  String hairKey = "hair";
    private MutableLiveData<List<ItemBean>> itemsLiveData = new MutableLiveData<>();

    private MutableLiveData<List<SortBean>> sortsLiveData = new MutableLiveData<>();

    /**
     * Keyed by category id. It holds only non-empty lists, so empty or failed loads are retried.
     */
    private HashMap<String, List<ItemBean>> itemCache = new HashMap<>();

    public HairVM(@NonNull Application application) {
        super(application);

    }

    private void loadItems(SortBean sortBean) {
        String sid = sortBean.getId();
        if (itemCache.containsKey(sid)) {
            itemsLiveData.postValue(itemCache.get(sid));
        } else {
            DataResult dataResult = ApiClient.fetchData(hairKey, sid);
            ArrayList<ItemBean> list = new ArrayList<>();
            if (dataResult != null && dataResult.getData() != null) {

                int count = dataResult.getData().size();
                for (int i = 0; i < count; i++) {
                    DataBean dataBean = dataResult.getData().get(i);
                    ItemBean itemBean = new ItemBean(dataBean);
                    itemBean.setSortId(sid);
                    // Numbering counts every entry because none are skipped, so the third entry in
                    // category "Curly" is named "Curly3".
                    itemBean.setName(sortBean.getName() + (i + 1));
                    String localPath = PathUtils.getHashCacheTempPath(itemBean.getFile());
                    // When the hash temp cache path exists, the stored local path is its "hair"
                    // child rather than the directory itself.
                    if (PathUtils.isFileExisting(localPath)) {
                        localPath = new File(localPath, "hair").getAbsolutePath();
                        itemBean.setLocalPath(localPath);
                    }
                    list.add(itemBean);
                }
            }
            // Posted even when empty, so each request produces one update.
            itemsLiveData.postValue(list);
            if (list.size() > 0) {
                itemCache.put(sid, list);
            }
        }
    }

    private void loadSorts() {
        // Uses a threshold of more than one because the placeholder alone counts as one entry, so
        // a list left by a failed fetch causes a refetch.
        if (sortsLiveData.getValue() != null   &&  sortsLiveData.getValue().size() > 1){
            sortsLiveData.postValue(sortsLiveData.getValue());
        }else {
            SortResult sortResult = ApiClient.fetchSort(hairKey);
            if (sortResult != null) {
                List<SortBean> sorts = sortResult.getData();
                if (sorts == null) {
                    sorts = new ArrayList<>();
                }
                // The placeholder stores a drawable resource id, converted to a string, in its
                // second and third fields.
                sorts.add(0, new SortBean("0", Integer.toString(R.drawable.lannovo_none), Integer.toString(R.drawable.lannovo_none)));
                sortsLiveData.postValue(sorts);
            } else {
                // A failed fetch still posts a list containing only the placeholder.
                List<SortBean> sorts = new ArrayList<>();
                sorts.add(new SortBean("0", Integer.toString(R.drawable.lannovo_none), Integer.toString(R.drawable.lannovo_none)));
                sortsLiveData.postValue(sorts);
            }

        }
    }

    public MutableLiveData<List<SortBean>> getSortsLiveData() {
        return sortsLiveData;
    }

    public MutableLiveData<List<ItemBean>> getLiveData() {
        return itemsLiveData;
    }

    public void requestItems(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> loadItems(sortBean));
    }

    public void requestSorts() {
        ThreadPoolUtils.execute(this::loadSorts);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Dropping the cache means a new instance fetches every category again.
        itemCache.clear();
    }
}
