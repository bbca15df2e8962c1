/*
 * Feeds a RecyclerView with collage previews that cannot be touched, one per layout, each row a
 * third of the screen width tall. setData swaps the layout list and the optional bitmaps, then
 * redraws every row. Binding fills each preview's areas by cycling through the bitmaps. A tap
 * reports the layout and its adapter position to the listener.
 */
package com.rensavex.psimage.puzzel;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleView;

import java.util.ArrayList;
import java.util.List;

/** The template grid: a preview of each layout (with the given pictures, if any); a tap selects the layout. */
public class PuzzleLayoutAdapter extends RecyclerView.Adapter<PuzzleLayoutAdapter.Holder> {

    /**
     * themeId receives the adapter position of the tapped preview.
     */
    public interface OnLayoutSelectListener {
        void onSelect(PuzzleLayout puzzle, int themeId);
    }

    /**
     * The list starts empty so getItemCount works before setData is called.
     */
    private List<PuzzleLayout> layouts = new ArrayList<>();
    /**
     * When this is null, the previews show their layouts with no pictures.
     */
    private List<Bitmap> bitmaps;
    private OnLayoutSelectListener listener;

    public void setData(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        this.layouts = layouts;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setOnLayoutSelectListener(OnLayoutSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PuzzleView view = new PuzzleView(parent.getContext(), null);
        // Touch is turned off so a preview cannot be edited.
        view.setTouchEnable(false);
        // For example, a screen 1080 px wide gives rows 360 px tall.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PuzzleLayout layout = layouts.get(position);
        PuzzleView puzzleView = (PuzzleView) holder.itemView;
        puzzleView.setPuzzleLayout(layout);
        if (bitmaps != null) {
            // Bitmaps repeat when there are fewer of them than areas: with 2 bitmaps and 4 areas
            // the order is 0, 1, 0, 1.
            for (int i = 0; i < layout.getAreaCount(); i++) {
                puzzleView.addPiece(bitmaps.get(i % bitmaps.size()));
            }
        }
        puzzleView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it reflects any moves since binding, and it
                // can be NO_POSITION (-1).
                listener.onSelect(layout, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(PuzzleView view) {
            super(view);
        }
    }
}
