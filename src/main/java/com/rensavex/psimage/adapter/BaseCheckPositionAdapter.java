package com.rensavex.psimage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

/** A list adapter with one checked row (checkedPosition, -1 for none) that its rows draw as selected. */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int checkedPosition = -1;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId, new ArrayList<>());
    }

    public int getBaseCheckPosition() {
        return checkedPosition;
    }

    /** Checks the row at position; false when it was checked already. */
    public boolean setCheckedPosition(int position) {
        if (position == checkedPosition) {
            return false;
        }
        int old = checkedPosition;
        checkedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
        return true;
    }
}
