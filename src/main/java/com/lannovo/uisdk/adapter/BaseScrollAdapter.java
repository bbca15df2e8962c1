/*
 * Narrows BaseRVAdapter with an element type bounded by ITimeLine. Subclasses supply the item
 * count, holder creation and binding.
 */
package com.lannovo.uisdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.bean.model.ITimeLine;

import java.util.ArrayList;

public abstract class BaseScrollAdapter<E extends ITimeLine, VH extends RecyclerView.ViewHolder> extends BaseRVAdapter<VH> {
    public BaseScrollAdapter() {
        new ArrayList<>();
        new ArrayList<>();
    }
}
