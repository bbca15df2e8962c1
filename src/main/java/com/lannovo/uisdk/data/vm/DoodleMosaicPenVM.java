package com.lannovo.uisdk.data.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleInfo;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the mosaic brush settings (size, mosaic config and erase config) and loads the mosaic pens,
 * the ones kept in the app (brush/mosaic/file.zip) as DoodleManager reads them.
 */
public class DoodleMosaicPenVM extends AndroidViewModel {

    private float brushSize = 0.2f;
    private Config config;
    private Config eraseConfig;

    /** The sort's id once its pens are loaded. */
    private final MutableLiveData<String> typeLiveData = new MutableLiveData<>();
    /** 0 after a config change, 1 after a size change. */
    private final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>();

    private final HashMap<String, List<DataBean>> itemCache = new HashMap<>();

    public DoodleMosaicPenVM(@NonNull Application application) {
        super(application);
    }

    /** An empty result is not cached, so the next request loads again. */
    private void loadItems(SortBean sortBean) {
        ArrayList<DataBean> list = new ArrayList<>();
        Config mosaic = DoodleManager.getInstance().getMosaicConfig(getApplication());
        if (mosaic != null) {
            DataBean pen = mosaic.getDataBean();
            pen.setCoverId(R.drawable.flow_ic_mosaic_pixel_n);
            list.add(pen);
            synchronized (itemCache) {
                itemCache.put(sortBean.getId(), list);
            }
        }
        typeLiveData.postValue(sortBean.getId());
    }

    public void requestItems(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> loadItems(sortBean));
    }

    public List<DataBean> getItemList(SortBean sortBean) {
        synchronized (itemCache) {
            return sortBean != null ? itemCache.get(sortBean.getId()) : null;
        }
    }

    public MutableLiveData<String> getTypeLiveData() {
        return typeLiveData;
    }

    public MutableLiveData<Integer> getModeLiveData() {
        return modeLiveData;
    }

    public void setConfig(Config config) {
        this.config = config;
        modeLiveData.postValue(0);
    }

    /** Unlike setConfig, this posts no mode. */
    public void setEraseConfig(Config eraseConfig) {
        this.eraseConfig = eraseConfig;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
        modeLiveData.postValue(1);
    }

    /** Gives the doodle the mosaic (or, for the eraser, the erase) config at the brush size. */
    public void bindDoodle(DoodleInfo doodleInfo, boolean eraser) {
        doodleInfo.setConfig(eraser ? eraseConfig : config, -1, brushSize * 2, 1f, 1f, -1);
    }
}
