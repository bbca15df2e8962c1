/*
 * Shows a list of replaceable media items, binding each row by its ReplaceType: title rows show
 * only a name, and the other known types show a cover, labels and icons. Two kinds of state are
 * kept beside the list. Each media's own group number and locking flag are changed by tapping rows
 * outside edit mode. selectedPositions is built up by taps in edit mode and is consumed by
 * groupSelected, which puts every selected item into a new group. setMediaList empties the
 * selection, and so does entering edit mode. Group-related taps outside edit mode are passed to
 * OnTrackClickListener, while lock taps change the media directly.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.glide.GlideLoader;
import com.lannovo.res.DrawableRes2;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackInfoAdapter extends BaseRVAdapter<TrackInfoAdapter.TrackViewHolder> {
    /**
     * Owned by the adapter and filled by setMediaList. getMediaList returns this same instance, so
     * changes a caller makes to it show up on the next bind.
     */
    private final ArrayList<ReplaceMedia> mediaList = new ArrayList<>();
    /**
     * Selected positions are stored as decimal strings and read back with Integer.parseInt.
     * contains and remove match by string equality, so "3" stands for position 3. Entries stay in
     * insertion order, and the first entry sets the locking type that later picks must share.
     */
    private final ArrayList<String> selectedPositions = new ArrayList<>();
    private final Context context;
    /**
     * When true, groupSelected also forms a group out of a single selected item.
     */
    private final boolean allowSingleGroup;
    /**
     * Pixel size of a 48dp cover thumbnail in this context, passed as both the width and the
     * height of every cover load.
     */
    private final int coverSize;
    private RequestManager imageManager;
    private boolean editMode = false;
    /**
     * Receives group clicks. GroupToggleClickListener and GroupClickListener do nothing while this
     * is null.
     */
    private OnTrackClickListener trackClickListener;

    public TrackInfoAdapter(Context context, boolean allowSingleGroup, RequestManager imageManager) {
        this.context = context;
        this.allowSingleGroup = allowSingleGroup;
        CoreUtils.dip2px(context, 3f);
        coverSize = CoreUtils.dip2px(context, 48f);
        this.imageManager = imageManager;
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.r, parent, false);
        // A tap on a row marks it through setSelectedPosition and then hands the position and its
        // media to the base listener. getMedia returns null for an out-of-range position instead
        // of throwing.
        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                TrackInfoAdapter.this.setSelectedPosition(position);
                if (TrackInfoAdapter.this.listener != null) {
                    TrackInfoAdapter.this.listener.accept(position, TrackInfoAdapter.this.getMedia(position));
                }
            }
        };
        view.setOnClickListener(itemClickListener);
        // The same listener instance is also kept as the view's tag, so it can be reached from the
        // row view.
        view.setTag(itemClickListener);
        return new TrackViewHolder(view);
    }

    /**
     * Entering edit mode drops any earlier selection. Every bind method branches on editMode, so
     * all rows are rebound.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (editMode) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置素材替换类型，如替换锁定为替换非锁定等
     *
     * @param type
     * @param position
     */
    public void setLockingType(LockingType type, int position) {
        // Positions out of range are ignored without an error.
        if (position < 0 || position >= mediaList.size()) {
            return;
        }
        ReplaceMedia media = mediaList.get(position);
        media.setLockingType(type);
        // All rows are rebound because status text and lock icons are drawn from the locking type.
        notifyDataSetChanged();
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        this.trackClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Replaces the contents with the given list. A null or empty list leaves the adapter empty.
     * The selection is cleared because its positions pointed into the old list.
     */
    public void setMediaList(List<ReplaceMedia> list) {
        mediaList.clear();
        selectedPositions.clear();
        if (list != null && list.size() > 0) {
            mediaList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes one item out of its group. If at most one member is left, that member is released too,
     * so no single-item group remains. Example: group 2 holds items 1 and 4. ungroupItem(1) sets
     * item 1 to 0, the count for group 2 is then 1, so item 4 is also set to 0.
     */
    public void ungroupItem(int position) {
        if (position < 0 || position >= mediaList.size()) {
            return;
        }
        ReplaceMedia media = mediaList.get(position);
        int group = media.getGroup();
        media.setGroup(0);
        // Counting runs after the item was cleared, so the item just removed is not counted.
        int total = 0;
        for (ReplaceMedia member : mediaList) {
            if (member.getGroup() == group) {
                total++;
            }
        }
        if (total <= 1) {
            for (ReplaceMedia member : mediaList) {
                if (member.getGroup() == group) {
                    member.setGroup(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Gives null instead of throwing when the position is out of range.
     */
    public ReplaceMedia getMedia(int pos) {
        if (pos < 0 || pos >= mediaList.size()) {
            return null;
        }
        return mediaList.get(pos);
    }

    public List<ReplaceMedia> getMediaList() {
        return mediaList;
    }

    /**
     * Returns the index of the first title row whose name equals title, or -1 when title is null
     * or empty or no title row matches.
     */
    public int findTitleIndex(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            ReplaceMedia media = mediaList.get(i);
            if (ReplaceType.TypeTitle == media.getMediaType() && title.equals(media.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the selected items a fresh group number, one above the highest group in use and at
     * least 1. Example: groups 0, 2 and 3 exist. The number starts at 1, becomes 3 at group 2,
     * then 4 at group 3, so the new group is 4. The selection itself is left in place. The method
     * returns false with nothing changed when no item is selected, or when one item is selected
     * and allowSingleGroup is false.
     */
    public boolean groupSelected() {
        if (selectedPositions.size() > 1) {
            int group = 1;
            for (ReplaceMedia media : mediaList) {
                if (media.getGroup() >= group) {
                    group = media.getGroup() + 1;
                }
            }
            for (String index : selectedPositions) {
                ReplaceMedia replaceMedia = mediaList.get(Integer.parseInt(index));
                replaceMedia.setGroup(group);
            }
            notifyDataSetChanged();
            return true;
        }
        if (allowSingleGroup && selectedPositions.size() == 1) {
            // The same max-plus-one scan as above, applied to the single selected item.
            int group = 1;
            for (ReplaceMedia media : mediaList) {
                if (media.getGroup() >= group) {
                    group = media.getGroup() + 1;
                }
            }
            mediaList.get(Integer.parseInt(selectedPositions.get(0))).setGroup(group);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    // 未选中任何项，或选中项中包含背景时返回 true
    public boolean isBackgroundSelectionValid() {
        // The scan stops at the first TypeBG entry. TypePip entries do not count here, even though
        // they share the background binding.
        if (selectedPositions.size() > 0) {
            for (String selectedPosition : selectedPositions) {
                ReplaceMedia replaceMedia = mediaList.get(Integer.parseInt(selectedPosition));
                if (replaceMedia.getMediaType() == ReplaceType.TypeBG) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A call with a payload (SelectClickListener sends maxItems) rebinds the row directly
        // through bindItem. An empty payload list is passed on to super.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    private void bindItem(TrackViewHolder holder, int position) {
        // Visibility is reset first because a recycled view may have been hidden by the final
        // branch for an unknown type.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia media = mediaList.get(position);
        ReplaceType type = media.getMediaType();
        if (type == ReplaceType.TypeTitle) {
            // Title rows show only the container with the name and hide the content part.
            holder.container.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.wordText.setVisibility(View.INVISIBLE);
            holder.titleText.setText(media.getName());
        } else if (type == ReplaceType.TypeWord) {
            bindWordItem(holder, media);
        } else if (type == ReplaceType.TypeWater) {
            bindWaterItem(holder, position, media);
        } else if (type == ReplaceType.TypeBG || type == ReplaceType.TypePip) {
            bindBackgroundItem(holder, position, media);
        } else if (type == ReplaceType.TypeEnding) {
            //片尾
            bindEndingItem(holder, media);
        } else if (type == ReplaceType.TypeCover) {
            //片头
            bindCoverItem(holder, media);
        } else {
            // Rows of an unhandled type are hidden but still take an adapter position.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Word rows show their text next to the cover. The group label, arrow and select-icon
     * listeners are cleared because a recycled view may still carry listeners from a water or
     * background bind. Word rows get no tap handling in either mode.
     */
    private void bindWordItem(@NonNull TrackViewHolder holder, ReplaceMedia media) {
        holder.container.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.VISIBLE);
        holder.wordText.setText(media.getText());
        holder.groupText.setOnClickListener(null);
        holder.groupArrow.setOnClickListener(null);
        holder.selectImage.setOnClickListener(null);
        GlideLoader.loadCoverSized(imageManager, holder.coverImage, media.getCover(), coverSize, coverSize);
        holder.durationText.setText(formatDuration(media.getDuration()));
        holder.groupText.setText(context.getString(StringRes2.k));
        holder.groupArrow.setVisibility(View.INVISIBLE);
        if (editMode) {
            holder.selectImage.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.VISIBLE);
            holder.lockButton.setOnClickListener(null);
            GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.i, 0);
            holder.lockButton.setVisibility(View.GONE);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.GONE);
        }

        holder.statusText.setVisibility(View.GONE);
        holder.groupImage.setVisibility(View.GONE);
        GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
        holder.lockImage.setVisibility(View.VISIBLE);
    }

    /**
     * Water rows show a numbered group label only when grouped. In edit mode, only ungrouped,
     * unlocked items get a selectable lockButton, drawn according to whether they are in
     * selectedPositions. Outside edit mode, the select icon shows grouped first, then locked, then
     * free, and the label and icon get group and lock listeners.
     */
    private void bindWaterItem(@NonNull TrackViewHolder holder, int position, ReplaceMedia media) {
        holder.container.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.INVISIBLE);
        GlideLoader.loadCoverSized(imageManager, holder.coverImage, media.getCover(), coverSize, coverSize);
        holder.durationText.setText(formatDuration(media.getDuration()));
        if (media.getGroup() == 0) {
            holder.groupText.setText(context.getString(StringRes2.k));
            holder.groupArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.groupText.setText(context.getString(StringRes2.l, media.getGroup()));
            holder.groupArrow.setVisibility(View.VISIBLE);
        }
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusText.setOnClickListener(null);
        holder.groupImage.setVisibility(View.GONE);
        holder.statusText.setText(context.getString(StringRes2.p));
        if (editMode) {
            holder.selectImage.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.VISIBLE);
            if (media.getGroup() == 0 && !media.isLocking()) {
                SelectClickListener selectListener = new SelectClickListener(position);
                holder.lockButton.setOnClickListener(selectListener);
                // Inside this branch isLocking() is already false, so the lock image depends only
                // on LockingType.Locking.
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    // 替换锁定
                    holder.lockImage.setVisibility(View.VISIBLE);
                } else {
                    // 替换非锁定、空闲
                    holder.lockImage.setVisibility(View.GONE);
                }
                holder.lockButton.setVisibility(View.VISIBLE);

                // Membership is tested with the string form of the position, matching how
                // SelectClickListener stores it.
                if (selectedPositions.contains(String.valueOf(position))) {
                    GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.k, 0);
                } else {
                    GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.j, 0);
                }
            } else {
                holder.lockButton.setOnClickListener(null);
                GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.i, 0);
                holder.lockButton.setVisibility(View.GONE);
                holder.lockImage.setVisibility(media.isLocking() || media.getLockingType() == LockingType.Locking ? View.VISIBLE : View.GONE);
            }
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.GONE);
            // Grouping wins over locking: a grouped item that is also locked shows the group
            // drawable and no lock image.
            if (media.getGroup() > 0) {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.g, 0);
                holder.lockImage.setVisibility(View.GONE);
            } else if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.d, 0);
                holder.lockImage.setVisibility(View.GONE);
            }

            // A new listener captures the position at bind time. This stays correct because the
            // list is only replaced through setMediaList, which rebinds every row.
            GroupClickListener groupListener = new GroupClickListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(groupListener);
            holder.groupArrow.setOnClickListener(groupListener);

            LockClickListener lockListener = new LockClickListener(position, holder);
            holder.selectImage.setOnClickListener(lockListener);
        }
    }

    /**
     * Used for both TypeBG and TypePip rows. Unlike water rows, these show a status text chosen by
     * locking type (LockingImage, LockingVideo, or anything else). Ungrouped items also show a
     * tappable group-toggle image.
     */
    private void bindBackgroundItem(@NonNull TrackViewHolder holder, int position, ReplaceMedia media) {
        holder.container.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.INVISIBLE);
        GlideLoader.loadCoverSized(imageManager, holder.coverImage, media.getCover(), coverSize, coverSize);
        holder.durationText.setText(formatDuration(media.getDuration()));
        if (media.getGroup() == 0) {
            holder.groupText.setText(context.getString(StringRes2.k));
            holder.groupArrow.setVisibility(View.INVISIBLE);
            holder.groupImage.setVisibility(View.VISIBLE);
        } else {
            holder.groupText.setText(context.getString(StringRes2.l, media.getGroup()));
            holder.groupArrow.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);
        }

        holder.statusText.setVisibility(View.VISIBLE);
        String text;
        if (media.getLockingType() == LockingType.LockingImage) {
            text = context.getString(StringRes2.p);
        } else if (media.getLockingType() == LockingType.LockingVideo) {
            text = context.getString(StringRes2.q);
        } else {
            text = context.getString(StringRes2.o);
        }
        holder.statusText.setText(text);
        if (editMode) {
            holder.selectImage.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.VISIBLE);
            // In edit mode the lock image follows the locked state whether or not the item is
            // grouped.
            if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                // 替换锁定
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                // 替换非锁定、空闲
                holder.lockImage.setVisibility(View.GONE);
            }
            // Only ungrouped, unlocked items can be picked for grouping. The others get their
            // button listener cleared and the button hidden.
            if (media.getGroup() == 0 && !media.isLocking()) {
                SelectClickListener selectListener = new SelectClickListener(position);
                holder.lockButton.setOnClickListener(selectListener);
                holder.lockButton.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(String.valueOf(position))) {
                    GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.k, 0);
                } else {
                    GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.j, 0);
                }
            } else {
                holder.lockButton.setOnClickListener(null);
                GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.i, 0);
                holder.lockButton.setVisibility(View.GONE);
            }
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.GONE);
            if (media.getGroup() > 0) {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.g, 0);
                holder.lockImage.setVisibility(View.GONE);
            } else if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                // 将视频替换为锁定
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.d, 0);
                holder.lockImage.setVisibility(View.GONE);
            }

            // The toggle is wired only for ungrouped items. Grouped rows get null so a recycled
            // view keeps no stale toggle.
            if (media.getGroup() == 0) {
                //点击icon切换组合状态
                GroupToggleClickListener groupToggleClickListener = new GroupToggleClickListener(position, holder.groupImage);
                holder.statusText.setOnClickListener(groupToggleClickListener);
                holder.groupImage.setOnClickListener(groupToggleClickListener);
            } else {
                holder.statusText.setOnClickListener(null);
                holder.groupImage.setOnClickListener(null);
            }

            // The label and the arrow share one listener, so a tap on either reports the arrow
            // view.
            GroupClickListener groupListener = new GroupClickListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(groupListener);
            holder.groupArrow.setOnClickListener(groupListener);

            LockClickListener lockListener = new LockClickListener(position, holder);
            holder.selectImage.setOnClickListener(lockListener);
        }
    }

    /**
     * Ending rows use the word-row layout without the word text. Every tap listener is cleared, so
     * they react to nothing in either mode.
     */
    private void bindEndingItem(@NonNull TrackViewHolder holder, ReplaceMedia media) {
        holder.container.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.INVISIBLE);
        holder.selectImage.setOnClickListener(null);
        holder.groupText.setOnClickListener(null);
        holder.groupArrow.setOnClickListener(null);
        GlideLoader.loadCoverSized(imageManager, holder.coverImage, media.getCover(), coverSize, coverSize);
        holder.durationText.setText(formatDuration(media.getDuration()));
        holder.groupText.setText(context.getString(StringRes2.k));
        holder.groupArrow.setVisibility(View.INVISIBLE);
        if (editMode) {
            holder.selectImage.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.VISIBLE);
            holder.lockButton.setOnClickListener(null);
            GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.i, 0);
            holder.lockButton.setVisibility(View.GONE);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.GONE);
        }

        holder.statusText.setVisibility(View.GONE);
        holder.groupImage.setVisibility(View.GONE);
        GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
        holder.lockImage.setVisibility(View.VISIBLE);
    }

    /**
     * Cover rows are bound the same way as ending rows: no word text and no tap handling in either
     * mode.
     */
    private void bindCoverItem(@NonNull TrackViewHolder holder, ReplaceMedia media) {
        holder.container.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.wordText.setVisibility(View.INVISIBLE);
        holder.selectImage.setOnClickListener(null);
        holder.groupText.setOnClickListener(null);
        holder.groupArrow.setOnClickListener(null);
        GlideLoader.loadCoverSized(imageManager, holder.coverImage, media.getCover(), coverSize, coverSize);
        holder.durationText.setText(formatDuration(media.getDuration()));
        holder.groupText.setText(context.getString(StringRes2.k));
        holder.groupArrow.setVisibility(View.INVISIBLE);
        if (editMode) {
            holder.selectImage.setVisibility(View.GONE);
            holder.lockButton.setVisibility(View.VISIBLE);
            holder.lockButton.setOnClickListener(null);
            GlideLoader.loadCornersOf(imageManager, holder.lockButton, DrawableRes2.i, 0);
            holder.lockButton.setVisibility(View.GONE);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.lockButton.setVisibility(View.GONE);
        }

        holder.statusText.setVisibility(View.GONE);
        holder.groupImage.setVisibility(View.GONE);
        GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
        holder.lockImage.setVisibility(View.VISIBLE);
    }

    public String formatDuration(int mills) {
        return "";
    }

    /**
     * Both callbacks fire only outside edit mode. onGroupToggleClick gets the row's groupImage
     * view, and onGroupClick gets its groupArrow view.
     */
    public interface OnTrackClickListener {
        void onGroupToggleClick(View view, ReplaceMedia media, int position);

        void onGroupClick(View view, int position);

    }

    /**
     * Reports a group-toggle tap for an ungrouped, unlocked item. The view passed on is the
     * groupImage captured at bind time, not the tapped view, so it is the same whether statusText
     * or the image was tapped.
     */
    private class GroupToggleClickListener implements View.OnClickListener {
        private final View view;
        private final int position;

        public GroupToggleClickListener(int position, View view) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (trackClickListener != null && !editMode) {
                ReplaceMedia media = mediaList.get(position);
                // The group is read again at tap time, so an item grouped since its last bind is
                // skipped.
                if (media.getGroup() <= 0) {
                    if (media.isLocking()) {
                        return;
                    }
                    trackClickListener.onGroupToggleClick(view, media, position);
                }
            }
        }
    }

    /**
     * 组合的回调监听
     */
    private class GroupClickListener implements View.OnClickListener {
        private final View view;
        private final int position;

        public GroupClickListener(int position, View view) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reports a tap on the group label or arrow only for grouped, unlocked items. The
            // arrow view captured at bind time is passed on.
            if (trackClickListener != null && !editMode) {
                ReplaceMedia media = mediaList.get(position);
                if (media.getGroup() == 0 || media.isLocking()) {
                    // 单独替换的素材或替换非锁定
                    return;
                }
                trackClickListener.onGroupClick(view, position);
            }
        }
    }

    /**
     * Toggles an item's locking flag outside edit mode and updates only this holder's icon and
     * lock image. No notify call is made, and the LockingType is left unchanged.
     */
    private class LockClickListener implements View.OnClickListener {
        private final int position;
        private final TrackViewHolder holder;

        public LockClickListener(int position, TrackViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (editMode) {
                // 编辑模式不可操作
                return;
            }
            ReplaceMedia media = mediaList.get(position);
            if (media.getGroup() > 0) {
                // 组合状态下不可操作
                return;
            }
            // The flag is flipped first, and the icons are then drawn from the new value.
            media.setLocking(!media.isLocking());
            if (media.isLocking()) {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.h, 0);
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                GlideLoader.loadCornersOf(imageManager, holder.selectImage, DrawableRes2.d, 0);
                holder.lockImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Edit-mode selection for grouping. Tapping a selected item removes it. Otherwise the item is
     * added only when nothing is selected yet, or when its locking type equals that of the first
     * selected item. Example: the first pick is LockingImage, so tapping a LockingVideo item adds
     * nothing, but the row is still refreshed.
     */
    private class SelectClickListener implements View.OnClickListener {
        private final int position;

        public SelectClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ReplaceMedia media = mediaList.get(position);
            // Grouped or locked items are read again at tap time and cannot be selected.
            if (media.getGroup() > 0) {
                //组合状态下
                return;
            }

            if (media.isLocking()) {
                return;
            }

            if (selectedPositions.size() > 0) {
                if (selectedPositions.contains(String.valueOf(position))) {
                    // The argument is a String, so ArrayList.remove(Object) runs and removes by
                    // value, not by index.
                    selectedPositions.remove(String.valueOf(position));
                    // The payload sends the refresh through the payload overload of
                    // onBindViewHolder, which rebinds this row.
                    notifyItemChanged(position, maxItems);
                    return;
                }
                // The oldest remaining entry is the reference, so deselecting the first pick makes
                // the next one the reference.
                int index = Integer.parseInt(selectedPositions.get(0));
                ReplaceMedia firstMedia = mediaList.get(index);
                if (media.getLockingType() == firstMedia.getLockingType()) {
                    selectedPositions.add(String.valueOf(position));
                }

            } else {
                selectedPositions.add(String.valueOf(position));
            }
            notifyItemChanged(position, maxItems);
        }
    }


    /**
     * Looks up every child view once per row. Title rows use container and titleText, and the
     * other types use contentLayout and the views inside it.
     */
    static class TrackViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleText;
        RelativeLayout contentLayout;
        ImageView coverImage;
        ImageView selectImage;
        TextView durationText;
        TextView statusText;
        TextView groupText;
        ImageView groupImage;
        ImageView groupArrow;
        ImageView lockImage;
        ImageView lockButton;
        TextView wordText;

        TrackViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.p0);
            titleText = itemView.findViewById(IdRes.K0);
            contentLayout = itemView.findViewById(IdRes.k0);
            coverImage = itemView.findViewById(IdRes.L);
            selectImage = itemView.findViewById(IdRes.N);
            durationText = itemView.findViewById(IdRes.P0);
            statusText = itemView.findViewById(IdRes.J0);
            groupText = itemView.findViewById(IdRes.I0);
            groupImage = itemView.findViewById(IdRes.M);
            groupArrow = itemView.findViewById(IdRes.K);
            lockImage = itemView.findViewById(IdRes.O);
            lockButton = itemView.findViewById(IdRes.J);
            wordText = itemView.findViewById(IdRes.S0);
        }
    }

}
