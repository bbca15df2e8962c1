package com.lannovo.uisdk.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.callback.IndexedConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The sorts of a material list as a row of tabs; a sort with an icon (the local "none" sort) shows
 * the icon. The checked sort is highlighted; a click checks it and tells the listener.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {
    private final List<SortBean> list = new ArrayList<>();
    private int checkedIndex = -1;
    private IndexedConsumer<SortBean> listener;

    public void setData(List<SortBean> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IndexedConsumer<SortBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 12, 24, 12);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        SortBean sort = list.get(position);
        TextView view = (TextView) holder.itemView;
        boolean icon = !TextUtils.isEmpty(sort.getIcon());
        view.setText(icon ? "" : sort.getName());
        view.setCompoundDrawablesWithIntrinsicBounds(icon ? Integer.parseInt(sort.getIcon()) : 0, 0, 0, 0);
        view.setTextColor(position == checkedIndex ? Color.parseColor("#FF2F80ED") : Color.WHITE);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            setCheckedIndex(index);
            if (listener != null) {
                listener.accept(index, list.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class SortHolder extends RecyclerView.ViewHolder {
        SortHolder(TextView itemView) {
            super(itemView);
        }
    }
}
