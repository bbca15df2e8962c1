/*
 * Connects the template editor's replaceable media to the picture-in-picture collage list held by
 * EditDataHandler. onCrop sends a copy of a pip image to the crop screen through
 * ActivityResultHelper. onResultCrop writes the crop values back onto the matching collage image,
 * and onResultReplace swaps in a newly picked image for the background or a pip item. A media item
 * is matched to its collage by object identity. Both result handlers record an adjust step with
 * the data handler before they change anything.
 */
package com.lannovo.uisdk.ui.template.helper.use;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.edit.EditDataHandler;
import com.lannovo.uisdk.ui.template.helper.RestoreModel;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.PEImageObject;

import java.util.List;

public class PipEditHelper {
    private static final String TAG = "PipEditHelper";

    /**
     * Uses ==, so only the very same PEImageObject instance matches, not an equal copy. Returns
     * null when nothing matches or the list is empty.
     */
    private CollageInfo getCollage(PEImageObject imageObject, List<CollageInfo> collageList) {
        CollageInfo find = null;
        for (CollageInfo info : collageList) {
            if (info.getImageObject() == imageObject) {
                find = info;
                break;
            }
        }
        return find;
    }

    public void onCrop(Context context, ReplaceMedia replaceMedia, EditDataHandler dataHandler, List<ReplaceMedia> mediaList, float widthHeightRatio, ActivityResultHelper activityResultHelper, FrameLayout previewLayout) {
        // A null or locked media item is only logged; nothing is launched.
        if (replaceMedia == null || replaceMedia.isLocking()) {
            Log.e(TAG, "onCrop: " + replaceMedia);
            return;
        }
        ReplaceType mediaType = replaceMedia.getMediaType();
        //画中画
        if (mediaType == ReplaceType.TypePip) {
            CollageInfo info = getCollage(replaceMedia.getMediaObject(), dataHandler.getParam().getCollageList());
            if (info == null)
                return;

            PEImageObject imageObject = info.getImageObject();
            if (imageObject == null)
                return;
            // The template's version of this media is found in mediaList with isSame and passed on
            // through copy(), not as the list's own object.
            PEImageObject templateImageObjectCrop = null;
            for (ReplaceMedia replace : mediaList) {
                if (replaceMedia.isSame(replace)) {
                    templateImageObjectCrop = replace.getMediaObject().copy();
                    break;
                }
            }
            // If no entry in mediaList matches, a generic error toast is shown and no crop starts.
            if (templateImageObjectCrop == null) {
                onToast(context, context.getString(R.string.lannovo_template_unknown_mistake));
                return;
            }
            PEImageObject peImageObject = imageObject.copy();
            // The mask is cleared only on the copy handed to the crop screen. The collage's image
            // keeps its own mask field.
            peImageObject.setMaskObject(null);
            // The ratio is passed as the scale, along with the preview's current pixel size.
            activityResultHelper.crop(context, peImageObject, templateImageObjectCrop, widthHeightRatio, previewLayout.getWidth(), previewLayout.getHeight());
        }
    }

    private void onToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public boolean onResultCrop(RectF showRectF, RectF clipRectF, int showAngle, ReplaceMedia replaceMedia,
                                EditDataHandler dataHandler, FlipType flipType) {
        if (replaceMedia == null)
            return false;
        ReplaceType mediaType = replaceMedia.getMediaType();
        // Background media are never cropped, and only a found pip collage returns true.
        if (mediaType != ReplaceType.TypeBG) {
            if (mediaType == ReplaceType.TypePip) {
                CollageInfo collage = getCollage(replaceMedia.getMediaObject(), dataHandler.getParam().getCollageList());
                if (collage == null)
                    return false;
                // The step is recorded only after the collage is found, and before its image is
                // changed.
                dataHandler.onSaveAdjustStep(115);
                PEImageObject cropImage = collage.getImageObject();
                if (clipRectF != null) {
                    // The incoming clip rect is treated as fractions of the image size. For
                    // example, left 0.25 on an 800-wide image becomes 200.
                    clipRectF = new RectF(clipRectF.left * cropImage.getWidth(), clipRectF.top * cropImage.getHeight(), clipRectF.right * cropImage.getWidth(), clipRectF.bottom * cropImage.getHeight());
                    cropImage.setClipRectF(clipRectF);
                } else
                    cropImage.setClipRectF(null);
                // The show rect is stored exactly as received, without scaling.
                cropImage.setShowRectF(showRectF);
                cropImage.setShowAngle(showAngle);
                cropImage.setFlipType(flipType);
                return true;
            }
        }
        return false;
    }


    public PEImageObject onResultReplace(String path, ReplaceMedia replaceMedia, EditDataHandler dataHandler, RestoreModel restoreModel) {
        PEImageObject peImageObject = null;
        // An invalid path prints the stack trace, leaves the object null, and the method returns
        // null.
        try {
            peImageObject = new PEImageObject(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        if (replaceMedia == null || peImageObject == null)
            return null;
        ReplaceType mediaType = replaceMedia.getMediaType();
        // A background swap needs both an ext image and an existing background. restoreModel gets
        // the new and old images before the new one is set.
        if (mediaType == ReplaceType.TypeBG) {
            ExtImageInfo extImageInfo = dataHandler.getExtImage();
            if (extImageInfo != null) {
                PEImageObject imageObject = extImageInfo.getBackground();
                if (imageObject == null)
                    return null;
                dataHandler.onSaveAdjustStep(121);
                restoreModel.replaceScene(peImageObject, imageObject);
                extImageInfo.setBackground(peImageObject);
            } else
                return null;
            return peImageObject;
        } else if (mediaType == ReplaceType.TypePip) {
            CollageInfo collage = getCollage(replaceMedia.getMediaObject(), dataHandler.getParam().getCollageList());
            if (collage == null) {
                return null;
            }
            dataHandler.onSaveAdjustStep(115);
            restoreModel.replaceCollage(peImageObject, collage);
            return peImageObject;
        }
        // Any other media type returns null without recording a step.
        return null;
    }


}
