/*
 * Adapter that lists the collage layers, with the checked row marked through its view's selected
 * state. The list is copied in setData and replaced only there. A click rebinds only the old and
 * the new checked rows, then reports the position and layer to the listener.
 */
package com.lannovo.uisdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture layers of an edit, bottom first, one of them checked.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, CollageInfo info);
    }

    private final RequestManager glide;
    /** Whether hidden layers show dimmed. */
    private final boolean showHide;
    private final List<CollageInfo> list = new ArrayList<>();
    /**
     * -1 means no layer is checked.
     */
    private int checked = -1;
    private OnItemClickListener listener;

    public LayerAdapter(RequestManager glide, boolean showHide) {
        this.glide = glide;
        this.showHide = showHide;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The layers (copied into the adapter's list) with the one at checked checked (-1: none). */
    public void setData(List<CollageInfo> layers, int checked) {
        // A null list leaves the adapter empty rather than failing.
        list.clear();
        if (layers != null) {
            list.addAll(layers);
        }
        this.checked = checked;
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checked;
    }

    public void clearChecked() {
        checked = -1;
        notifyDataSetChanged();
    }

    public CollageInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CollageInfo info = list.get(position);
        GlideUtils.setCover(glide, holder.ivCover, info.getMediaPath());
        // The row's selected state, not a colour set here, shows the check, so its look comes from
        // the item layout.
        holder.itemView.setSelected(position == checked);
        // Hidden layers are dimmed to 30% alpha only when the adapter was built with showHide
        // true.
        holder.ivCover.setAlpha(showHide && info.isHide() ? 0.3f : 1f);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The old index is kept so that only it and the new row need rebinding.
            int last = checked;
            checked = pos;
            // When the same row is clicked again, both notifications hit that one row.
            notifyItemChanged(last);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(pos, list.get(pos));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivCover;

        Holder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
        }
    }
}
