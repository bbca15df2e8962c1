/*
 * Screen that previews an image from the path passed in the intent and exports it. onCreate checks
 * the path, loads it into an activity-scoped TintEditViewModel, wires the menu fragment and save
 * button, then builds the preview; a bad path or build state closes the screen. On export, the
 * view model creates the image and TintPathPicker writes it, handing the resulting path to
 * onExportSuccess.
 */
package com.lannovo.uisdk.ui.tint;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.data.vm.TintEditViewModel;
import com.lannovo.uisdk.core.TintPathPicker;
import com.lannovo.uisdk.ui.tint.fragment.MenuFragment;
import com.alvaza.VirtualImageView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;

public class TintEditActivity extends BaseExportActivity implements TintMenuListener {

    private TintEditViewModel viewModel;

    private VirtualImageView imageView;

    private MenuFragment menuFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_tint_edit_layout);
        String absolutePath = getIntent().getStringExtra("_param_edit_image_path");
        // A missing or empty path extra closes the screen before the view model is created.
        if (TextUtils.isEmpty(absolutePath)) {
            finish();
            return;
        }
        viewModel = new ViewModelProvider(this).get(TintEditViewModel.class);

        try {
            viewModel.setImagePath(absolutePath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            finish();
            return;
        }


        // The fragment is declared in the layout, so it can be found by id once setContentView has
        // run.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);
        menuFragment.setMenuListener(this);
        findView(R.id.save_btn).setOnClickListener(this::onSaveClicked);

        imageView = findView(R.id.vImageView);
        imageView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                // Passes the preview aspect ratio, e.g. 1080/1920 = 0.5625, which the build has just
                // set (the view's preview size comes later, from the running editor).
                viewModel.setIntensity(imageView.getPreviewAspectRatio());
                Log.e(TAG, "onPrepared: " + imageView.getPreviewWidth() + "*" + imageView.getPreviewHeight());
            }
        });

        rebuildPreview();
    }

    private void onSaveClicked(View view) {
        startExport();
    }


    private void saveToPath(String newImagePath) {
        onExportSuccess(newImagePath);

    }

    private void rebuildPreview() {
        // Resets the view before the view model's image builds into it; an InvalidStateException
        // from the build closes the screen.
        imageView.reset();

        try {
            viewModel.getImage().build(imageView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onFilterSelected() {

    }

    @Override
    public void onToneSelected() {

    }

    @Override
    public void onHslSelected() {

    }

    @Override
    public void onCurveSelected() {

    }

    @Override
    public void onToneSeparationSelected() {

    }

    @Override
    public void onPortraitSelected() {

    }

    @Override
    public void onBorderSelected() {

    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        // Export settings come from the SDK service, not from this screen.
        return SdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void exportVideo() {
        // The image is created in the view model before TintPathPicker reads that view model for
        // export; the picked path goes to saveToPath, which reports success.
        viewModel.createImage();

        new TintPathPicker(this, path -> saveToPath(path)).export(viewModel, exportConfig);
    }
}
