package com.lannovo.uisdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.fragment.callback.HostCallback;
import com.alvaza.VirtualImage;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.io.File;
import java.util.List;

/**
 * The image editor: a picture ("_param_edit_image_path") or a draft ("_param_edit_draft_id") in
 * the preview, opened on a tool ("_param_edit_function"); saving exports the picture (after the
 * host's export guide when the ExportConfiguration asks for it) and returns its path under
 * "edit_result"; leaving keeps the edit as a draft.
 */
public class EditActivity extends BaseExportActivity implements HostCallback {
    public static final String PARAM_IMAGE_PATH = "_param_edit_image_path";
    public static final String PARAM_FUNCTION = "_param_edit_function";
    public static final String PARAM_DRAFT_ID = "_param_edit_draft_id";

    private PreviewFrameLayout previewLayout;
    private VirtualIImageInfo imageInfo;
    private int function;

    public static Intent createIntent(Context context, String path, int function) {
        return new Intent(context, EditActivity.class)
                .putExtra(PARAM_IMAGE_PATH, path)
                .putExtra(PARAM_FUNCTION, function);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_edit);
        DraftManager.getInstance().init(this);
        imageInfo = load(getIntent());
        if (imageInfo == null || imageInfo.getCollageInfos().isEmpty()) {
            showToast(R.string.lannovo_load_error);
            finish();
            return;
        }
        DraftManager.getInstance().setVirtualIImageInfo(imageInfo);
        function = getIntent().getIntExtra(PARAM_FUNCTION, 0);
        previewLayout = findView(R.id.contentViewLayout);
        previewView = findView(R.id.virtualImageView);
        findView(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        findView(R.id.btnRight).setOnClickListener(v -> startExport());
        virtualImage = new VirtualImage();
        previewView.post(() -> applyScene(virtualImage));
    }

    /** The tool the editor was opened on (ImageEditFunctionResultContract.FUN_*), 0 for none. */
    public int getFunction() {
        return function;
    }

    public VirtualIImageInfo getImageInfo() {
        return imageInfo;
    }

    private VirtualIImageInfo load(Intent intent) {
        int draftId = intent.getIntExtra(PARAM_DRAFT_ID, 0);
        if (draftId > 0) {
            return DraftManager.getInstance().queryOne(draftId);
        }
        String path = intent.getStringExtra(PARAM_IMAGE_PATH);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            VirtualIImageInfo info = new VirtualIImageInfo();
            PEImageObject image = new PEImageObject(this, path);
            if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                return null;
            }
            info.getCollageInfos().add(new CollageInfo(image));
            info.setCover(path);
            info.setOriginalProportion(image.getWidth() * 1f / image.getHeight());
            return info;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Puts the edit's layers into a scene: the first as the picture, the others over it. */
    private void loadScene(VirtualImage image) {
        List<CollageInfo> collages = imageInfo.getCollageInfos();
        image.setPEScene(new PEScene(collages.get(0).getImageObject()));
        for (int i = 1; i < collages.size(); i++) {
            CollageInfo info = collages.get(i);
            if (!info.isHide()) {
                image.addPIPMediaObject(info.getImageObject());
            }
        }
    }

    @Override
    public void applyScene(VirtualImage virtualImage) {
        virtualImage.reset();
        previewView.reset();
        loadScene(virtualImage);
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        previewView.setPreviewAspectRatio(picture.getWidth() * 1f / picture.getHeight());
        try {
            virtualImage.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExportConfiguration getExportConfiguration() {
        return SdkEntry.getSdkService().getExportConfig();
    }

    /** Saves the picture at its size, or scaled so that its shorter side is exportMinSide. */
    @Override
    public void exportVideo() {
        PEImageObject picture = imageInfo.getCollageInfos().get(0).getImageObject();
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (exportMinSide > 0 && Math.min(width, height) > 0) {
            float scale = exportMinSide * 1f / Math.min(width, height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        File dir = exportDir();
        if (dir == null) {
            showToast(R.string.lannovo_save_error);
            return;
        }
        exportPath = new File(dir, "pe_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The preview's scene is bound to the view, so a second scene exports.
        VirtualImage exportImage = new VirtualImage();
        loadScene(exportImage);
        exportImage.export(this, exportPath, new ImageConfig(width, height, 0), exportListener);
    }

    private File exportDir() {
        String savePath = exportConfig != null ? exportConfig.getSavePath() : null;
        File dir = TextUtils.isEmpty(savePath) ? getExternalFilesDir("Pictures") : new File(savePath);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return dir;
    }

    /** Keeps the edit as a draft (its folder holds config.json). */
    public int saveDraft() {
        return DraftManager.getInstance().save(imageInfo);
    }

    @Override
    public void onSure() {
        getSupportFragmentManager().popBackStack();
        applyScene(virtualImage);
    }

    @Override
    public void onCancel() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onCancel();
            return;
        }
        saveDraft();
        DraftManager.getInstance().onExit();
        super.onBackPressed();
    }
}
