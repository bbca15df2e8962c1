package com.lannovo.uisdk.ui.template.collage;

import android.content.Context;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.util.helper.DialogUtils;

import java.util.List;

/**
 * Checks the segment types of the collage images, shows the matching dialogs
 * and then runs the supplied callback.
 */
public class CollageSegmentChecker {
    private Context    context;
    private VirtualIImageInfo imageInfo;
    /**
     * Set only by checkAndRun and never cleared, so a second call on the same instance still sees
     * segment types found by earlier calls.
     */
    private boolean    hasPrimarySegment  = false;
    private boolean hasSecondarySegment = false;

    public CollageSegmentChecker(Context context,
                                 VirtualIImageInfo imageInfo) {
        this.context   = context;
        this.imageInfo = imageInfo;
    }

    /**
     * Runs after the primary dialog closes. The secondary dialog is shown only if a type 2 segment
     * was found; otherwise the callback runs right away.
     */
    private void runSecondary(DialogUtils.ActionCallback callback) {
        if (hasSecondarySegment) {
            runWithContext(() -> callback.run());
        } else {
            callback.run();
        }
    }

    private void runWithContext(DialogUtils.ActionCallback callback) {
        DialogUtils.showSecondarySegmentDialog(context, () -> callback.run());
    }

    /**
     * Kick off the segment check. When the chain finishes, {@code callback}
     * is run.
     *
     * @param callback called after all dialogs (if any) are done
     */
    public void checkAndRun(DialogUtils.ActionCallback callback) {
        List<CollageInfo> collageInfos = imageInfo.getCollageInfos();
        if (collageInfos != null) {
            for (CollageInfo info : collageInfos) {
                // Every collage image object must carry an ImageOb tag, or this cast fails.
                ImageOb ob = (ImageOb) info.getImageObject().getTag();
                if (ob.getSegment() == 1) {
                    hasPrimarySegment = true;
                } else if (ob.getSegment() == 2) {
                    hasSecondarySegment = true;
                }
            }
        }

        // first primary, then secondary
        if (hasPrimarySegment) {
            // The secondary dialog is chained behind the primary one, so at most two dialogs
            // appear, one after the other, and the callback runs once at the end.
            DialogUtils.showPrimarySegmentDialog(context, () -> runSecondary(callback));
        } else if (hasSecondarySegment) {
            runWithContext(() -> callback.run());
        } else {
            // nothing to show → just run the action
            callback.run();
        }
    }
}
