/*
 * Rebuilds a picture's engine filter list from its ImageOb adjust alone, then redraws the picture.
 */
package com.lannovo.uisdk.util.helper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.uisdk.bean.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a picture's own adjust (its ImageOb) into the engine's object and redraws it.
 */
public class ImageRefreshHelper {

    public static void refresh(PEImageObject image) {
        FilterInfo adjust = ImageObHelper.getImageOb(image).getAdjust();
        List<VisualFilterConfig> filters = new ArrayList<>();
        // The list is built fresh, so only the adjust is passed on; without one an empty list goes
        // to the engine.
        if (adjust != null) {
            filters.add(adjust.getMediaParamImp().toFilterConfig());
        }
        try {
            image.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The redraw happens even when changeFilterList threw.
        image.refresh();
    }
}
