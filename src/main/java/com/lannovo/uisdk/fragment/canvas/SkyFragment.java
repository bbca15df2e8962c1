/*
 * Sky replacement panel: a view model delivers a list of SortBean categories, and setStyles builds
 * one StyleFragment page per category in a ViewPager2, with tab 0 reserved for "none", so page n
 * is shown by tab n + 1. Each page reports picks through the shared backgroundCallback, which goes
 * to applyBackground. applyBackground checks the sky segmentation result, records undo, sets the
 * collage background through PipBackgroundUtils, redraws, and then moves the tab and refreshes the
 * other pages' highlights. The local button opens resultLauncher, and its result comes back
 * through applyResult. Cancel revokes through the editor manager when something changed, while
 * sure clears the config background before confirming.
 */
package com.lannovo.uisdk.fragment.canvas;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.data.vm.SkyVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.fragment.canvas.callback.BackgroundCallback;
import com.lannovo.uisdk.util.ViewFinder;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;
import com.alvaza.models.PEImageObject;

import java.util.List;

public class SkyFragment extends AbsCanvasFragment {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private SkyVM viewModel;
    private List<SortBean> sortBeans;
    /**
     * Pages created by the adapter, keyed by page position; used to refresh highlights and to
     * remove the child fragments in onDestroy. Cleared whenever a new adapter is set, so pages
     * from an older list are never refreshed.
     */
    private SparseArray<Fragment> styleFragments = new SparseArray<>();

    /**
     * One instance is shared by every page: getCurrentPath lets a page highlight the item matching
     * the current background, and setPath applies a picked item.
     */
    private BackgroundCallback backgroundCallback = new BackgroundCallback() {

        @Override
        public String getCurrentPath() {
            // Single-image mode (imageInfo set) wins; otherwise the collage path is read only from
            // a PipBgParam tag, and any other tag or a missing background yields null.
            String path = null;
            if (imageInfo != null) {
                if (null != imageInfo.getBackground()) {
                    path = imageInfo.getBackground().getMediaPath();
                }
            } else if (null != collageInfo) {
                PEImageObject bg = collageInfo.getBG();
                if (null != bg) {
                    if (bg.getTag() instanceof PipBgParam) {
                        path = ((PipBgParam) bg.getTag()).getPath();
                    }
                }
            }
            return path;
        }

        @Override
        public void setPath(String path) {
            // isMove is true so the tab strip follows the page that made the pick.
            applyBackground(path, true);
        }
    };


    /**
     * Re-reads the current path into every page except exclude; passing null refreshes all pages,
     * which is needed when the active tab changed or the background was cleared.
     */
    private void resetOtherStyles(Fragment exclude) {
        for (int i = 0; i < styleFragments.size(); i++) {
            Fragment fragment = styleFragments.valueAt(i);
            if (exclude == fragment) {
                continue;
            }
            if (fragment instanceof StyleFragment) {
                ((StyleFragment) fragment).refreshSelection();
            }
        }
    }

    public static SkyFragment newInstance() {
        Bundle args = new Bundle();
        SkyFragment fragment = new SkyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_canvas, container, false);
        // Scoped to this fragment and observed with the view lifecycle, so each emission rebuilds
        // the adapter and tabs through setStyles.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(SkyVM.class);
        viewModel.getLiveData().observe(getViewLifecycleOwner(), this::setStyles);

        undoRecorded = false;
        viewPager = (ViewPager2) findView(R.id.vpager);
        // The pager's own saved state is not restored; pages and tab selection are rebuilt from
        // setStyles instead.
        viewPager.setSaveEnabled(false);
        tabLayout = findView(R.id.tabs);

