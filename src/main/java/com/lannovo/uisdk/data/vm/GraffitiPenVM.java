/*
 * Holds the doodle brush state and loads the "doodleeffect" categories and their items. The state
 * covers color index, size, hardness, opacity, shape type, and the selected and mirror Config.
 * loadSorts removes the first category with the literal basic-brush name into basicSort and posts
 * the rest. loadItems caches a category's items and posts only "basic" or "material" to
 * typeLiveData, after which observers read the items through getItemList. Setters post 0 or 1 to
 * refreshLiveData, and applyConfig copies the current state into a DoodleInfo. resultCache is
 * accessed only under this object's monitor.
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
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GraffitiPenVM extends AndroidViewModel {

    private String doodleEffectKey = "doodleeffect";

    /**
     * Starts at -1 and changes only through setColorIndex.
     */
    private int colorIndex = -1;
    /**
     * applyConfig doubles this value, so the default 0.2 is passed as 0.4.
     */
    private float brushSize = 0.2f;
    /**
     * applyConfig passes 1 - hardness, so the default of 0 is passed as 1.
     */
    private float hardness = 0.f;
    private float opacity = 1f;
    /**
     * Uses the same ids as the entries built by getShapeList.
     */
    private int shapeType = -1;  //-1 无,0 直线,1 三角形,2 矩形,3 椭圆形,4 六边形

    /**
     * Null until loadSorts finds the basic category. Until then, loadItems compares against a
     * fixed fallback id.
     */
    private SortBean basicSort;
    /**
     * Used by applyConfig only when mirror is true. selectedConfig covers the non-mirrored case
     * and the hardness check.
     */
    private Config mirrorConfig;
    private Config selectedConfig;

    private final MutableLiveData<Integer> colorLiveData = new MutableLiveData<>();
    /**
     * Posts 0 after color or config changes and 1 after size, opacity or hardness changes.
     */
    private final MutableLiveData<Integer> refreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<SortBean>> sortsLiveData = new MutableLiveData<>();
    /**
     * Carries only the kind of the loaded category, never the items themselves.
     */
    private final MutableLiveData<String> typeLiveData = new MutableLiveData<>();

    /**
     * Keyed by category id, plus the key "shape" for the built-in shape list.
     */
    private final HashMap<String, TResult<DataBean>> resultCache = new HashMap<>();

    public GraffitiPenVM(@NonNull Application application) {
        super(application);
    }

    /**
     * A null category returns without posting anything. The type is "basic" when the category id
     * equals basicSort's id, or the fallback id before sorts load, and "material" otherwise.
     */
    private void loadItems(SortBean sortBean) {
        if (sortBean == null) {
            return;
        }


        String basicId = basicSort != null ? basicSort.getId() : "76678423";
        String cid = sortBean.getId();
        String type = basicId.equals(sortBean.getId()) ? "basic" : "material";
        boolean cached;
        synchronized (this) {
            cached = resultCache.containsKey(cid);
        }
        // When the category is already cached, only the type is posted, because observers read the
        // items from the cache.
        if (cached) {
            //使用緩存
            typeLiveData.postValue(type);
        } else {
            DataResult dataResult = ApiClient.fetchData(doodleEffectKey, cid);
            ArrayList<DataBean> list = new ArrayList<>();
            if (dataResult != null && dataResult.getData() != null) {
                list.addAll(dataResult.getData());
            }
            // Only non-empty results are cached. The type is still posted, so an observer may then
            // get null from getItemList and a later request fetches again.
            if (list.size() > 0) {
                synchronized (this) {
                    resultCache.put(cid, new TResult<>(sortBean.getId(), list));
                }
            }
            typeLiveData.postValue(type);
        }
    }

    private void loadSorts() {
        SortResult result = ApiClient.fetchSort(doodleEffectKey);
        List<SortBean> sorts = null;
        if (result != null) {
            sorts = result.getData();
        }

        if (sorts != null) {
            // Removes only the first match and stops, so the basic category never appears in the
            // posted list. A failed fetch posts an empty list and leaves basicSort unchanged.
            for (int i = 0; i < sorts.size(); i++) {
                if (sorts.get(i).getName().equals("基础画笔")) {
                    basicSort = sorts.remove(i);
                    break;
                }
            }
        } else {
            sorts = new ArrayList<>();
        }
        sortsLiveData.postValue(sorts);
    }

    /**
     * With override true, the index is also posted to colorLiveData. The refresh signal 0 is
     * posted in either case.
     */
    public void setColorIndex(int colorIndex, boolean override) {
        this.colorIndex = colorIndex;
        if (override) {
            colorLiveData.postValue(colorIndex);
        }
        refreshLiveData.postValue(0);
    }

    /**
     * Unlike the other setters, this one posts no refresh.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
        refreshLiveData.postValue(1);
    }

    public SortBean getBasicSort() {
        return basicSort;
    }

    public Config getSelectedConfig() {
        return selectedConfig;
    }

    public float getOpacity() {
        return opacity;
    }

    public MutableLiveData<Integer> getColorLiveData() {
        return colorLiveData;
    }

    public MutableLiveData<Integer> getRefreshLiveData() {
        return refreshLiveData;
    }

    public MutableLiveData<String> getTypeLiveData() {
        return typeLiveData;
    }

    public MutableLiveData<List<SortBean>> getSortsLiveData() {
        return sortsLiveData;
    }


    public float getHardness() {
        return hardness;
    }

    /**
     * Returns null for a null category or for one that is not cached yet.
     */
    public synchronized List<DataBean> getItemList(SortBean sortBean) {
        if (sortBean == null) {
            return null;
        }
        TResult<DataBean> tResult = resultCache.get(sortBean.getId());
        return tResult != null ? tResult.getList() : null;
    }

    /**
     * Builds the built-in shape list on the first call, caches it under "shape", and returns the
     * same list instance on later calls.
     */
    public synchronized List<DataBean> getShapeList() {
        TResult<DataBean> tResult = resultCache.get("shape");
        if (tResult != null) {
            return tResult.getList();
        }
        ArrayList<DataBean> list = new ArrayList<>();
        list.add(new DataBean("-1", "无", R.drawable.lannovo_ic_shape_none));
        list.add(new DataBean("0", "直线", R.drawable.lannovo_ic_shape_line));
        list.add(new DataBean("1", "三角形", R.drawable.lannovo_ic_shape_triangle));
        list.add(new DataBean("2", "矩形", R.drawable.lannovo_ic_shape_rect));
        list.add(new DataBean("3", "椭圆形", R.drawable.lannovo_ic_shape_oval));
        list.add(new DataBean("4", "六边形", R.drawable.lannovo_ic_shape_hexagon));
        resultCache.put("shape", new TResult<>("shape", list));
        return list;
    }

    public int getShapeType() {
        return shapeType;
    }

    public float getBrushSize() {
        return brushSize;
    }

    /**
     * For example, with brushSize 0.3 and hardness 0.25, the DoodleInfo receives a size of 0.6 and
     * a hardness of 0.75.
     */
    public void applyConfig(DoodleInfo doodleInfo, boolean mirror) {
        if (mirror) {
            doodleInfo.setConfig(mirrorConfig, colorIndex, brushSize * 2, 1 - hardness, opacity, shapeType);
        } else {
            doodleInfo.setConfig(selectedConfig, colorIndex, brushSize * 2, 1 - hardness, opacity, shapeType);
        }
    }


    public boolean isHardnessDisabled() {

        // Returns false when no config is selected.
        return selectedConfig != null ? selectedConfig.getConfig().isDisabledHardness() : false;
    }

    public void requestItems(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> loadItems(sortBean));
    }

    public void requestSorts() {
        ThreadPoolUtils.execute(this::loadSorts);
    }

    public void setSelectedConfig(Config selectedConfig) {
        this.selectedConfig = selectedConfig;
        refreshLiveData.postValue(0);
    }


    /**
     * Posts no refresh, unlike setSelectedConfig.
     */
    public void setMirrorConfig(Config mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        refreshLiveData.postValue(1);
    }


    public void setHardness(float hardness) {
        this.hardness = hardness;
        refreshLiveData.postValue(1);
    }

}
