/*
 * Shows the replaceable media slots of a template as list cells, each with a cover, lock state,
 * type label, 1-based index and group color. One MediaClickListener per cell is created with the
 * view and kept in its tag, and each bind points it at the current position. A click first reports
 * the cell to OnMediaSelectListener, then makes it the selected position and rebinds every cell,
 * because the selection changes icons in both the old and the new cell. setSelectedMediaObject
 * then writes a chosen image into the selected entry.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.res.DrawableRes2;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.callback.DebouncedClickListener;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.lannovo.uisdk.widget.OriginView;
import com.lannovo.glide.GlideLoader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class ReplaceMediaAdapter extends BaseRVAdapter<ReplaceMediaAdapter.MediaViewHolder> {
    private final ArrayList<ReplaceMedia> medias = new ArrayList<>();
    private final Context context;
    private OnMediaSelectListener mediaSelectListener;

    private RequestManager glide;

    public ReplaceMediaAdapter(Context context, RequestManager glide) {
        this.context = context;
        CoreUtils.dip2px(context, 48);
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    /**
     * Clears the selection, so getSelectedMedia returns null until the next click; a null or empty
     * list leaves the adapter empty.
     */
    public void setMedias(ArrayList<ReplaceMedia> list) {
        selectedPosition = -1;
        medias.clear();
        if (list != null && list.size() > 0) {
            medias.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected or when the stored index is outside the current list.
     */
    public ReplaceMedia getSelectedMedia() {
        if (selectedPosition >= 0 && selectedPosition < medias.size()) {
            return medias.get(selectedPosition);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // Rebinding the tagged listener ties a recycled cell's clicks to the position shown now,
        // with the background view passed on as the click view.
        MediaClickListener listener = (MediaClickListener) holder.itemView.getTag();
        listener.bind(holder.background, position);

        // The cell is reset to visible first, because cells of other types are made invisible
        // below and the view may be recycled.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.background.setBGColor(0x80000000);

        ReplaceMedia replaceMedia = medias.get(position);

        GlideLoader.loadImageCorners(glide, holder.coverView, replaceMedia.getCover(), 10);

        ReplaceType type = replaceMedia.getMediaType();
        // TypePip, TypeBG and TypeWater slots show no text; the small type icon follows the
        // locking type and is hidden when that type is neither image nor video.
        if (type == ReplaceType.TypePip || type == ReplaceType.TypeBG || type == ReplaceType.TypeWater) {
            holder.textView.setVisibility(View.GONE);
            holder.lockTypeIcon.setVisibility(View.VISIBLE);
            holder.subLabel.setVisibility(View.GONE);
            LockingType lockingType = replaceMedia.getLockingType();
            if (lockingType == LockingType.LockingImage) {
                holder.lockTypeIcon.setVisibility(View.VISIBLE);
                holder.lockTypeIcon.setImageResource(DrawableRes2.LOCKING_IMAGE);
            } else if (lockingType == LockingType.LockingVideo) {
                holder.lockTypeIcon.setVisibility(View.VISIBLE);
                holder.lockTypeIcon.setImageResource(DrawableRes2.LOCKING_VIDEO);
            } else {
                holder.lockTypeIcon.setVisibility(View.GONE);
            }

            // Locked slots always show a lock icon, using the selected variant on the selected
            // cell; unlocked slots show the unlock icon only on the selected cell.
            if (replaceMedia.isLocking()) {
                if (selectedPosition == position) {
                    GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.LOCK_SELECTED);
                } else {
                    GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.LOCK);
                }
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.UNLOCK);
                holder.lockIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            }
            holder.background.setSelected(position == selectedPosition);
        } else if (type == ReplaceType.TypeWord) {
            // Word slots hide their text on the selected cell and show it elsewhere; the lock icon
            // follows the same rules as the branch above.
            holder.textView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
            holder.textView.setText(replaceMedia.getText());
            holder.subLabel.setVisibility(View.GONE);
            holder.lockTypeIcon.setVisibility(View.GONE);
            if (replaceMedia.isLocking()) {
                if (selectedPosition == position) {
                    GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.LOCK_SELECTED);
                } else {
                    GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.LOCK);
                }
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                GlideLoader.loadCorners(glide, holder.lockIcon, DrawableRes2.UNLOCK);
                holder.lockIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            }
            holder.background.setSelected(position == selectedPosition);
        } else {
            // INVISIBLE hides the cell but keeps its space in the layout.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        // 类型标签
        if (type == ReplaceType.TypeBG) {
            holder.typeLabel.setText(context.getString(StringRes2.TEXT_BG));
        } else if (type == ReplaceType.TypePip) {
            holder.typeLabel.setText(context.getString(StringRes2.TEXT_PIP));
        } else if (type == ReplaceType.TypeWater) {
            holder.typeLabel.setText(context.getString(StringRes2.TEXT_WATER));
        } else {
            holder.typeLabel.setText(null);
        }

        // The index label is 1-based: position 0 shows 1.
        holder.indexLabel.setText(String.valueOf(position + 1));

        //分组标签
        int groupId = replaceMedia.getGroup();
        // Only positive group ids get a colored marker from TemplateUtils.getGroupColor; 0 or
        // below hides it while keeping its space.
        if (groupId > 0) {
            holder.groupIndicator.setColor(TemplateUtils.getGroupColor(groupId));
            holder.groupIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.groupIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public class MediaClickListener extends DebouncedClickListener {
        private int position;
        private View view;

        @Override
        protected void onThrottledClick(View v) {
            // The external listener runs before selectedPosition changes, so during the callback
            // getSelectedMedia still returns the previously selected entry.
            if (mediaSelectListener != null) {
                mediaSelectListener.onMediaSelected(view, position, medias.get(position));
            }
            if (selectedPosition != position) {
                selectedPosition = position;
            }
            // Every cell is rebound, also when the clicked cell was already selected.
            notifyDataSetChanged();
        }


        /**
         * Called on every bind; view is the cell's background, which is handed to the select
         * listener as the click view.
         */
        public void bind(View view, int position) {
            this.position = position;
            this.view = view;
        }
    }


    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.MEDIA_ITEM, parent, false);
        MediaClickListener listener = new MediaClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new MediaViewHolder(view);

    }

    /**
     * Holds the cell's views, looked up once for each inflated view.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle background;
        ImageView coverView;
        ImageView lockIcon;
        TextView textView;

        TextView typeLabel;
        ImageView lockTypeIcon;
        TextView subLabel;

        OriginView groupIndicator;

        TextView indexLabel;

        MediaViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(IdRes.ITEM_STYLE);
            coverView = itemView.findViewById(IdRes.COVER_VIEW);
            lockIcon = itemView.findViewById(IdRes.LOCK_ICON);
            textView = itemView.findViewById(IdRes.TEXT_VIEW);

            typeLabel = itemView.findViewById(IdRes.TYPE_LABEL);
            lockTypeIcon = itemView.findViewById(IdRes.LOCK_TYPE_ICON);
            subLabel = itemView.findViewById(IdRes.SUB_LABEL);

            groupIndicator = itemView.findViewById(IdRes.GROUP_INDICATOR);

            indexLabel = itemView.findViewById(IdRes.INDEX_LABEL);
        }
    }

    /**
     * Does nothing when the image is null or no valid entry is selected; otherwise the entry's
     * cover becomes the image's media path, so the rebind loads the new picture.
     */
    public void setSelectedMediaObject(PEImageObject objectImage) {
        if (objectImage != null && selectedPosition >= 0 && selectedPosition < medias.size()) {
            ReplaceMedia media = medias.get(selectedPosition);
            media.setMediaObject(objectImage);
            media.setCover(objectImage.getMediaPath());
            notifyDataSetChanged();
        }
    }

    public interface OnMediaSelectListener {
        void onMediaSelected(View view, int position, ReplaceMedia media);
    }

    public void setOnMediaSelectListener(OnMediaSelectListener listener) {
        this.mediaSelectListener = listener;
    }
}
