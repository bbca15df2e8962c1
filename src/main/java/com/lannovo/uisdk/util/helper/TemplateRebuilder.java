package com.lannovo.uisdk.util.helper;

import android.app.Activity;

import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.caption.CaptionExtObject;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;

import java.util.List;

/**
 * Binds a template's texts to the preview (its scene and view, which is width x height) so they
 * are drawn and can be edited there, then runs done on the main thread.
 */
public class TemplateRebuilder {

    public void rebuild(Activity activity, VirtualImage image, VirtualImageView view, int width, int height,
                        List<WordInfoExt> words, List<StickerInfo> stickers, List<CollageInfo> overlays,
                        Runnable done) {
        if (words != null) {
            for (WordInfoExt word : words) {
                CaptionExtObject caption = word.getCaption();
                try {
                    caption.setVirtualVideo(image, view);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        activity.runOnUiThread(done);
    }
}
