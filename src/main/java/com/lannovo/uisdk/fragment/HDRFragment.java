/*
 * Adjusts the HDR strength of one collage image with a seek bar. setCollageInfo has to be called
 * before the view is created, because onViewCreated reads it right away. The bar starts at the
 * stored strength scaled to its maximum. If the HDR source file is missing, HDRVM is asked for it
 * and onHdrPathReady either stores the returned path or closes the panel when the path is empty.
 * The first drag by the user saves an undo entry and a copy of the collage, and cancelling after a
 * change undoes it once the user confirms.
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
import com.lannovo.uisdk.callback.EditorController;
import com.lannovo.uisdk.data.vm.HDRVM;
import com.lannovo.uisdk.ui.home.EditActivity;
import com.lannovo.uisdk.util.helper.ImageObHelper;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.PEImageObject;

/**
 * HDR 编辑.
 */
public class HDRFragment extends BaseFragment {
    private CollageInfo collageInfo;
    private SeekBar seekBar;
    private TextView positionText;
    private EditorController editor;
    private HDRVM hdrVM;
    /**
     * Guards markChanged so that only one undo entry is saved per visit to the panel.
     */
    private boolean hdrChanged = false;

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
    }

    public static HDRFragment newInstance() {
        Bundle args = new Bundle();
        HDRFragment fragment = new HDRFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.lannovo_fragment_hdr, container, false);
        // The observer is bound to the view lifecycle, so a result arriving after the view is gone
        // is not delivered.
        hdrVM = new ViewModelProvider(this).get(HDRVM.class);
        hdrVM.getHdrPathLiveData().observe(getViewLifecycleOwner(), this::onHdrPathReady);
        initView();
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = findView(R.id.tvBottomTitle);
        textView.setText(R.string.lannovo_hdr);
        hdrChanged = false;

        ImageOb imageOb = ImageObHelper.getImageOb(collageInfo.getImageObject());
        // The strength is stored as a fraction of the bar's maximum; with a maximum of 100, a
        // stored 0.5 shows as 50.
        int progress = (int) (imageOb.getHDR() * seekBar.getMax());
        seekBar.setProgress(progress);
        positionText.setText(Integer.toString(progress));

        // The loading dialog stays up until onHdrPathReady cancels it.
        if (!FileUtils.isExist(imageOb.getHDRPath())) {
            SysAlertDialog.showLoadingDialog(getContext(), R.string.common_loading);
            hdrVM.requestHdrPath(collageInfo.getImageObject());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editor = (EditorController) context;
    }

    private void onHdrPathReady(String path) {
        SysAlertDialog.cancelLoadingDialog();
        // An empty path closes the panel through confirm; otherwise the path is saved so that
        // applyHdrStrength can pass it on.
        if (TextUtils.isEmpty(path))
            confirm();
        else
            ImageObHelper.getImageOb(collageInfo.getImageObject())
                    .setHDRPath(path);
    }

    private void confirm() {
        callback.onSure();
    }

    private void markChanged() {
        // Only the first change saves undo state for PANEL_HDR, so a single undo in
        // onCancelClicked reverts the whole visit.
        if (!hdrChanged) {
            hdrChanged = true;
            editor.getEditDataHandler().saveUndo(EditActivity.PANEL_HDR);

            // 记录预修改数据.
            collageInfo.copy();

        }
    }

    private void initView() {
        positionText = findView(R.id.tvPosition);
        seekBar = findView(R.id.sbarStrength);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at 0 and holds the last progress that was actually applied.
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    positionText.setText("" + progress);
                    markChanged();
                    // Drags apply only in steps of at least 5 to limit refreshes; with a maximum
                    // of 100, moving from 0 to 3 applies nothing, and reaching 5 applies 0.05.
                    if (Math.abs(lastProgress - progress) >= 5) {
                        lastProgress = progress;
                        applyHdrStrength(progress * 1.0f / seekBar.getMax());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                positionText.setText("" + progress);
                // Applies the value on release if the throttled drag skipped it, e.g. letting go
                // at 7 after 5 was applied applies 0.07.
                if (lastProgress != progress) {
                    lastProgress = progress;
                    applyHdrStrength(progress * 1.0f / seekBar.getMax());
                }
            }
        });

    }

    private void applyHdrStrength(float strength) {
        PEImageObject imageObject = collageInfo.getImageObject();
        ImageOb imageOb = ImageObHelper.getImageOb(imageObject);
        imageOb.setHDR(strength);
        // Both the stored strength and the image object are updated, and refresh makes the image
        // use the new value.
        imageObject.setHDR(imageOb.getHDRPath(), strength);
        imageObject.refresh();
    }


    @Override
    public void onCancelClicked() {
        if (hdrChanged)
            showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Restores the state saved in markChanged before the panel closes.
                    editor.getEditDataHandler().undo();
                    confirm();
                }

                @Override
                public void cancel() {

                }
            });
        else
            confirm();
    }

    @Override
    public void onSureClicked() {
        confirm();
    }


}
