package com.lannovo.uisdk.adapter;

import android.content.Context;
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

    public SortAdapter() {
    }

    public SortAdapter(Context context) {
    }

    /** The sorts, with the one at checkedIndex checked. */
    public void setData(List<SortBean> data, int checkedIndex) {
        this.checkedIndex = checkedIndex;
        setData(data);
    }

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

    /** The checked sort, null when none is checked. */
    public SortBean getCurrentSort() {
        return checkedIndex >= 0 && checkedIndex < list.size() ? list.get(checkedIndex) : null;
    }

    /** Checks the sort of that id (none when no sort has it). */
    public void selectById(String id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                index = i;
            }
        }
        setCheckedIndex(index);
    }

    /** Checks the sort before the checked one and tells the listener; nothing at the first. */
    public void selectPrevious() {
        select(checkedIndex - 1);
    }

    /** Checks the sort after the checked one and tells the listener; nothing at the last. */
    public void selectNext() {
        select(checkedIndex + 1);
    }

    private void select(int index) {
        if (index >= 0 && index < list.size()) {
            setCheckedIndex(index);
            if (listener != null) {
                listener.accept(index, list.get(index));
            }
        }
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
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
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
