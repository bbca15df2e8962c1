/*
 * Lets the user cut a region out of an image file, then returns the saved result to the calling
 * activity. start opens it for request code 100 with the image path and a single-mode flag. init
 * loads the bitmap into CropView and builds a horizontal strip of tools: point mode, manual mode,
 * or one of many shapes. Undo, redo and the cancel button's label follow CropView's state through
 * refreshButtons. Save shows an ad. The AdActivity hook onSave then asks for storage permission,
 * and only after that is granted does the region get written to outputPath and its path returned
 * with RESULT_OK.
 */
package com.rensavex.psimage.editor.crop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ad.AdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CutoutActivity extends AdActivity {

    /**
     * Filled in init from getCropIcons. onToolSelected indexes it by adapter position, so it must
     * keep the same length and order as the shape icon lists.
     */
    List<Integer> cropIcons;

    /**
     * The extra keys "imgPath" and "isSignle" must match what init reads, spelling included.
     * The result comes back to the caller under request code 100.
     */
    public static void start(Activity context, String path, boolean singleMode) {
        Intent intent = new Intent(context, CutoutActivity.class);
        intent.putExtra("imgPath", path).putExtra("isSignle", singleMode);
        context.startActivityForResult(intent, 100);
    }


    private CropView cropView;
    /**
     * Set once in init. In single mode it is the source image path, so saving writes over the
     * input. Otherwise it is a new timestamped .png under App.getGlideSavePath().
     */
    private String outputPath;
    private boolean singleMode;
    private Button cancelButton, saveButton;

    /**
     * Holds 27 entries whose order fixes the tool positions. Position 0 starts point mode,
     * position 1 starts manual mode, and each later position picks the shape at the same index in
     * getCropIcons.
     */
    public static List<Integer> getShapeIcons() {
        List<Integer> iconsRes = new ArrayList<>();
        iconsRes.add(R.mipmap.dian);
        iconsRes.add(R.mipmap.shoudong);
        iconsRes.add(R.mipmap.fangxing);
        iconsRes.add(R.mipmap.yuanjiao);
        iconsRes.add(R.mipmap.yuan);
        iconsRes.add(R.mipmap.sanjiaoxing);
        iconsRes.add(R.mipmap.lingxing);
        iconsRes.add(R.mipmap.liaan82);        iconsRes.add(R.mipmap.huabian);
        iconsRes.add(R.mipmap.zuanshi);        iconsRes.add(R.mipmap.wojiaoxing);
        iconsRes.add(R.mipmap.duojiao);
        iconsRes.add(R.mipmap.tixing);
        iconsRes.add(R.mipmap.qipaokuang);        iconsRes.add(R.mipmap.duihuakuang);
        iconsRes.add(R.mipmap.yun);
        iconsRes.add(R.mipmap.hua);
        iconsRes.add(R.mipmap.lian1);        iconsRes.add(R.mipmap.lian2);
        iconsRes.add(R.mipmap.lian3);
        iconsRes.add(R.mipmap.lian4);
        iconsRes.add(R.mipmap.lian5);        iconsRes.add(R.mipmap.lian6);
        iconsRes.add(R.mipmap.lian7);
        iconsRes.add(R.mipmap.lian8);
        iconsRes.add(R.mipmap.lian9);        iconsRes.add(R.mipmap.lian10);

        return iconsRes;
    }

    /**
     * Holds 27 entries, parallel to getShapeIcons. onToolSelected passes the entry at the selected
     * position to CropView.setShape. Entries 0 and 1 are never read, because those positions start
     * point or manual mode instead.
     */
    public static List<Integer> getCropIcons() {
        List<Integer> iconsRes = new ArrayList<>();
        iconsRes.add(R.mipmap.dian);
        iconsRes.add(R.mipmap.shoudong);
        iconsRes.add(R.mipmap.crop_1);
        iconsRes.add(R.mipmap.crop_2);
        iconsRes.add(R.mipmap.crop_3);
        iconsRes.add(R.mipmap.crop_4);
        iconsRes.add(R.mipmap.crop_5);
        iconsRes.add(R.mipmap.crop_6);
        iconsRes.add(R.mipmap.crop_7);
        iconsRes.add(R.mipmap.crop_8);
        iconsRes.add(R.mipmap.crop_9);
        iconsRes.add(R.mipmap.crop_10);
        iconsRes.add(R.mipmap.crop_11);
        iconsRes.add(R.mipmap.crop_12);
        iconsRes.add(R.mipmap.crop_13);
        iconsRes.add(R.mipmap.crop_14);
        iconsRes.add(R.mipmap.crop_15);
        iconsRes.add(R.mipmap.crop_16);
        iconsRes.add(R.mipmap.crop_17);
        iconsRes.add(R.mipmap.crop_18);
        iconsRes.add(R.mipmap.crop_19);
        iconsRes.add(R.mipmap.crop_20);
        iconsRes.add(R.mipmap.crop_21);
        iconsRes.add(R.mipmap.crop_22);

        iconsRes.add(R.mipmap.crop_23);
        iconsRes.add(R.mipmap.crop_24);
        iconsRes.add(R.mipmap.crop_25);
        return iconsRes;
    }

    /**
     * Holds 27 entries in the same order as getShapeIcons. Both lists go to ToolAdapter, so an
     * icon added to one needs a counterpart at the same index in the other.
     */
    public static List<Integer> getAltShapeIcons() {
        List<Integer> iconsRes = new ArrayList<>();
        iconsRes.add(R.mipmap.dian2);
        iconsRes.add(R.mipmap.shoudong2);
        iconsRes.add(R.mipmap.fangxin2);
        iconsRes.add(R.mipmap.yunajiao2);
        iconsRes.add(R.mipmap.yuan2);
        iconsRes.add(R.mipmap.sanjiao2);
        iconsRes.add(R.mipmap.lingxing2);
        iconsRes.add(R.mipmap.lian2222);        iconsRes.add(R.mipmap.huabian2);
        iconsRes.add(R.mipmap.zusnhi2);
        iconsRes.add(R.mipmap.wujiaoxing2);        iconsRes.add(R.mipmap.duojiao2);
        iconsRes.add(R.mipmap.tixing2);
        iconsRes.add(R.mipmap.qipaokuang2);        iconsRes.add(R.mipmap.duihuakuang2);
        iconsRes.add(R.mipmap.yun2);
        iconsRes.add(R.mipmap.hua2);
        iconsRes.add(R.mipmap.lian12);        iconsRes.add(R.mipmap.lian22);
        iconsRes.add(R.mipmap.lain32);        iconsRes.add(R.mipmap.lain42);
        iconsRes.add(R.mipmap.lian52);        iconsRes.add(R.mipmap.lian62);
        iconsRes.add(R.mipmap.lian72);        iconsRes.add(R.mipmap.lian82);
        iconsRes.add(R.mipmap.lian92);        iconsRes.add(R.mipmap.lian102);
        return iconsRes;
    }


    ImageView undoImage, redoImage;
    RecyclerView iconRecycler;
    ToolAdapter toolAdapter;

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * Undoing changes what can be undone and redone, so the buttons are refreshed straight after.
     */
    private void onUndo(View view) {
        cropView.undo();
        refreshButtons();
    }

    private void onRedo(View view) {
        cropView.redo();
        refreshButtons();
    }

    /**
     * CropView calls this for every edit made inside the view, so undo, redo and cancel stay
     * current without polling.
     */
    private void onActionChanged(View view) {
        refreshButtons();
    }

    private void refreshButtons() {
        // refresh undo/redo images and the cancel button text
        undoImage.setImageResource(cropView.canUndo() ? R.mipmap.chexiao1 : R.mipmap.chexiao2);
        redoImage.setImageResource(cropView.canRedo() ? R.mipmap.chongzuo1 : R.mipmap.chongzuo2);
        // The idle state also drives the cancel click handler in init. When idle the button leaves
        // the activity, and otherwise it discards the current edit.
        if (cropView.isIdle()) {
            cancelButton.setText("返回");
        } else {
            cancelButton.setText("取消");
        }
    }


    @Override
    protected void requestStoragePermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean isAll) {
                if (isAll) {
                    // Nothing is written until a region exists. Without one the user gets a prompt
                    // and stays in the editor.
                    if (!cropView.hasArea()) {
                        Toast.makeText(CutoutActivity.this, "请先设置区域！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File des = new File(outputPath);
                    // The path returned by saveTo, rather than outputPath itself, is what the
                    // caller receives under "handleResultPath".
                    String resultPath = cropView.saveTo(des);
                    if (cropView != null) {
                        // The view is reset after saving, before the result is set and the
                        // activity finishes.
                        cropView.reset();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("handleResultPath", resultPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // This branch also handles a partial grant (isAll false). It shows a storage
                    // error and saves nothing.
                    Toast.makeText(CutoutActivity.this, "无法访问本地存储！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                // A denial only runs the interface's default handling. No result is set and the
                // activity stays open.
                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
            }
        });
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cutout;
    }

    @Override
    protected void init() {
        // Both extras are read before loadAd so that an empty path can leave before any view is
        // wired.
        String bitmapPath = getIntent().getStringExtra("imgPath");
        singleMode = getIntent().getBooleanExtra("isSignle", false);
        if (TextUtils.isEmpty(bitmapPath)) {
            finish();
            return;
        }
        loadAd();
        // Example: when single mode is off, the output name is the current millisecond count plus
        // ".png", placed under the Glide save path.
        if (singleMode) {
            outputPath = bitmapPath;
        } else {
            outputPath = App.getGlideSavePath() + System.currentTimeMillis() + ".png";
        }
        topBar.setTitle("抠图");
         // Both top bar buttons are created here, after the empty-path check, so the click
         // handlers below can rely on cropView and toolAdapter being assigned later in this
         // method.
         cancelButton = topBar.addLeftTextButton("返回", R.id.topbar_right_btn);
         saveButton = topBar.addRightTextButton("保存", R.id.topbar_right_btn1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes with no result while idle. Otherwise it resets the view and
                // clears the adapter's selection, so the tool strip no longer shows a tool that is
                // not in use.
                if (cropView.isIdle()) {
                    finish();
                } else {
                    cropView.reset();
                    refreshButtons();
                    toolAdapter.clearSelection();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is not started here. The storage request and the write run from onSave.
                showAd(true, false);
            }
        });

        undoImage = findViewById(R.id.iv_pre);
        redoImage = findViewById(R.id.iv_pro);
        iconRecycler = findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecycler.setLayoutManager(llm);
        cropIcons = getCropIcons();
        // The override calls super first so the adapter records the selection, then switches
        // CropView to the matching tool.
        toolAdapter = new ToolAdapter(CutoutActivity.this, getShapeIcons(), getAltShapeIcons()) {
            @Override
            public void onItemSelected(int position) {
                super.onItemSelected(position);
                onToolSelected(position);
            }
        };
        iconRecycler.setAdapter(toolAdapter);
        cropView = findViewById(R.id.mask_view);
        // The bitmap is decoded straight from the path passed to start, at the file's full size.
        cropView.setBitmap(BitmapFactory.decodeFile(bitmapPath));
        /**
         * undoImage, redoImage buttons listeners
         */
        undoImage.setOnClickListener(view -> onUndo(view));
        redoImage.setOnClickListener(view -> onRedo(view));

        // Sets the initial button images and cancel label before the user has done anything.
        refreshButtons();

        /**
         * cropView action changed event listener
         */
        cropView.setOnActionListener(view -> onActionChanged(view));
    }

    @Override
    protected void onSave() {
        // Requests permission. The actual save happens in the permission callback.
        requestStoragePermission();
    }


    public void onToolSelected(int position) {
        // Example: position 2 sets the shape to crop_1, and position 26 sets it to crop_25.
        if (position == 0) {
            cropView.startPointMode();
        } else if (position == 1) {
            cropView.startManualMode();
        } else {
            cropView.setShape(cropIcons.get(position));
        }
        refreshButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because init can finish before cropView is assigned.
        if (cropView != null) {
            cropView.release();
        }
    }


}
