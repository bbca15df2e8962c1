package com.rensavex.psimage.editor.crop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The cut-out tools as a row of icons: each position shows its icon, or its second icon while it
 * is the selected one. A tap selects the position through onItemSelected.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.Holder> {
    private final Context context;
    private final List<Integer> icons;
    private final List<Integer> selectedIcons;
    private int selected = -1;

    public ToolAdapter(Context context, List<Integer> icons, List<Integer> selectedIcons) {
        this.context = context;
        this.icons = icons;
        this.selectedIcons = selectedIcons;
    }

    public void onItemSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 6, size / 6, size / 6, size / 6);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(position == selected ? selectedIcons.get(position) : icons.get(position));
        view.setOnClickListener(v -> onItemSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
