/*
 * Lets the user paint a mosaic over an image from the "camera_path" extra and save the result. The
 * DrawMosaicView gets the image path as its background and a mosaicked copy from
 * MosaicUtils.makeMosaic as the paint source, starting with a brush width of 20 that the size bar
 * then replaces. Saving follows the same steps as EnhanceActivity: showAd, then onSave, then a
 * storage write permission request. It writes the view's mosaic bitmap to a new file in single
 * mode or over the source otherwise, and returns the written path.
 */
package com.rensavex.psimage.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ad.AdActivity;
import com.rensavex.psimage.d.GalleryUtils;
import com.rensavex.psimage.editor.mosaic.DrawMosaicView;
import com.rensavex.psimage.editor.mosaic.MosaicUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class MosaicActivity extends AdActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    String imagePath;
    @BindView(R.id.mosaic)
    DrawMosaicView mosaic;
    @BindView(R.id.sbSize)
    SeekBar sbSize;
    /**
     * Decoded source used only to build the mosaic layer. It is recycled after a successful save.
     */
    Bitmap originalBitmap = null;
    /**
     * Set only when started with isSignle true. Otherwise it stays empty and the source file is
     * overwritten.
     */
    private String outputPath;

    private void onBackClick(View view) {
        finish();
    }

    private void recycleBitmap() {
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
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
                    // Takes the combined image from the view, so the file receives the painted
                    // result rather than originalBitmap.
                    Bitmap mosaicBitmap = mosaic.getMosaicBitmap();
                    String writtenPath;
                    if (TextUtils.isEmpty(outputPath)) {
                        GalleryUtils.saveBitmap(imagePath, mosaicBitmap);
                        GalleryUtils.notifyGallery(App.getContext(), new File(imagePath), null);
                        writtenPath = imagePath;
                    } else {
                        GalleryUtils.saveBitmap(outputPath, mosaicBitmap);
                        GalleryUtils.notifyGallery(App.getContext(), new File(outputPath), null);
                        writtenPath = outputPath;
                    }
                    intent.putExtra("handleResultPath", writtenPath);
                    setResult(RESULT_OK, intent);
                    // Only the decoded source is recycled here. The bitmap returned by the view is
                    // left alone.
                    recycleBitmap();
                    finish();
                } else {
                    Toast.makeText(MosaicActivity.this, "无法访问本地存储！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
            }
        });
    }

    /**
     * Uses request code 100 and the same extras as EnhanceActivity.start.
     */
    public static void start(Activity context, String cameraPath, boolean isSignle) {
        Intent intent = new Intent(context, MosaicActivity.class);
        intent.putExtra("camera_path", cameraPath);
        intent.putExtra("isSignle", isSignle);
        context.startActivityForResult(intent, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mosaic;
    }

    @Override
    protected void init() {
        loadAd();
        topBar.setTitle("马赛克");
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
        topBar.addRightTextButton("保存", R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd(true, false);
            }
        });
        imagePath = getIntent().getStringExtra("camera_path");
        boolean isSignle = getIntent().getBooleanExtra("isSignle", false);
        if (isSignle) {
            outputPath = App.getSavePath() + System.currentTimeMillis() + ".png";
        }
        // The background and the mosaic layer both come from the same path. The view loads the
        // background itself, while the mosaic layer is built from the decoded bitmap.
        mosaic.setMosaicBackgroundResource(imagePath);
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap block = MosaicUtils.makeMosaic(originalBitmap);
        mosaic.setMosaicResource(block);
        mosaic.setMosaicBrushWidth(20);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brush width follows the bar's raw progress, so a progress of 0 gives a width of
                // 0.
                mosaic.setMosaicBrushWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onSave() {
        saveImage();
    }

}
