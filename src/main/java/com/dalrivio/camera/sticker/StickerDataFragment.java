/*
 * Shows one sticker category as a five-column grid and turns a tap into an applied sticker,
 * downloading and unpacking it first when needed. refresh fills mAEInfos either from the saved
 * like list (sort id "_like") or from SortModel for this sort id. Both paths end in
 * loadAETemplate, which marks entries already unpacked on disk and hands the list to
 * StickerDataAdapter. A tap goes through onSelectItem: an entry without a data path is downloaded
 * to a zip, unpacked by StickerViewModel.setItem and then selected again. The activity-scoped
 * StickerViewModel is shared with StickerFragment, which learns of selections through
 * OnTempListener.
 */
package com.dalrivio.camera.sticker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.lannovo.image2.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDataFragment extends BaseStickerFragment {
    private static final String AE_DATA_URL = "ae_type_url";
    private static final String AE_SORT_ID = "sort_id";
    private RecyclerView mRvTemplate;
    private StickerDataAdapter mAdapter;
    /**
     * Backing list for the adapter, indexed by adapter position; refresh's callbacks replace it,
     * and loadAETemplate and a finished download update it in place.
     */
    private ArrayList<TemplateInfo> mAEInfos = new ArrayList<>();
    private DownLoadUtils mDownLoadUtils;
    /**
     * True while the fragment is usable: lifecycle callbacks set it on create, init and resume,
     * and clear it on pause, stop and destroy. It gates toasts from download callbacks and the
     * automatic selection after a download.
     */
    private boolean isRunning = false;
    private StickerViewModel mTemplateViewModel;
    private String mSortId;

    private OnTempListener mListener;

    public interface OnTempListener {
        void onItemClick(TemplateInfo templateInfo, String id);
    }

    private String mUrl = null;

    /**
     * onAttach reads these arguments back: url is the data endpoint passed to SortModel and id
     * picks the category, with "_like" meaning the saved like list.
     */
    public static StickerDataFragment newInstance(String url, String id) {
        StickerDataFragment fragment = new StickerDataFragment();
        Bundle b = new Bundle();
        b.putString(AE_DATA_URL, url);
        b.putString(AE_SORT_ID, id);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Reset first so a fragment attached without arguments has a null URL rather than one kept
        // from an earlier attach.
        mUrl = null;
        if (bundle != null) {
            mUrl = bundle.getString(AE_DATA_URL);
            mSortId = bundle.getString(AE_SORT_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    @Override
    public void init() {
        isRunning = true;
        // Scoped to the activity, so this page shares the selection and the loaded sticker with
        // StickerFragment and every other category page.
        mTemplateViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        initRecycler();
        refresh();
    }

    @Override
    public int getLayoutId() {
        isRunning = true;
        return R.layout.camera_fragment_recorder_temp;
    }

    public void refresh() {
        // Before init has built the adapter there is nothing to fill, so early calls are dropped;
        // init calls refresh itself once the grid exists.
        if (mAdapter == null) {
            return;
        }
        // the "_like" sort is built from the locally stored like list
        if ("_like".equals(mSortId)) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Filled in onBackground and only copied into mAEInfos in onEnd, so the adapter's
                // list is replaced in one step.
                List<TemplateInfo> dst = new ArrayList<>();

                @Override
                public void onBackground() {
                    List<LikeInfo> likeInfos = mTemplateViewModel.loadLikeList();
                    if (likeInfos != null) {
                        int size = likeInfos.size();
                        for (int i = 0; i < size; i++) {
                            LikeInfo likeInfo = likeInfos.get(i);
                            // Each LikeInfo becomes a TemplateInfo with no data path;
                            // loadAETemplate fills that in if the sticker is already unpacked.
                            TemplateInfo info = new TemplateInfo();
                            info.setUrl(likeInfo.getUrl());
                            info.setIconPath(likeInfo.getCover());
                            info.setName(likeInfo.getName());
                            info.setUpdatetime(likeInfo.getUpdateTime());
                            dst.add(info);
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    mAEInfos.clear();
                    mAEInfos.addAll(dst);
                    loadAETemplate();
                }
            });
        } else {
            // No type URL is passed and only getDataList is called, so just onData is acted on; a
            // null list leaves the current items untouched.
            SortModel model = new SortModel(new SortModel.SortAndDataCallBack() {
                @Override
                public void onSort(ArrayList<ISortApi> arrayList) {
                }

                @Override
                public void onSuccess(List apiList) {

                }

                @Override
                public void onData(List apiList, String id) {
                    if (apiList != null) {
                        mAEInfos.clear();
                        mAEInfos.addAll(apiList);
                        loadAETemplate();
                    }
                }

                @Override
                public void onFailed() {

                }
            }, null, mUrl, "2d_sticker");
            model.getDataList(mSortId);
        }
    }

    private void initRecycler() {
        mRvTemplate = $(R.id.rv_data);
        // Five columns, scrolling vertically.
        mRvTemplate.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new StickerDataAdapter(Glide.with(this), getContext());
        mRvTemplate.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((position, item) -> onSelectItem(position));
    }

    /**
     * Zip download location: the MD5 of the URL followed by the update time, so a changed
     * updatetime gives a new file name; e.g. updatetime 7 yields "<md5>7.zip" in the camera
     * sticker directory.
     */
    public static String getStickerFilePath(TemplateInfo info) {
        return PathUtils.getCameraSticker() + "/" + MD5.getMD5(info.getUrl()) + info.getUpdatetime() + ".zip";
    }

    private void onSelectItem(int position) {
        // position comes from the adapter and indexes mAEInfos directly, so both lists must keep
        // the same length and order.
        TemplateInfo templateInfo = mAEInfos.get(position);
        if (templateInfo == null) {
            return;
        }
        // An entry with neither name nor icon acts as a no-sticker item: it clears the shared
        // selection and returns without calling setSticker.
        if (templateInfo.getName() == null && templateInfo.getIconPath() == null) {
            mTemplateViewModel.getTemplateInfoMutableLiveData().setValue(null);
            return;
        }
        // No data path means the sticker has not been unpacked yet and must be downloaded.
        if (TextUtils.isEmpty(templateInfo.getDataPath())) {
            int errorCode = CoreUtils.checkNetworkInfo(getContext());
            // A result of 0 from checkNetworkInfo is treated as no connection; any other value
            // goes on to download.
            if (errorCode == 0) {
                onToast(getString(R.string.camera_please_check_network));
            } else {
                String savePath = getStickerFilePath(templateInfo);
                // The URL's hashCode serves as the download id, and the zip is written to
                // getStickerFilePath.
                mDownLoadUtils = new DownLoadUtils(getContext(), templateInfo.getUrl().hashCode(), templateInfo.getUrl(), savePath);
                mAdapter.downStart(position);
                mDownLoadUtils.DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                        mAdapter.downProgress(position, progress);
                    }

                    @Override
                    public void onFailed(long id, int errorCode) {
                        // Cleared in each terminal callback so the finished downloader is not
                        // kept.
                        mDownLoadUtils = null;
                        // -1 is reported as a network problem, and any other code as a general
                        // download failure.
                        if (errorCode == -1) {
                            if (isRunning) {
                                onToast(getString(R.string.camera_please_check_network));
                            }
                        } else {
                            if (isRunning) {
                                onToast(getString(R.string.camera_download_failed));
                            }
                        }
                        mAdapter.downFailed(position);
                    }

                    @Override
                    public void Canceled(long id) {
                        mDownLoadUtils = null;
                        if (isRunning) {
                            onToast(getString(R.string.camera_download_failed));
                        }
                        mAdapter.downFailed(position);
                    }

                    @Override
                    public void Finished(long id, String fileName) {
                        mDownLoadUtils = null;
                        mAdapter.downEnd(position);
                        // The path is rebuilt from the entry now at this position, and the sticker
                        // is unpacked only if the zip actually exists.
                        File item = new File(getStickerFilePath(mAEInfos.get(position)));
                        if (item.exists()) {
                            mTemplateViewModel.setItem(templateInfo, item);
                            mAEInfos.set(position, templateInfo);
                            mAdapter.upItem(templateInfo, position);
                            // Re-entering onSelectItem now finds the data path set by setItem and
                            // goes straight to onSelectImp. While paused, the item is only marked
                            // as downloaded.
                            if (isRunning)
                                onSelectItem(position);
                        }
                    }
                });
            }
        } else {
            onSelectImp(mAEInfos.get(position));
        }
    }

    /**
     * Publishes the selection, loads the sticker from its unpacked folder and tells the listener
     * which sort it came from. setListener must have been called before any item can be selected
     * here.
     */
    private void onSelectImp(TemplateInfo info) {
        mTemplateViewModel.getTemplateInfoMutableLiveData().setValue(info);
        mTemplateViewModel.setSticker(info.getDataPath());
        mListener.onItemClick(info, mSortId);
    }

    /**
     * StickerFragment calls this on every page when one page selects an item. Only pages with a
     * different sort id clear their highlight, so the selecting page keeps its check.
     */
    public void clearChecked(String sortId) {
        if (!TextUtils.isEmpty(sortId) && !sortId.equals(mSortId) && mAdapter != null)
            mAdapter.clearChecked();
    }

    /**
     * Re-runs the on-disk scan only on the page whose sort id matches.
     */
    public void updateItem(String id) {
        if (TextUtils.equals(mSortId, id))
            loadAETemplate();
    }

    private void loadAETemplate() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Captured when loadAETemplate is called, so the highlighted index matches the
            // selection at that moment.
            TemplateInfo tmp = mTemplateViewModel.getTemplateInfoMutableLiveData().getValue();
            // Stays -1 when the selection is not in this list, e.g. when it belongs to another
            // category.
            int dst = -1;

            @Override
            public void onBackground() {
                for (int i = 0; i < mAEInfos.size(); i++) {
                    TemplateInfo templateInfo = mAEInfos.get(i);
                    if (templateInfo.getUrl() == null) {
                        mAEInfos.set(i, templateInfo);
                    } else {
                        // An entry with a URL is checked against its unpack folder; checkDir
                        // returns the folder holding config.json, or null if the layout does not
                        // match.
                        File item = mTemplateViewModel.getItemDir(templateInfo.getUrl());
                        if (item.exists()) {
                            templateInfo.setDataPath(StickerViewModel.checkDir(item));
                            mAEInfos.set(i, templateInfo);
                            if (tmp != null) {
                                if (TextUtils.equals(tmp.getUrl(), templateInfo.getUrl())) {
                                    dst = i;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                // The adapter gets the whole list plus the index to highlight.
                mAdapter.addData(mAEInfos, dst);
            }
        });
    }

    public void setListener(OnTempListener listener) {
        this.mListener = listener;
    }

    public void setSelectedItem(TemplateInfo info) {
        if (mAdapter != null)
            mAdapter.setSelectedItem(info);
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and in onStop, onDestroyView and onDestroy, so download callbacks that
        // arrive while off screen skip their toasts and the auto-select.
        isRunning = false;
    }

    @Override
    public void onDestroyView() {
        isRunning = false;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        isRunning = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }
}
