/*
 * Loads filter categories and the filters in each category from ApiClient on a thread pool, and
 * posts the results to LiveData for observers. requestSorts runs loadSorts, which puts a
 * placeholder sort with id "0" at the front of the list. requestFilters runs loadFilters, which
 * first checks filterCache by sort id and otherwise fetches and builds WebFilterInfo entries,
 * recording which files are already on disk. createConfig turns the chosen WebFilterInfo, or null
 * for no filter, into a VisualFilterConfig. onCleared empties the cache, and every access to the
 * cache locks on the map itself because loads run on pool threads.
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
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.net.WebFilterInfo;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.util.FileUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterVM extends AndroidViewModel {

    /**
     * Category key passed to both fetchSort and fetchData, so sorts and filters come from the same
     * category.
     */
    private String categoryKey = "filter";

    /**
     * Keyed by sort id. Only non-empty lists are stored, so a sort whose fetch failed or came back
     * empty is fetched again on the next request.
     */
    private HashMap<String, ArrayList<WebFilterInfo>> filterCache = new HashMap<>();

    private MutableLiveData<List<SortBean>> sortsLiveData = new MutableLiveData<>();

    private MutableLiveData<ArrayList<WebFilterInfo>> filtersLiveData = new MutableLiveData<>();

    public FilterVM(@NonNull Application application) {
        super(application);
    }

    /**
     * Runs on a pool thread and posts either the cached list or a freshly built one. Either way,
     * observers get exactly one post per request.
     */
    private void loadFilters(SortBean sortBean) {
        String sortId = sortBean.getId();
        ArrayList<WebFilterInfo> cached;
        synchronized (filterCache) {
            cached = filterCache.get(sortId);
        }
        if (cached != null) {
            filtersLiveData.postValue(cached);
        } else {
            DataResult dataResult = ApiClient.fetchData(categoryKey, sortId);
            ArrayList<WebFilterInfo> filterInfos = new ArrayList<>();
            if (dataResult != null && dataResult.getData() != null) {
                int count = dataResult.getData().size();
                int index = 1;
                boolean isTop = "精选".equals(sortBean.getName());
                for (int i = 0; i < count; i++) {
                    DataBean dataBean = dataResult.getData().get(i);
                    // Items in the sort whose name equals the literal keep their server names. Any
                    // other sort names items as the sort name plus a 1-based counter that counts
                    // only kept items. For example, in sort "Warm" with three entries where the
                    // second has an empty file, the items are named "Warm1" and "Warm2".
                    String name = isTop ? dataBean.getName() : sortBean.getName() + index;
                    String url = dataBean.getFile();
                    // Skipped entries do not advance index, so the numbering in names stays
                    // contiguous.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    String localPath = null;
                    // Archive URLs resolve to a pair cache path that depends on both the URL and
                    // the generated name, so renaming items changes where they are looked up.
                    // Other URLs resolve to a PNG cache path. The path stays null until the file
                    // exists on disk, which lets consumers tell downloaded items from pending
                    // ones.
                    if (url.contains("zip")) {
                        localPath = PathUtils.getMd5CachePairPath(url, name);
                        if (!PathUtils.isFileExisting(localPath)) {
                            localPath = null;
                        }
                    } else {
                        localPath = PathUtils.getMd5CachePngPath(url);
                        if (!PathUtils.isFileExisting(localPath)) {
                            localPath = null;
                        }
                    }
                    WebFilterInfo filterInfo = new WebFilterInfo(sortId, dataBean.getId(), url, dataBean.getCover(), name, localPath, dataBean.getUpdatetime());
                    filterInfo.setMId(ViewFinder.getMId(url));
                    filterInfos.add(filterInfo);
                    index++;
                }
            }
            // Posted even when empty, so observers still receive a result when the fetch fails.
            filtersLiveData.postValue(filterInfos);
            if (filterInfos.size() > 0) {
                synchronized (filterCache) {
                    filterCache.put(sortId, filterInfos);
                }
            }
        }
    }

    /**
     * A null result or null data list still posts a list holding just the placeholder sort. The
     * placeholder stores a drawable resource id, converted to a string, in its second and third
     * fields.
     */
    private void loadSorts() {
        SortResult result = ApiClient.fetchSort(categoryKey);
        List<SortBean> sorts = null;
        if (result != null) {
            sorts = result.getData();
        }

        if (sorts == null) {
            sorts = new ArrayList<>();
        }
        sorts.add(0, new SortBean("0", Integer.toString(R.drawable.lannovo_none), Integer.toString(R.drawable.lannovo_none)));
        sortsLiveData.postValue(sorts);
    }

    public MutableLiveData<ArrayList<WebFilterInfo>> getFiltersLiveData() {
        return filtersLiveData;
    }

    public MutableLiveData<List<SortBean>> getSortsLiveData() {
        return sortsLiveData;
    }

    /**
     * Returns null when an archive filter has no readable "config.json" or ".json" text, or when
     * its "builtIn" value is anything other than "MosaicPixel". A JSON parse error falls back to a
     * plain config built from the local path. Non-archive filters use the local path directly,
     * which is null if the file is not downloaded yet. A null filterInfo yields
     * VisualFilterConfig(0).
     */
    public VisualFilterConfig createConfig(WebFilterInfo filterInfo) {

        VisualFilterConfig filterConfig = null;
        if (filterInfo != null) {
            if (filterInfo.getUrl().contains("zip")) {
                try {
                    String localPath = filterInfo.getLocalPath();
                    String jsonString = FileUtil.readFileText(localPath, "config.json");
                    if (TextUtils.isEmpty(jsonString)) {
                        jsonString = FileUtil.readFileText(localPath, ".json");
                        if (TextUtils.isEmpty(jsonString)) {
                            return null;
                        }
                    }
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String buildIn = jsonObject.optString("builtIn");
                    if (!"MosaicPixel".equals(buildIn)) {
                        return null;
                    }
                    boolean strip = jsonObject.optBoolean("strip");
                    filterConfig = new VisualFilterConfig.Pixelate(strip);
                    filterConfig.setFilterFilePath(localPath);
                } catch (JSONException e) {
                    //解析失败则直接使用本地路径创建滤镜
                    filterConfig = new VisualFilterConfig(filterInfo.getLocalPath());
                }
            } else {
                filterConfig = new VisualFilterConfig(filterInfo.getLocalPath());
            }

        } else {
            filterConfig = new VisualFilterConfig(0);
        }

        return filterConfig;
    }

    /**
     * The fetch runs off the caller's thread, and the result arrives only through filtersLiveData.
     */
    public void requestFilters(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> loadFilters(sortBean));
    }

    public void requestSorts() {
        ThreadPoolUtils.execute(this::loadSorts);

    }

    /**
     * Clears the cache under the same lock that the loaders use.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        synchronized (filterCache) {
            filterCache.clear();
        }
    }
}
