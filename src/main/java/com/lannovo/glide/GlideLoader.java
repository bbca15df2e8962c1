/*
 * Loads images into ImageViews through a caller-supplied Glide RequestManager, applying a preset
 * transform to each request. loadCorners and loadCoverCorners load without a size override and add
 * a RoundedCorners transform only for a positive radius. loadCover, loadCoverSized and
 * loadImageCorners all delegate to loadImage, which center-crops, rounds corners, fixes the target
 * size, picks the decode format and sets the placeholder and error drawables. loadThumbnail builds
 * its own fit-center options at a fixed 150 by 150. The helpers are static and keep no per-call
 * state between requests.
 */
package com.lannovo.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lannovo.R;

public class GlideLoader {
    private static final RequestOptions options = new RequestOptions()
            .error(R.drawable.pecom_ic_default)
            .placeholder(R.drawable.pecom_ic_default);

    public static void loadCorners(RequestManager manager, ImageView imageView, int resId) {
        // A radius of 1 passes the positive check in loadCornersOf, so even the default load gets
        // a one-pixel RoundedCorners transform.
        loadCornersOf(manager, imageView, resId, 1);
    }

    public static void loadCornersOf(RequestManager manager, ImageView imageView, int resId, int corner) {
        RequestOptions options;
        // Glide's RoundedCorners rejects a radius that is not positive, so zero or a negative
        // corner falls back to plain options with no transform.
        if (corner > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(corner));
        } else {
            options = new RequestOptions();
        }
        manager.load(resId).apply(options).into(imageView);
    }

    public static void loadCover(RequestManager manager, ImageView imageView, String path) {
        loadImage(manager, imageView, path, true, 150, 150, 1, R.drawable.pecom_ic_default, false);
    }


    public static void loadCoverCorners(RequestManager manager, ImageView imageView, String path, int corner) {
        RequestOptions options;
        if (corner > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(corner));
        } else {
            options = new RequestOptions();
        }
        manager.load(path).apply(options).into(imageView);
    }

    public static void loadCoverSized(RequestManager manager, ImageView imageView, String path, int width, int height) {
        // Each side has a floor of 150 pixels: width 80 and height 300 become override(150, 300).
        loadImage(manager, imageView, path, true, Math.max(width, 150), Math.max(height, 150), 1, R.drawable.pecom_ic_default, false);
    }

    public static void loadImage(RequestManager manager, ImageView imageView, String path,
                                 boolean usePlaceholder, int width, int height, int corner, int placeerror, boolean alphaChannel) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped bitmap.
        // Math.max keeps the radius at least 1, which turns a corner of 0 into 1.
        RequestOptions options = RequestOptions
                .bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(Math.max(1, corner))))
                .override(width, height);
        if (usePlaceholder) {
            // A placeerror of 0 sets no placeholder.
            if (placeerror != 0) {
                options = options.placeholder(placeerror);
            }
            // The error drawable is set only in this branch, so usePlaceholder false leaves the
            // request with neither a placeholder nor an error image.
            options.error(R.drawable.pecom_ic_default);
        }
        RequestBuilder<Drawable> request = manager.load(path);
        // ARGB_8888 keeps transparency. RGB_565 drops alpha but needs two bytes per pixel instead
        // of four.
        if (alphaChannel)
            request = request.format(DecodeFormat.PREFER_ARGB_8888);
        else
            request = request.format(DecodeFormat.PREFER_RGB_565);

        request.apply(options).into(imageView);
    }

    public static void loadImageCorners(RequestManager manager, ImageView imageView, String path, int corner) {
        GlideLoader.loadImage(manager, imageView, path, true, 150, 150, corner, R.drawable.pecom_ic_default, false);
    }



    /**
     * Unlike loadImage, there is no placeholder here, only an error drawable, and it always
     * decodes as ARGB_8888.
     */
    public static void loadThumbnail(RequestManager manager, ImageView imageView, String path) {
        RequestOptions options = RequestOptions
                .bitmapTransform(new RoundedCorners(1))
                .override(150, 150)
                .fitCenter();
        options.error(R.drawable.pecom_ic_default);
        manager.load(path)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .apply(options)
                .into(imageView);
    }

}
