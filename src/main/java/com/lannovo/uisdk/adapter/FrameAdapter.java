/*
 * Adapter that shows a sort's frames as a row of 56dp covers, with an optional leading "none"
 * cell. positions and frame indexes differ by offset(): with the none cell shown, position 0 is
 * index -1 and position 3 is frames[2]. Selection and listener calls always use the frame index,
 * so none is reported as -1 with a null frame.
 */
package com.lannovo.uisdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.glide.GlideLoader;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.BorderStyleInfo;
import com.lannovo.uisdk.callback.IndexedConsumer;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of a sort as a row of covers, the selected one on a blue ground. With the none item
 * shown, it comes first and reports a null frame.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<BorderStyleInfo> frames = new ArrayList<>();
    private final RequestManager glide;
    private final int size;
    /**
     * Starts true, so the none cell is shown until this is turned off.
     */
    private boolean noneVisible = true;
    private int selected = -1;
    private IndexedConsumer<BorderStyleInfo> listener;

    public FrameAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        // 56dp converted to pixels once; every cell, whether none or cover, uses this size.
        size = CoreUtils.dip2px(context, 56f);
    }

    public void setNoneVisible(boolean visible) {
        noneVisible = visible;
        notifyDataSetChanged();
    }

    public void setOnFrameSelectedListener(IndexedConsumer<BorderStyleInfo> listener) {
        this.listener = listener;
    }

    /** Selects the frame at that index of the frames (-1 for none). */
    public void setSelected(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    public void setData(List<BorderStyleInfo> data, int selectedIndex) {
        frames.clear();
        frames.addAll(data);
        setSelected(selectedIndex);
    }

    /**
     * Either 1 or 0, the number of cells placed before the first frame.
     */
    private int offset() {
        return noneVisible ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return frames.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the none text cell and view type 0 is a cover image.
        return position < offset() ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            TextView none = new TextView(parent.getContext());
            none.setGravity(Gravity.CENTER);
            none.setTextColor(Color.WHITE);
            none.setText(R.string.lannovo_none);
            view = none;
        } else {
            ImageView cover = new ImageView(parent.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The inset is a fourteenth of the cell, so the blue background shows as a frame
            // around the selected cover.
            cover.setPadding(size / 14, size / 14, size / 14, size / 14);
            view = cover;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With the none cell shown, position 0 becomes -1; otherwise indexes equal positions.
        int index = position - offset();
        // Only a real frame is loaded, so the cast to ImageView is reached only for cover cells.
        BorderStyleInfo frame = index >= 0 ? frames.get(index) : null;
        if (frame != null) {
            GlideLoader.loadCover(glide, (ImageView) holder.itemView, frame.getCover());
        }
        // When selected is -1 the none cell is highlighted, if it is shown.
        holder.itemView.setBackgroundColor(index == selected ? 0xFF2F80ED : Color.TRANSPARENT);
        // index and frame are captured at bind, and setSelected rebinds every cell before the
        // listener runs.
        holder.itemView.setOnClickListener(v -> {
            setSelected(index);
            if (listener != null) {
                listener.accept(index, frame);
            }
        });
    }
}
