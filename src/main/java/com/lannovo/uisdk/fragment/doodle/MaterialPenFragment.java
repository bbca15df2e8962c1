/*
 * Lets the user pick a downloadable pen material, grouped into sorts, and turns it into the brush
 * config held by the activity-scoped GraffitiPenVM. initView builds the two horizontal lists and
 * the adjust seek bar before initViewModel, so the observers registered there find the adapters
 * and loading view ready. Data moves from requestSorts to onSortListLoaded, which picks the first
 * sort and calls requestItems; a "material" event then fills the pen list. A tapped pen is applied
 * only once its zip is cached, unzipped into an md5-named directory and parsed by DoodleManager.
 * The current PenMode decides whether the seek bar shows and which view model value it reads and
 * writes.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.BasicPenAdapter;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.lannovo.uisdk.util.PathUtils;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.widget.ParallaxRecyclerView;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.lannovo.widget.ExtSeekBar;
import com.lannovo.widget.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * 素材画笔
 */
public class MaterialPenFragment extends DoodleDataFragment {

    /**
     * Activity-scoped view model; stays null when the fragment has no activity or application, and
     * applyPen checks for that case.
     */
    private GraffitiPenVM viewModel;
    private CustomLoadingView loadingView;
    private BasicPenAdapter penAdapter;
    private ParallaxRecyclerView dataRecyclerView;
    private SortAdapter sortAdapter;
    private RecyclerView sortRecyclerView;
    private RelativeLayout adjustLayout;
    private ExtSeekBar seekBar;
    /**
     * Sort whose items the pen list shows; set on the first load and on each sort tap, and used to
     * filter material events and to restore the sort highlight when a pen is picked.
     */
    private SortBean selectedSort;
    /**
     * Starts as BRUSH, which keeps the adjust bar hidden until onDoodle switches to a value mode.
     */
    private PenMode currentMode = PenMode.BRUSH;

    public static MaterialPenFragment newInstance() {
        return new MaterialPenFragment();
    }

