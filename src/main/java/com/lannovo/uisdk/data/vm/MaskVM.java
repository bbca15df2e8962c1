/*
 * Fetches the "mask" catalogue through ApiClient on a ThreadPoolUtils task and publishes it on
 * liveData as a list of MaskItem. Each entry that has a file becomes a MaskItem. When its hashed
 * cache file exists and MaskRegistry knows its name, the item also gets a mask id and a local
 * path. Items whose names match one of seven string resources then receive the matching render
 * object. indexOfName lets callers map a stored name back to a position in that list.
 */
package com.lannovo.uisdk.data.vm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.DataResult;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.MaskItem;
import com.lannovo.uisdk.fragment.mask.CircleMaskRender;
import com.lannovo.uisdk.fragment.mask.LineMaskRender;
import com.lannovo.uisdk.fragment.mask.LoveMaskRender;
import com.lannovo.uisdk.fragment.mask.ParallelMaskRender;
import com.lannovo.uisdk.fragment.mask.PointMaskView;
import com.lannovo.uisdk.fragment.mask.RoundRectMaskView;
import com.lannovo.uisdk.fragment.mask.StarMaskRender;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.mask.MaskRegistry;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class MaskVM extends AndroidViewModel {

    /**
     * Written only through postValue, so observers receive each list on the main thread. loadMasks
     * always posts a list, which may be empty but is never null.
     */
    private MutableLiveData<List<MaskItem>> liveData = new MutableLiveData<>();

    public MaskVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<MaskItem>> getLiveData() {
        return liveData;
    }

    /**
     * 获取指定名称的索引，未找到时返回0
     */
    public int indexOfName(List<MaskItem> datas, String name) {
        // A null or empty name gives the first position, the same as a miss. Callers therefore
        // cannot tell "not found" apart from a real match at index 0.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int len = datas.size();
        for (int i = 0; i < len; i++) {
            String n = datas.get(i).getName();
            if (name.equals(n)) {
                return i;
            }
        }
        return 0;
    }

    public void load() {
        // The result is not returned here; it arrives later through liveData when loadMasks posts
        // it.
        ThreadPoolUtils.executeEx(this::loadMasks);
    }

    private void loadMasks() {
        DataResult result = ApiClient.fetchData("mask", "");
        List<MaskItem> _masks = new ArrayList<>();
        // A null result or null data leaves _masks empty. That empty list is still posted below,
        // so observers learn that the load finished.
        if (result != null && result.getData() != null) {
            for (int i = 0, len = result.getData().size(); i < len; i++) {
                DataBean data = result.getData().get(i);
                // Entries without a file are dropped, so positions in the posted list can differ
                // from positions in the server data.
                if (TextUtils.isEmpty(data.getFile())) {
                    continue;
                }
                MaskItem mask = new MaskItem(data.getName(), data.getFile(),
                        data.getCover());

                String maskPath = PathUtils.getHashCacheDataPath(data.getFile());
                // Both checks must pass before the mask counts as local: the cached file must
                // exist and MaskRegistry must return an id above 0. A cached file whose name gets
                // 0 or less keeps no id and no local path.
                if (PathUtils.isFileExisting(maskPath)) {
                    int maskId = MaskRegistry.getInstance()
                            .getMaskId(mask.getName());
                    if (maskId > 0) {
                        mask.setMaskId(maskId);
                        mask.setLocalpath(maskPath);
                    }
                }
                _masks.add(mask);
            }

            // Names are compared with string resources resolved in the current locale. A name that
            // equals none of the seven strings keeps no render.
            Context context = getApplication();
            for (MaskItem m : _masks) {
                if (getApplication().getString(R.string.lannovo_mask_line).equals(m.getName())) {
                    m.setMaskRender(new LineMaskRender(context));
                } else if (context.getString(R.string.lannovo_mask_parallel).equals(m.getName())) {
                    m.setMaskRender(new ParallelMaskRender(context));
                } else if (context.getString(R.string.lannovo_mask_circle).equals(m.getName())) {
                    m.setMaskRender(new CircleMaskRender(context));
                } else if (context.getString(R.string.lannovo_mask_rectangle).equals(m.getName())) {
                    m.setMaskRender(new RoundRectMaskView(context));
                } else if (context.getString(R.string.lannovo_mask_star).equals(m.getName())) {
                    m.setMaskRender(new StarMaskRender(context));
                } else if (context.getString(R.string.lannovo_mask_love).equals(m.getName())) {
                    m.setMaskRender(new LoveMaskRender(context));
                } else if (context.getString(R.string.lannovo_mask_rect).equals(m.getName())) {
                    // lannovo_mask_rect maps to PointMaskView, while lannovo_mask_rectangle above
                    // maps to RoundRectMaskView.
                    m.setMaskRender(new PointMaskView(context));
                }
            }
        }
        liveData.postValue(_masks);
    }
}
