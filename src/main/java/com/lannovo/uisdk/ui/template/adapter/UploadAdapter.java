/*
 * Single-choice list of SortBean names. The selection is held in the base adapter's
 * selectedPosition and is reset to the first row each time setSortList runs. Tapping a different
 * row moves the selection and reports it to the listener, and each row draws its check image from
 * whether its position is the selected one.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.bean.SortBean;
import com.lannovo.res.DrawableRes2;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadViewHolder> {
    private final ArrayList<SortBean> sortList = new ArrayList<>();

    /**
     * The selection moves and the listener is called only when a listener is set and the tapped
     * row is not already selected. All rows are rebound in every case, so the check images redraw.
     */
    private void onItemClick(int position, SortBean entity, View view) {
        if (listener != null && selectedPosition != position) {
            selectedPosition = position;
            listener.accept(position, entity);
        }
        notifyDataSetChanged();
    }

    public void setSortList(ArrayList<SortBean> list) {
        // Selection returns to the first row. For an empty list, getSelectedSort then returns null
        // because 0 is out of range.
        selectedPosition = 0;
        sortList.clear();
        if (list != null && list.size() > 0) {
            sortList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SortBean getSelectedSort() {
        // Guards against a selection left out of range, returning null instead of throwing.
        if (selectedPosition >= 0 && selectedPosition < sortList.size()) {
            return sortList.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return sortList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        SortBean entity = sortList.get(position);
        holder.nameText.setText(entity.getName());
        holder.checkImage.setImageResource(selectedPosition == position ? DrawableRes2.m:DrawableRes2.l);
        // The lambda captures the position and the entity at bind time. The full rebind after each
        // tap or setSortList keeps them current.
        holder.itemView.setOnClickListener(v -> onItemClick(position, entity, v));
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.k, parent, false);
        return new UploadViewHolder(view);
    }

    static class UploadViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView checkImage;

        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(IdRes.K0);
            checkImage = itemView.findViewById(IdRes.A);
        }
    }
}
