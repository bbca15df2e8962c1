package com.lannovo.uisdk.util.image;

import android.content.Context;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.edit.EditDataHandler;

import java.util.List;

/**
 * Hands the picture being edited (its first layer's file) to the colour picker.
 */
public class ImagePicker {

    public interface Callback {
        void onPicked(String filepath);
    }

    public void pick(Context context, EditDataHandler handler, Callback callback) {
        List<CollageInfo> collages = handler.getParam().getCollageInfos();
        if (!collages.isEmpty() && collages.get(0).getMediaPath() != null) {
            callback.onPicked(collages.get(0).getMediaPath());
        }
    }
}
