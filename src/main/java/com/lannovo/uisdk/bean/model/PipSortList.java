package com.lannovo.uisdk.bean.model;

import com.alvaza.models.Pip;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements over the picture in their stacking order, bottom first.
 */
public class PipSortList extends ArrayList<IPip> {

    /**
     * The engine layer that a new element goes just above so that it stands over bottomPip: its
     * top layer, or the top layer of the nearest element below it that has one; null for none.
     */
    public Pip fixInsertAt(IPip bottomPip) {
        for (int i = indexOf(bottomPip); i >= 0; i--) {
            List<Pip> pips = get(i).getListPip();
            if (pips != null && !pips.isEmpty()) {
                return pips.get(pips.size() - 1);
            }
        }
        return null;
    }
}
