/*
 * Lets the user pick a sticker and puts it on the picture being edited. The view model loads the
 * sorts, and the first sort's stickers are asked for at once; each sort click asks again. The
 * sticker list checks the style the edited sticker already uses. A picked sticker is downloaded,
 * then applySticker writes it into the image info's sticker list and redraws. Cancel puts back the
 * copy taken in setEditInfo.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.adapter.StyleAdapter;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.StyleInfo;
import com.lannovo.uisdk.bean.net.TResult;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.data.vm.StickerVM;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.StyleDownloadManager;
import com.lannovo.widget.loading.CustomLoadingView;

import java.util.List;

/**
 * The sticker page: the server's sticker sorts and the stickers of the checked sort. A picked
 * sticker, once on the device, goes on the picture (a new one in the middle) or gives its look to
 * the sticker being edited. Sure keeps it, cancel takes it back.
 */
public class StickerFragment extends BaseFragment {
    private EditorController editor;
    private IEditCallback editCallback;
    private StickerInfo info;
    /** The sticker as the page found it; null for a new one. */
    private StickerInfo backup;
    private StickerVM stickerVM;
    private SortAdapter sortAdapter;
    private StyleAdapter stickerAdapter;
    private CustomLoadingView loadingView;

    public static StickerFragment newInstance() {
        Bundle args = new Bundle();
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this before any pick: the backup is taken here with copy(), before the page changes
     * anything.
     */
    public void setEditInfo(StickerInfo info) {
        this.info = info;
        backup = info == null ? null : info.copy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement both EditorController and IEditCallback, or these casts
        // throw ClassCastException.
        editor = (EditorController) context;
        editCallback = (IEditCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_sticker_layout, container, false);
        loadingView = findView(R.id.loading);
        loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.lannovo_white));
        loadingView.setHideCancel(true);
        // The view model is scoped to this fragment, and its live data are observed with the
        // view's lifecycle, so results are not delivered after the view is gone.
        stickerVM = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(StickerVM.class);
        stickerVM.getLiveData().observe(getViewLifecycleOwner(), this::onSortsLoaded);
        stickerVM.getDetailLiveData().observe(getViewLifecycleOwner(), this::onStickersLoaded);

        sortAdapter = new SortAdapter(getContext());
        RecyclerView sorts = findView(R.id.rv_sort);
        sorts.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sorts.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((index, sort) -> stickerVM.requestDetail(sort));

        stickerAdapter = new StyleAdapter(getContext(), Glide.with(this));
        RecyclerView stickers = findView(R.id.rv_data);
        stickers.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        stickers.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemSelectedListener((index, style) ->
                StyleDownloadManager.getInstance().download(getContext(), (StyleInfo) style, () -> applySticker((StyleInfo) style)));
        stickerVM.requestStickers();
        return contentView;
    }

    private void onSortsLoaded(List<SortBean> list) {
        // A null or empty list shows the load error and asks for no stickers; otherwise the first
        // sort is checked and its stickers are asked for.
        if (list == null || list.isEmpty()) {
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        } else {
            sortAdapter.setData(list, 0);
            stickerVM.requestDetail(list.get(0));
        }
    }

    private void onStickersLoaded(TResult result) {
        List<StyleInfo> list = result.getList();
        if (list.isEmpty()) {
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        } else {
            loadingView.setVisibility(View.GONE);
            int index = -1;
            // Finds the entry whose pid equals the edited sticker's style id. The loop doesn't
            // stop at a match, so the last match wins, and index stays -1 for a new sticker or
            // when nothing matches.
            for (int i = 0; info != null && i < list.size(); i++) {
                if (list.get(i).pid == info.getStyleId()) {
                    index = i;
                }
            }
            stickerAdapter.setData(list, index);
        }
    }

    private void applySticker(StyleInfo style) {
        // The first pick on a new sticker makes it and adds it to the image's sticker list. Later
        // picks reuse info, so they restyle that one sticker instead of adding more.
        if (info == null) {
            info = new StickerInfo();
            info.setId(ViewFinder.generateId());
            // The middle of the unit square, 0.4 wide and high: from 0.3 to 0.7 on each axis.
            info.setRectOriginal(new RectF(0.3f, 0.3f, 0.7f, 0.7f));
            info.setLatestZOrderOnTopTime(System.currentTimeMillis());
            editor.getImageInfo().getStickerList().add(info);
        }
        info.setStyleId(style.pid);
        info.setResourceId(style.resourceId);
        // The image path is the download folder, the code and ".png": folder /x and code a give
        // /x/a.png.
        info.setCategory(style.category, style.mlocalpath + "/" + style.code + ".png");
        editCallback.getEditDragHandler().setEditSticker(info);
        editor.updateView();
    }

    @Override
    public void onSureClicked() {
        callback.onSure();
    }

    @Override
    public void onCancelClicked() {
        List<StickerInfo> stickers = editor.getImageInfo().getStickerList();
        // A new sticker is taken out and the drag handler ends its edit. An existing one is
        // swapped for its backup at the same index, so its place in the list stays.
        if (backup == null) {
            stickers.remove(info);
            editCallback.getEditDragHandler().onSave();
        } else {
            stickers.set(stickers.indexOf(info), backup);
            editCallback.getEditDragHandler().setEditSticker(backup);
        }
        editor.updateView();
        callback.onCancel();
    }
}
