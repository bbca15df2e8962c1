/*
 * Shows paged online templates for either a sort category or a search text taken from the
 * arguments. onCreateView builds a fragment-scoped ViewModel, observes its page results, creates
 * the adapter and a PageLoadHelper, and asks for page 1. Later pages come from the helper through
 * onPagerRequest. Every page result lands in handlePageResult, which replaces the list for page 1
 * and appends otherwise. Pull-to-refresh reloads page 1 only after five seconds have passed since
 * the last request and only while the empty view is hidden. The pager is attached to the list in
 * onResume and detached in onPause.
 */
package com.lannovo.uisdk.ui.template.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.PageData;
import com.lannovo.bean.PageDataResult;
import com.lannovo.bean.SortBean;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.ui.template.TemplateDetailActivity;
import com.lannovo.uisdk.ui.template.adapter.BasePageAdapter;
import com.lannovo.uisdk.ui.template.adapter.TemplateAdapter;
import com.lannovo.uisdk.ui.template.replace.PageLoadHelper;
import com.rensavex.psimage.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线模板页
 */
public class TemplateWebFragment extends AbsBaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private PageLoadHelper pager;
    /**
     * Called after every page result, successful or not.
     */
    private CompleteListener listener;
    private TemplateActivityVM mViewModel;
    /**
     * Time of the last request sent; 0 lets the first refresh pass the five-second check.
     */
    private long lastRequestTime = 0;

    public interface CompleteListener {
        void onComplete();
    }

    public void setCompleteListener(CompleteListener listener) {
        this.listener = listener;
    }

    public static TemplateWebFragment newInstanceForSort(SortBean bean) {
        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onAttach.
        bundle.putParcelable("ISortApi", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static TemplateWebFragment newInstanceForSearch(String search) {
        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_search_text", search);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SortBean sortBean;
    private String searchText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read in onAttach, which runs before onCreateView, so requestPage(1) there already sees
        // sortBean and searchText.
        if (getArguments() != null) {
            sortBean = getArguments().getParcelable("ISortApi");
            searchText = getArguments().getString("param_search_text", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so each fragment instance gets its own ViewModel.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(TemplateActivityVM.class);
        // Tied to the view lifecycle, so results stop arriving once the view is destroyed.
        mViewModel.getPageResult().observe(getViewLifecycleOwner(), this::handlePageResult);
        contentView = inflater.inflate(LayoutIds.fragmentTemplateWeb, container, false);
        // initView must come first: PageLoadHelper takes the adapter, and requestPage uses it.
        initView();
        pager = new PageLoadHelper(adapter, this::onPagerRequest);
        requestPage(1);
        return contentView;
    }

    private void handlePageResult(PageDataResult pageDataResult) {
        // Reset first, so another page can be requested even when this result is empty.
        pager.resetLoading();
        PageData pageData = pageDataResult != null ? pageDataResult.getData() : null;
        if (pageData != null) {
            ArrayList<TemplateShowInfo> list = new ArrayList<>();
            List<DataBean> dataList = pageData.getData();
            if (dataList != null) {
                int length = dataList.size();
                for (int i = 0; i < length; i++) {
                    DataBean item = dataList.get(i);
                    // Items without a file are skipped, so a page can add fewer items than the
                    // server returned.
                    if (!TextUtils.isEmpty(item.getFile())) {
                        list.add(new TemplateShowInfo(item));
                    }
                }
            }
            // Pages are set before getLoadState is read, so the footer state reflects this page.
            pager.setPages(pageData.getCurrent_page(), pageData.getLast_page());
            // Page 1 is the first load or a refresh and replaces the list; later pages append.
            if (pageData.getCurrent_page() == 1) {
                adapter.replaceItems(list, pager.getLoadState());
            } else {
                adapter.appendItems(list, pager.getLoadState());
            }
            findView(IdRes.emptyView).setVisibility(View.GONE);
        } else {
            // A null result or null data clears the list, ends loading and shows the empty view;
            // refreshIfStale then skips requests.
            adapter.replaceItems(new ArrayList<>(), BasePageAdapter.LoadState.LOADING_NO);
            findView(IdRes.emptyView).setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.onComplete();
        }
        // Stops the refresh spinner in both branches.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public int handleBack() {
        return -1;
    }

    private void initView() {
        recyclerView = findView(IdRes.recyclerView);
        adapter = new TemplateAdapter(getContext(), com.bumptech.glide.Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TemplateAdapter.OnItemActionListener() {
            @Override
            public void onItemSelected(int position, TemplateShowInfo item) {
                // Only a TemplateActivity host opens the detail screen; otherwise a tap does
                // nothing.
                if ((getActivity() instanceof TemplateActivity)) {
                    ArrayList<TemplateShowInfo> list = new ArrayList<>();
                    list.addAll(adapter.getItems());
                    // Passes the pager's current and total pages, the search text, the sort id (or
                    // an empty string) and request code 102.
                    TemplateDetailActivity.start(activity, list, position, pager.getCurrentPage(),
                            pager.getTotalPages(), searchText,
                            sortBean != null ? sortBean.getId() : "", 102);
                }
            }

            @Override
            public void onItemButtonClick(int position) {
            }
        });
        refreshLayout = findView(IdRes.refreshLayout);
        refreshLayout.setOnRefreshListener(this::refreshIfStale);
    }

    private void refreshIfStale() {
        // Example: a refresh 3000 ms after the last request fails 3000 >= 5000, so the spinner
        // just stops without a request.
        if ((System.currentTimeMillis() - lastRequestTime >= 5 * 1000L)
                && (findView(IdRes.emptyView).getVisibility() != View.VISIBLE)) {
            requestPage(1);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void onPagerRequest(int page) {
        requestPage(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pager != null) {
            pager.detach(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager != null) {
            pager.attach(recyclerView);
        }
    }

    private void requestPage(final int targetPage) {
        // With neither a sort nor a search text, the empty state is shown, no request is sent and
        // lastRequestTime is unchanged.
        if (getContext() == null || (sortBean == null && TextUtils.isEmpty(searchText))) {
            findView(IdRes.emptyView).setVisibility(View.VISIBLE);
            adapter.refreshFooter(BasePageAdapter.LoadState.LOADING_NO);
            return;
        } else {
            // Search text wins when both a search text and a sort are set.
            if (!TextUtils.isEmpty(searchText)) {
                lastRequestTime = System.currentTimeMillis();
                mViewModel.searchPageAsync(searchText, targetPage);
            } else {
                lastRequestTime = System.currentTimeMillis();
                mViewModel.loadPageAsync(sortBean.getId(), targetPage);
            }
        }
        // Set once a request was sent, so the adapter shows loading until a result arrives.
        adapter.refreshFooter(BasePageAdapter.LoadState.LOADING_ING);
    }
}
