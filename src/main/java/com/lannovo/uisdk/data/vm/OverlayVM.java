/*
 * Fetches the "overlay" catalogue through ApiClient on a ThreadPoolUtils task and posts it to
 * liveData as IBean items. Each entry that has a file gets an id from ViewFinder.getId. When a PNG
 * for that file already exists under PathUtils' md5 directory, the item also gets a local path.
 * indexOfCollage then finds a collage's image in that list by comparing its media path with each
 * item's local path.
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
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.net.IBean;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.ViewFinder;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class OverlayVM extends AndroidViewModel {

    private MutableLiveData<List<IBean>> liveData = new MutableLiveData<>();

    public OverlayVM(@NonNull Application application) {
        super(application);

    }

    public MutableLiveData<List<IBean>> getLiveData() {
        return liveData;
    }

    public int indexOfCollage(List<IBean> list, CollageInfo item) {
        // Here -1 means not found. A null item, a null list and an empty media path all give -1.
        if (item == null) {
            return -1;
        }
        String mediaPath = item.getImageObject().getMediaPath();
        if (list != null && !TextUtils.isEmpty(mediaPath)) {
            for (int i = 0, len = list.size(); i < len; i++) {
                if (TextUtils.equals(mediaPath, list.get(i).getLocalPath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void load() {
        ThreadPoolUtils.executeEx(this::loadOverlays);
    }

    private void loadOverlays() {
        DataResult result = ApiClient.fetchData("overlay", "");
        List<IBean> _data = new ArrayList<>();
        if (result != null && result.getData() != null) {
            for (int i = 0, len = result.getData().size(); i < len; i++) {
                DataBean dataBean = (DataBean) result.getData().get(i);
                String file = dataBean.getFile();
                if (TextUtils.isEmpty(file)) {
                    continue;
                }

                IBean bean = new IBean(dataBean);
                bean.setMId(ViewFinder.getId(file));

                // The local path stays unset when the file is missing, so such items can never
                // match in indexOfCollage.
                String localfile = PathUtils.getMd5PngDirPath(file);
                if (PathUtils.isFileExisting(localfile)) {
                    bean.setLocalPath(localfile);
                }

                _data.add(bean);
            }
        }
        // An empty list is posted when the request fails or returns no data, never null.
        liveData.postValue(_data);
    }
}
