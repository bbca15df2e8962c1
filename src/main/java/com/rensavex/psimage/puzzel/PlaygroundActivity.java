/*
 * Shows a three-column grid of puzzle layouts and, once one is tapped, collects exactly as many
 * gallery images as that layout has areas before opening ProcessActivity. init runs initView,
 * which sets up the top bar and fills the grid adapter from PuzzleLayoutFactory. The select
 * listener turns the tapped layout into a piece count and a type flag, then calls pickImages. That
 * method asks for storage permission, opens the picker, and passes the layout type, piece count,
 * theme id and image paths to ProcessActivity as Intent extras, then closes this screen.
 */
package com.rensavex.psimage.puzzel;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.rensavex.psimage.base.BaseActivity;
import com.rensavex.psimage.d.GalleryUtils;
import com.rensavex.psimage.util.ImageEngineFactory;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

//拼图模版
public class PlaygroundActivity extends BaseActivity {

    /**
     * Both fields are package-private so PlaygroundActivity_ViewBinding can assign them by view
     * id.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.puzzle_list)
    RecyclerView puzzle_list;

    /**
     * pieceSize is both the picker's upper limit and the exact number required; for a 4-area
     * layout, choosing 3 images only shows a toast and opens nothing.
     */
    private void pickImages(final int pieceSize, final int type, final int themeId) {

        XXPermissions builder = XXPermissions.with(this);
        builder.permission(Permission.Group.STORAGE);
        builder.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean isAllGranted) {
                // A partial grant counts as failure here and ends in the storage toast rather than
                // the picker.
                if (isAllGranted) {
                    PictureSelector.create(PlaygroundActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(pieceSize)
                            .imageEngine(ImageEngineFactory.create())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    // A null result, or any count other than pieceSize, leads to
                                    // the toast branch instead.
                                    if (result != null && result.size() == pieceSize) {
                                        ArrayList<String> imgs = new ArrayList<>();

                                        // Paths are added in the order the picker returns them.
                                        for (LocalMedia media : result) {
                                            imgs.add(GalleryUtils.getPath(media));
                                        }

                                        Intent intent = new Intent(PlaygroundActivity.this, ProcessActivity.class);
                                        intent.putExtra("type", type);
                                        intent.putExtra("piece_size", pieceSize);
                                        intent.putExtra("theme_id", themeId);
                                        intent.putStringArrayListExtra("imgs", imgs);
                                        startActivity(intent);
                                        // Finishing removes the template screen, so pressing back
                                        // in ProcessActivity skips past it.
                                        finish();

                                    } else {
                                        Toast.makeText(PlaygroundActivity.this, "需要选择" + pieceSize + "张图片哦！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Cancelling the picker does nothing and leaves the template grid
                                // open.
                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    Toast.makeText(PlaygroundActivity.this, "无法访问本地存储！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean hasForeverDenied) {
                // Denial falls back to the interface's default handling, with no toast, unlike the
                // partial-grant branch above.
                OnPermissionCallback.super.onDenied(deniedPermissions, hasForeverDenied);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playground;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {

        topBar.setTitle("拼图样式");
        setupTopBar();

        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //拼图样式
        puzzle_list.setLayoutManager(new GridLayoutManager(this, 3));
        final PuzzleLayoutAdapter playgroundLayoutAdapter = new PuzzleLayoutAdapter();
        puzzle_list.setAdapter(playgroundLayoutAdapter);
        // The null second argument is passed as-is to the adapter alongside the factory's layout
        // list.
        playgroundLayoutAdapter.setData(PuzzleLayoutFactory.getPuzzleLayouts(),null);
        playgroundLayoutAdapter.setOnLayoutSelectListener(new PuzzleLayoutAdapter.OnLayoutSelectListener() {
            @Override
            public void onSelect(PuzzleLayout puzzle, int themeId) {
                // The area count of the chosen layout decides how many images the user must pick.
                int pieces = puzzle.getAreaCount();

                int type;

                // Slant layouts are sent as type 0 and every other layout as type 1.
                if (puzzle instanceof SlantPuzzleLayout) {
                    type = 0;
                } else {
                    type = 1;
                }

                pickImages(pieces, type, themeId);
            }
        });
    }
}
