/*
 * Lets the user adjust the saturation, brightness and contrast of an image loaded from the
 * "camera_path" extra, then save it. All three seek bars share one listener. Each progress change
 * is stored in a single field, and when a bar is released that value goes to ImageEnhancer, whose
 * apply result becomes both the preview and the bitmap to save. The save button goes through
 * showAd, and onSave then requests storage write permission. It writes the result, or the original
 * if nothing was applied, to a new file in single mode or back over the source path otherwise, and
 * returns the written path to the caller.
 */
package com.rensavex.psimage.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ad.AdActivity;
import com.rensavex.psimage.d.GalleryUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class EnhanceActivity extends AdActivity implements SeekBar.OnSeekBarChangeListener {
    private ImageView previewImage;
    private SeekBar saturationBar;
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    /**
     * Decoded once in init and handed to ImageEnhancer. It is recycled only after a successful
     * save.
     */
    private Bitmap originalBitmap;
    private ImageEnhancer imageEnhancer;
    private String cameraPath;
    private String outputPath;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    /**
     * Latest progress from whichever bar last moved, read when a bar is released.
     */
    private int progress = 0;
    /**
     * Stays null until a bar is released, which makes saving fall back to the original.
     */
    private Bitmap resultBitmap = null;


    private void onBackClick(View view) {
        finish();
    }

    private void recycleBitmaps() {
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    protected void saveImage() {
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    Intent intent = new Intent();
                    String writtenPath;
                    Bitmap toSave = resultBitmap != null ? resultBitmap : originalBitmap;
                    // outputPath is set only when the activity was started with isSignle true.
                    if (TextUtils.isEmpty(outputPath)){
                        GalleryUtils.saveBitmap(cameraPath, toSave);
                        GalleryUtils.notifyGallery(App.getContext(), new File(cameraPath), null);
                        writtenPath = cameraPath;
                    }else {
                        GalleryUtils.saveBitmap(outputPath, toSave);
                        GalleryUtils.notifyGallery(App.getContext(), new File(outputPath), null);
                        writtenPath = outputPath;
                    }
                    intent.putExtra("handleResultPath", writtenPath);
                    setResult(RESULT_OK, intent);
                    // The preview is cleared before recycling so the ImageView never draws a
                    // recycled bitmap.
                    previewImage.setImageBitmap(null);
                    recycleBitmaps();
                    finish();
                } else {
                    Toast.makeText(EnhanceActivity.this, "无法访问本地存储！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
            }
        });
    }

    /**
     * Started for a result with request code 100. The result intent carries the saved path under
     * handleResultPath.
     */
    public static void start(Activity context, String cameraPath, boolean isSignle) {
        Intent intent = new Intent(context, EnhanceActivity.class);
        intent.putExtra("camera_path", cameraPath);
        intent.putExtra("isSignle", isSignle);
        context.startActivityForResult(intent, 100);
    }

    private void initView() {
        previewImage = findViewById(R.id.enhancePicture);
        saturationBar = findViewById(R.id.saturation);
        // Each bar spans 0 to 255 and starts at 128. The listener is attached after setProgress,
        // so this initial value never reaches onProgressChanged.
        saturationBar.setMax(255);
        saturationBar.setProgress(128);
        saturationBar.setOnSeekBarChangeListener(this);

        brightnessBar = findViewById(R.id.brightness);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(128);
        brightnessBar.setOnSeekBarChangeListener(this);

        contrastBar = findViewById(R.id.contrast);
        contrastBar.setMax(255);
        contrastBar.setProgress(128);
        contrastBar.setOnSeekBarChangeListener(this);

        // Requires originalBitmap to be decoded already, which init does before calling initView.
        imageEnhancer = new ImageEnhancer(originalBitmap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_enhance;
    }

    @Override
    protected void init() {
        loadAd();
        topBar.setTitle("效果调节");
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
        topBar.addRightTextButton("保存", R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd(true, false);
            }
        });
        cameraPath = getIntent().getStringExtra("camera_path");
        boolean isSignle = getIntent().getBooleanExtra("isSignle", false);
        if (isSignle) {
            // Single mode writes a new PNG, named by the current time in milliseconds, under the
            // app save path instead of overwriting the source.
            outputPath = App.getSavePath() + System.currentTimeMillis() + ".png";
        }
        // BitmapFactory.decodeFile returns null when the path cannot be decoded.
        originalBitmap = BitmapFactory.decodeFile(cameraPath);
        initView();
        previewImage.setImageBitmap(originalBitmap);
    }

    @Override
    protected void onSave() {
        saveImage();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Mode passed to the enhancer: 0 saturation, 1 brightness, 2 contrast
        switch (seekBar.getId()) {
            case R.id.brightness:
                imageEnhancer.setBrightness(progress);
                resultBitmap = imageEnhancer.apply(1);
                break;
            case R.id.saturation:
                imageEnhancer.setSaturation(progress);
                resultBitmap = imageEnhancer.apply(0);
                break;
            case R.id.contrast:
                imageEnhancer.setContrast(progress);
                resultBitmap = imageEnhancer.apply(2);
                break;
            default:
                // Any other bar id reapplies mode 0 without changing a setting.
                resultBitmap = imageEnhancer.apply(0);
                break;
        }
        previewImage.setImageBitmap(resultBitmap);
    }

}
