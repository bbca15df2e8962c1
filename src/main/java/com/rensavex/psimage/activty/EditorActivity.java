/*
 * Runs the photo editing screen: it loads the image whose path arrives in the start intent and
 * lets five function buttons open a filter strip, a text dialog, a brush dialog, an eraser toggle
 * or a text entry dialog. selectedFunc is the shared state: clicks and the curPos extra set it,
 * onFuncSelected acts on it, updateFuncSelection mirrors it in the button highlights, and dialog
 * callbacks reset it to -1. Saving goes through an ad first; onAdFinished asks for storage
 * permission, and only on a full grant is the edited image written to outputPath, handed to the
 * gallery and the screen closed.
 */
package com.rensavex.psimage.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ad.AdActivity;
import com.rensavex.psimage.d.GalleryUtils;
import com.rensavex.psimage.editor.BrushDialog;
import com.rensavex.psimage.editor.FilterListener;
import com.rensavex.psimage.editor.FilterViewAdapter;
import com.rensavex.psimage.editor.TextDialog;
import com.rensavex.psimage.editor.TextEditorDialog;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class EditorActivity extends AdActivity
        implements OnPhotoEditorListener, FilterListener, BrushDialog.Listener,
        TextDialog.Listener {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.photoEditorView)
    PhotoEditorView photoEditorView;
    @BindView(R.id.rvFilterView)
    RecyclerView mRvFilters;
    @BindView(R.id.func1)
    ImageView func1;
    @BindView(R.id.func2)
    ImageView func2;
    @BindView(R.id.func3)
    ImageView func3;
    @BindView(R.id.func4)
    ImageView func4;
    @BindView(R.id.func5)
    ImageView func5;

    private FilterViewAdapter filterAdapter = new FilterViewAdapter(this);
    private PhotoEditor photoEditor;

    private String imagePath;
    private String outputPath;
    private BrushDialog brushDialog;
    private TextDialog textDialog;
    /**
     * Index of the active function button, 0 to 4 for func1 to func5, or -1 when none is active.
     */
    private int selectedFunc;

    /**
     * Pass -1 as index to open with no function active; any of 0 to 4 runs that function once init
     * has returned, as init shows.
     */
    public static void start(Context context, int index, String imagePath) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("curPos", index);
        intent.putExtra("imgPath", imagePath);
        context.startActivity(intent);
    }

    @OnClick({R.id.func1, R.id.func2, R.id.func3, R.id.func4, R.id.func5})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.func1:
                selectedFunc = 0;
                break;
            case R.id.func2:
                selectedFunc = 1;
                break;
            case R.id.func3:
                selectedFunc = 2;
                break;
            case R.id.func4:
                selectedFunc = 3;
                break;
            case R.id.func5:
                selectedFunc = 4;
                break;
        }
        // onFuncSelected must run before updateFuncSelection: the func4 case reads the old
        // highlight, and the func1 case sets the strip visibility that the highlight then
        // reflects.
        onFuncSelected();
        updateFuncSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editor;
    }

    @Override
    protected void init() {
        selectedFunc = getIntent().getIntExtra("curPos", -1);
        imagePath = getIntent().getStringExtra("imgPath");
        // Without a path there is nothing to edit, so the screen closes and the return skips the
        // decode and setup below.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }
        loadAd();
        photoEditorView.getSource().setImageBitmap(BitmapFactory.decodeFile(imagePath));
        topBar.setTitle("图片编辑");
        // Close first hides an open filter strip and clears its highlight; only a tap while the
        // strip is hidden finishes the screen.
        topBar.addRightImageButton(R.mipmap.editor_close, R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFiltersVisible()) {
                    hideFilters();
                    updateFuncSelection();
                    return;
                }
                finish();
            }
        });
        topBar.addRightImageButton(R.mipmap.editor_save, R.id.topbar_right_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save itself runs from onAdFinished, which calls requestSavePermission.
                showAd(true, true);
            }
        });
        // Fixed once per screen from the current time in milliseconds, so repeated saves in one
        // session reuse the same file name, which requestSavePermission deletes and recreates.
        outputPath = App.getImageDir() + System.currentTimeMillis() + ".png";
        // 定义水平布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRvFilters.setLayoutManager(layoutManager);
        mRvFilters.setAdapter(filterAdapter);

        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        builder.setPinchTextScalable(true);
        photoEditor = builder.build();
        photoEditor.setOnPhotoEditorListener(this);

        // brush tools
        brushDialog = new BrushDialog();
        brushDialog.setListener(this);
        textDialog = new TextDialog();
        textDialog.setListener(this);

        if (selectedFunc != -1) {
            // Posting queues the work on the view's message queue, so the preset function from
            // curPos runs after init has finished, with the editor and dialogs already built.
            topBar.post(new Runnable() {
                @Override
                public void run() {
                    onFuncSelected();
                    updateFuncSelection();
                }
            });
        }
    }

    /**
     * Clears all five highlights and then sets at most one; -1 or any value outside 0 to 4 leaves
     * them all off.
     */
    private void updateFuncSelection() {
        func1.setSelected(false);
        func2.setSelected(false);
        func3.setSelected(false);
        func4.setSelected(false);
        func5.setSelected(false);
        switch (selectedFunc) {
            case 0:
                // Func1 follows the strip's visibility rather than the click, so a second tap that
                // hides the strip also removes its highlight.
                if (isFiltersVisible()) {
                    func1.setSelected(true);
                } else {
                    func1.setSelected(false);
                }
                break;
            case 1:
                func2.setSelected(true);
                break;
            case 2:
                func3.setSelected(true);
                break;
            case 3:
                func4.setSelected(true);
                break;
            case 4:
                func5.setSelected(true);
                break;
        }
    }

    /**
     * Hide and close filter view
     */
    private void hideFilters() {
        mRvFilters.setVisibility(View.GONE);
    }

    @Override
    protected void onAdFinished() {
        requestSavePermission();
    }

    private boolean isFiltersVisible() {
        return mRvFilters.getVisibility() == View.VISIBLE;
    }

    private void onFuncSelected() {
        if (selectedFunc == 0) {
            // Toggles the strip: VISIBLE becomes GONE and anything else becomes VISIBLE.
            mRvFilters.setVisibility(mRvFilters.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (selectedFunc == 1) {
            textDialog.show(
                getSupportFragmentManager(), textDialog.getTag());
        } else if (selectedFunc == 2) {
            photoEditor.setBrushDrawingMode(true);
            brushDialog.show(
                getSupportFragmentManager(), brushDialog.getTag());
        } else if (selectedFunc == 3) {
            // func4 still shows the previous state here. First tap: not selected, so the eraser
            // turns on and updateFuncSelection then highlights func4. Second tap: selected, so
            // selectedFunc becomes -1, brush mode comes back and all highlights clear.
            if (func4.isSelected()) {
                selectedFunc = -1;
                photoEditor.setBrushDrawingMode(true);
            } else {
                photoEditor.brushEraser();
            }
        } else if (selectedFunc == 4) {
            // Both outcomes clear the selection; only onDone adds the text, styled with the chosen
            // size.
            TextEditorDialog.show(this)
                .setOnTextEditorListener(new TextEditorDialog.OnTextEditorListener() {
                    @Override
                    public void onCancel() {
                        selectedFunc = -1;
                        updateFuncSelection();
                    }

                    @Override
                    public void onDone(String text, int textSize) {
                        TextStyleBuilder style = new TextStyleBuilder();
                        style.withTextSize(textSize);
                        photoEditor.addText(text, style);
                        selectedFunc = -1;
                        updateFuncSelection();
                    }
                });
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE and, on a full grant, writes the current edit to outputPath
     * with the loading view shown; hideLoading runs on success, on save failure and on an
     * IOException.
     */
    private void requestSavePermission() {
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    showLoading("请稍后...");
                    try {
                        File imageFile = new File(outputPath);
                        // Any file from an earlier save in this session is removed so
                        // createNewFile starts from an empty file; an IOException here skips the
                        // save and goes to the catch.
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        imageFile.createNewFile();
                        SaveSettings.Builder settingsBuilder = new SaveSettings.Builder();
                        settingsBuilder.setClearViewsEnabled(true);
                        settingsBuilder.setTransparencyEnabled(true);
                        photoEditor.saveAsFile(imageFile.getAbsolutePath(), settingsBuilder.build(), new PhotoEditor.OnSaveListener() {
                            @Override
                            public void onSuccess(String imagePath) {
                                hideLoading();
                                GalleryUtils.saveToGallery(App.getContext(), new File(imagePath), null);
                                Toast toast = Toast.makeText(EditorActivity.this, "保存到相册成功", Toast.LENGTH_SHORT);
                                toast.show();
                                finish();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                hideLoading();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                } else {
                    // A partial grant, where all is false, ends here with a toast and no save.
                    Toast.makeText(EditorActivity.this, "无法访问本地存储！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // Denial is left to the interface's default handling.
                OnPermissionCallback.super.onDenied(permissions, never);
            }
        });
    }

    @Override
    public void onFilterSelected(ColorMatrix filter) {
        // The filter is set on the source image view as its color filter, so each pick replaces
        // the previous one rather than stacking.
        photoEditorView.getSource().setColorFilter(new ColorMatrixColorFilter(filter));
    }

    @Override
    public void onColorChanged(int colorCode) {
        photoEditor.setBrushColor(colorCode);
    }

    /**
     * These editor callbacks are required by OnPhotoEditorListener but unused here.
     */
    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {

    }

    @Override
    public void onEraserSizeChanged(int eraserSize) {
        photoEditor.setBrushEraserSize(eraserSize);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {

    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        photoEditor.addImage(bitmap);
    }

    @Override
    public void onDialogDismiss() {
        // Closing a dialog or panel clears the selection so no function button stays highlighted.
        selectedFunc = -1;
        updateFuncSelection();
    }

    @Override
    public void onPanelDismiss() {
        selectedFunc = -1;
        updateFuncSelection();
    }

    @Override
    public void onShapePicked(ShapeType shape) {
        photoEditor.setShape(new ShapeBuilder().withShapeType(shape));
    }
}
