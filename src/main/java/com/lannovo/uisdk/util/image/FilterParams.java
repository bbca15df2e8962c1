/*
 * Reads a blur level back out of an engine filter list and builds a picture's engine filters from
 * its ImageOb.
 */
package com.lannovo.uisdk.util.image;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;

import java.util.ArrayList;
import java.util.List;

/** Puts a picture's edit state (its ImageOb: filter, then adjustment) on its engine filters. */
public class FilterParams {

    /** The blur level (0..1) of a background's filters; 0 without a blur. */
    public static float getFilterLevel(List<VisualFilterConfig> filters) {
        // A null list, or one with no blur entry, gives 0.
        if (filters != null) {
            for (VisualFilterConfig config : filters) {
                // The first blur filter found decides, and its default value is the level
                // PipBackgroundUtils.applyBlur stored.
                if (config.getId() == PipBackgroundUtils.FILTER_BLUR) {
                    return config.getDefaultValue();
                }
            }
        }
        return 0;
    }

    public static void apply(PEImageObject item) {
        ImageOb ob = ImageObHelper.getImageOb(item);
        List<VisualFilterConfig> list = new ArrayList<>();
        // The order is fixed: the filter's lookup comes before the adjustment's.
        for (FilterInfo info : new FilterInfo[]{ob.getFilter(), ob.getAdjust()}) {
            // An entry that is missing or has no lookup config is skipped, so with neither one the
            // engine gets an empty list.
            if (info != null && info.getLookupConfig() != null) {
                list.add(info.getLookupConfig());
            }
        }
        try {
            item.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
