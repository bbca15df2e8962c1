/*
 * Shows sticker templates in a RecyclerView row, each with a cover, a caption, a download marker
 * and a ring progress bar. The selection is the inherited lastCheck and the download state is one
 * shared download_progress value, so only the selected position ever shows the ring. The owner
 * reports downloads through downStart, downProgress, downEnd and downFailed. These move the
 * selection and send a payload, so only updateCheckProgress reruns for that row. Position 0 with a
 * null name and a null icon path is drawn as a none entry.
 */
package com.dalrivio.camera.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.dalrivio.camera.R;
import com.dalrivio.common.adapter.BaseRVAdapter;
import com.lannovo.uisdk.widget.RoundProgressBar;
import com.lannovo.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.ImageHolder> {

    private LayoutInflater mInflater;
    private ArrayList<TemplateInfo> mList = new ArrayList<>();
    /**
     * Time of the last tap that onClickItem accepted, used for its 200 ms debounce.
     */
    private long mLastClickTime = 0;
    /**
     * -1 means no download is tracked. downStart sets it to 1, downEnd and downFailed set it to 0,
     * and the ring shows only above 0.
     */
    private int download_progress = -1;
    private DownLoadUtils mDownLoadUtils;
    private final RequestManager mRequestManager;
    private Context mContext;

    public StickerDataAdapter(RequestManager requestManager, Context context) {
        this.mRequestManager = requestManager;
        this.mContext = context;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mInflater.inflate(R.layout.camera_item_sticker, parent, false);
        ImageHolder holder = new ImageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        final TemplateInfo item = getItem(position);
        if (item == null) {
            return;
        }
        // Only this exact case is the none entry; a later position with a null name and icon is
        // drawn as a normal item with the loading placeholder.
        if (position == 0 && item.getName() == null && item.getIconPath() == null) {
            holder.mIvIcon.setBackground(mContext.getResources().getDrawable(R.drawable.camera_none_bg));
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, null, true, 200, 200, 1, R.drawable.camera_none_gray, true);
            holder.mText.setText("无");
        } else {
            holder.mIvIcon.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getIconPath(), true, 200, 200, 1, R.drawable.camera_loading_template, true);
            holder.mText.setText(item.getName());
        }

        // The marker is hidden when the item has a data path, hidden for the selected item unless
        // download_progress is 100, and hidden for the none entry; otherwise it shows. For
        // example, the selected item at progress 40 with no data path shows no marker, and it
        // stays hidden after downEnd sets 0.
        if (TextUtils.isEmpty(item.getDataPath())) {
            if (lastCheck == position && download_progress != 100) {
                holder.mIvDown.setVisibility(View.GONE);
            } else {
                if (position == 0 && item.getName() == null && item.getIconPath() == null) {
                    holder.mIvDown.setVisibility(View.GONE);
                } else {
                    holder.mIvDown.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.mIvDown.setVisibility(View.GONE);
        }
        // Taps on the selected item do nothing. An item with no data path goes to onClickItem,
        // except position 0 with a null name. Any other item calls the listener directly, moves
        // the selection and rebinds the whole list.
        holder.mIvIcon.setOnClickListener(v -> {
            if (lastCheck != position) {
                TemplateInfo checkItem = getItem(position);
                if (TextUtils.isEmpty(checkItem.getDataPath()) && (position != 0 || item.getName() != null)) {
                    onClickItem(position);
                } else {
                    mOnItemClickListener.onItemClick(position, checkItem);
                    lastCheck = position;
                    notifyDataSetChanged();
                }
            }
        });
        updateCheckProgress(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind through the base class. The payloads sent by the
        // download methods refresh only the stroke and progress, so the cover is not reloaded.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateCheckProgress(holder, position);
        }
    }

    private void onClickItem(int position) {
        if (mOnItemClickListener != null) {
            TemplateInfo item = getItem(position);
            // A tap is accepted only for a different item, more than 200 ms after the last
            // accepted tap, and not while that item is downloading; for example, of taps at 1000
            // and 1150 ms only the first passes. The selection moves before the listener runs, but
            // no redraw is requested here.
            if (position != lastCheck && (System.currentTimeMillis() - mLastClickTime > 200)
                    && !item.isDownLoading()) {
                lastCheck = position;
                mOnItemClickListener.onItemClick(position, item);
                mLastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Replaces one entry; position must be within the list or set throws.
     */
    public void upItem(TemplateInfo item, int position) {
        mList.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list and selects position; download_progress keeps its last value.
     */
    public void addData(List<TemplateInfo> objects, int position) {
        mList.clear();
        if (objects != null && objects.size() > 0) {
            mList.addAll(objects);
        }
        this.lastCheck = position;
        notifyDataSetChanged();
    }

    private void updateCheckProgress(ImageHolder holder, int position) {
        holder.mIvIcon.setStrokeColor(lastCheck == position ? AppCompatResources.getColorStateList(mContext, R.color.camera_exposure_bg)
                : AppCompatResources.getColorStateList(mContext, R.color.transparent));
        if (position == lastCheck) {
            // The ring shows only for progress above 0, so the 0 set by downEnd hides it.
            if (download_progress > 0) {
                holder.mProgressGroup.setVisibility(View.VISIBLE);
                holder.mRoundProgressBar.setProgress(download_progress);
            } else {
                holder.mProgressGroup.setVisibility(View.GONE);
            }
            // Captions of 7 or more characters scroll as a marquee, on the selected item only.
            if (holder.mText.getText().length() >= 7) {
                holder.mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.mText.setEllipsize(null);
            }
        } else {
            holder.mText.setEllipsize(null);
            holder.mProgressGroup.setVisibility(View.GONE);
            // Reset so that a reused holder does not show another item's progress.
            holder.mRoundProgressBar.setProgress(0);
        }
    }

    /**
     * Flagging the item as downloading makes onClickItem ignore it, and progress 1 shows the ring
     * at once.
     */
    public void downStart(int position) {
        TemplateInfo item = getItem(position);
        item.setDownLoading(true);
        lastCheck = position;
        download_progress = 1;
        // The non-empty payload routes the bind to the payload overload, which updates only the
        // progress row.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public void downProgress(int position, int progress) {
        lastCheck = position;
        download_progress = progress;
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public void downEnd(int position) {
        TemplateInfo item = getItem(position);
        item.setDownLoading(false);
        lastCheck = position;
        download_progress = 0;
        notifyItemRangeChanged(position, 1, "" + position);
    }

    /**
     * Leaves the same state as downEnd: the flag clears and the ring hides.
     */
    public void downFailed(int position) {
        TemplateInfo item = getItem(position);
        item.setDownLoading(false);
        lastCheck = position;
        download_progress = 0;
        notifyItemRangeChanged(position, 1, "" + position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * A null info clears both the selection and the progress. Otherwise this selects the first
     * item whose name equals info's name, which must be non-null. With no match, the selection is
     * left as it was and nothing redraws.
     */
    public void setSelectedItem(TemplateInfo info) {
        if (info == null) {
            lastCheck = -1;
            download_progress = -1;
            notifyDataSetChanged();
            return;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (info.getName().equals(mList.get(i).getName())) {
                lastCheck = i;
                download_progress = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public TemplateInfo getItem(int position) {
        return mList.get(position);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView mIvDown;
        ViewGroup mProgressGroup;
        ShapeableImageView mIvIcon;
        RoundProgressBar mRoundProgressBar;

        public ImageHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.tvItemCaption);
            mIvDown = itemView.findViewById(R.id.iv_down);
            mIvIcon = itemView.findViewById(R.id.icon);
            mProgressGroup = itemView.findViewById(R.id.progressLayout);
            mRoundProgressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
