/*
 * Finds the HDR file for an image by passing its media path to HdrPathHelper on
 * ThreadPoolUtils.executeEx. It posts the path when that file exists and null otherwise, so
 * observers treat null as meaning no HDR image. Nothing is cached, so each request checks the disk
 * again.
 */
package com.lannovo.uisdk.data.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lannovo.uisdk.util.image.HdrPathHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

public class HDRVM extends ViewModel {

    private MutableLiveData<String> hdrPathLiveData = new MutableLiveData<>();

    private void loadHdrPath(PEImageObject imageObject) {
        String path = HdrPathHelper.getHdrPath(imageObject.getMediaPath());
        if (FileUtils.isExist(path)) {
            hdrPathLiveData.postValue(path);
        } else {
            hdrPathLiveData.postValue(null);
        }

    }

    public MutableLiveData<String> getHdrPathLiveData() {
        return hdrPathLiveData;
    }

    public void requestHdrPath(PEImageObject imageObject) {
        ThreadPoolUtils.executeEx(() -> loadHdrPath(imageObject));
    }
}