        findView(R.id.btnLocal).setOnClickListener(this::onLocalClick);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.lannovo_sky);
        return contentView;
    }

    private void onLocalClick(View v) {
        // Both guards show the same toast: the sky must be segmented and not pending before the
        // local picker opens.
        if (!isSkySegmented()) {
            showSegmentToast();
            return;
        }

        if (isSkyPending()) {
            showSegmentToast();
            return;
        }

        if (resultLauncher != null) {
            resultLauncher.launch(null);
        }
    }

    /**
     * True only when the image object's sky result is 1; a null collageInfo hands null to
     * getImageOb.
     */
    private boolean isSkySegmented() {
        CollageInfo info = collageInfo;
        ImageOb ob = ImageObHelper.getImageOb(info == null ? null : info.getImageObject());
        return ob.getSkyResult() == 1;
    }

    private void setStyles(List<SortBean> data) {
        sortBeans = data;
        styleFragments.clear();
        // The adapter reads sortBeans at call time; each created page gets its category and the
        // shared callback and is recorded by position.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                StyleFragment fragment = StyleFragment.newInstance("sky");
                SortBean sortBean = sortBeans.get(position);
                fragment.setSortBean(sortBean);
                fragment.setCallback(backgroundCallback);
                styleFragments.append(position, fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return sortBeans.size();
            }
        });

        // Tabs must exist before attach: the mediator creates none (populateTabs is empty), and
        // attach moves the indicator to tab 1.
        addTabs();

        new TabLayoutMediator(tabLayout, viewPager, false, DefaultTabStrategy.INSTANCE, tab -> onNoneTabSelected(tab)).attach();
    }

    /**
     * Tab 0 has no page, so selecting it clears the background; other tabs only switch pages
     * inside the mediator.
     */
    private void onNoneTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            applyNoBackground();
        }
    }

    private void applyNoBackground() {
        if (isSkyPending()) {
            showSegmentToast();
            return;
        }
        if (null != imageInfo) {
            imageInfo.setBackground(Integer.MIN_VALUE);
            canvasCallback.getConfig().clearBackground();
            imageInfo.setBackground(null);
        } else {
            collageInfo.setBG(null);
            // Type 0 is used for the cleared state, and type 2 is used when a sky image is
            // applied.
            PipBackgroundUtils.setBackgroundType(collageInfo, 0);
        }
        editorCallback.updateView();
        // Refreshes every page so that no highlight remains for the now-empty current path.
        resetOtherStyles(null);
    }

    /**
     * Tab count is list size + 1; three categories A, B, C give tabs none, A, B, C, with A at
     * index 1. These tabs are added before the mediator attaches, so selecting tab 1 here does not
     * reach onNoneTabSelected or clear the background.
     */
    private void addTabs() {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.lannovo_none);
        tabLayout.addTab(tab);
        for (SortBean sortBean : sortBeans) {
            tab = tabLayout.newTab();
            tab.setText(sortBean.getName());
            tabLayout.addTab(tab);
        }
        tabLayout.selectTab(tabLayout.getTabAt(1));
    }

    /**
     * Only collage mode with a sky result of 1 can apply; in single-image mode ob stays null, so
     * the toast is shown and false is returned. Worked case with isMove: page 2 is current while
     * tab 0 is selected, so 0 != 3, tab 3 is selected and every page is refreshed; if tab 3 is
     * already selected, the current page is left out of the refresh.
     */
    private boolean applyBackground(String path, boolean isMove) {
        CollageInfo info = collageInfo;
        boolean apply = false;
        ImageOb ob;
        if (null != imageInfo) {
            ob = null;
        } else {
            ob = ImageObHelper.getImageOb(info.getImageObject());
        }

        if (null != ob && ob.getSkyResult() == 1) {
            // Undo code 128 is recorded before the background is changed.
            recordUndo(128);
            if (applySkyImage(path)) {
                apply = true;
                if (isMove) {
                    int index = viewPager.getCurrentItem();
                    int selectIndex = tabLayout.getSelectedTabPosition();
                    if (selectIndex != index + 1) {
                        tabLayout.selectTab(tabLayout.getTabAt(index + 1), true);
                        resetOtherStyles(null);
                    } else {
                        resetOtherStyles(styleFragments.get(index));
                    }
                }
            }
        } else {
            showSegmentToast();
        }
        return apply;
    }

    /**
     * Sets background type 2 and hands the path to setBlurBackground with 0.0F, then redraws;
     * returns false without changes while the sky is pending.
     */
    private boolean applySkyImage(String path) {
        if (isSkyPending()) {
            showSegmentToast();
            return false;
        }
        PipBackgroundUtils.setBackgroundType(collageInfo, 2);
        PipBackgroundUtils.setBlurBackground(collageInfo, 0.0F, path);
        editorCallback.updateView();
        return true;
    }

    /**
     * True when the sky result is not 1, the person result is 1 and a background already exists;
     * for example sky 0, person 1 and BG set give true. It reads collageInfo directly, so callers
     * rely on it being set.
     */
    private boolean isSkyPending() {
        ImageOb ob = ImageObHelper.getImageOb(collageInfo.getImageObject());

        return ob.getSkyResult() != 1
                && ob.getPersonResult() == 1
                && collageInfo.getBG() != null;
    }

    @Override
    public void onCancelClicked() {
        // With changes, confirming revokes through the manager and redraws before leaving, while
        // dismissing keeps the panel open; without changes only the config background is cleared.
        if (isChanged()) {
            showConfirmDialog(new BaseFragment.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    editorCallback.getManager().onRevoke();
                    editorCallback.updateView();
                    callback.onCancel();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            canvasCallback.getConfig().clearBackground();
            callback.onCancel();
        }
    }

    @Override
    public void onSureClicked() {
        // The config background is cleared before onSure runs.
        canvasCallback.getConfig().clearBackground();
        editorCallback.onSure();
    }

    @Override
    protected void applyResult(String path) {
        if (applyBackground(path, false)) {
            resetOtherStyles(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes each recorded page from the child manager; commitAllowingStateLoss lets this run
        // during teardown after state may already be saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < styleFragments.size(); i++) {
            Fragment fragment = styleFragments.valueAt(i);
            if (null != fragment) {

                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        styleFragments.clear();
        this.resultLauncher = null;
        if (null != sortBeans) {
            // This empties the same list instance that the view model's LiveData delivered.
            sortBeans.clear();
            sortBeans = null;
        }
        clearMemory();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts after the observer from onCreateView is registered, so the result reaches
        // setStyles.
        viewModel.load();
    }

    @Override
    public void onDestroyView() {
        // Only view references are dropped here; styleFragments and sortBeans live until
        // onDestroy.
        super.onDestroyView();
        contentView = null;
        tabLayout = null;
        viewPager = null;
    }

    void showSegmentToast() {
        showToastRes(R.string.lannovo_toast_sky_segment);
    }
}
