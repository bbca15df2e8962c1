/*
 * Loads the picture downscaled, works out the centred crop with the output's proportion, and shows
 * that crop as the preview. Saving hands this activity to ExportHandler as the ExportCallback, so
 * the saved picture is drawn by onDraw from the same source and crop rect. source and cropRect are
 * set once in onCreate and are only read after that.
 */
package com.lannovo.uisdk.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lannovo.uisdk.R;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.ui.card.export.ExportHandler;
import com.lannovo.uisdk.ui.card.listener.ExportCallback;

/**
 * ID photo: the picture ("_edit__edit_image", a path) cut to the photo's proportion
 * ("_out_size", a Rect of the photo's pixel size) around its centre; saving (u3) writes the photo
 * at that size and returns its path under "edit_result".
 */
public class CardActivity extends BaseActivity implements ExportCallback {
    /**
     * Longest side allowed after decoding; decode halves the picture until it fits.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap source;
    private Rect cropRect;
    private Rect outRect;
    private ExportHandler exportHandler;

    public static Intent createIntent(Context context, String path, int width, int height) {
        Intent intent = new Intent(context, CardActivity.class);
        intent.putExtra("_edit__edit_image", path);
        intent.putExtra("_out_size", new Rect(0, 0, width, height));
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_card);
        outRect = getIntent().getParcelableExtra("_out_size");
        source = decode(getIntent().getStringExtra("_edit__edit_image"));
        // An empty output rect would make the aspect below divide by zero, so it closes the screen
        // along with a failed decode.
        if (source == null || outRect == null || outRect.isEmpty()) {
            onToast(R.string.lannovo_save_error);
            finish();
            return;
        }
        // The output's width over its height, for example 0.75 for a 300x400 photo.
        cropRect = centreCrop(source.getWidth(), source.getHeight(), outRect.width() * 1f / outRect.height());
        ImageView preview = findView(R.id.preview);
        preview.setImageBitmap(Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height()));
        exportHandler = new ExportHandler(this);
        findView(R.id.btnLeft).setOnClickListener(v -> finish());
        findView(R.id.btnRight).setOnClickListener(v -> savePhoto());
    }

    /** Saves the photo; the screen closes with its path. */
    public void savePhoto() {
        // Passing this as the callback lets the export draw through onDraw at outRect's size.
        exportHandler.export(this, outRect);
    }

    @Override
    public void onDraw(Canvas canvas, Rect out) {
        // White goes down first, so any transparent pixels in the picture do not stay transparent
        // in the output.
        canvas.drawColor(Color.WHITE);
        // The crop is scaled to fill out. Both have the same proportion, so nothing is stretched.
        // The filter flag smooths the scaling.
        canvas.drawBitmap(source, cropRect, out, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    private static Rect centreCrop(int width, int height, float aspect) {
        // A picture wider than the aspect loses its sides. For 4000x3000 at 0.75, w = 2250 and
        // left = 875, giving (875, 0, 3125, 3000).
        if (width * 1f / height > aspect) {
            int w = Math.round(height * aspect);
            int left = (width - w) / 2;
            return new Rect(left, 0, left + w, height);
        }
        // A taller picture loses its top and bottom. For 1000x2000 at 1.0, h = 1000 and top = 500.
        int h = Math.round(width / aspect);
        int top = (height - h) / 2;
        return new Rect(0, top, width, top + h);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Integer halving. For a 5000-pixel side, 5000 and then 2500 are over 2048, so sample ends
        // at 4 and the side becomes 1250.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
