/*
 * Lists groups as rows, each with a title, an optional narrator switch and a horizontal strip of
 * fragment thumbnails from its own nested adapter. When editable is false, the switch is hidden
 * and the title shows the group id instead. Each row's strip offset is kept across recycling:
 * onViewDetachedFromWindow makes the holder store its summed scrollX in savedScrolls under the row
 * position, and the first scroll event after that scrolls the strip back by the stored amount.
 * Narrator toggles and default-fragment picks are written straight into the GroupInfo and
 * GroupFragment objects held in groups.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.group.GroupFragment;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.dalrivio.common.widget.SwitchButton;
import com.lannovo.glide.GlideLoader;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class GroupAdapter extends BaseRVAdapter<GroupAdapter.GroupViewHolder> {
    private final boolean editable;
    private final Context context;
    private final ArrayList<GroupInfo> groups = new ArrayList<>();

    /**
     * 这里缓存横向滚动位置
     */
    private int savedScrollX = 0;

    /**
     * Horizontal strip offsets keyed by row position.
     */
    private final SparseIntArray savedScrolls = new SparseIntArray();

    public GroupAdapter(Context context, boolean editable) {
        this.context = context;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Copies the given entries into groups, so later changes to the caller's list do not reach the
     * adapter.
     */
    public void setGroups(@NonNull ArrayList<GroupInfo> list) {
        groups.clear();
        groups.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        GroupInfo groupInfo = groups.get(position);
        holder.bind(groupInfo, position);
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.GROUP_ITEM, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        // One click listener is created per holder and also kept in the view tag; a click passes
        // the listener's position to setSelectedPosition.
        ItemClickListener listener = new ItemClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                setSelectedPosition(position);
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return holder;
    }

    /**
     * 缓存横向滚动位置
     *
     * @param holder The ViewHolder for the view being detached
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull GroupViewHolder holder) {
        // Runs on every detach, so savedScrolls holds the last strip offset of each row that left
        // the window.
        holder.saveScroll();
    }


    class GroupViewHolder extends RecyclerView.ViewHolder {
        private final SwitchButton switchButton;
        private final TextView titleView;
        private final RecyclerView fragmentRecycler;
        private final View divider;
        /**
         * Horizontal distance scrolled since the holder was last saved, summed from onScrolled dx
         * values and zeroed in saveScroll.
         */
        private int scrollX;
        /**
         * False until the first scroll event after creation or after saveScroll; it guards the
         * one-time restore in onScrolled.
         */
        private boolean autoScrolled = false;
        private final ArrayList<GroupFragment> fragments = new ArrayList<>();

        public GroupViewHolder(View view) {
            super(view);
            switchButton = view.findViewById(IdRes.SWITCH_BUTTON);
            titleView = view.findViewById(IdRes.TITLE);
            fragmentRecycler = view.findViewById(IdRes.FRAGMENT_LIST);
            divider = view.findViewById(IdRes.DIVIDER);

            fragmentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // The flag is set before scrollBy because scrollBy triggers onScrolled again;
                    // without it the strip would keep scrolling. The offset is stored per row
                    // position, so only the same row gets its earlier offset back.
                    if (!autoScrolled) {
                        autoScrolled = true;
                        fragmentRecycler.scrollBy(savedScrolls.get(getAdapterPosition(), 0), 0);
                    }
                    // Adds up every reported dx, including the one caused by the restoring
                    // scrollBy.
                    scrollX += dx;
                }
            });

            // The switch starts checked; bind later sets the real state for each group.
            switchButton.toggle(true);
            switchButton.setShadowEffect(false);
            switchButton.setEnableEffect(true);

            if (!editable) {
                // 不可编辑时隐藏开关按钮
                switchButton.setVisibility(View.GONE);
            }
        }

        private void onNarratorToggled(GroupInfo groupInfo, int position, SwitchButton button, boolean isChecked) {
            // Checked stores narrator value 0 and unchecked stores 1, and value 0 picks
            // TEXT_NARRATOR_ON, so switching on the row at position 2 shows that text followed by
            // 3.
            groupInfo.setIsNarrator(!isChecked ? 1 : 0);
            String suffix = groupInfo.isNarrator == 0 ?
                    context.getString(StringRes2.TEXT_NARRATOR_ON) : context.getString(StringRes2.TEXT_NARRATOR_OFF);
            String title = suffix + (position + 1);
            titleView.setText(title);
        }

        public void bind(@NonNull GroupInfo groupInfo, int position) {
            String groupTitle;
            if (editable) {
                String suffix = groupInfo.isNarrator == 0 ?
                        context.getString(StringRes2.TEXT_NARRATOR_ON) : context.getString(StringRes2.TEXT_NARRATOR_OFF);
                groupTitle = suffix + (position + 1);

                // Removing the listener first stops setChecked from calling a listener left by an
                // earlier bind that holds another row's GroupInfo.
                switchButton.setOnCheckedChangeListener(null);
                switchButton.setChecked(groupInfo.isNarrator == 0);
                // The lambda captures this bind's groupInfo and position, so toggles update the
                // row that is shown now.
                switchButton.setOnCheckedChangeListener((button, isChecked) -> onNarratorToggled(groupInfo, position, button, isChecked));
            } else {
                // Ids of zero or below show the no-group text; other ids are formatted into
                // TEXT_GROUP_ID.
                if (groupInfo.groupId <= 0) {
                    groupTitle = context.getString(StringRes2.TEXT_GROUP_NONE);
                } else {
                    groupTitle = context.getString(StringRes2.TEXT_GROUP_ID, groupInfo.groupId);
                }
            }
            titleView.setText(groupTitle);

            // The nested adapter reads this holder's fragments list, so the list is refilled
            // before a new layout manager and adapter are set for the row.
            fragments.clear();
            fragments.addAll(groupInfo.fragmentList);
            fragmentRecycler.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            fragmentRecycler.setAdapter(new FragmentAdapter2(Glide.with(context)));

            // Only the last row hides its divider: with 3 groups, position 2 satisfies 2 >= 2.
            divider.setVisibility(position >= groups.size() - 1 ? View.GONE : View.VISIBLE);
        }

        /**
         * 缓存水平滚动位置
         */
        public void saveScroll() {
            // Clearing autoScrolled lets the next first scroll of this holder apply the offset
            // saved for its row again.
            savedScrollX = scrollX;
            // The offset is keyed by the adapter position at detach time, so it belongs to that
            // row index rather than to this holder.
            savedScrolls.put(getAdapterPosition(), scrollX);
            autoScrolled = false;
            // Zeroing starts a fresh count for whichever row this holder shows next.
            scrollX = 0;
        }

        /**
         * Shows one thumbnail per entry of the enclosing holder's fragments list; in editable mode
         * a tap makes that entry the group's default fragment.
         */
        class FragmentAdapter2 extends RecyclerView.Adapter<FragmentAdapter2.ThumbViewHolder> {
            private final int thumbSize;
            private RequestManager requestManager;

            public FragmentAdapter2(RequestManager requestManager) {
                this.requestManager = requestManager;
                CoreUtils.dip2px(context, 3);
                // Thumbnails are requested at 48 dp, converted to pixels, for both width and
                // height.
                thumbSize = CoreUtils.dip2px(context, 48);
            }


            private void selectFragment(int position, View clickView) {
                for (int i = 0; i < fragments.size(); i++) {
                    GroupFragment fragment = fragments.get(i);
                    // Only the tapped index ends up marked as default; every other fragment is
                    // cleared.
                    fragment.setDefaultFragment(position == i);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
                GroupFragment fragment = fragments.get(position);
                GlideLoader.loadCoverSized(requestManager, holder.cover, fragment.coverPath, thumbSize, thumbSize);
                // The default marker shows only when the adapter is editable and this fragment is
                // the default; otherwise it is gone and unselected.
                holder.indicator.setSelected(editable && fragment.isDefaultFragment);
                holder.indicator.setVisibility(!editable || !fragment.isDefaultFragment ? View.GONE : View.VISIBLE);
                if (editable) {
                    // Click listeners are set only in editable mode, so strips in read-only
                    // adapters take no taps.
                    holder.itemView.setOnClickListener(v -> selectFragment(position, v));
                }
            }

            @NonNull
            @Override
            public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.FRAGMENT_ITEM, parent, false);
                return new ThumbViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }

            private class ThumbViewHolder extends RecyclerView.ViewHolder {
                private final ImageView cover;
                private final ExtListItemStyle indicator;

                public ThumbViewHolder(View view) {
                    super(view);
                    cover = view.findViewById(IdRes.THUMB_COVER);
                    indicator = view.findViewById(IdRes.ITEM_STYLE);
                }
            }
        }
    }

}