    /**
     * Subscribes the three live data streams to the view lifecycle before requesting sorts, so the
     * sort result cannot arrive unobserved. The closing onDoodle call brings the adjust bar in
     * line with currentMode.
     */
    private void initViewModel() {
        FragmentActivity activity = getActivity();
        Application application = null;
        if (activity != null)
            application = activity.getApplication();
        if (application != null) {
            viewModel = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(application)).get(GraffitiPenVM.class);
        }
        if (viewModel != null) {
            viewModel.getSortsLiveData().observe(getViewLifecycleOwner(), this::onSortListLoaded);
            viewModel.getTypeLiveData().observe(getViewLifecycleOwner(), this::onMaterialEvent);
            viewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), this::onConfigChanged);
            viewModel.requestSorts();
        }
        onDoodle(currentMode);
    }

    /**
     * The seek bar is shared by three settings; onProgressChanged picks the target from
     * currentMode, and BRUSH mode writes nothing.
     */
    private void initSeekBar() {
        adjustLayout = findView(R.id.rlAdjust);
        seekBar = findView(R.id.seekbar);
        {
            Context context = getContext();
            if (context != null)
                seekBar.setBgColor(ContextCompat.getColor(context, R.color.lannovo_config_titlebar_bg));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so the setProgress calls in refreshAdjustBar do
                // not write the value straight back to the view model.
                if (fromUser) {
                    // Progress becomes a fraction of the bar's max: progress 30 with max 100 gives
                    // 0.3. In this mapping ALPHA writes hardness and PRESSURE writes opacity.
                    float pro = progress * 1.0f / MaterialPenFragment.this.seekBar.getMax();
                    if (currentMode == PenMode.SIZE) {
                        viewModel.setBrushSize(pro);
                    } else if (currentMode == PenMode.ALPHA) {
                        viewModel.setHardness(pro);
                    } else if (currentMode == PenMode.PRESSURE) {
                        viewModel.setOpacity(pro);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initRecyclerViews() {
        sortRecyclerView = findView(R.id.rv_sort);
        sortAdapter = new SortAdapter(getContext());
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);

        dataRecyclerView = findView(R.id.rv_data);
        penAdapter = new BasicPenAdapter(getContext(), Glide.with(this));
        dataRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        {
            // With change animations off, an item rebound in place redraws directly instead of
            // cross-fading.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) dataRecyclerView.getItemAnimator();
            if (itemAnimator != null)
                itemAnimator.setSupportsChangeAnimations(false);
        }
        dataRecyclerView.setAdapter(penAdapter);
        // The list's pull and push callbacks step the sort selection backward and forward.
        dataRecyclerView.setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void firstItem(int position) {

            }

            @Override
            public void onPull() {
                sortAdapter.selectPrevious();
            }

            @Override
            public void onPush() {
                sortAdapter.selectNext();
            }
        });
        // The pen adapter does not mark taps itself; the highlight is set from the view model
        // config in onMaterialEvent and cleared in onConfigChanged.
        penAdapter.setSelectable(false);
        penAdapter.setOnItemSelectedListener((position, item) -> onPenSelected(position, (DataBean) item));
    }

    /**
     * A non-empty list selects index 0 and loads its items; a null or empty list cancels any
     * loading dialog and shows the error text in the loading view.
     */
    private void onSortListLoaded(List<SortBean> list) {
        if (list != null && list.size() > 0) {
            sortAdapter.setData(list, 0);
            SortBean sort = list.get(0);
            selectedSort = sort;
            viewModel.requestItems(sort);
        } else {
            SysAlertDialog.cancelLoadingDialog();
            loadingView.loadError(getString(R.string.common_pe_loading_error));
        }
    }

    /**
     * Reacts only to the "material" type and only once a sort is chosen. The pen list is filled
     * with -1 as the selection argument, then the pen of the current config, if any, is
     * highlighted.
     */
    private void onMaterialEvent(String type) {
        if ("material".equals(type) && selectedSort != null) {
            List<DataBean> items = viewModel.getItemList(selectedSort);
            if (items != null && items.size() > 0) {
                loadingView.setVisibility(View.GONE);
                penAdapter.setData(items, -1);
                Config config = viewModel.getSelectedConfig();
                if (config != null)
                    penAdapter.selectBean(config.getDataBean());
            } else {
                loadingView.loadError(getString(R.string.common_pe_loading_error));
            }
        }
    }

    /**
     * Clears the pen highlight when the selected config belongs to another sort than the one
     * shown, since no row in the list is then that pen.
     */
    private void onConfigChanged(Integer position) {
        if (selectedSort != null && !viewModel.getSelectedConfig().getSortBean().getId().equals(selectedSort.getId())) {
            penAdapter.setSelectedPosition(-1);
        }
    }

    private void onSortSelected(int position, SortBean sort) {
        selectedSort = sort;
        viewModel.requestItems(sort);
    }

    /**
     * The sort highlight is re-applied first. A cached zip applies the pen at once; without it the
     * adapter is asked to download it.
     */
    private void onPenSelected(int position, DataBean dataBean) {
        if (selectedSort != null)
            sortAdapter.selectById(selectedSort.getId());
        String cache = PathUtils.getZipCachePath(dataBean.getFile());
        if (FileUtils.isExist(cache)) {
            applyPen(dataBean);
        } else {
            penAdapter.downloadIfNeeded(position, dataBean);
        }
    }

    /**
     * Needs an unzipped md5 directory. If it is missing, the cached zip is unzipped into it; an
     * unzip failure deletes the partial directory and returns, and a missing zip returns with
     * nothing changed. The config is parsed against the sort the sort adapter reports as current,
     * and only a non-null result replaces the selected config.
     */
    private void applyPen(DataBean dataBean) {
        if (viewModel == null)
            return;
        String md5Dir = PathUtils.getMd5CacheDirPath(dataBean.getFile());
        if (!FileUtils.isExist(md5Dir)) {
            String cacheZip = PathUtils.getZipCachePath(dataBean.getFile());
            if (FileUtils.isExist(cacheZip)) {
                try {
                    FileUtils.unzip(cacheZip, md5Dir);
                } catch (IOException e) {
                    FileUtils.deleteAll(md5Dir);
                    return;
                }
            } else {
                return;
            }
        }
        SortBean sort = sortAdapter.getCurrentSort();
        Config config = DoodleManager.getInstance().parsingConfig(sort, dataBean, md5Dir);
        if (config != null)
            viewModel.setSelectedConfig(config);
    }

    @Override
    public void initView(View root) {
        {
            // The loading view is looked up and styled only when a context exists.
            Context context = getContext();
            if (context != null) {
                loadingView = findView(R.id.loading);
                loadingView.setBackground(ContextCompat.getColor(context, R.color.lannovo_white));
                loadingView.setHideCancel(true);
            }
        }
        // Lists and seek bar must exist before initViewModel, whose observers and onDoodle call
        // use them.
        initRecyclerViews();
        initSeekBar();
        initViewModel();
    }

    @Override
    public void onDoodle(PenMode penMode) {
        currentMode = penMode;
        refreshAdjustBar();
    }

    /**
     * Returns early until initSeekBar has run. In a value mode the bar is shown and set to the
     * stored fraction times max, e.g. brush size 0.25 with max 100 gives progress 25; the int cast
     * truncates.
     */
    private void refreshAdjustBar() {
        if (adjustLayout == null)
            return;
        if (currentMode == PenMode.BRUSH) {
            adjustLayout.setVisibility(View.GONE);
        } else if (currentMode == PenMode.SIZE) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (viewModel.getBrushSize() * seekBar.getMax()));
        } else if (currentMode == PenMode.ALPHA) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (viewModel.getHardness() * seekBar.getMax()));
        } else if (currentMode == PenMode.PRESSURE) {
            adjustLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (viewModel.getOpacity() * seekBar.getMax()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lannovo_fragment_doodle_pen_material;
    }
}
