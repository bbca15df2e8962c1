/*
 * Adapter for one flat list of filters that is only ever appended to. On each bind it asks the
 * sort-index provider again for its map of group id to first position, and widens the left padding
 * of the item that opens a sort. A click moves the selection first, when selection is on, and then
 * passes the position and filter to the listener.
 */
package com.lannovo.uisdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.bean.net.WebFilterInfo;
import com.lannovo.uisdk.callback.IndexedConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The filters of all sorts in one row (cover and name). The provider's map gives the index where
 * each sort starts; a sort's first filter stands apart from the one before. When selectable, a
 * click selects the filter and tells the listener its index.
 */
public class FilterLookupAdapter extends RecyclerView.Adapter<FilterLookupAdapter.FilterHolder> {
    private final Context context;
    private final RequestManager glide;
    private final List<WebFilterInfo> list = new ArrayList<>();
    private boolean selectable;
    /**
     * -1 means no filter is selected; the highlight shows only while selectable is true.
     */
    private int selectedPosition = -1;
    private IndexedConsumer<WebFilterInfo> listener;
    /**
     * It is read again on every bind, so a map that changes shows on the next rebind without
     * needing a new provider.
     */
    private Supplier<Map<String, Integer>> sortIndexProvider;

    public FilterLookupAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemSelectedListener(IndexedConsumer<WebFilterInfo> listener) {
        this.listener = listener;
    }

    public void setSortIndexProvider(Supplier<Map<String, Integer>> sortIndexProvider) {
        this.sortIndexProvider = sortIndexProvider;
    }

    public void addAll(List<WebFilterInfo> filters) {
        // The new rows start at the old size: with 10 filters, adding 4 inserts positions 10..13.
        int start = list.size();
        list.addAll(filters);
        notifyItemRangeInserted(start, filters.size());
    }

    public WebFilterInfo getItem(int position) {
        return list.get(position);
    }

    public void setSelectedPosition(int position) {
        // Rebinds every row, because both the old and the new selected rows change colour.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 120 by 120 raw pixels, not dp.
        item.addView(cover, new LinearLayout.LayoutParams(120, 120));
        TextView name = new TextView(context);
        item.addView(name);
        return new FilterHolder(item, cover, name);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        WebFilterInfo info = list.get(position);
        Map<String, Integer> sortIndex = sortIndexProvider != null ? sortIndexProvider.get() : null;
        // This is true only when the item's group maps to exactly this position. With
        // {"a":0,"b":5}, item 5 of group b opens its sort and item 6 does not. A group missing
        // from the map gives null, which never equals a position.
        boolean sortStart = sortIndex != null && Integer.valueOf(position).equals(sortIndex.get(info.getGroupId()));
        // The wider left padding (32 against 8) sets a sort's first filter apart from the one
        // before it.
        holder.itemView.setPadding(sortStart ? 32 : 8, 8, 8, 8);
        glide.load(info.getCover()).into(holder.cover);
        holder.name.setText(info.getName());
        // The selected colour is used only while selection is on; otherwise every name stays
        // white.
        holder.name.setTextColor(selectable && position == selectedPosition ? Color.parseColor("#FF2F80ED") : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so it stays correct
            // after rows are inserted.
            int index = holder.getAdapterPosition();
            if (selectable) {
                setSelectedPosition(index);
            }
            if (listener != null) {
                listener.accept(index, list.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        FilterHolder(LinearLayout itemView, ImageView cover, TextView name) {
            super(itemView);
            this.cover = cover;
            this.name = name;
        }
    }
}
