/*
 * Loads the items of one sort of a material type on a pool thread and makes sure each has a local
 * PNG copy, posting the finished list through getLiveData. load asks ApiClient for the sort's data
 * and skips entries without a file URL. For every other entry it reuses the file already at the
 * cache path PathUtils gives for the URL, or downloads it there. An item whose file is neither
 * present nor fetched is still posted, only without a local path.
 */
package com.lannovo.uisdk.data.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.api.client.ApiClient;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.DataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.bean.model.ItemBean;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The pictures of one sort of a material type (bground, sky), each downloaded to the cache so
 * that it can be put on the picture.
 */
public class CanvasStyleVM extends ViewModel {
    /**
     * The material type sent with every fetch, fixed for the VM's life.
     */
    private final String type;
    private final MutableLiveData<List<ItemBean>> liveData = new MutableLiveData<>();

    public CanvasStyleVM(String type) {
        this.type = type;
    }

    public MutableLiveData<List<ItemBean>> getLiveData() {
        return liveData;
    }

    /** Posts the sort's items; an empty list when the server has none. */
    public void load(SortBean sortBean) {
        ThreadPoolUtils.execute(() -> {
            List<ItemBean> items = new ArrayList<>();
            DataResult result = ApiClient.fetchData(type, sortBean.getId());
            // A null result or data list still posts an empty list, so observers get a value.
            if (result != null && result.getData() != null) {
                OkHttpClient client = new OkHttpClient();
                for (DataBean dataBean : result.getData()) {
                    // Entries without a file URL are left out of the list entirely.
                    if (TextUtils.isEmpty(dataBean.getFile())) {
                        continue;
                    }
                    ItemBean item = new ItemBean(dataBean);
                    item.setSortId(sortBean.getId());
                    String localPath = PathUtils.getMd5CachePngPath(dataBean.getFile());
                    // download runs only when the cached file is missing; the local path is set
                    // only when one of the two succeeds.
                    if (PathUtils.isFileExisting(localPath) || download(client, dataBean.getFile(), localPath)) {
                        item.setLocalPath(localPath);
                    }
                    items.add(item);
                }
            }
            liveData.postValue(items);
        });
    }

    /**
     * Blocking download of url into path; true only when the server answered with success and the
     * body was fully written. On IOException the partial file is deleted so a later load does not
     * take it as cached.
     */
    private static boolean download(OkHttpClient client, String url, String path) {
        File file = new File(path);
        // The mkdirs result is unchecked; if it fails, FileOutputStream throws
        // FileNotFoundException, an IOException handled below.
        file.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
