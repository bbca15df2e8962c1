/*
 * Shows a paged grid of templates followed by a footer row: view type 0 is a template row and view
 * type 1 is the footer created and bound by BasePageAdapter. onCreateViewHolder gives each row one
 * click listener and keeps it in the view's tag. bindItem updates that listener's position, so a
 * tap selects the row and reports the position and item to the OnItemActionListener. editMode
 * decides whether rows show a check icon. When the list sits in a grid or staggered grid, the
 * footer is stretched across the whole row.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.lannovo.glide.GlideLoader;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TemplateAdapter extends BasePageAdapter<TemplateShowInfo> {
    /**
     * "HH" is the 24-hour clock, so 02:00 and 14:00 print differently. Only
     * formatTime uses this formatter, and only from bindItem.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.getDefault());
    /**
     * Three dp converted to pixels once in the constructor and passed to every cover load.
     */
    private final int cornerRadius;
    private OnItemActionListener itemActionListener;
    private RequestManager glide;
    /**
     * Read only in bindItem, so after changing it, rows already on screen need a rebind to show or
     * hide the check icon.
     */
    private boolean editMode;//是否处于编辑模式

    public TemplateAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        cornerRadius = CoreUtils.dip2px(context, 3f);
    }

    /**
     * Returns null rather than throwing for a position outside the list, so a tap that arrives
     * after the list shrank hands the listener a null item.
     */
    private TemplateShowInfo getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;

    }

    /**
     * Forwards only the position; the clicked view is not passed on, and nothing happens while no
     * listener is set.
     */
    private void onItemButtonClicked(int position, View v) {
        if (itemActionListener != null) {
            itemActionListener.onItemButtonClick(position);
        }
    }

    /**
     * The long is boxed and taken by DateFormat as milliseconds since the epoch.
     */
    private String formatTime(long time) {
        return dateFormat.format(time);
    }

    /**
     * Holders are recycled, so everything is set on every bind. In edit mode the check icon is
     * shown and reports clicks through onItemButtonClick. Otherwise the icon is hidden. In both
     * cases the row's shared click listener gets the current position.
     */
    private void bindItem(TemplateHolder holder, int position) {
        // The tag is set in onCreateViewHolder for every type-0 row, so the cast holds for holders
        // made there.
        ItemClickListener itemClickListener = (ItemClickListener) holder.itemView.getTag();
        // One listener lives as long as the view and is reused across positions, so it must learn
        // the new position on every bind or taps would report the old row.
        itemClickListener.setPosition(position);
        if (editMode) {//处于编辑模式，直接显示选择状态
            holder.checkView.setVisibility(View.VISIBLE);
            // Each bind replaces the previous listener with one capturing the position just bound.
            holder.checkView.setOnClickListener(v -> onItemButtonClicked(position, v));
        } else {
            holder.checkView.setVisibility(View.GONE);

        }
        TemplateShowInfo info = items.get(position);


        holder.title.setText(info.getName());
        holder.preview.setAspectRatio(info.getAsp());
        GlideLoader.loadCoverCorners(glide, holder.cover, info.getCover(), cornerRadius);
        // A create time of 0 clears the text, so a recycled row does not keep the previous item's
        // date.
        if (0 == info.getCreateTime()) {
            holder.createTime.setText(null);
        } else {
            holder.createTime.setText(formatTime(info.getCreateTime()));
        }
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<TemplateShowInfo> getItems() {
        return items;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read at attach time, so one set after attaching gets no span
        // lookup here.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {//判断是不是grid布局
            GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions at or past the data size are the footer. Example: 3 spans and 10
                    // items, so position 10 returns 3 and positions 0 to 9 return 1.
                    if (position >= items.size()) {//最后一项占满一行
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BasePageAdapter.BaseViewHolder2 holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof TemplateHolder) {//绑定数据显示
            bindItem((TemplateHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder, loadState);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list falls back to the full bind path through the superclass.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof TemplateHolder) {
                // Any non-empty payload rebinds the whole template row.
                bindItem((TemplateHolder) holder, position);

            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer is rebound only when the first payload is the Integer 3; a payload of
                // another type fails this cast.
                if (payloads.size() > 0 && (int) payloads.get(0) == 3) {
                    bindFooter(footerViewHolder, loadState);
                }

            }

        }

    }

    @NonNull
    @Override
    public BasePageAdapter.BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.templateItem, parent, false);
            ItemClickListener itemClickListener = new ItemClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    // position is the field that bindItem set on this listener, so selection and
                    // the callback use the row's current binding.
                    setSelectedPosition(position);
                    if (itemActionListener != null) {
                        itemActionListener.onItemSelected(position, getItemAt(position));
                    }
                }
            };
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(itemClickListener);
            return new TemplateHolder(itemView);
        } else if (viewType == 1) {
            return createFooterViewHolder(parent);
        }
        return null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder2 holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The flag is set in both branches so it always matches the holder's type.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (holder.getItemViewType() == 1) {//如果是footer，就占满一行
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            } else {
                p.setFullSpan(false);
                holder.itemView.setLayoutParams(p);
            }
        }
    }

    public void setListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * onItemSelected comes from row taps and may receive a null item; onItemButtonClick comes from
     * the check icon in edit mode.
     */
    public interface OnItemActionListener {
        void onItemSelected(int position, TemplateShowInfo itemAt);

        void onItemButtonClick(int position);

    }

    static class TemplateHolder extends BasePageAdapter.BaseViewHolder2 {
        ExtTextView title;
        ExtTextView createTime;
        ImageView cover;
        ImageView checkView;
        PreviewFrameLayout preview;
        ExtListItemStyle style;

        TemplateHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(IdRes.ivCover);
            title = itemView.findViewById(IdRes.tvTitle);
            createTime = itemView.findViewById(IdRes.tvCreateTime);
            preview = itemView.findViewById(IdRes.previewFrame);
            checkView = itemView.findViewById(IdRes.ivCheck);
            style = itemView.findViewById(IdRes.itemStyle);
            // 0xFF000000 is opaque black in ARGB, applied once when the holder is built.
            style.setBGColor(0xFF000000);
        }
    }
}
