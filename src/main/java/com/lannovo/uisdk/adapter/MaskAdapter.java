/*
 * Adapter that shows mask shapes as icon-and-name rows, with the checked name in blue. Each item
 * shows a remote cover when it has one and a built-in icon otherwise. A click updates
 * checkedIndex, rebinds every row and passes the index and mask to the listener.
 */
package com.lannovo.uisdk.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.MaskItem;
import com.lannovo.uisdk.callback.IndexedConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The mask shapes as a row: cover and name, the checked one highlighted; a click checks it and
 * tells the listener.
 */
public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.Holder> {
    private final RequestManager glide;
    private final List<MaskItem> list = new ArrayList<>();
    /**
     * Starts at 0, so the first mask is checked until setData says otherwise.
     */
    private int checkedIndex = 0;
    private IndexedConsumer<MaskItem> listener;

    public MaskAdapter(RequestManager glide) {
        this.glide = glide;
    }

    public void setData(List<MaskItem> data, int checkedIndex) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        this.checkedIndex = checkedIndex;
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /** null outside the list. */
    public MaskItem getItem(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void setOnItemClickListener(IndexedConsumer<MaskItem> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_mask, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MaskItem item = list.get(position);
        holder.name.setText(item.getName());
        holder.name.setTextColor(position == checkedIndex ? Color.parseColor("#FF2F80ED") : Color.WHITE);
        // A non-null cover takes precedence over iconRes.
        if (item.getCover() != null) {
            glide.load(item.getCover()).into(holder.icon);
        } else {
            holder.icon.setImageResource(item.getIconRes());
        }
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // A negative position means the row is no longer in the adapter, so the click is
            // ignored.
            if (index < 0) {
                return;
            }
            checkedIndex = index;
            // Every row rebinds so the old name turns white again.
            notifyDataSetChanged();
            if (listener != null) {
                listener.accept(index, list.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivIcon);
            name = view.findViewById(R.id.tvName);
        }
    }
}
