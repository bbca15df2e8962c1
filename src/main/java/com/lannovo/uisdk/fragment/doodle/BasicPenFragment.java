/*
 * Panel for the basic pen: a horizontal list of downloadable brush packages, a color bar with
 * eyedropper and picker buttons, and a seek bar that edits brush size, hardness or opacity. All of
 * it reads and writes the activity-scoped GraffitiPenVM, the same instance DoodleFragment obtains,
 * so the two share pen state. A brush can only be chosen once its zip is cached. The zip is then
 * unpacked into a per-file directory and parsed into a Config, which becomes the view model's
 * selected config. LiveData observers keep the color swatch, list selection and item list in step,
 * and onDoodle sets which setting the seek bar edits.
 */
package com.lannovo.uisdk.fragment.doodle;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.BasicPenAdapter;
import com.lannovo.uisdk.bean.model.doodle.Config;
import com.lannovo.uisdk.bean.model.doodle.DoodleManager;
import com.lannovo.uisdk.callback.BooleanCallback;
import com.lannovo.uisdk.data.vm.GraffitiPenVM;
import com.dalrivio.common.helper.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.widget.ColorBar;
import com.lannovo.uisdk.widget.ColorView;
import com.lannovo.widget.ExtSeekBar;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class BasicPenFragment extends DoodleDataFragment {

    private GraffitiPenVM viewModel;
    private ColorView colorView;
    private View lineView;
    private ColorBar colorBar;
    private RelativeLayout adjustLayout;
    private ExtSeekBar seekBar;
    private BasicPenAdapter adapter;
    /**
     * Setting the seek bar edits. It starts as BRUSH, which hides the adjust bar, and onDoodle
     * replaces it.
     */
    private PenMode mode = PenMode.BRUSH;
    /**
     * Receives eyedropper (true) and color picker (false) requests; both buttons do nothing while
     * it is null.
     */
    private BooleanCallback callback;
    /**
     * Category whose items are listed. It stays null until the sort list arrives, and it is passed
     * to the view model for item lookups and to pen config parsing.
     */
    private SortBean sortBean;

    public static BasicPenFragment newInstance() {
        return new BasicPenFragment();
    }

    @Override
    public void initView(View rootView) {
        // Order matters: the adapter and seek bar must exist before initViewModel, which may fill
        // the adapter and calls onDoodle to update the adjust bar.
        initColor();
        initRecycler();
        initSeekBar();
        initViewModel();
    }

    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        // The view model comes from the activity's store, so it is the same instance
        // DoodleFragment uses. Without an activity, viewModel stays null and no observers or
        // requests are set up, but onDoodle still runs.
        Application application = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            application = activity.getApplication();
        }

        if (application != null) {
            ViewModelProvider viewModelProvider = new ViewModelProvider(activity,
                    new ViewModelProvider.AndroidViewModelFactory(application));
            viewModel = viewModelProvider.get(GraffitiPenVM.class);
        }
        if (viewModel != null) {
            viewModel.getColorLiveData().observe(getViewLifecycleOwner(), integer -> showColor(integer));
            viewModel.getRefreshLiveData().observe(getViewLifecycleOwner(), integer -> {
                onPenUpdated(integer);
            });


            viewModel.getSortsLiveData().observe(getViewLifecycleOwner(), resource -> {
                onListLoaded(resource);
            });

            viewModel.getTypeLiveData().observe(getViewLifecycleOwner(), key -> {
                onCategoryChanged(key);
            });

            // Items already held by the view model are reused and position 0 is selected.
            // Otherwise the sort list is requested when no category is known yet, or else the
            // items of the known category.
            List<DataBean> beans = viewModel.getItemList(sortBean);
            if (beans != null && beans.size() > 0) {
                adapter.setData(beans, 0);
            } else {
                if (sortBean == null) {
                    viewModel.requestSorts();//请求分类
                } else {
                    viewModel.requestItems(sortBean);
                }
            }
        }

        onDoodle(mode);
    }

    private void initSeekBar() {
        adjustLayout = findView(R.id.rlAdjust);
        seekBar = findView(R.id.seekbar);
        Context context = getContext();
        if (context != null) {
            seekBar.setBgColor(ContextCompat.getColor(context, R.color.lannovo_config_titlebar_bg));
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written back, so setProgress calls from updateAdjustBar do
                // not push the restored value into the view model again.
                if (fromUser) {
                    // Maps progress into 0..1; for example progress 30 of max 100 gives 0.3.
                    float percent = progress * 1.0f / seekBar.getMax();
                    if (mode == PenMode.SIZE) {
                        //笔刷大小
                        viewModel.setBrushSize(percent);

                    } else if (mode == PenMode.ALPHA) {
                        // In ALPHA mode the bar edits hardness and in PRESSURE mode opacity; in
                        // BRUSH mode nothing is written.
                        viewModel.setHardness(percent);            //笔刷硬度

                    } else if (mode == PenMode.PRESSURE) {
                        //透明度
                        viewModel.setOpacity(percent);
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

    /**
     * 初始化RecyclerView
     */
    private void initRecycler() {
        RecyclerView recycler = findView(R.id.rvPen);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(manager);


        adapter = new BasicPenAdapter(getContext(), Glide.with(this));
        // Selecting a list item goes to onPenItemClick, which applies a cached pen or starts its
        // download.
        adapter.setOnItemSelectedListener((position, item) -> {
            onPenItemClick(position, item);
        });
        recycler.setAdapter(adapter);
    }

    /**
     * 初始化"选色"
     */
    private void initColor() {
        colorView = findView(R.id.showColor);
        lineView = findView(R.id.line);
        colorBar = findView(R.id.colorBar);
        // A swatch picked from the bar unchecks the current-color view and sends the color to the
        // view model; onNone is ignored.
        colorBar.setCallback(new ColorBar.Callback() {
            /**
             * 颜色槽
             * @param color 色值
             */
            @Override
            public void onColor(int color) {
                colorView.setChecked(false);
                applyColor(color);
            }

            @Override
            public void onNone() {

            }
        });

        colorView.setOnClickListener(view -> {
            onShowColorClick(view);
        });

        View coloringView = findView(R.id.btnColoring);  //吸色笔
        coloringView.setOnClickListener(view -> {
            onColoringClick(view);
        });
        View pickerView = findView(R.id.btnColorPicker);//取色器
        pickerView.setOnClickListener(view -> {
            onColorPickerClick(view);
        });

    }


    /**
     * 画笔数据更新
     *
     * @param integer
     */
    private void onPenUpdated(Integer integer) {
        // Marks in the list the item whose DataBean belongs to the view model's selected config;
        // the emitted value itself is unused.
        adapter.selectBean(viewModel.getSelectedConfig().getDataBean());
    }


    /**
     * 分类列表加载完成
     *
     * @param resource
     */
    private void onListLoaded(List<SortBean> resource) {

        // A null or empty list is ignored; otherwise the basic category is taken from the view
        // model and its items are requested.
        if (resource != null && resource.size() > 0) {
            sortBean = viewModel.getBasicSort();//基础画笔
            viewModel.requestItems(sortBean);

        }
    }

    /**
     * 分类切换
     *
     * @param key
     */
    private void onCategoryChanged(String key) {
        // Only the keys basic and shape reload the list. The first item is applied at once if its
        // zip is cached, otherwise its download starts; other keys change nothing.
        if ("basic".equals(key) || "shape".equals(key)) {
            List<DataBean> items = viewModel.getItemList(sortBean);
            adapter.setData(items, 0);
            if (items != null && items.size() > 0) {
                DataBean bean = items.get(0);
                String path1 = PathUtils.getZipCachePath(bean.getFile() );
                if (FileUtils.isExist( path1)) {
                    applyPen(bean);
                } else {
                    adapter.downloadIfNeeded( 0, bean);
                }
            }
        }
    }

    /**
     * 通知画笔Config
     *
     * @param bean
     */
    private void applyPen(DataBean bean) {
        // Needs the unpacked directory: when it is missing, the cached zip is extracted into it.
        // If extraction fails, the partial directory is deleted so a later attempt starts fresh.
        // With no zip at all nothing changes, and a null config from parsing also leaves the
        // current selection as it is.
        if (viewModel != null) {
            String path = PathUtils.getMd5CacheDirPath(bean.getFile() );
            if (!FileUtils.isExist(path)) {
                String zip = PathUtils.getZipCachePath(bean.getFile() );
                if (FileUtils.isExist(zip)) {
                    try {
                        FileUtils.unzip(zip, path);
                    } catch (IOException e) {
                        FileUtils.deleteAll(path);
                        return;
                    }
                } else {
                    return;
                }
            }
            Config config = DoodleManager.getInstance().parsingConfig(sortBean, bean, path);
            if (config != null) {
                viewModel.setSelectedConfig(config);
            }
        }


    }

    /**
     * 点选了画笔：1、下载；2、应用
     *
     * @param position
     * @param item
     */
    private void onPenItemClick(int position, Object item) {
        // The adapter must hand over a DataBean. If its zip is cached the pen is applied now;
        // otherwise the adapter downloads it for that position.
        DataBean bean = (DataBean) item;
        String path1 = PathUtils.getZipCachePath(bean.getFile() );
        if (FileUtils.isExist(path1)) {
            applyPen(bean);
        } else {
            adapter.downloadIfNeeded( position, bean);

        }
    }


    private void showColor(int color) {
        // Runs for every color the view model emits, and reveals the swatch and its divider if
        // they were GONE.
        colorView.setColor(color);     //显示当前的颜色
        colorView.setChecked(true);    //选中色
        colorBar.setColor(0);//清除游选标识

        if (colorView.getVisibility() == View.GONE) {
            colorView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * "显示选定色"按钮
     *
     * @param view
     */
    private void onShowColorClick(View view) {
        //恢复选中
        colorView.setChecked(true);
        //去除游标
        colorBar.setColor(0);
        //刷新选定的颜色
        applyColor(colorView.getColor());
    }

    /**
     * "吸色笔"按钮
     *
     * @param view
     */
    private void onColoringClick(View view) {
        // The eyedropper button is forwarded as onToggle(true).
        if (callback != null) {
            callback.onToggle(true);
        }
    }

    /**
     * "取色器"按钮
     *
     * @param view
     */
    private void onColorPickerClick(View view) {
        // The color picker button is forwarded as onToggle(false).
        if (callback != null) {
            callback.onToggle(false);
        }
    }

    /**
     * 绑定Callback，比如：取色器按钮按下，直接切换到view上，隐藏掉涂鸦工具布局
     *
     * @param callback
     */
    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    /**
     * 更新调节框：笔刷大小、适中、渲染值
     */
    private void updateAdjustBar() {
        // Returns early while the views are not yet bound, for example when onDoodle arrives
        // before initView. For the three adjustable modes the bar is shown and its progress
        // restored from the stored value; for example max 100 and brush size 0.25 gives 25, and
        // the int cast truncates.
        if (adjustLayout == null) {
            return;
        }
        if (mode == PenMode.BRUSH) {
            adjustLayout.setVisibility(View.GONE);

        } else if (mode == PenMode.SIZE) {
            //笔刷大小
            adjustLayout.setVisibility(View.VISIBLE);

            seekBar.setProgress((int) (seekBar.getMax() * viewModel.getBrushSize()));
        } else if (mode == PenMode.ALPHA) {
            //笔刷适中
            adjustLayout.setVisibility(View.VISIBLE);

            seekBar.setProgress((int) (seekBar.getMax() * viewModel.getHardness()));
        } else if (mode == PenMode.PRESSURE) {
            //渲染值
            adjustLayout.setVisibility(View.VISIBLE);


            seekBar.setProgress((int) (seekBar.getMax() * viewModel.getOpacity()));

        }
    }


    /**
     * 通知变色
     *
     * @param color
     */
    private void applyColor(@ColorInt int color) {

        // Sends the color with false as the second argument, while the picker in DoodleFragment
        // passes true; does nothing without a view model.
        if (null != viewModel) {
            viewModel.setColorIndex(color, false);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.lannovo_fragment_doodle_pen;
    }

    /**
     * The mode is stored first so updateAdjustBar and later seek bar drags use it.
     */
    @Override
    public void onDoodle(PenMode mode) {
        this.mode = mode;
        updateAdjustBar();
    }
}
