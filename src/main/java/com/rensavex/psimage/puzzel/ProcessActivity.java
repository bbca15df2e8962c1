/*
 * Shows a collage editor. It reads picture paths from the intent, decodes them into a puzzle view
 * whose layout is sized by piece_size, and rotates pieces as the angle bar moves. On save it
 * renders the view into a JPEG in the app's save folder, posts a works-refresh event, and returns
 * the file path as the activity result before closing.
 */
package com.rensavex.psimage.puzzel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.base.BaseActivity;
import com.rensavex.psimage.entity.RefreshWorksEvent;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The collage editor: lays the pictures ("imgs", "piece_size" of them) into the puzzle, turns the touched one, saves the collage. */
public class ProcessActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.puzzle_view)
    PuzzleView puzzleView;
    @BindView(R.id.degree_seek_bar)
    DegreeSeekBar degreeSeekBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_process;
    }

    @Override
    protected void init() {
        topBar.setTitle("拼图");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topBar.addRightTextButton("保存", R.id.topbar_right_btn).setOnClickListener(v -> save());
        ArrayList<String> imgs = getIntent().getStringArrayListExtra("imgs");
        // The intent must carry imgs, because its size is read as the default for piece_size.
        puzzleView.setPuzzleLayout(new PuzzleLayout(getIntent().getIntExtra("piece_size", imgs.size())));
        for (String path : imgs) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A path that fails to decode is skipped, so the puzzle can end up with fewer pieces
            // than the layout has areas.
            if (bitmap != null) {
                puzzleView.addPiece(bitmap);
            }
        }
        degreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, including one set in code,
                // rotates with the bar's current degree.
                puzzleView.rotate(degreeSeekBar.getDegree());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void save() {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
        puzzleView.draw(new Canvas(bitmap));
        File file = new File(App.getSavePath() + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 on a scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open and no event or result is sent.
            return;
        }
        // The event is posted only after a successful write, so whatever refreshes the works list
        // can find the new file.
        EventBus.getDefault().post(new RefreshWorksEvent());
        setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
        finish();
    }
}
