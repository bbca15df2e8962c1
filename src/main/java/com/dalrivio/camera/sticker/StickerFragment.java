/*
 * Hosts the sticker panel: a horizontal category bar over a ViewPager2 with one
 * StickerDataFragment per category, plus a "none" button and a like toggle for the current
 * sticker. init asks SortModel for the categories. onSort puts a like category first when saved
 * likes exist, stores the list in the shared StickerViewModel and builds the pager. The sort list
 * in the view model, the category bar and EditDataPageAdapter.fragments must keep the same order,
 * with the like page always at index 0. Later changes to the like list add, refresh or remove that
 * first page.
 */
package com.dalrivio.camera.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrivio.camera.R;

import e.h.a.listener.Hideable;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseStickerFragment {


    private ViewPager2 mViewPager;
    private RVSortAdapter mSortAdapter;
    private RecyclerView mRvStickerSort;
    private EditDataPageAdapter mPageAdapter;
    /**
     * The host activity must implement Hideable, or the cast in onAttach fails; hide() is how the
     * panel closes.
     */
    private Hideable mListener;
    private SortModel mStickerModel;
    private String mTypeUrl = "http://sticker-service.example/api/v1/type/list";
    private String mDataUrl = "http://sticker-service.example/api/v1/file/list";

    private ImageView mNone;

    private StickerViewModel mViewModel;
    private View mLikeView;
    private ImageView ivLike;
    private TextView tvLike;

    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (Hideable) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.camera_fragment_sticker;
    }

    @Override
    public void init() {
        mViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        mLikeView = $(R.id.likeView);
        ivLike = $(R.id.ivLike);
        tvLike = $(R.id.tvLike);
        $(R.id.btnTempClose).setOnClickListener(v -> sureClick());
        mNone = $(R.id.ivNone);
        // Clears the highlight on the current page, unloads the sticker and clears the shared
        // selection. The selection observer below then hides the like toggle.
        mNone.setOnClickListener(v -> {
            mNone.setBackgroundResource(R.drawable.camera_template_none_n);
            if (mPageAdapter != null) {
                int currentItem = mViewPager.getCurrentItem();
                mPageAdapter.setSelectedItem(currentItem, null);
            }
            mViewModel.setSticker(null);
            mViewModel.getTemplateInfoMutableLiveData().setValue(null);
        });

        initView();

        mStickerModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> arrayList) {
                // Example: with saved likes and three server categories the list becomes [like,
                // c1, c2, c3] and startIndex 1 opens on c1. With no likes it is [c1, c2, c3] and
                // startIndex 0. An empty or null result builds nothing.
                if (arrayList != null && arrayList.size() > 0) {
                    List<LikeInfo> likeInfos = mViewModel.loadLikeList();
                    List<ISortApi> target = new ArrayList<>();
                    int startIndex = 0;
                    if (likeInfos != null && likeInfos.size() > 0) {
                        startIndex = 1;
                        ISortApi likeSort = mViewModel.createLikeSort();
                        target.add(likeSort);
                    }
                    target.addAll(arrayList);
                    mViewModel.getMutableSortList().setValue(target);
                    initViewPager(startIndex);
                }
            }

            @Override
            public void onSuccess(List apiList) {

            }

            @Override
            public void onData(List apiList, String id) {
                if (apiList != null) {
                    int size = apiList.size();
                }
            }

            @Override
            public void onFailed() {

            }
        }, mTypeUrl, mDataUrl, "2d_sticker");
        mStickerModel.getApiSort();

        // The like state is read back from the label text. If it shows the liked string, the tap
        // removes the like; otherwise it adds one with the selected sticker's URL, name, icon and
        // update time.
        mLikeView.setOnClickListener(v -> {
            if (tvLike.getText().toString().equals(getString(R.string.camera_like_p))) {
                TemplateInfo templateInfo = mViewModel.getTemplateInfoMutableLiveData().getValue();
                if (templateInfo != null) {
                    mViewModel.removeLike(templateInfo.getUrl());
                }
                like(false);
            } else {
                like(true);
                TemplateInfo templateInfo = mViewModel.getTemplateInfoMutableLiveData().getValue();
                if (templateInfo != null) {
                    mViewModel.addLike(templateInfo.getUrl(), templateInfo.getName(), templateInfo.getIconPath(), templateInfo.getUpdatetime());
                }
            }
        });
        // Every change to the like list re-checks whether the like page must be added, refreshed
        // or removed.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), likeInfos -> refreshViewPagerData());
        // Runs whenever a page or the none button changes the selection; the like toggle is shown
        // only while a sticker is selected.
        mViewModel.getTemplateInfoMutableLiveData().observe(getViewLifecycleOwner(), templateInfo -> {
            if (templateInfo != null) {
                mNone.setBackgroundResource(R.drawable.camera_template_none_p);
                like(mViewModel.isLike(templateInfo.getUrl()));
                mLikeView.setVisibility(View.VISIBLE);
            } else {
                mLikeView.setVisibility(View.GONE);
                mNone.setBackgroundResource(R.drawable.camera_template_none_n);
            }
        });
    }

    private void refreshViewPagerData() {
        if (mPageAdapter == null) {
            return;
        }
        // Four cases: like page present and list empty removes it; present and non-empty refreshes
        // page 0; absent and non-empty adds it; absent and empty does nothing.
        if (mViewModel.hasLikeSort()) {
            List<?> value = mViewModel.getLiveData().getValue();
            if (value.size() == 0) {
                mViewModel.removeLikeSort();
                removeLikePage();
            } else {
                StickerDataFragment dataFragment = mPageAdapter.fragments.get(0);
                dataFragment.refresh();
            }
        } else {
            List<?> value = mViewModel.getLiveData().getValue();
            if (value.size() > 0) {
                mViewModel.addLikeSort();
                addLikePage();
            }
        }
    }

    private void addLikePage() {
        // Inserting the like page at index 0 shifts every page right by one, so the current item
        // moves with it; e.g. page 2 becomes page 3.
        int startIndex = mViewPager.getCurrentItem() + 1;
        mSortAdapter.addAll(mViewModel.getMutableSortList().getValue(), startIndex);

        // Index 0 of the sort list is the like sort that addLikeSort has just added.
        mPageAdapter.fragments.add(0, mPageAdapter.createItem(mViewModel.getMutableSortList().getValue().get(0)));
        mPageAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from the changed fragment
        // list.
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(startIndex);
        // A limit equal to the page count keeps every created category page alive instead of
        // destroying those scrolled away.
        mViewPager.setOffscreenPageLimit(mPageAdapter.getItemCount());
    }

    private void removeLikePage() {
        // Removing page 0 shifts the pages left by one; e.g. page 3 becomes page 2.
        int startIndex = mViewPager.getCurrentItem() - 1;
        mSortAdapter.addAll(mViewModel.getMutableSortList().getValue(), startIndex);

        mPageAdapter.fragments.remove(0);
        mPageAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(startIndex);
        mViewPager.setOffscreenPageLimit(mPageAdapter.getItemCount());
    }

    /**
     * Changes only the icon and label; callers update the like list itself.
     */
    private void like(boolean like) {
        ivLike.setImageResource(like ? R.drawable.camera_like_p : R.drawable.camera_like_n);
        tvLike.setText(like ? R.string.camera_like_p : R.string.camera_like);
    }

    private void initView() {
        mRvStickerSort = $(R.id.rv_sort);
        mRvStickerSort.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mSortAdapter = new RVSortAdapter();
        mRvStickerSort.setAdapter(mSortAdapter);
        // Tapping a category moves the pager to the same index.
        mSortAdapter.setOnItemClickListener((position, item) -> mViewPager.setCurrentItem(position));
        mViewPager = $(R.id.view_pager_temp);
    }

    private void initViewPager(final int startIndex) {
        // startIndex both checks the category in the bar and selects the matching page.
        mSortAdapter.addAll(mViewModel.getMutableSortList().getValue(), startIndex);
        mPageAdapter = new EditDataPageAdapter(this);
        mViewPager.setAdapter(mPageAdapter);
        // Unregistering first keeps the callback from being added twice when the pager is rebuilt.
        // Registering 500 ms later means it is not yet attached when setCurrentItem runs below.
        mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        mViewPager.postDelayed(() -> mViewPager.registerOnPageChangeCallback(mPageChangeCallback), 500);
        mViewPager.setCurrentItem(startIndex, false);
        mViewPager.setOffscreenPageLimit(mPageAdapter.getItemCount());
    }

    /**
     * Mirrors pager swipes into the category bar by checking and scrolling to the same index.
     */
    private ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mSortAdapter.setChecked(position);
            mRvStickerSort.scrollToPosition(position);

        }
    };

    private void sureClick() {
        mListener.hide();
    }

    @Override
    public int onBackPressed() {
        // Returns 1 after closing while visible, which consumes the back press; otherwise it
        // defers to the base class.
        if (isVisible()) {
            sureClick();
            return 1;
        }
        return super.onBackPressed();
    }

    /**
     * Keeps its own list of StickerDataFragment instances so pages can be reached directly. Each
     * is created once per sort and returned again by createFragment.
     */
    public class EditDataPageAdapter extends FragmentStateAdapter {
        private final ArrayList<StickerDataFragment> fragments = new ArrayList<>();

        public EditDataPageAdapter(Fragment fragment) {
            super(fragment);
            int size = mViewModel.getMutableSortList().getValue().size();
            for (int i = 0; i < size; i++) {
                fragments.add(createItem(mViewModel.getMutableSortList().getValue().get(i)));
            }
        }

        public StickerDataFragment createItem(ISortApi sortApi) {
            StickerDataFragment fragment = StickerDataFragment.newInstance(mDataUrl, sortApi.getId());
            // A selection on any page clears the check on every page with a different sort id.
            fragment.setListener((templateInfo, id) -> clearChecked(id));
            return fragment;
        }

        public void clearChecked(String id) {
            for (StickerDataFragment fragment : fragments) {
                fragment.clearChecked(id);
            }
        }

        public void setSelectedItem(int position, TemplateInfo templateInfo) {
            StickerDataFragment f = fragments.get(position);
            f.setSelectedItem(templateInfo);
        }

        @Override
        public Fragment createFragment(int position) {

            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the fragment instances. After the like page is inserted or removed,
            // containsItem lets FragmentStateAdapter keep the fragments that remain and drop the
            // removed one.
            return fragments.get(position).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            for (StickerDataFragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }
}
