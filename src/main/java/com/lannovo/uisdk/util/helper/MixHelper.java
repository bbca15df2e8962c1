package com.lannovo.uisdk.util.helper;

import android.content.Context;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.edit.EditDataHandler;

/**
 * The picture of the edit that the eyedropper picks colors from: its main picture (the first
 * layer), handed to the callback on the calling thread.
 */
public class MixHelper {

    public interface Callback {
        void onMix(String path);
    }

    public void onMix(Context context, EditDataHandler handler, Callback callback) {
        VirtualIImageInfo param = handler.getParam();
        if (param.getCollageInfos().isEmpty()) {
            return;
        }
        callback.onMix(param.getCollageInfos().get(0).getMediaPath());
    }
}
