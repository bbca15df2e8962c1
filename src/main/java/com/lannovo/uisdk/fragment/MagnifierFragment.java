/*
 * Drives the magnifier effect editor for one PEImageObject: it places a MagnifierView overlay on
 * the host container and lists magnifier pens in a horizontal list. Touches on the overlay, the
 * size slider and pen choices all update MagnifierFragmentVM. Each effect the VM emits is written
 * into both the image object and its ImageOb record. Picking a pen resolves its cached or unzipped
 * folder to an EffectManager id. The effect list present when setImageObject was called is kept as
 * a backup, so cancel can restore it and delete the saved step. setImageObject must therefore be
 * called before the view is created.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.ui.layoutmanager.CenterLayoutManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.BasicPenAdapter;
import com.lannovo.uisdk.callback.IndexedConsumer;
import com.lannovo.uisdk.bean.EffectFilterInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.data.EffectManager;
import com.lannovo.uisdk.data.vm.MagnifierFragmentVM;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.widget.edit.MagnifierView;
import com.lannovo.widget.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.PEImageObject;
import com.dalrivio.common.widget.subtitle.TextColorpickerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MagnifierFragment extends BaseFragment {
    private MagnifierFragmentVM mVM;

    private ImageHandlerListener mEditorHandler;
    private SeekBar mBar;
    private ArrayList<EffectFilterInfo> mEffectList;
    /**
     * Taken in setImageObject before any edit; onCancel writes it back and restoreCheck uses its
     * first entry to reselect the pen.
     */
    private ArrayList<EffectFilterInfo> mbkLast; //备份 点击取消使用

    private RadioGroup mRadioGroup;
    private ColorHelper mColorHelper;

    private MagnifierView mMagnifierView;

    private final SortBean mSortBean = new SortBean();
    private BasicPenAdapter mAdapter;
    private CustomLoadingView mCustomLoadingView;
    private PEImageObject mImageObject;
    /**
     * Ensures onSaveStep runs once per visit, and tells onCancel whether that step must be
     * deleted.
     */
    private boolean mIsSaveStep = false;
    private TextColorpickerView mTextColorpickerView;

    public static MagnifierFragment newInstance() {
        return new MagnifierFragment();
    }

    public void setImageObject(PEImageObject coreObject) {
        mImageObject = coreObject;
        mbkLast = ImageObHelper.getImageOb(coreObject).getEffectList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getContext();
        mEditorHandler = (ImageHandlerListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_magnifier, container, false);
        mRadioGroup = (RadioGroup) $(R.id.rgGroup);
        // The single slider serves both scale and radius, so switching tabs reloads it from
        // whichever value is now selected.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            restoreBar();
        });

        mVM = new ViewModelProvider(this).get(MagnifierFragmentVM.class);
        mColorHelper = new ColorHelper(requireContext(), mRoot, mEditorHandler,
                mVM, new ColorHelper.Callback() {
            @Override
            public FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }

            @Override
            public boolean enableColor() {
                // Color editing is enabled only while a real pen is selected, because position 0
                // is the "none" entry.
                return mAdapter.getSelectedPosition() > 0;
            }
        });

        // Each emission replaces the effect list with the new effect or, when the VM emits null,
        // with an empty list; because mEffectList becomes non-null here, cancel then asks for
        // confirmation.
        mVM.getLiveData().observe(getViewLifecycleOwner(), effect -> {
            saveStep();
            List<EffectInfo> effectInfoList = new ArrayList<>();
            mEffectList = new ArrayList<>();
            if (effect != null) {
                effectInfoList.add(effect);
                EffectFilterInfo effectFilterInfo = EffectFilterInfo.toEffect(effect);
                // The effect is tagged with the selected pen's id, so restoreCheck can find that
                // pen again by network resource id.
                final DataBean item = mVM.getPenList(mSortBean).get(mAdapter.getSelectedPosition());
                effectFilterInfo.setNetworkResourceId(item.getId());
                mEffectList.add(effectFilterInfo);
            }
            mImageObject.setEffectInfos(effectInfoList);
            ImageOb initImageOb = ImageObHelper.getImageOb(mImageObject);
            initImageOb.setEffectList(mEffectList);
        });

        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.lannovo_magnifier);
        mBar = (SeekBar) $(R.id.sbStrokeWdith);

        mBar.setProgress((int) (mVM.getSize() * mBar.getMax()));
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is normalized to 0–1, e.g. 30 on a bar whose max is 100 gives 0.3,
                    // and it goes to scale or radius depending on the checked tab.
                    float size = progress * 1f / seekBar.getMax();
                    if (mRadioGroup.getCheckedRadioButtonId() == R.id.rbScale) {
                        mVM.setScale(size);
                    } else {
                        mVM.setRadius(size);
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

        mColorHelper.initView();
        initView();
        init();
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mColorHelper.setTextColorpickerView(mTextColorpickerView);
    }

    /**
     * Steps are saved only when an image object is set, but the flag is raised either way, so no
     * step is attempted again in this visit.
     */
    private void saveStep() {
        if (!mIsSaveStep) {
            mIsSaveStep = true;
            if (mImageObject != null) {
                mEditorHandler.getParamHandler().onSaveStep(getString(R.string.lannovo_magnifier), 115);
            }
        }
    }

    private void init() {
        mSortBean.setId("0");
        mSortBean.setName("magnifier");

        restoreBar();
        // When the pen list arrives, a non-empty list restores the previous selection and hides
        // the loader, while an empty list shows an error with a reload option.
        mVM.getLiveDataPen().observe(getViewLifecycleOwner(), sortList -> {
            List<DataBean> penList = mVM.getPenList(mSortBean);
            mAdapter.setData(penList, 0);
            if (penList != null && penList.size() > 0) {
                restoreCheck();
                mCustomLoadingView.setVisibility(View.GONE);
            } else {
                mCustomLoadingView.loadError(getString(R.string.common_pe_loading_error));
            }
        });
        loadData();
    }

    private void initView() {
        initRV();
        mCustomLoadingView = (CustomLoadingView) $(R.id.loading);
        mCustomLoadingView.setHideCancel(true);

        mCustomLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                loadData();
                return true;
            }

            @Override
            public void onCancel() {

            }
        });

        // Stored centers are fractions of the container size, e.g. (0.5, 0.5) in a 1080×1920
        // container becomes (540, 960) pixels, so this needs the container to be laid out already.
        ViewGroup container = mEditorHandler.getContainer();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        PointF center = new PointF(mVM.getCenter().x * containerWidth, mVM.getCenter().y * containerHeight);
        PointF maskCenter = new PointF(mVM.getMaskCenter().x * containerWidth, mVM.getMaskCenter().y * containerHeight);
        mMagnifierView = new MagnifierView(getContext(), null);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        mMagnifierView.setLayoutParams(layoutParams);
        mMagnifierView.setCallback(new MagnifierView.Callback() {
            @Override
            public void onCenter(PointF pointF) {
                mVM.setCenter(pointF);
            }

            @Override
            public void onMaskCenter(PointF pointF) {
                mVM.setMaskCenter(pointF);
            }

            @Override
            public void onSizeAngle(float size, float angle) {
                mVM.setAngle(angle);
                mVM.setSize(size);
            }
        });
        container.addView(mMagnifierView);
        // init runs after addView, with the pixel centers and the stored size.
        mMagnifierView.init(center, maskCenter, mVM.getSize());
    }

    private void initRV() {
        RecyclerView rvMosaic = (RecyclerView) $(R.id.rvMosaic);
        rvMosaic.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new BasicPenAdapter(getContext(),
                (Glide.with(this)));
        mAdapter.setNameHidden(true);
        mAdapter.setOnItemSelectedListener(new IndexedConsumer<DataBean>() {
            @Override
            public void accept(int position, DataBean item) {
                // Position 0 clears the effect by setting id 0; other pens download their zip
                // first when it is not cached.
                if (position == 0) {
                    mVM.setId(0);
                    mVM.refreshConfig();

                } else {
                    String downloadZip = PathUtils.getZipCachePath(item.getFile());
                    if (!FileUtils.isExist(downloadZip)) {
                        mAdapter.downloadIfNeeded(position, item);
                    } else {
                        onSelectedConfig(item);
                    }
                }

            }
        });
        rvMosaic.setAdapter(mAdapter);
    }

    /**
     * Resolves a pen to an effect id: it uses the MD5 cache folder, unzipping the cached zip when
     * that folder is missing, then looks the id up in EffectManager.
     */
    private void onSelectedConfig(DataBean data) {
        if (mVM != null) {

            String folderDir = PathUtils.getMd5CacheDirPath(data.getFile());

            // If neither the folder nor the zip is present, nothing is selected.
            if (!FileUtils.isExist(folderDir)) {
                String downloadZip = PathUtils.getZipCachePath(data.getFile());
                if (!FileUtils.isExist(downloadZip)) {
                    Log.e(TAG, "onSelectedConfig: >" + downloadZip);
                    return;
                }

                String unzip = folderDir;
                try {
                    // The unzip result may differ from folderDir, and it is what gets used
                    // afterwards. On IOException, the partial folder is deleted and nothing is selected.
                    unzip = FileUtils.unzip(downloadZip, folderDir);
                    Log.e(TAG, "onSelectedConfig: " + unzip + " dir:" + folderDir);
                    EffectManager.getInstance().parsingConfig(unzip);
                } catch (IOException e) {
                    e.printStackTrace();
                    FileUtils.deleteAll(folderDir);
                    return;
                }

                folderDir = unzip;
            }

            // When the folder has config.json at its top level it is used as is; otherwise a
            // "file" subfolder is tried if it exists.
            File file = new File(folderDir);
            File config = new File(file, "config.json");
            if (config.exists()) {
                folderDir = file.getAbsolutePath(); //将文件夹上传给sdk
            } else {
                file = new File(file, "file");
                if (file.exists()) {
                    folderDir = file.getAbsolutePath();

                }

            }
            Log.e(TAG, "onSelectedConfig: " + folderDir);
            int id = EffectManager.getInstance().getId(folderDir);

            // -1 means EffectManager does not know the folder, so the VM is left unchanged.
            if (id == -1) {
                Log.e(TAG, "onSelectedConfig: id is  " + id);
                return;
            }

            mVM.setId(id);
            mVM.refreshConfig();

        }
    }

    private void restoreCheck() {
        // With no backed-up effect there is nothing to reselect, and the VM keeps its own
        // parameters.
        if (mbkLast == null || mbkLast.size() == 0) {
            return;
        }
        EffectFilterInfo effectInfo = mbkLast.get(0);
        String srcFolder = effectInfo.getDir();
        List<DataBean> sortList = mVM.getPenList(mSortBean);
        for (int i = 0, size = sortList.size(); i < size; i++) {
            DataBean info = sortList.get(i);
            if (TextUtils.isEmpty(info.getFile())) {
                continue;
            }

            // A match on network resource id wins first; entries without a file are skipped before
            // either test.
            if (TextUtils.equals(effectInfo.getNetworkResourceId(), info.getId())) {
                mAdapter.setSelectedPosition(i);
                break;
            }

            String folderDir = PathUtils.getMd5CacheDirPath(info.getFile());
            File file = new File(folderDir);

            // Otherwise a pen matches when the backed-up effect's folder starts with that pen's
            // cache folder and the folder exists.
            if (srcFolder.startsWith(folderDir) && file.exists()) {
                mAdapter.setSelectedPosition(i);
                // 目前只有一个生效
                break;
            }
        }
        // Parameters are restored from the backup even if no pen matched, then the color and
        // slider are refreshed from the VM.
        mVM.restoreParam(effectInfo.getCoreFilterId(), effectInfo.getAllParamList());
        mColorHelper.setColor(mVM.getOutlineColor());
        restoreBar();
    }

    private void restoreBar() {
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.rbScale) {
            mBar.setProgress((int) (mVM.getScale() * mBar.getMax()));
        } else {
            mBar.setProgress((int) (mVM.getRadius() * mBar.getMax()));
        }
    }

    private void loadData() {
        List<DataBean> sortList = mVM.getPenList(mSortBean);
        if (sortList == null || sortList.size() <= 0) {
            mVM.loadPen(mSortBean);
        } else {
            mAdapter.setData(sortList, 0);
            restoreCheck();
            mCustomLoadingView.setVisibility(View.GONE);
        }
    }

    private void onCancel() {
        // Removes the step that saveStep added, before the backed-up effects are written back.
        if (mIsSaveStep) {
            mEditorHandler.getParamHandler().onDeleteStep();
        }

        ImageOb initImageOb = ImageObHelper.getImageOb(mImageObject);
        initImageOb.setEffectList(mbkLast);
        // The backup is written to both the ImageOb record and the image object, then the editor
        // is refreshed so the preview matches.
        mImageObject.setEffectInfos(mVM.toEffectList(mbkLast));
        mEditorHandler.getEditor().refresh();
        ViewGroup container = mEditorHandler.getContainer();
        container.removeView(mMagnifierView);
        goneDiff();
        mMenuCallBack.onCancel();
    }

    @Override
    public void onCancelClicked() {
        ///判断是否point tool改变了颜色
        if (mColorHelper != null && !mColorHelper.onBackPressed()) {
            return;
        }

        // mEffectList is non-null only after the VM has emitted an effect, so an untouched panel
        // cancels without a dialog.
        if (mEffectList != null) {
            showConfirmDialog(new BaseFragment.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    onCancel();
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            onCancel();
        }
    }

    @Override
    public void onSureClicked() {
        // Confirming keeps the effects already written by the LiveData observer and only removes
        // the overlay.
        ViewGroup container = mEditorHandler.getContainer();
        container.removeView(mMagnifierView);
        goneDiff();
        mMenuCallBack.onSure();
    }

    private void goneDiff() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot = null;
    }

    public void setTextColorpickerView(TextColorpickerView textColorpickerView) {
        mTextColorpickerView = textColorpickerView;
    }
}
