package com.lannovo.uisdk.util.image;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.util.helper.ImageObHelper;

import java.util.ArrayList;
import java.util.List;

/** Puts a picture's edit state (its ImageOb: filter, then adjustment) on its engine filters. */
public class FilterParams {

    public static void apply(PEImageObject item) {
        ImageOb ob = ImageObHelper.getImageOb(item);
        List<VisualFilterConfig> list = new ArrayList<>();
        for (FilterInfo info : new FilterInfo[]{ob.getFilter(), ob.getAdjust()}) {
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
