/*
 * Lists four filters as plain text rows. Tapping a row rebuilds that row's ColorMatrix through
 * filter() and hands it to the FilterListener, so no matrix is cached and the adapter keeps no
 * selection.
 */
package com.rensavex.psimage.editor;

import android.graphics.ColorMatrix;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The editor's filter strip: one entry a colour filter; a tap hands its matrix to the listener. */
public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.Holder> {
    private static final String[] NAMES = {"原图", "黑白", "怀旧", "反色"};
    private final FilterListener listener;

    public FilterViewAdapter(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Position 0, and any position outside 1..3, returns the identity matrix, which leaves colours
     * as they are. Position 1 drops saturation to grey; position 2 mixes all three channels into
     * each with fixed weights; position 3 maps each channel c to 255 - c.
     */
    static ColorMatrix filter(int position) {
        ColorMatrix matrix = new ColorMatrix();
        if (position == 1) {
            matrix.setSaturation(0);
        } else if (position == 2) {
            matrix.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
        } else if (position == 3) {
            matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        }
        return matrix;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(NAMES[position]);
        // The position is read at click time rather than at bind time, so a moved row still
        // reports its current index. A row no longer in the adapter gives -1, which filter()
        // treats as the identity.
        holder.itemView.setOnClickListener(v -> listener.onFilterSelected(filter(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
