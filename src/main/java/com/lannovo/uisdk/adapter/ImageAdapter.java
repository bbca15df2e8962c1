/*
 * Adapter that shows a material sort's pictures as square cells, with the selected one framed in
 * blue. Size, margins and frame are applied on every bind, so setItemSize takes effect on the next
 * rebind. A click changes the selection and reports the item only when a listener is set.
 */
package com.lannovo.uisdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.ItemBean;
import com.dalrivio.common.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a material sort (backgrounds, skies: the type), one square cell each, the
 * selected one framed.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    private final Context context;
    private final RequestManager glide;
    private final List<ItemBean> items = new ArrayList<>();
    /**
     * -1 means none is framed.
     */
    private int selectedIndex = -1;
    private int itemSize;
    private OnItemClickListener<ItemBean> listener;

    public ImageAdapter(Context context, RequestManager glide, String type) {
        this.context = context;
        this.glide = glide;
        // This default size comes from dp_45; the type argument is not stored.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.dp_45);
    }

    public void setOnItemClickListener(OnItemClickListener<ItemBean> listener) {
        this.listener = listener;
    }

    public void setData(List<ItemBean> list, int selectedIndex) {
        items.clear();
        items.addAll(list);
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemBean item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        // New params on each bind pick up the current itemSize.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemSize, itemSize);
        lp.setMargins(4, 4, 4, 4);
        view.setLayoutParams(lp);
        // The frame is a sixteenth of the size, so a 96px cell gets 6px of padding on each side.
        int frame = position == selectedIndex ? itemSize / 16 : 0;
        view.setPadding(frame, frame, frame, frame);
        view.setBackgroundColor(position == selectedIndex ? 0xFF2F80ED : 0x00000000);
        // A local file is preferred; otherwise the item's file value is loaded.
        glide.load(item.getLocalPath() != null ? item.getLocalPath() : item.getFile()).into(view);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // With no listener, or a cell that is being removed (NO_POSITION), the click changes
            // nothing, not even the selection.
            if (listener != null && index != RecyclerView.NO_POSITION) {
                setSelectedIndex(index);
                listener.onItemClick(index, items.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
