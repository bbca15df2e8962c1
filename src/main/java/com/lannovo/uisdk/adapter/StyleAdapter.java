/*
 * Shows a list of StyleInfo items as square image cells loaded through Glide and frames the
 * selected cell in blue. A click marks that cell's position as selected and passes the index and
 * item to the listener. setData replaces the list and the selection together and redraws every
 * cell. selectedPosition, setSelectedPosition and listener come from BaseRVAdapter.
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
import com.lannovo.uisdk.bean.model.StyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker or bubble styles as square covers, the selected one framed; a click selects the style
 * and tells the listener (setOnItemSelectedListener).
 */
public class StyleAdapter extends BaseRVAdapter<StyleAdapter.Holder> {
    private final Context context;
    private final RequestManager glide;
    /**
     * The adapter keeps its own list: setData copies the caller's entries, so later changes to the
     * caller's list don't show until setData runs again.
     */
    private final List<StyleInfo> items = new ArrayList<>();

    public StyleAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setData(List<StyleInfo> list, int selectedPosition) {
        items.clear();
        items.addAll(list);
        // An index into the new list; a value outside 0..size-1 frames no cell.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Cells are built in code, with no layout file; the size is the dimension resource
        // converted to pixels.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_45);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(4, 4, 4, 4);
        view.setLayoutParams(lp);
        return new Holder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // A selected cell gets 3px padding over a blue background, which shows as a frame around
        // the image. Other cells get 0 padding and a transparent background, which also clears the
        // frame from a recycled view.
        int frame = position == selectedPosition ? 3 : 0;
        view.setPadding(frame, frame, frame, frame);
        view.setBackgroundColor(position == selectedPosition ? 0xFF2F80ED : 0x00000000);
        glide.load(items.get(position).icon).into(view);
        view.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind time, so it
            // follows the holder if items moved since binding.
            int index = holder.getAdapterPosition();
            setSelectedPosition(index);
            if (listener != null) {
                listener.accept(index, items.get(index));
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
