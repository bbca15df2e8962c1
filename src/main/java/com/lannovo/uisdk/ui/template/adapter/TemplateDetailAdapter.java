/*
 * Lists template details with a download button per row and runs the chain download zip, unzip,
 * then fetch the video for a chosen row. A tap on the button hands an existing template straight
 * to the OnDetailSelectListener, or else calls startDownload. startDownload saves the zip under a
 * cache path named from the MD5 of the template name. When the download finishes and the file is
 * present, it is unzipped on a worker thread, the item gets its local path, video.mp4 is fetched
 * into that folder, and the listener is told. Rows in progress are tracked by their position as a
 * string in downloadingKeys. One shared progress value is drawn on those rows through partial
 * binds with payload 1.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.lannovo.image2.PathUtils;
import com.lannovo.glide.GlideLoader;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;

import com.lannovo.uisdk.util.ViewFinder;
import com.dalrivio.common.widget.loading.LoadingView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateDetailAdapter extends BasePageAdapter<TemplateShowInfo> {


    /**
     * One value shared by every downloading row. onProgress writes it only for ids within one of
     * selectedPosition, so with several downloads the shown percent is that of the last nearby
     * download to report.
     */
    private int progress;
    /**
     * Keys are row positions as strings, at most 10 at a time because of the cap in startDownload.
     * Inserting or removing items changes which row a key points to.
     */
    private ArrayList<String> downloadingKeys = new ArrayList<>();
    private ArrayList<String> unzippingKeys = new ArrayList<>();
    private OnDetailSelectListener detailSelectListener;
    private Context context;
    private Handler handler;
    private RequestManager glide;

    public TemplateDetailAdapter(Context context, RequestManager glide) {
        this.context = context;
        // Bound to the constructing thread's Looper. The callback returns false, so messages fall
        // through to the default handleMessage; release only uses it to drop pending callbacks.
        handler = new Handler(msg -> false);
        this.glide = glide;
    }

    private void bindDetail(DetailHolder holder, int position) {
        TemplateShowInfo itemAt = items.get(position);
        holder.downloadButton.setOnClickListener(v -> {
            // The lambda captures the position from this bind.
            onItemClick(position, v);
        });
        holder.title.setText(String.format("@ %s", itemAt.getName()));
        holder.description.setText(itemAt.getDescription());
        String info = itemAt.getInfo();
        if (TextUtils.isEmpty(info)) {
            holder.info.setVisibility(View.GONE);
        } else {
            holder.info.setVisibility(View.VISIBLE);
            holder.info.setText(info);
        }

        // Same string key that startDownload and removeDownloading use.
        String item = String.valueOf(position);
        if (downloadingKeys.contains(item)) {//正在下载的
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.downloadInfo.setVisibility(View.VISIBLE);
            String infos = progress + "%";
            holder.progressText.setText(infos);
        } else {//未下载的
            holder.progressLayout.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.downloadInfo.setVisibility(View.GONE);
        }
        holder.statusIcon.setVisibility(View.GONE);
        // Width and height are truncated to int, e.g. 720.9 becomes 720.
        GlideLoader.loadCoverSized(glide,holder.cover,itemAt.getCover(), (int) itemAt.getWidth(), (int) itemAt.getHeight());
    }

    private void downloadTemplate(final int position, String strFile, String strDir) {
        // The row position is passed as the download id, so every callback's id is cast back to
        // find the row.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, strFile, strDir);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long id) {
                // Cancel and failure both drop the key and refresh every row, which hides that
                // row's progress views.
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, final String strFile) {//下载结束
                unzipTemplate((int) id, strFile);
            }

            @Override
            public void onFailed(long id, int code) {
                removeDownloading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {//进度
                // Example: with selectedPosition 5, ids 4, 5 and 6 update progress and id 7 is
                // ignored. Payload 1 triggers the partial bind that only rewrites the percent
                // text.
                if (Math.abs(selectedPosition - id) < 2) {
                    TemplateDetailAdapter.this.progress = progress;
                    notifyItemChanged((int) id, 1);
                }

            }
        });
    }

    private void unzipTemplate(final int index, final String filePath) {
        // Guards against the list having shrunk during the download; the key is still cleared.
        if (index < 0 || index >= items.size()) {
            removeDownloading(index);
            return;
        }
        final TemplateShowInfo info = items.get(index);
        if (FileUtils.isExist(new File(filePath))) {

            // Unzipping runs in the background. onEnd clears the key in any case and notifies the
            // listener only when the unzip produced a path.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                private String path;

                @Override
                public void onBackground() {
                    try {
                        // An IOException leaves path null, so the steps below and the listener
                        // call in onEnd are skipped.
                        path = FileUtils.unzip(filePath, PathUtils.getTemplateShowPath(info.getFile()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        info.setLocalPath(path);
                        TemplateInfo templateInfo = new TemplateInfo();
                        // When the unpacked info can be read, its base takes the item's own video
                        // and cover values.
                        if (templateInfo.readInfo(path)) {
                            TemplateBase base = templateInfo.getBase();
                            base.mVideo = info.getVideo();
                            base.mCover = info.getCover();
                        }

                        // Runs from the worker thread right after the unzip.
                        downloadVideo(index);

                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (detailSelectListener != null && !TextUtils.isEmpty(path)) {
                        detailSelectListener.onItemSelected(index, info);
                    }
                    removeDownloading(index);

                }
            });
        }
    }

    /**
     * A full refresh is used because the row's progress views must be hidden after the key goes.
     */
    private void removeDownloading(int index) {
        downloadingKeys.remove(String.valueOf(index));
        notifyDataSetChanged();
    }

    /**
     * With no listener set, the tap does nothing at all, not even start a download.
     */
    private void onItemClick(int position, View v) {
        if (detailSelectListener != null) {
            TemplateShowInfo info = getItem(position);
            if (info.isExists()) {//本地已有资源直接使用，否则去下载
                detailSelectListener.onItemSelected(position, info);
            } else {
                startDownload(position);
            }
        }
    }

    @NonNull
    @Override
    public BasePageAdapter.BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.templateDetailItem, parent, false);
            return new DetailHolder(itemView);
        } else if (viewType == 1) {
            return createFooterViewHolder(parent);
        }
        return null;
    }

    /**
     * Clearing the handler makes a second call skip that part, while cancelAll still runs each
     * time.
     */
    public void release() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        cancelAll();
    }

    public void setListener(OnDetailSelectListener listener) {
        detailSelectListener = listener;
    }

    public void startDownload(int position) {
        // With no network the message is shown, and the method goes on to its checks.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            ViewFinder.showMessage(context, StringRes2.networkUnavailable);
        }
        if (downloadingKeys.contains(String.valueOf(position)) || position < 0 || position >= items.size()) {
            return;
        }
        // At 10 active downloads a further request is dropped with no message.
        if (downloadingKeys.size() >= 10) {
            return;
        }
        TemplateShowInfo itemAt = getItem(position);
        // Items already local skip the zip and go straight to the video fetch.
        if (null == itemAt || itemAt.isLocal()) {

            downloadVideo(position);
            return;
        }

        downloadingKeys.add(String.valueOf(position));
        // Reset so the newly started row begins at 0% instead of another row's value.
        progress = 0;
        notifyDataSetChanged();

        // The cache file name comes from the MD5 of the template name, so two templates with the
        // same name share one path.
        String path = com.lannovo.uisdk.util.PathUtils.getZipCachePath(MD5.getMD5(itemAt.getName()));
        downloadTemplate(position, itemAt.getFile(), path);

    }

    @Override
    public void setSelectedPosition(int position) {
        // Only stores the position, which onProgress uses to choose which rows show progress; no
        // row is redrawn here.
        this.selectedPosition = position;
    }

    public void cancelAll() {
        unzippingKeys.clear();
        downloadingKeys.clear();
        // Cancels every DownLoadUtils download, video fetches included; the key lists are cleared
        // without a redraw.
        DownLoadUtils.forceCancelAll();

    }

    public void downloadVideo(int index) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            ViewFinder.showMessage(context, StringRes2.networkUnavailable);
        }
        // Returns early for a key in unzippingKeys or an index outside the list.
        if (unzippingKeys.contains(String.valueOf(index)) || index < 0 || index >= items.size()) {
            return;
        }
        TemplateShowInfo itemAt = getItem(index);
        // Needs the local path set by the unzip; without one, nothing is fetched.
        if (null != itemAt && !TextUtils.isEmpty(itemAt.getLocalPath())) {

            String video = PathUtils.joinPath(itemAt.getLocalPath(), "video.mp4");
            // An existing video.mp4 ends the call, so repeated calls do not fetch it again.
            if (FileUtils.isExist(video)) {
                return;
            }
            // The index again serves as the download id; every callback of this listener is empty.
            DownLoadUtils downLoadUtils = new DownLoadUtils(context, index, itemAt.getVideo(), video);
            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void Canceled(long id) {

                }

                @Override
                public void onProgress(long id, int progress) {

                }

                @Override
                public void Finished(long id, String strFile) {
                }

                @Override
                public void onFailed(long id, int code) {

                }
            });

        }
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public TemplateShowInfo getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BasePageAdapter.BaseViewHolder2 holder, int position) {
        if (holder instanceof DetailHolder) {//绑定数据显示

            bindDetail((DetailHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder, loadState);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BasePageAdapter.BaseViewHolder2 holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list falls back to the full bind path through the superclass.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);

        } else {
            if (holder instanceof DetailHolder) {//绑定数据显示
                DetailHolder h = (DetailHolder) holder;
                // The first payload must be an Integer. Payload 1 only rewrites the percent of a
                // row still in downloadingKeys, leaving the image and texts untouched.
                int payLoad = (int) payloads.get(0);
                if (payLoad == 1) {
                    String index = String.valueOf(position);
                    if (downloadingKeys.contains(index)) {
                        String infos = progress + "%";
                        h.progressText.setText(infos);
                    }
                }
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer is rebound only for the payload 3.
                if (payloads.size() > 0 && (int) payloads.get(0) == 3) {
                    bindFooter(footerViewHolder, loadState);
                }
            }

        }
    }


    public interface OnDetailSelectListener {
        void onItemSelected(int position, TemplateShowInfo itemAt);
    }

    public static class DetailHolder extends BaseViewHolder2 {


        public ImageView cover;
        ExtTextView title;
        ExtTextView description;
        ExtTextView info;
        ExtTextView downloadButton;
        RelativeLayout progressLayout;
        LoadingView loadingView;
        LinearLayout downloadInfo;
        TextView progressText;
        ImageView statusIcon;

        /**
         * Looks up every child view once so that binds do no view searches.
         */
        public DetailHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.tvTitle);
            description = itemView.findViewById(IdRes.tvDescription);
            info = itemView.findViewById(IdRes.tvInfo);
            downloadButton = itemView.findViewById(IdRes.btnDownload);
            cover = itemView.findViewById(IdRes.ivDetailCover);
            progressLayout = itemView.findViewById(IdRes.progressLayout);
            loadingView = itemView.findViewById(IdRes.loadingView);
            downloadInfo = itemView.findViewById(IdRes.downloadInfo);
            progressText = itemView.findViewById(IdRes.tvProgress);
            statusIcon = itemView.findViewById(IdRes.ivStatus);
        }
    }
}
