/*
 * Fragment panel that lets the user choose no watermark, a bundled default image, or a picture
 * from the album, and set the opacity of an album picture. Each choice goes through
 * changeWatermark. It builds a CollageInfo with WatermarkManager, stores it in the host's param
 * handler and in DataManager, refreshes the editor and reports the result to OnWatermarkListener.
 * The mIsStep flag is passed with each change and then cleared, and onHiddenChanged sets it again
 * whenever the panel is shown. On init and on re-show, a saved watermark counts as the default one
 * only when its file is named "watermark1.png".
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.edit.EditDragHandler;
import com.lannovo.uisdk.export.DataManager;
import com.lannovo.uisdk.contract.ResultContractManager;
import com.lannovo.uisdk.listener.IEditCallback;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.manager.WatermarkManager;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class WatermarkFragment extends BaseFragment {
    /**
     * Receives onChange(enable) whenever a watermark is applied or removed; it may be null, so
     * every use is checked.
     */
    private OnWatermarkListener mWatermarkListener;
    /**
     * Host activity when it implements ImageHandlerListener; it supplies the param handler, the
     * editor, the editor image and the container.
     */
    private ImageHandlerListener mListener;
    private LinearLayout mLlAlpha;
    private ShapeableImageView mIvLocal;
    private ShapeableImageView mIvNone;
    private ShapeableImageView mIvDefault;

    /**
     * Opacity from 0 to 1; it is kept across picks and passed into each newly built watermark.
     */
    private float mAlpha = 1.0f;
    private CollageInfo mWaterInfo;
    /**
     * Passed to setWatermark and then cleared, so only the first change after init or after the
     * panel is shown again carries true.
     */
    private boolean mIsStep = true;
    /**
     * Album image shown in the local button; it is null while the current watermark is none or the
     * default.
     */
    private String mLocalPath;
    private SeekBar barAlpha;
    private ActivityResultLauncher<Void> mAlbumLauncher;

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    public void setListener(OnWatermarkListener listener) {
        mWatermarkListener = listener;
    }

    /**
     * 删除水印以及透明度都默认好原始状态
     */
    public void deleteWatermark() {
        // The views exist only after onCreateView; calling this earlier does nothing, and the
        // watermark is not removed either.
        if (mLlAlpha == null) {
            return;
        }
        mLlAlpha.setVisibility(View.GONE);
        setSelected(mIvNone, true);
        setSelected(mIvDefault, false);
        setSelected(mIvLocal, false);
        changeWatermark(null);
    }

    protected EditDragHandler mDragHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageHandlerListener) {
            mListener = (ImageHandlerListener) context;
        }
        if (context instanceof IEditCallback) {
            // Used by onSureClick to save drag edits before the watermark is committed.
            mDragHandler = ((IEditCallback) context).getEditDragHandler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_edit_watermark, container, false);
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.lannovo_watermark);
        // Must run during view creation because registerForActivityResult has to be called before
        // the fragment is started.
        initContract();
        init();
        return mRoot;
    }

    private void initContract() {
        ActivityResultContract<Void, ArrayList<String>> albumContract = ResultContractManager.getInstance().getAlbumContract();
        if (null != albumContract) {
            // Only the first returned path is used; it is applied 100 ms later through the root
            // view's message queue.
            mAlbumLauncher = registerForActivityResult(albumContract, list -> {
                if (null != list && list.size() > 0) {
                    mRoot.postDelayed(() -> localWatermark(list.get(0)), 100);
                }
            });
        }
    }

    @Override
    public void onSureClick() {
        // Drag edits are saved first; then the current watermark (null for none) is written with
        // the current step flag and the menu is told to close.
        mDragHandler.onSave();
        if (null != mListener) {
            mListener.getParamHandler().setWatermark(mWaterInfo, mIsStep);
        }
        mMenuCallBack.onSure();
    }

    @Override
    public void onSureClicked() {
        onSureClick();
    }

    @Override
    public void onCancelClicked() {
        onCancelClick();
    }

    @Override
    public void onCancelClick() {
        onSureClick();
    }

    public void init() {
        if (null != mListener) {
            mWaterInfo = mListener.getParamHandler().getWatermark();
        }
        initView();
        mLlAlpha.setVisibility(View.GONE);

        // With no saved watermark the local button is hidden and "none" is marked; the alpha bar
        // stays hidden, as set above.
        if (mWaterInfo == null) {
            mIvLocal.setVisibility(View.GONE);
            mLocalPath = null;
            setSelected(mIvNone, true);
        } else {
            mAlpha = mWaterInfo.getAlpha();
            String path = mWaterInfo.getImageObject().getMediaPath();
            File file = new File(path);
            // The default button copies its asset to a file with this name, so the name alone
            // marks a default watermark; any other path counts as an album image.
            if ("watermark1.png".equals(file.getName())) {
                mIvLocal.setVisibility(View.GONE);
                mLocalPath = null;
                setSelected(mIvDefault, true);
                if (mWatermarkListener != null) {
                    mWatermarkListener.onChange(true);
                }
            } else {
                mIvLocal.setVisibility(View.VISIBLE);
                mLocalPath = path;
                setSelected(mIvLocal, true);
                //显示小图
                GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
                if (mWatermarkListener != null) {
                    mWatermarkListener.onChange(true);
                }
                // For example, an alpha of 0.4 with a bar maximum of 100 gives progress 40.
                barAlpha.setProgress((int) (mAlpha * barAlpha.getMax()));
                mLlAlpha.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {

        mLlAlpha = $(R.id.llAlpha);
        barAlpha = $(R.id.sb_alpha);
        // Set before the listener is attached; the listener also ignores changes not made by the
        // user.
        barAlpha.setProgress((int) (mAlpha * barAlpha.getMax()));
        barAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || mWaterInfo == null)
                    return;
                // Progress becomes a 0 to 1 fraction, for example 30 of 100 gives 0.3. It is
                // written into the existing watermark, and the editor is refreshed without
                // building a new one.
                mAlpha = progress / (seekBar.getMax() + 0.0f);
                mWaterInfo.setAlpha(mAlpha);
                mListener.getEditor().refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mIvNone = $(R.id.ivNone);
        $(R.id.btnNone).setOnClickListener(view -> deleteWatermark());

        $(R.id.btnCustomize).setOnClickListener(view -> {
            if (null != mAlbumLauncher) {
                // The album contract takes Void input, so null is the only argument.
                mAlbumLauncher.launch(null);
            }
        });

        mIvDefault = $(R.id.btnDefault);

        GlideUtils.setCover(Glide.with(this), mIvDefault, "file:///android_asset/icon_watermark.png", 1);
        mIvDefault.setOnClickListener(view -> {
            String watermarkName = "watermark1.png";
            String path = PathUtils.getWatermark(watermarkName);
            // The asset is copied only when the target file is missing; later clicks reuse the
            // copied file.
            if (!FileUtils.isExist(path) && getContext() != null) {
                CoreUtils.assetRes2File(getContext().getAssets(), "watermark.png", path);
            }
            changeWatermark(path);
            // The default watermark has no opacity control, so the alpha bar is hidden.
            mLlAlpha.setVisibility(View.GONE);
            setSelected(mIvNone, false);
            setSelected(mIvDefault, true);
            setSelected(mIvLocal, false);
            if (mWatermarkListener != null) {
                mWatermarkListener.onChange(true);
            }
        });

        mIvLocal = $(R.id.btnLocal);
        mIvLocal.setOnClickListener(view -> {
            // With no album image remembered, the button hides itself and the alpha bar instead of
            // applying anything.
            if (TextUtils.isEmpty(mLocalPath)) {
                mIvLocal.setVisibility(View.GONE);
                mLlAlpha.setVisibility(View.GONE);
            } else {
                localWatermark(mLocalPath);
            }
        });
    }

    private void localWatermark(final String path) {
        // A path whose file does not exist is ignored and leaves the current state unchanged.
        if (!FileUtils.isExist(path)) {
            return;
        }
        mLocalPath = path;
        changeWatermark(path);
        mLlAlpha.setVisibility(View.VISIBLE);
        mIvLocal.setVisibility(View.VISIBLE);
        GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
        setSelected(mIvNone, false);
        setSelected(mIvDefault, false);
        setSelected(mIvLocal, true);
        if (mWatermarkListener != null) {
            mWatermarkListener.onChange(true);
        }
    }

    private void changeWatermark(String path) {
        // When the file does not exist, the watermark is cleared: the param handler gets null,
        // DataManager removes it from the editor image, and the listener is told it is disabled.
        if (!FileUtils.isExist(path)) {
            if (null != mListener) {
                mListener.getParamHandler().setWatermark(null, mIsStep);
                DataManager.removeWatermark(mListener.getEditorImage());
                mListener.getEditor().refresh();
                if (mIsStep) {
                    mIsStep = false;
                }
            }
            if (mWatermarkListener != null) {
                mWatermarkListener.onChange(false);
            }
            mWaterInfo = null;
            return;
        }
        // Choosing the watermark already applied does nothing, so it is not rebuilt and its alpha
        // is not reset.
        if (mWaterInfo != null && mWaterInfo.getImageObject().getMediaPath().equals(path)) {
            return;
        }
        //水印唯一
        if (null != mListener) {
            DataManager.removeWatermark(mListener.getEditorImage());
        } else {
            // Without a host listener no watermark is built, and mWaterInfo keeps its old value.
            return;
        }
        FrameLayout container = mListener.getContainer();
        // Width over height of the editor container; for example 1080 by 1920 gives 0.5625. It is
        // passed to WatermarkManager with the current alpha.
        float dstAspect = container.getWidth() * 1.0f / container.getHeight();
        mWaterInfo = WatermarkManager.getInstance().getWatermark(path, dstAspect, mAlpha);

        if (null != mListener) {
            mListener.getParamHandler().setWatermark(mWaterInfo, mIsStep);
            DataManager.updateWatermark(mListener.getEditorImage(), mWaterInfo);
            mListener.getEditor().refresh();
            if (mIsStep) {
                mIsStep = false;
            }
            // A draft is saved only when a watermark is applied, not in the removal branch above.
            mListener.getParamHandler().onSaveDraft(EditActivity.PANEL_WATERMARK);
        }
        if (mWatermarkListener != null) {
            mWatermarkListener.onChange(true);
        }
    }

    private void setSelected(ShapeableImageView view, boolean selected) {
        // Selection is shown only by the stroke colour: the theme colour when selected,
        // transparent otherwise.
        view.setStrokeColor(AppCompatResources.getColorStateList(mContext, selected ? R.color.common_theme : R.color.transparent));
    }

    /**
     * Implemented by the host to hear when a watermark is applied or removed.
     */
    public interface OnWatermarkListener {
        void onSure();

        void onChange(boolean enable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        // Each new showing of the panel starts a new step for the next change.
        mIsStep = true;
        // The buttons are re-synced from the watermark the param handler holds now, not from this
        // fragment's fields.
        if (mListener.getParamHandler().getWatermark() == null) {
            mLlAlpha.setVisibility(View.GONE);
            setSelected(mIvNone, true);
            setSelected(mIvDefault, false);
            setSelected(mIvLocal, false);
            changeWatermark(null);
        } else {
            mWaterInfo = mListener.getParamHandler().getWatermark();
            mAlpha = mWaterInfo.getAlpha();
            String path = mWaterInfo.getImageObject().getMediaPath();
            File file = new File(path);
            // The same file-name test as in init decides between the default and the album button.
            if ("watermark1.png".equals(file.getName())) {
                mIvLocal.setVisibility(View.GONE);
                mLocalPath = null;
                setSelected(mIvNone, false);
                setSelected(mIvDefault, true);
                setSelected(mIvLocal, false);
            } else {
                mIvLocal.setVisibility(View.VISIBLE);
                mLocalPath = path;
                setSelected(mIvNone, false);
                setSelected(mIvDefault, false);
                setSelected(mIvLocal, true);
                //显示小图
                GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
                if (this.mWatermarkListener != null) {
                    this.mWatermarkListener.onChange(true);
                }
                mLlAlpha.setVisibility(View.VISIBLE);
            }
        }

        // For an album watermark the listener is notified again after the buttons are synced; the
        // default watermark gets no notification here.
        if (this.mWatermarkListener != null && this.mWaterInfo != null) {
            mAlpha = mWaterInfo.getAlpha();
            String path = mWaterInfo.getImageObject().getMediaPath();
            File file = new File(path);
            if (!"watermark1.png".equals(file.getName())) {
                this.mWatermarkListener.onChange(true);
            }
        }
    }
}
