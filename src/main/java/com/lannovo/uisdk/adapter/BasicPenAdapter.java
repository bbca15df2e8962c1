/*
 * Shows pen items as cover images with single selection, optional names and a progress overlay
 * while an item's file is being fetched. setData and selectBean set the items and selection, and
 * clicks move the selection and notify the listener. downloadIfNeeded copies asset files or
 * downloads remote ones into a cache directory, recording progress per file in progressMap, which
 * onBindViewHolder reads to show the overlay. The listener is called without a null check on
 * clicks and finished fetches, so it must be set before either can happen.
 */
package com.lannovo.uisdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.bean.DataBean;
import com.lannovo.glide.GlideLoader;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.widget.ExtRoundRectSimpleDraweeView;
import com.lannovo.uisdk.widget.RoundProgressBar;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicPenAdapter extends BaseRVAdapter<BasicPenAdapter.PenViewHolder> {
    private final ArrayList<DataBean> items = new ArrayList<>();
    private final Context context;
    /**
     * Keyed by the item's file string. A present key means a download is in flight, and its value
     * is the last progress reported.
     */
    private final HashMap<String, Integer> progressMap = new HashMap<>();
    private final RequestManager imageLoader;
    private boolean nameHidden = true;

    public BasicPenAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    private void onItemClick(int position, DataBean item, View view) {
        // Tapping the row that is already selected does nothing and does not call the listener
        // again.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;

        // The listener is notified before the full redraw.
        listener.accept(position, item);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<DataBean> dataList, int selectedPosition) {
        // A null list keeps the current items, while an empty list clears them.
        if (dataList == null) {
            return;
        }
        items.clear();
        items.addAll(dataList);
        // The selection index is stored as given, without a range check.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void downloadIfNeeded(int position, DataBean item) {

        String file = item.getFile();
        // A file already in progressMap is mid-download, so a second call does not start another
        // transfer. Null or empty files are skipped.
        if (progressMap.containsKey(file) || TextUtils.isEmpty(file)) {
            return;
        }
        String extractDir = PathUtils.getZipCachePath(file);

        if (file.startsWith("asset://")) {

            if (CoreUtils.assetRes2File(context.getAssets(),
                    file.substring(8),
                    extractDir)) {
                // The asset copy is synchronous and records no progress. On success it reports
                // under the current selection, not the position argument.
                listener.accept(selectedPosition, item);
            }
        } else {
            // The row position is passed as the download id, and each callback gets it back as a
            // long that is cast to int for notifyItemChanged.
            DownLoadUtils loadUtils = new DownLoadUtils(context, position, file, extractDir);
            loadUtils.DownFile(new IDownFileListener() {
                @Override
                public void Canceled(long id) {
                    // Removing the key hides the overlay when the row is next bound.
                    progressMap.remove(file);
                    notifyItemChanged((int) id);
                }

                @Override
                public void Finished(long id, String extractDir) {
                    progressMap.remove(file);
                    notifyItemChanged((int) id);
                    // The listener fires only if this row is still selected when the download
                    // ends, so a finished download does not act for a row that is no longer
                    // selected.
                    if (selectedPosition == id) {
                        listener.accept(selectedPosition, item);
                    }
                }

                @Override
                public void onProgress(long id, int progress) {
                    progressMap.put(file, progress);
                    notifyItemChanged((int) id);
                }
            });
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull PenViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DataBean item = items.get(position);

        // The lambda captures the position and item as they were at bind time.
        holder.itemView.setOnClickListener(view -> onItemClick(position, item, view));
        holder.image.setChecked(position == selectedPosition);
        if (TextUtils.isEmpty(item.getCover())) {
            // With no cover URL, coverId is parsed as a drawable resource id. A non-numeric value
            // throws NumberFormatException.
            GlideLoader.loadCorners(imageLoader, holder.image, Integer.parseInt(item.getCoverId()));
        } else {
            GlideLoader.loadCover(imageLoader, holder.image, item.getCover());
        }
        if (progressMap.containsKey(item.getFile())) {
            Integer returnValue = progressMap.get(item.getFile());
            holder.progressLayout.setVisibility(View.VISIBLE);
            // A null stored value shows as 0 percent.
            holder.progressBar.setProgress(returnValue == null ? 0 : returnValue);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }
        if (nameHidden) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getName());
        }
    }

    @NonNull
    @Override
    public PenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_basic_pen, parent, false);
        return new PenViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectBean(DataBean data) {
        if (data == null || TextUtils.isEmpty(data.getId())) {
            return;
        }

        // The selection is reset first, so an id with no match leaves nothing selected.
        selectedPosition = -1;
        DataBean item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Items are matched by id, and the first match wins.
            if (data.getId().equals(item.getId())) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * No redraw is triggered here; the change shows on the next bind.
     */
    public void setNameHidden(boolean hidden) {
        this.nameHidden = hidden;
    }

    static class PenViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView image;
        LinearLayout progressLayout;
        RoundProgressBar progressBar;
        TextView nameView;

        public PenViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivIcon);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }
}
