/*
 * Shows a list of subtitle strings as single-character cells and keeps one selected index. A click
 * on an unselected cell selects it, reports its position and text through the inherited listener
 * and rebinds all cells. updateSubtitle then rewrites the text at that index.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class SubtitleListAdapter extends BaseRVAdapter<SubtitleListAdapter.SubtitleViewHolder> {
    private final ArrayList<String> subtitles = new ArrayList<>();

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    /**
     * Copies the entries; selectedPosition is left as it was, so an earlier selection index still
     * applies to updateSubtitle if it falls within the new list.
     */
    public void setSubtitles(ArrayList<String> subtitles) {
        this.subtitles.clear();
        if (subtitles != null && subtitles.size() > 0) {
            this.subtitles.addAll(subtitles);
        }
        notifyDataSetChanged();
    }

    public void updateSubtitle(String s) {
        // Does nothing when no valid cell is selected.
        if (selectedPosition >= 0 && selectedPosition < subtitles.size()) {
            subtitles.set(selectedPosition, s);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        ItemClickListener listener = (ItemClickListener) holder.itemView.getTag();
        listener.setPosition(position); // 确保position是正确的
        String subtitle = subtitles.get(position);
        // Empty or null text shows the 1-based index, so position 0 shows 1; otherwise only the
        // first character is shown, so Hello shows H.
        if (TextUtils.isEmpty(subtitle)) {
            holder.titleView.setText(String.valueOf(position + 1));
        } else {
            holder.titleView.setText(subtitle.substring(0, 1));
        }
        holder.titleView.setSelected(position == selectedPosition);
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.SUBTITLE_ITEM, parent, false);
        SubtitleViewHolder holder = new SubtitleViewHolder(view);
        ItemClickListener listener = new ItemClickListener() {
            @Override
            protected void onItemClick(View v) {
                // Clicking the cell that is already selected does nothing, so the listener is not
                // called twice for the same cell.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    SubtitleListAdapter.this.listener.onItemSelected(position, subtitles.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.SUBTITLE_TITLE);
        }
    }

}
