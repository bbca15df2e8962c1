/*
 * Hosts the fog adjustment panel for one collage image: when no fog file exists yet it shows a
 * loading dialog and asks FogVM to process the image, and when the result arrives it enables the
 * slider at full strength and applies the fog. Slider moves are throttled and run on a single
 * background thread, writing the strength into the ImageOb record and the PEImageObject and then
 * refreshing it. The first change records one undo step through the host's param handler, and
 * cancelling after that asks for confirmation and revokes it. setCollageInfo must be called before
 * the view is created, because onViewCreated reads mCollageInfo straight away.
 */
package com.lannovo.uisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.lannovo.uisdk.data.vm.FogVM;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.PEImageObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The hosting Context must implement ImageHandlerListener, because onAttach casts it.
 */
public class FogFragment extends BaseFragment {
    private FogVM mVM;
    private TextView tvValue;
    private CollageInfo mCollageInfo;
    private SeekBar mSbar;
    private ImageHandlerListener mVideoHandlerListener;
    /**
     * Set by the first snapshot(); it tells onCancelClicked whether an undo step exists that must
     * be revoked.
     */
    private boolean recordStep = false;
    /**
     * Created in onCreateView and shut down in onDestroyView, so fog updates from the slider run
     * one at a time, in the order they were submitted.
     */
    private ExecutorService mExecute;

    public static FogFragment newInstance() {
        Bundle args = new Bundle();
        FogFragment fragment = new FogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancelClicked() {
        // With no recorded step nothing has changed, so the panel closes without a dialog.
        if (recordStep) {
            showConfirmDialog(new BaseFragment.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    mVideoHandlerListener.getParamHandler().onRevoke();
                    exit();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            exit();
        }
    }

    private void exit() {
        mMenuCallBack.onSure();
    }

    @Override
    public void onSureClicked() {
        exit();
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mVideoHandlerListener = (ImageHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_hdr, container, false);
        mExecute = Executors.newSingleThreadExecutor();
        mVM = new ViewModelProvider(this).get(FogVM.class);
        // The observer is tied to the view lifecycle, so a result that arrives after the view is
        // destroyed is not delivered.
        mVM.getFOGLiveData().observe(getViewLifecycleOwner(), this::onFOGResult);
        initView();
        return mRoot;
    }

    private void onFOGResult(String path) {
        SysAlertDialog.cancelLoadingDialog();
        // An empty or null path means processing produced no fog file, so the panel closes.
        if (TextUtils.isEmpty(path)) {
            exit();
        } else {
            ImageOb initImageOb = ImageObHelper.getImageOb(mCollageInfo.getImageObject());
            initImageOb.setFogPath(path);
            mSbar.setEnabled(true);
            mSbar.setProgress(mSbar.getMax());
            tvValue.setText(Integer.toString(mSbar.getMax()));
            // Also calls snapshot(), so a freshly processed fog counts as a change and cancelling
            // will ask to revoke it.
            applyFogLever(1.0f);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on initView having already run in onCreateView, since mSbar and tvValue are
        // used below.
        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.lannovo_layer_fog);
        recordStep = false;

        ImageOb initImageOb = ImageObHelper.getImageOb(mCollageInfo.getImageObject());

        int position;
        // With no fog file yet, the slider sits at full strength and stays disabled until
        // onFOGResult enables it; otherwise the stored strength is scaled to the bar, e.g. fog 0.4
        // with max 100 gives position 40.
        if (initImageOb.getFogPath() == null) {
            float lever = 1.0f; // 强度
            position = (int) (mSbar.getMax() * lever);

            mSbar.setEnabled(false);
        } else {
            position = (int) (initImageOb.getFog() * mSbar.getMax());
            mSbar.setEnabled(true);
        }
        mSbar.setProgress(position);
        tvValue.setText(Integer.toString(position));

        // When the stored fog file is not found, it is regenerated, and the loading dialog stays
        // up until onFOGResult cancels it.
        if (!FileUtils.isExist(initImageOb.getFogPath())) {
            SysAlertDialog.showLoadingDialog(getContext(), R.string.common_loading);
            mVM.processFog(mCollageInfo.getImageObject());
        }
    }

    private void snapshot() {
        // Saves the undo step only once per visit, whichever of the slider or the fog result comes
        // first.
        if (!recordStep) {
            recordStep = true;
            mVideoHandlerListener.getParamHandler().onSaveAdjustStep(134);
        }
    }

    private void initView() {
        tvValue = (TextView) $(R.id.tvPosition);
        mSbar = (SeekBar) $(R.id.sbarStrength);

        mSbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int last;
            private long lastTime;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    //显示进度变化
                    tvValue.setText(progress + "");
                    long curTime = System.currentTimeMillis();
                    // Work is throttled: with last = 50 applied 100 ms ago, progress 55 is
                    // skipped, while 57 (a jump of 7) or any value 300 ms later is applied.
                    if (Math.abs(last - progress) >= 7 || curTime - lastTime >= 300) {
                        last = progress;
                        lastTime = System.currentTimeMillis();
                        snapshot();
                        mExecute.execute(() -> applyFogLever(progress * 1f / seekBar.getMax()));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting to 0 makes the first move of a drag pass the 300 ms test, so it is
                // applied at once.
                lastTime = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                tvValue.setText(progress + "");
                // Applies the final position if throttling skipped it, so the image always ends at
                // the value the slider shows.
                if (last != progress) {
                    last = progress;
                    snapshot();
                    mExecute.execute(() -> applyFogLever(progress * 1f / seekBar.getMax()));
                }
            }

        });
    }

    private void applyFogLever(float lever) {
        snapshot();
        PEImageObject imageObject = mCollageInfo.getImageObject();
        ImageOb initImageOb = ImageObHelper.getImageOb(imageObject);
        initImageOb.setFog(lever);
        // A strength of 0 clears the fog path on the image object, while the ImageOb still keeps
        // the 0 lever, e.g. progress 0 of 100 gives lever 0.
        if (lever <= 0) {
            imageObject.setFog(null, 0f);
        } else {
            imageObject.setFog(initImageOb.getFogPath(),
                    lever);
        }
        imageObject.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mExecute != null) {
            // shutdown stops new submissions while letting queued updates finish; nulling the
            // field lets the null check handle a repeated call.
            mExecute.shutdown();
            mExecute = null;
        }
    }

}
