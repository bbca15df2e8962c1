/*
 * Shows a vertical pager of templates handed in by the caller, loads further pages through a view
 * model, and takes a chosen template through media replacement and use before returning a file
 * path. onCreate reads the intent extras, registers the two result launchers and then calls
 * initViews, which wires the layout manager, adapter and page helper. Tapping a downloaded item
 * starts a TemplateSession, and its readiness callback either opens the media picker or goes
 * straight to the use step. The use step's result ends the activity, and page results reach
 * handlePageData through the view model's LiveData.
 */
package com.lannovo.uisdk.ui.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.ActivityResultContract.TemplateUseContract;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.PageData;
import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.layoutmanager.LinearManager;
import com.lannovo.uisdk.listener.LayoutStateListener;
import com.lannovo.uisdk.ui.template.adapter.BasePageAdapter;
import com.lannovo.uisdk.ui.template.adapter.TemplateDetailAdapter;
import com.lannovo.uisdk.ui.template.replace.PageLoadHelper;
import com.lannovo.uisdk.ui.template.replace.TemplateSession;
import com.lannovo.uisdk.ui.template.replace.TemplateWithImages;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TemplateDetailAdapter adapter;
    private PageLoadHelper pageController;
    private TemplateActivityVM viewModel;
    /**
     * Index of the item the caller had selected, read from param_ae_position and used as the first
     * scroll target.
     */
    private int aePosition;
    /**
     * A non-empty searchText sends page requests to search; otherwise they load by categoryId.
     */
    private String searchText, categoryId;
    /**
     * Session for the template being prepared; each prepareReplace replaces it, and onMediaReady
     * and onMediaPicked read whichever session is current.
     */
    private TemplateSession selector;
    /**
     * 替换需要的图片
     */
    private final ArrayList<ReplaceMedia> replaceMediaList = new ArrayList<>();

    /**
     * Stays null when the contract manager has no album contract.
     */
    private ActivityResultLauncher<ArrayList<RReplaceMedia>> replaceLauncher;
    private ActivityResultLauncher<TemplateWithImages> useLauncher;
    /**
     * Copy of the items from the intent, given to the adapter once in initViews.
     */
    private ArrayList<TemplateShowInfo> showInfos = new ArrayList<>();


    private void initViews() {
        findView(IdRes.back).setOnClickListener(this::onBackClick);
        findView(IdRes.headerAction).setVisibility(View.GONE);
        findView(IdRes.headerExtra).setVisibility(View.GONE);
        recyclerView = findViewById(IdRes.recyclerView);
        LinearManager layoutManager = new LinearManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOnPageListener(new LayoutStateListener() {
            // Set only by onPageReleased, so the selection moves only after a release, and only
            // once per release.
            boolean isRead = false;

            @Override
            public void onPageSelected(int position, boolean last) {
                if (isRead) {
                    // runOnUiThread runs the update at once on the main thread, or posts it there
                    // from any other thread.
                    runOnUiThread(() -> {
                        applyItem(position);
                    });
                    isRead = false;
                }
            }

            private void applyItem(int position) {
                TemplateDetailActivity.this.adapter.setSelectedPosition(position);
            }

            @Override
            public void onPageReleased(boolean next, int position) {
                this.isRead = true;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        //绑定
        adapter = new TemplateDetailAdapter(this, Glide.with(this));
        adapter.setListener(new TemplateDetailAdapter.OnDetailSelectListener() {
            @Override
            public void onItemSelected(int pos, TemplateShowInfo info) {
                // Only a downloaded template enters the replace flow; otherwise the item is
                // downloaded, and a later tap starts the flow.
                if (info.isExists()) {
                    prepareReplace(info);
                } else {
                    adapter.startDownload(pos);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter has no items yet at this point, so RecyclerView keeps this position and
        // applies it on the next layout after replaceItems.
        recyclerView.scrollToPosition(aePosition);
        //加载更多
        pageController = new PageLoadHelper(adapter, this::onPageRequested);
        // Both extras default to 1, which makes the first page also the last.
        int currentPage = getIntent().getIntExtra("param_page", 1);
        int lastPage = getIntent().getIntExtra("param_last_page", 1);
        pageController.setPages(currentPage, lastPage);
        adapter.replaceItems(showInfos, pageController.getLoadState());

    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    //==========================加载数据===============================
    private void onPageRequested(int page) {
        requestPage(page);
    }

    /**
     * resetLoading runs first so that a null or empty response still clears the loading state
     * before the footer is redrawn.
     */
    private void handlePageData(PageDataResult pageDataResult) {
        pageController.resetLoading();
        if (pageDataResult != null) {
            PageData pageData = pageDataResult.getData();
            if (pageData != null) {
                ArrayList<TemplateShowInfo> items = new ArrayList<>();
                List<DataBean> data = pageData.getData();
                if (data != null) {
                    int size = data.size();
                    for (int i = 0; i < size; i++) {
                        DataBean dataBean = data.get(i);
                        // Entries with a null or empty file are dropped, so a page can add fewer
                        // items than the server returned.
                        if (!TextUtils.isEmpty(dataBean.getFile())) {
                            items.add(new TemplateShowInfo(dataBean));
                        }
                    }
                }
                // 更新翻页状态
                pageController.setPages(pageData.getCurrent_page(), pageData.getLast_page());

                // Page 1 replaces the whole list, for example after a refresh; any later page is
                // appended to it.
                if (pageData.getCurrent_page() == 1) {
                    adapter.replaceItems(items, pageController.getLoadState());
                } else {
                    adapter.appendItems(items, pageController.getLoadState());
                }
                return;
            }
        }
        // Reached when the result or its data is null; the page numbers stay unchanged and only
        // the footer is refreshed.
        adapter.refreshFooter(pageController.getLoadState());

    }


    /**
     * A null list means the picker returned nothing, and the user stays on this screen.
     */
    private void onMediaPicked(@Nullable ArrayList selectedMedia) {
        if (selectedMedia != null) {
            TemplateWithImages data = new TemplateWithImages(selector, selectedMedia);
            useLauncher.launch(data);
        }
    }


    /**
     * Called by the session after loading the template; false shows a toast and leaves the screen
     * as it is.
     */
    private void onMediaReady(boolean ready) {
        if (ready) {
            replaceMediaList.clear();
            replaceMediaList.addAll(selector.getTemplateReplaceMedia());
            // Templates with replaceable media go to the picker first; templates without it are
            // used directly with null images.
            if (replaceMediaList.size() > 0) {
                ArrayList<RReplaceMedia> list = new ArrayList<>();
                for (ReplaceMedia media : replaceMediaList) {
                    list.add(media.toRReplaceMedia());
                }
                // If no album contract was registered, a template that needs media does nothing
                // here.
                if (replaceLauncher != null) {
                    replaceLauncher.launch(list);
                }
            } else {
                TemplateWithImages data = new TemplateWithImages(selector, null);
                useLauncher.launch(data);
            }
        } else {
            onToast(getString(StringRes2.templateLoadFailed));
        }
    }

    /**
     * Caller entry point; the context must be an Activity because of the cast, and the result
     * arrives under requestCode.
     */
    public static void start(Context context, ArrayList<TemplateShowInfo> items, int selectedIndex, int currentPage, int lastPage, String searchText, String oldCategoryId, int requestCode) {
        Intent starter = new Intent(context, TemplateDetailActivity.class);
        starter.putExtra("param_ae_position", selectedIndex);
        starter.putExtra("param_data", items);
        starter.putExtra("param_page", currentPage);
        starter.putExtra("param_last_page", lastPage);
        starter.putExtra("param_search_text", searchText);
        starter.putExtra("param_category_id", oldCategoryId);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    /**
     * An empty or null path finishes without calling setResult, so the caller gets the default
     * RESULT_CANCELED.
     */
    private void finishWithResult(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", filePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The footer shows loading at once; handlePageData clears it when the LiveData delivers the
     * result.
     */
    private void requestPage(int index) {
        if (!TextUtils.isEmpty(searchText)) {
            viewModel.searchPageAsync(searchText, index);
        } else {
            viewModel.loadPageAsync(categoryId, index);
        }
        adapter.refreshFooter(BasePageAdapter.LoadState.LOADING_ING);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = CoreUtils.getMetrics();
        // The width to height ratio is checked against 9:16. For example, 1080x1920 gives 0.5625
        // and qualifies, while 1080x2340 gives about 0.46 and does not; full screen also needs a
        // virtual bar.
        if ((float) metrics.widthPixels / (metrics.heightPixels + 0.0F) >= 0.5625F
                && CoreUtils.checkDeviceVirtualBar(this)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(LayoutIds.templateDetail);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateActivityVM.class);
        // The observer is registered before any request is made, so no page result is missed.
        viewModel.getPageResult().observe(this, this::handlePageData);
        Intent intent = getIntent();
        ArrayList<TemplateShowInfo> showInfos = intent.getParcelableArrayListExtra("param_data");
        aePosition = intent.getIntExtra("param_ae_position", 0);
        // With no items the activity ends before initViews, which leaves adapter and
        // pageController null for the lifecycle callbacks below.
        if (showInfos == null || showInfos.size() == 0) {
            finish();
            return;
        }
        searchText = intent.getStringExtra("param_search_text");
        categoryId = intent.getStringExtra("param_category_id");

        ActivityResultContract mediaContract = ResultContractManager.getInstance().getTemplateAlbumContract();
        if (mediaContract != null) {
            // The raw contract gives an untyped result, which is cast to a list for onMediaPicked.
            replaceLauncher = registerForActivityResult(mediaContract, list -> onMediaPicked((ArrayList) list));
        }
        TemplateUseContract templateUseContract = new TemplateUseContract();
        useLauncher = registerForActivityResult(templateUseContract, this::finishWithResult);
        this.showInfos.addAll(showInfos);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early on empty input.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageController != null) {
            // Paired with attach in onResume, so the helper is bound to the list only while the
            // screen is in the foreground.
            pageController.detach(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageController != null) {
            pageController.attach(recyclerView);
        }
    }


    public void prepareReplace(TemplateShowInfo info) {
        if (info == null) return;
        // A new session per call discards any template that was still being prepared.
        selector = new TemplateSession();

        // The template is loaded from the item's local path, and onMediaReady receives whether it
        // loaded.
        selector.loadTemplate(info.getLocalPath(), this::onMediaReady);
    }


}
