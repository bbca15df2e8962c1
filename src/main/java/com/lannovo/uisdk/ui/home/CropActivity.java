/*
 * Shows the picture decoded from its media path and turned by the given rotation, with a
 * ProportionalCropView on top. The crop view learns the picture's pixel size and angle through the
 * listener. It is initialised only after a post, so the view is laid out first. Pressing sure
 * reads the frame and returns it, or closes with no result.
 */
package com.lannovo.uisdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.widget.ProportionalCropView;
import com.alvaza.models.PEImageObject;

/**
 * 裁剪: a frame over the picture (turned by its rotation) marks the part to keep; sure returns it
 * as fractions of the picture ("_param_edit_crop_rect") with the action "_param_edit_crop_action"
 * (0, a crop).
 */
public class CropActivity extends BaseActivity {
    private ProportionalCropView mCropView;

    public static Intent createIntent(Context context, PEImageObject imageObject, float rotation) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("_edit__edit_image", imageObject);
        intent.putExtra("_edit__rotation", rotation);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_crop);
        PEImageObject imageObject = getIntent().getParcelableExtra("_edit__edit_image");
        if (imageObject == null) {
            finish();
            return;
        }
        // Without the extra the picture is not turned.
        float rotation = getIntent().getFloatExtra("_edit__rotation", 0);
        ImageView picture = $(R.id.ivPicture);
        picture.setImageBitmap(BitmapFactory.decodeFile(imageObject.getMediaPath()));
        // Only the view is turned. The picture's pixels stay as they are.
        picture.setRotation(rotation);
        mCropView = $(R.id.cropView);
        mCropView.setListener(new ProportionalCropView.OnProportionalListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onChange(RectF rectF) {
            }

            @Override
            public int[] getMediaSize() {
                // The picture's pixel size. The frame's fractions are measured against it.
                return new int[]{imageObject.getWidth(), imageObject.getHeight()};
            }

            @Override
            public int getAngle() {
                // The cast drops any fraction, so a rotation of 90.7 becomes 90.
                return (int) rotation;
            }
        });
        // Posting waits until the view has been laid out, so the frame is fitted to the view's
        // real size.
        mCropView.post(() -> mCropView.init(0, null, null, imageObject));
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> {
            // Index 1 is the frame as fractions of the picture. The editor multiplies these by the
            // picture's width and height to get the clip in pixels.
            RectF crop = mCropView.getCropRectF()[1];
            // A null frame closes the screen without setting a result, so the caller gets
            // RESULT_CANCELED and keeps its crop.
            if (crop != null) {
                setResult(RESULT_OK, new Intent().putExtra("_param_edit_crop_rect", crop)
                        .putExtra("_param_edit_crop_action", 0));
            }
            finish();
        });
    }
}
