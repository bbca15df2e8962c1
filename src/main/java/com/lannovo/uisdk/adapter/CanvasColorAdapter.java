/*
 * Presents the fixed palette in AppConfig.colors as a single-choice color picker. Each holder gets
 * one ColorClickListener at creation, kept as the color view's tag so every full bind can update
 * its position. A click moves the selection and redraws only the old and new cells with a payload.
 * The partial bind repaints color and check state without touching the listener. setSelectedColor
 * changes the selection by value from outside without calling the listener.
 */
package com.lannovo.uisdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.widget.AppConfig;
import com.lannovo.uisdk.widget.ColorView;

import java.util.List;

public class CanvasColorAdapter extends BaseRVAdapter<CanvasColorAdapter.ColorViewHolder> {

    private int[] colors;

    public CanvasColorAdapter(int color) {
        colors = AppConfig.colors;
        // An initial color that is not in the palette gives -1, so nothing is checked.
        selectedPosition = indexOfColor(color);
    }

    private int indexOfColor(int color) {
        // The scan returns the first match, so a duplicated color always selects its lowest index.
        for (int i = 0, size = colors.length; i < size; i++) {
            if (colors[i] == color) {
                return i;
            }
        }
        return -1;
    }

    private void bindColor(ColorViewHolder holder, int position) {
        holder.colorView.setColor(colors[position]);
        holder.colorView.setChecked(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // Reusing the tagged listener avoids creating a new one per bind. Only its position needs
        // refreshing.
        ColorClickListener listener = (ColorClickListener) holder.colorView.getTag();
        listener.setPosition(position);
        bindColor(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind: the base implementation calls the two-argument
        // onBindViewHolder, which also resets the listener position.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindColor(holder, position);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_cv_color_layout, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(view);
        ColorClickListener listener = new ColorClickListener();
        viewHolder.colorView.setMode(1);
        viewHolder.colorView.setOnClickListener(listener);
        viewHolder.colorView.setTag(listener);

        return viewHolder;
    }

    public void setSelectedColor(int color) {
        int lastSelectedPosition = selectedPosition;

        // notifyItemChanged only schedules a rebind, and by the time it runs selectedPosition
        // holds the new index, so the old cell draws unchecked.
        if (lastSelectedPosition >= 0) {
            notifyItemChanged(lastSelectedPosition);
        }

        selectedPosition = indexOfColor(color);
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    class ColorClickListener extends ItemClickListener {

        @Override
        protected void onThrottledClick(View view) {
            int lastSelectedPosition = selectedPosition;

            selectedPosition = position;
            if (lastSelectedPosition >= 0) {
                // The payload text is never read. Any non-empty payload routes the bind to the
                // partial repaint path.
                notifyItemChanged(lastSelectedPosition, "" + lastSelectedPosition);
            }

            notifyItemChanged(position, "" + position);
            // The listener receives the palette color value, not just the index.
            listener.accept(position, colors[position]);

        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        ColorView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivColor);
        }
    }
}
