/*
 * Lets the user choose a canvas background for the edited image or collage: a solid color, a
 * picture from a category page or the album, or none. The category list arrives from CanvasVM and
 * builds a ViewPager2 whose page 0 is a ColorFragment and whose other pages are StyleFragments.
 * Tabs are offset by one from the pages because tab 0 means none. Every page reports its choice
 * through the shared backgroundListener, which records one undo step, turns on real-time preview,
 * writes the background and then refreshes the other pages' selection. Picture backgrounds also
 * show a blur slider in the host's title view. Cancel restores or revokes the saved step, while
 * sure hands the result to the editor.
 */
package com.lannovo.uisdk.fragment.canvas;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.bean.model.PipBgParam;
import com.lannovo.uisdk.bean.model.UndoInfo;
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.callback.ViewSet;
import com.lannovo.uisdk.data.vm.CanvasVM;
import com.lannovo.uisdk.fragment.BaseFragment;
import com.lannovo.uisdk.fragment.canvas.callback.ColorCallback;
import com.lannovo.uisdk.fragment.v1.FilterAdjuster;
import com.lannovo.uisdk.manager.PlayerManager;
import com.lannovo.uisdk.util.image.FilterParams;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.util.helper.PipBackgroundUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class CanvasFragment extends AbsCanvasFragment {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Same host object as editorCallback, cast again in onAttach.
     */
    private EditorController editor;
    private CanvasVM viewModel;
    /**
     * The host as ViewSet; its title view holds the blur slider.
     */
    private ViewSet bgController;
    private List<SortBean> sortBeans;
    /**
     * Created on the first showFilterSlider call and reused after that. Its level seeds the blur
     * when a new collage picture is set.
     */
    private FilterAdjuster filterAdjuster;
    /**
     * Pages keyed by pager position, filled as the adapter creates them. resetOtherFragments and
     * onDestroy read from it.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Shared by every page. getBackgroundColor returns Integer.MIN_VALUE when no color is set, and
     * getCurrentPath relies on that value.
     */
    private ColorCallback backgroundListener = new ColorCallback() {
        @Override
        public String getCurrentPath() {
            // In image mode this returns the background's media path, or null. In collage mode a
            // path is returned only when no color is set and the background tag is a PipBgParam,
            // so a color background reports no path.
            String result = null;
            int colorValue = getBackgroundColor();
            if (imageInfo != null) {
                PEImageObject imageObject = imageInfo.getBackground();
                if (null != imageObject) {
                    result = imageObject.getMediaPath();
                }
                return result;
            }
            if (collageInfo != null) {
                if (Integer.MIN_VALUE == colorValue) {
                    PEImageObject imageObject = collageInfo.getBG();
                    if (null != imageObject && imageObject.getTag() instanceof PipBgParam) {
                        PipBgParam pipBgParam = (PipBgParam) imageObject.getTag();
                        return pipBgParam.getPath();
                    }
                }
                return null;
            }

            return result;
        }

        @Override
        public void setPath(String mediaInfo) {
            prepareEdit();
            boolean changed = setBackgroundPath(mediaInfo);
            if (changed) {
                // The tab index is the page position plus one because tab 0 is none. Example: page
                // 2 is showing while tab 0 is selected, so tab 3 is selected and every page is
                // refreshed. If tab 3 was already selected, every page except page 2 is refreshed.
                int position=viewPager.getCurrentItem();
                int tabIndex = tabLayout.getSelectedTabPosition();
                if(tabIndex!=position+1) {
                    tabLayout.selectTab(tabLayout.getTabAt(position+1), true);
                    resetOtherFragments(null);
                }
                else
                {
                    Fragment fragment = fragments.get(position);
                    resetOtherFragments(fragment);
                }
            } else {
                // The change was rejected, so the real-time preview that prepareEdit switched on
                // is switched back off.
                PlayerManager.getInstance().setRealTime(false);
            }
        }

        @Override
        public int getBackgroundColor() {
            if (imageInfo != null) {
                return imageInfo.getBackgroundColor();
            }
            if (collageInfo != null) {
                PEImageObject imageObject = collageInfo.getBG();
                if (null != imageObject) {
                    PipBgParam pipBgParam = (PipBgParam) imageObject.getTag();
                    if (null != pipBgParam) {
                        return pipBgParam.getColor();
                    }
                }
            }
            return Integer.MIN_VALUE;
        }

        @Override
        public void onColor(int color) {
            // Follows the same flow as setPath but writes a color. The blur bar is hidden in both
            // outcomes.
            recordUndo(121);
            PlayerManager.getInstance().setRealTime(true);
            boolean changed = setBackgroundColor(color);
            if (changed) {
                int position=viewPager.getCurrentItem();
                int tabIndex = tabLayout.getSelectedTabPosition();
                if(tabIndex!=position+1) {
                    tabLayout.selectTab(tabLayout.getTabAt(position+1), true);
                    resetOtherFragments(null);
                }
                else
                {
                    Fragment fragment = fragments.get(position);
                    resetOtherFragments(fragment);
                }
            } else {
                PlayerManager.getInstance().setRealTime(false);
            }
            hideFilterBar();
        }
    };
    /**
     * Returns false when the person check rejects the change or the image cannot be loaded. In
     * every other case it returns true.
     */
    private boolean setBackgroundPath(String path) {
        if (isPersonBlocked()) {
            showPersonToast();
            return false;
        }
        if (imageInfo != null) {
            try {
                // The picture's width-to-height ratio is fitted by
                // MiscUtils.fixShowRectFByExpanding into a frame 1080 wide and 1080 divided by
                // editor.getSpeed() tall. Example: a value of 0.5625 gives a 1080 by 1920 frame.
                PEImageObject imageObject = new PEImageObject(getContext(), path);
                float speed = editor.getSpeed();
                RectF rectF = new RectF();
                MiscUtils.fixShowRectFByExpanding(imageObject.getWidth() * 1f / imageObject.getHeight(),
                        1080, (int) (1080 / speed), rectF);
                imageObject.setShowRectF(rectF);
                imageInfo.setBackground(imageObject);
                canvasCallback.getConfig().applyBackground(imageObject,false);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else if (collageInfo != null) {
            PipBackgroundUtils.setBackgroundType(collageInfo, 1);
            // Uses the current slider level, or 0 before the slider exists, so a new collage
            // picture keeps the blur already chosen.
            float filterLevel = filterAdjuster == null ? 0 : filterAdjuster.getLevel();
            PipBackgroundUtils.setBlurBackground(collageInfo, filterLevel, path);
        }

        // Reached for both modes, and also when neither mode is set, which still returns true.
        editor.stop();
        loadFilterLevel();

        return true;
    }

    private boolean setBackgroundColor(int color) {
        // The config background is cleared before the person check, so it is cleared even when the
        // change is then rejected.
        canvasCallback.getConfig().clearBackground();

        if (isPersonBlocked()) {
            showPersonToast();
            return false;
        }
        if (imageInfo != null) {
            imageInfo.setBackground(color);
        } else if (collageInfo != null) {
            PipBackgroundUtils.setBackgroundType(collageInfo, 1);
            PipBackgroundUtils.setColorBackground(collageInfo, color);
        }

        editor.stop();
        return true;
    }

    /**
     * Refreshes the selection of every tracked page except the given one. Passing null refreshes
     * them all.
     */
    private void resetOtherFragments(Fragment fragment) {
        int fragmentSize = fragments.size();
        for (int i = 0; i < fragmentSize; i++) {
            Fragment f = fragments.valueAt(i);
            if (fragment == f) {
                continue;
            }
            if (f instanceof ColorFragment) {
                ((ColorFragment) f).refreshSelection();
            } else if (f instanceof StyleFragment) {
                ((StyleFragment) f).refreshSelection();
            }
        }
    }


    private void hideFilterBar() {
        if (null != bgController.getTitleView()) {
            bgController.getTitleView().setVisibility(View.GONE);
        }
    }

    /**
     * Only collage mode can block, and only when the image's person result is not 1, its sky
     * result is 1 and a background exists. Image mode never blocks.
     */
    private boolean isPersonBlocked() {
        boolean personBlocked = false;
        if (collageInfo != null) {
            PEImageObject imageObject = collageInfo.getImageObject();
            ImageOb imOb = ImageObHelper.getImageOb(imageObject);
            if (imOb.getPersonResult() != 1 && imOb.getSkyResult() == 1
                && collageInfo.getBG() != null) {
                personBlocked = true;
            }
        }
        return personBlocked;
    }

    /**
     * Shows the slider at the level stored in the current background's filter list, but only when
     * that background has a media path. A color background or no background leaves the slider
     * untouched.
     */
    private void loadFilterLevel() {
        PEImageObject imageObject = null;
        if (collageInfo != null) {
            imageObject = collageInfo.getBG();

            float filterLevel = 0;
            boolean empty = imageObject == null || TextUtils.isEmpty(imageObject.getMediaPath());
            if (!empty) {
                filterLevel = FilterParams.getFilterLevel(imageObject.getFilterList());
                showFilterSlider(filterLevel);
            }
        } else if (imageInfo != null) {
            imageObject = imageInfo.getBackground();
            float filterLevel = 0;
            boolean empty = imageObject == null || TextUtils.isEmpty(imageObject.getMediaPath());
            if (!empty) {
                filterLevel = FilterParams.getFilterLevel(imageObject.getFilterList());
                showFilterSlider(filterLevel);
            }
        }

    }

    /**
     * The adjuster's callback applies blur live to whichever background the current mode holds.
     */
    private void showFilterSlider(float level) {
        bgController.getTitleView().setVisibility(View.VISIBLE);
        if (filterAdjuster == null) {
            filterAdjuster = new FilterAdjuster(bgController.getTitleView(), new FilterAdjuster.Callback() {
                @Override
                public void onFilterChange(float value) {
                    if (imageInfo != null) {
                        PEImageObject imageObject = imageInfo.getBackground();
                        PipBackgroundUtils.applyBlur(imageObject, value);
                    } else if (collageInfo != null) {
                        PipBackgroundUtils.applyBlur(collageInfo.getBG(), value);
                    }

                }

                @Override
                public void onFilterChangeFinished(float value) {

                }
            });
        }
        // Progress is set through a post, so it runs after the current call returns rather than
        // inside it.
        contentView.post(() -> setFilterProgress(level));
    }


    /**
     * Adds a "none" tab followed by one tab per category.
     */
    private void populateTabs() {
        TabLayout.Tab noneTab = tabLayout.newTab();
        noneTab.setText(R.string.lannovo_none);
        tabLayout.addTab(noneTab);

        for (SortBean sb : sortBeans) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(sb.getName());
            tabLayout.addTab(tab);
        }
        // Tab 1 starts selected, and it lines up with page 0.
        tabLayout.selectTab(tabLayout.getTabAt(1));

    }

    void showPersonToast() {
        showToastRes(R.string.lannovo_toast_person_segment);
    }

    private void setFilterProgress(float filterLevel) {
        filterAdjuster.setProgress(filterLevel);
    }

    /**
     * Album picking is refused while the person check blocks. A picked path comes back through
     * dispatchResult and then applyResult.
     */
    private void onLocalClick(View v) {
        if (isPersonBlocked()) {
            showPersonToast();
            return;
        }
        if (resultLauncher != null) {
            resultLauncher.launch(null);
        }
    }

    /**
     * Only tab 0 (none) has an action here: selecting it removes the background.
     */
    private void onTabSelected(TabLayout.Tab toTab) {
        int tabIndex = toTab.getPosition();
        if (0 == tabIndex) {
            setNoBackground();
        }

    }


    public CanvasFragment() {

    }

    public static CanvasFragment newInstance() {
        Bundle args = new Bundle();
        CanvasFragment fragment = new CanvasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The blur bar is hidden first, even when the person check then rejects the change. Image mode
     * stores the Integer.MIN_VALUE no-color value and clears the config background, while collage
     * mode drops its background object.
     */
    private void setNoBackground() {
        hideFilterBar();
        if (isPersonBlocked()) {
            showPersonToast();
            return;
        }


        if (imageInfo != null) {
            imageInfo.setBackground(Integer.MIN_VALUE);
            canvasCallback.getConfig().clearBackground();
        } else if (collageInfo != null) {
            collageInfo.setBG(null);
        }

        editor.stop();
        resetOtherFragments(null);
    }

    /**
     * Runs on each emission of the category list. The fragments map is cleared so it only tracks
     * pages made by the new adapter.
     */
    private void setupPager(List<SortBean> res) {
        sortBeans = res;
        fragments.clear();
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                if (position == 0) {
                    fragment = ColorFragment.newInstance();
                    ((ColorFragment) fragment).setListener(backgroundListener);
                } else {
                    fragment = StyleFragment.newInstance("bground");
                    ((StyleFragment) fragment).setSortBean(sortBeans.get(position));
                    ((StyleFragment) fragment).setCallback(backgroundListener);

                }
                // Each page registers itself here when the adapter creates it.
                fragments.append(position, fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return sortBeans.size();
            }
        });
        populateTabs();

        new TabLayoutMediator(tabLayout, viewPager, false,SilentTabStrategy.INSTANCE, tab -> onTabSelected(tab)).attach();
    }

    /**
     * Saves the undo step before any change, so cancel has a step to return to, and enables
     * real-time preview for the change.
     */
    private void prepareEdit() {
        recordUndo(121);
        PlayerManager.getInstance().setRealTime(true);
    }

    @Override
    public void onCancelClicked() {
        // With no change it leaves at once. With a change it asks for confirmation first.
        if (isChanged()) {
            showConfirmDialog(new BaseFragment.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    PlayerManager.getInstance().setRealTime(false);
                    // Image mode restores the first saved ExtImageInfo, but only when the stored
                    // undo step has mode 121 and a non-empty list. Collage mode calls onRevoke
                    // instead.
                    if (CanvasFragment.this.imageInfo != null) {
                        UndoInfo undoInfo = editor.getManager().getUndoInfo();
                        if (null != undoInfo && null != undoInfo.getList() && undoInfo.getMode() == 121 && undoInfo.getList().size() > 0) {
                            ExtImageInfo imageInfo = (ExtImageInfo) undoInfo.getList().get(0);
                            editor.getManager().setExtImageInfo(imageInfo);
                        }
                    } else {
                        editor.getManager().onRevoke();
                    }
                    canvasCallback.getConfig().clearBackground();
                    editor.stop();
                    editor.hideLoading();
                    callback.onCancel();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            PlayerManager.getInstance().setRealTime(false);
            canvasCallback.getConfig().clearBackground();
            editor.hideLoading();
            callback.onCancel();
        }
    }

    @Override
    public void onSureClicked() {
        // Keeps the changes: real-time preview is ended and the config background is cleared
        // before the editor's onSure runs.
        PlayerManager.getInstance().setRealTime(false);
        canvasCallback.getConfig().clearBackground();
        editor.onSure();
    }

    @Override
    protected void applyResult(String path) {
        // Album result path, reached after the 100 ms delay in the base class.
        prepareEdit();
        // Every page is refreshed when the path is accepted; otherwise real-time preview is
        // switched back off.
        if (setBackgroundPath(path)) {
            resetOtherFragments(null);
        } else {
            PlayerManager.getInstance().setRealTime(false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement EditorController and ViewSet, or these casts throw
        // ClassCastException.
        editor = (EditorController) context;
        bgController=(ViewSet)context;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_canvas, container, false);
        // The view model is scoped to this fragment. Each category list it emits rebuilds the
        // pager through setupPager.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(CanvasVM.class);
        viewModel.getSortBeans().observe(getViewLifecycleOwner(), (result) -> setupPager(result));
        // An existing image background is applied to the config again each time the view is built.
        if (imageInfo != null) {
            PEImageObject imageObj = imageInfo.getBackground();
            if (imageObj != null) {
                canvasCallback.getConfig().applyBackground(imageObj, false);
            } else {
                imageInfo.getBackgroundColor();
            }

        }


        viewPager = (ViewPager2) findView(R.id.vpager);
        // With saving disabled, the pager neither saves nor restores its own view state.
        viewPager.setSaveEnabled(false);
        tabLayout = findView(R.id.tabs);
        findView(R.id.btnLocal).setOnClickListener(this::onLocalClick);
        TextView tvBottomTitle = findView(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.lannovo_canvas);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().setRealTime(false);
        viewModel = null;
        // Pages are removed from the child manager one by one. commitAllowingStateLoss lets this
        // run even after the state was saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {

            Fragment fragment = fragments.valueAt(i);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        fragments.clear();

        resultLauncher = null;
        if (null != sortBeans) {
            sortBeans.clear();
            sortBeans = null;
        }
        clearMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerManager.getInstance().setRealTime(false);
        hideFilterBar();
        // Only view references are dropped here; fields tied to the fragment itself are released
        // in onDestroy.
        contentView = null;
        tabLayout = null;
        viewPager = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loading the category list observed in onCreateView. It then shows the slider when
        // the current background is a picture with a media path.
        viewModel.load();

        float filterLevel = 0;
        if (imageInfo != null) {
            PEImageObject imageObject = imageInfo.getBackground();
            boolean empty = imageObject == null || TextUtils.isEmpty(imageObject.getMediaPath());
            if (!empty) {
                filterLevel = FilterParams.getFilterLevel(imageObject.getFilterList());
                showFilterSlider(filterLevel);
            }
        } else if (collageInfo != null) {
            PEImageObject imageObject = collageInfo.getBG();
            boolean empty = imageObject == null || TextUtils.isEmpty(imageObject.getMediaPath());

            if (!empty) {
                filterLevel = FilterParams.getFilterLevel(imageObject.getFilterList());
                showFilterSlider(filterLevel);
            }
        }
    }

}
