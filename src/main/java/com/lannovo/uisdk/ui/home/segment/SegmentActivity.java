/*
 * Built with createIntent, the screen decodes the picture from the intent, shows it, and gives its
 * path to a SegmentView; an AutoSegmenter then runs and passes its mask to that view or shows a
 * failure toast. The pen and rubber buttons switch the view between adding and removing marks. On
 * confirm, the view's mask and a fresh decode of the source are combined with a DST_IN draw, and
 * the file path of the result goes back to the caller.
 */
package com.lannovo.uisdk.ui.home.segment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.util.helper.AutoSegmenter;
import com.lannovo.uisdk.widget.segment.SegmentView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.models.PEImageObject;

/**
 * 抠图: the person of the picture is found and marked; the pen adds to the marks, the rubber takes
 * from them; sure returns the marked part of the picture, on transparency, as a PNG
 * ("_param_segment_path").
 */
public class SegmentActivity extends BaseActivity {
    private PEImageObject mImageObject;
    private SegmentView mSegmentView;

    /**
     * The extra key for the picture must match the one onCreate reads back.
     */
    public static Intent createIntent(Context context, PEImageObject imageObject, boolean isVideo) {
        Intent intent = new Intent(context, SegmentActivity.class);
        intent.putExtra("_edit__edit_image", imageObject);
        intent.putExtra("_edit__image_is_video", isVideo);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_segment);
        mImageObject = getIntent().getParcelableExtra("_edit__edit_image");
        // Without a picture there is nothing to show or segment, so the screen closes before any
        // view is wired.
        if (mImageObject == null) {
            finish();
            return;
        }
        ImageView picture = $(R.id.ivPicture);
        picture.setImageBitmap(BitmapFactory.decodeFile(mImageObject.getMediaPath()));
        mSegmentView = $(R.id.segmentView);
        mSegmentView.setBaseMedia(mImageObject.getMediaPath());
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> save());
        $(R.id.btnPen).setOnClickListener(v -> mSegmentView.enableRubber(false));
        $(R.id.btnRubber).setOnClickListener(v -> mSegmentView.enableRubber(true));
        showLoading(getString(R.string.lannovo_process));
        // The result is handled through runOnUiThread before the view or a toast is touched, and
        // the loading shown above is dismissed on both outcomes.
        new AutoSegmenter().segment(mImageObject, mask -> runOnUiThread(() -> {
            dismissLoading();
            if (mask != null) {
                mSegmentView.setMask(mask, true);
            } else {
                onToast(R.string.lannovo_segment_failed);
            }
        }));
    }

    private void save() {
        Bitmap mask = mSegmentView.save(false, false);
        Bitmap source = BitmapFactory.decodeFile(mImageObject.getMediaPath());
        // Either decode can fail; then nothing is written and the screen stays open.
        if (mask == null || source == null) {
            onToast(R.string.lannovo_segment_failed);
            return;
        }
        // The cut-out takes the mask's size and the source is scaled into that rect so they line
        // up pixel for pixel, e.g. a 4000x3000 picture drawn into a 1000x750 mask is shrunk by a
        // quarter.
        Bitmap cutout = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutout);
        canvas.drawBitmap(source, null, new android.graphics.Rect(0, 0, mask.getWidth(), mask.getHeight()), null);
        Paint paint = new Paint();
        // DST_IN keeps the picture only where the mask is opaque, scaling its alpha by the mask's;
        // fully transparent mask pixels clear it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        String path = PathUtils.createTempFilePath("segment", "png");
        BitmapUtils.saveBitmapToFile(cutout, true, 100, path);
        setResult(RESULT_OK, new Intent().putExtra("_param_segment_path", path));
        finish();
    }
}
