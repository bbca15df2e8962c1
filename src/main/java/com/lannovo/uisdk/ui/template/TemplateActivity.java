/*
 * Shows template categories as horizontal tabs over a pager holding one web fragment per category,
 * plus a search panel that can replace the list. onCreate observes the view model's sort list and
 * starts loading it. A non-empty result gets a default entry prepended and builds the pager; an
 * empty or null one shows a load error. Tab clicks go through selectPage and swipes through
 * onPageSelected, both keeping currentPage and the checked tab in step. Back closes search first,
 * and OK results from request codes 102 and 200 are passed back to the caller.
 */
package com.lannovo.uisdk.ui.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannovo.bean.SortBean;
import com.lannovo.res.IdRes;
import com.lannovo.res.LayoutIds;
import com.lannovo.res.ResourceIdsPair;
import com.lannovo.res.StringRes2;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.ui.template.fragment.TemplateWebFragment;
import com.lannovo.uisdk.widget.ExtViewPager;
import com.lannovo.widget.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends BaseActivity {
    private ViewGroup listPanel;
    private RecyclerView sortRecyclerView;
    private ExtViewPager viewPager;
    private ViewGroup detailPanel;
    private SortAdapter sortAdapter;
    private TemplateFragmentAdapter pagerAdapter;
    /**
     * Feeds both tabs and pager; index 0 is the prepended default entry.
     */
    private ArrayList<SortBean> sorts = new ArrayList<>();
    private SearchController panelHelper;
    /**
     * Page last selected, handed to the adapter for back handling.
     */
    private int currentPage = 0;
    private CustomLoadingView loadingView;
    private TemplateActivityVM viewModel;

    public static Intent createIntent(Context context) {
        return new Intent(context, TemplateActivity.class);
    }

    private void bindPanels() {
        findView(IdRes.btnBack).setOnClickListener(v -> onBackClick(v));
        listPanel = findView(IdRes.contentLayout);
        detailPanel = findView(IdRes.searchContainer);
        // A search shows detailPanel in place of listPanel until back is pressed.
        panelHelper = new SearchController(this, new SearchController.SearchCallback() {
            @Override
            public void onSearchStart() {
                if (listPanel.getVisibility() == View.VISIBLE) {
                    listPanel.setVisibility(View.GONE);
                }
                // listPanel is no longer visible after the first check, so detailPanel is shown
                // every time a search starts.
                if (listPanel.getVisibility() != View.VISIBLE) {
                    detailPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getContainerId() {
                return IdRes.searchContainer;
            }
        });
    }

    private void initViews() {
        sortRecyclerView = findView(IdRes.rvSort);
        viewPager = findView(IdRes.viewPager);

        loadingView = findView(IdRes.loadingView);
        loadingView.setHideCancel(true);
        loadingView.setBackground(ContextCompat.getColor(this, ResourceIdsPair.secondId));
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public boolean reloadLoading() {
                return false;
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        sortRecyclerView.setLayoutManager(manager);
        sortAdapter = new SortAdapter(this);
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
    }

    private void setupPager() {
        // The tab strip is hidden when there is at most one sort.
        if (sorts.size() < 2) {
            sortRecyclerView.setVisibility(View.GONE);
        }
        // The adapter builds its fragments from sorts in its constructor, so sorts must be filled
        // before this runs.
        pagerAdapter = new TemplateFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With more than six sorts, four pages on each side are kept alive; otherwise the
        // ViewPager default applies.
        if (sorts.size() > 6)
            viewPager.setOffscreenPageLimit(4);
        currentPage = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update currentPage and scroll the tab strip so the checked tab stays in
                // view.
                currentPage = position;
                sortAdapter.setCheckedIndex(position);
                sortRecyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sortRecyclerView.scrollToPosition(0);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSortSelected(int position, SortBean sort) {
        selectPage(position);
    }

    private void onSortsLoaded(List<SortBean> real) {
        sorts.clear();
        if (real != null && real.size() > 0) {
            // The default entry takes index 0, so loaded sort n appears at position n + 1.
            sorts.add(new SortBean("", getString(StringRes2.defaultSort)));
            sorts.addAll(real);
            loadingView.setVisibility(View.GONE);
            sortAdapter.setData(sorts, 0);
            setupPager();
        } else {
            // A null or empty list leaves sorts empty and shows the error text; no pager is built.
            loadingView.loadError(getString(StringRes2.loadFailed));
        }
    }

    private void selectPage(int position) {
        // Skips the move when the pager is already on that page, e.g. when the current tab is
        // tapped again.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // Null until a non-empty sort list has arrived.
        if (pagerAdapter != null) {
            pagerAdapter.onPageSwitched(currentPage, position);
        }
        currentPage = position;
        sortAdapter.setCheckedIndex(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both codes forward the data as OK and close this screen; 200 also suppresses the
            // exit animation. Other codes and non-OK results are ignored.
            if (requestCode == 102) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 200) {
                setResult(RESULT_OK, data);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open search is cleared and the list restored first; only with no search open can back
        // leave the activity.
        if (detailPanel.getVisibility() == View.VISIBLE) {
            panelHelper.clearSearch();
            detailPanel.setVisibility(View.GONE);
            listPanel.setVisibility(View.VISIBLE);
        } else {
            // A null adapter, or a handleBack result of −1, falls through to the default back
            // action.
            if (pagerAdapter == null || pagerAdapter.handleBack(currentPage) == -1) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTemplate);
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateActivityVM.class);
        // LiveData delivers only once the activity is started, so the views set up by initViews
        // are bound before onSortsLoaded runs.
        viewModel.getSortList().observe(this, this::onSortsLoaded);
        initViews();
        bindPanels();
        viewModel.loadSortsAsync();
    }

    private class TemplateFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        /**
         * Number of fragments that have reported loaded.
         */
        private int loadedCount = 0;

        public TemplateFragmentAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragments = new ArrayList<>();
            for (SortBean sortBean : sorts) {
                TemplateWebFragment templateStoreFragment = TemplateWebFragment.newInstanceForSort(sortBean);
                templateStoreFragment.setOnLoadedListener(this::onFragmentLoaded);
                fragments.add(templateStoreFragment);
            }
        }

        private void onFragmentLoaded() {
            loadedCount++;
            // Hides the loading view once more than two-thirds of the pages, or all of them, have
            // loaded. E.g. with 6 sorts the threshold is 4, so the fifth load hides it.
            if (loadedCount > sorts.size() * 2f / 3f || loadedCount > sorts.size() - 1) {
                loadingView.setVisibility(View.GONE);
            }
        }

        public void onPageSwitched(int oldPosition, int newPosition) {
            // Pausing and resuming pages is driven by BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
        }

        public int handleBack(int index) {
            // Always −1, so back always falls through to the default action.
            return -1;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
