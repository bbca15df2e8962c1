/*
 * Shows a row of sort tabs as plain TextViews built in code. addAll replaces the list and the
 * checked index together, while setChecked and a tap only move the index. Each change rebinds
 * every tab, so the old tab loses its highlight. The click listener comes from BaseRVAdapter and
 * gets the tapped index with its sort.
 */
package com.dalrivio.camera.sticker;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.R;
import com.dalrivio.common.adapter.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort tabs of the sticker panel: each tab shows its sort's name, the checked one highlighted.
 * A tap checks the tab and tells the listener.
 */
public class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.Holder> {
    private final List<ISortApi> mList = new ArrayList<>();

    /** Replaces the tabs with the list and checks the tab at checked. */
    public void addAll(List<ISortApi> list, int checked) {
        // Clearing first means a null list leaves no tabs rather than the old ones.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    public void setChecked(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 12 dp in pixels: at density 2.0 that is 24 px left and right and 12 px top and bottom.
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        ISortApi item = mList.get(position);
        view.setText(item.getName());
        // Only the tab at lastCheck takes the highlight colour; every other tab takes the plain
        // text colour.
        view.setTextColor(ContextCompat.getColor(view.getContext(), position == lastCheck ? R.color.camera_exposure_bg : R.color.camera_text));
        view.setOnClickListener(v -> {
            // The position is read at tap time, since the one bound here can be stale after the
            // list changes.
            int index = holder.getAdapterPosition();
            setChecked(index);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(index, mList.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
