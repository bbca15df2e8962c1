/*
 * Loads images into an ImageView through a caller-supplied Glide RequestManager. Each overload
 * builds RequestOptions (rounded corners, crop or fit, a size override, placeholder and error
 * drawables) and then calls load, apply and into. The shorter overloads fill in defaults and hand
 * off to fuller ones: a string URI goes to the nine-argument form, a path with a radius goes to
 * the drawable-id form, and a resource id goes to the radius form. The shared static options are
 * used only for Uri loads.
 */
package com.lannovo.utils.glide;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lannovo.R;

public class GlideUtils {
    /**
     * Default decode size in pixels. The two-size overload raises smaller requests to it, so
     * 100x300 becomes 150x300.
     */
    public static final int SIZE = 150;

    /**
     * Built once and shared by every Uri load, so changing it affects all of them.
     */
    private static final RequestOptions options = new RequestOptions()
            .error(R.drawable.pecom_ic_default)
            .placeholder(R.drawable.pecom_ic_default);

    public static void setCover(RequestManager with, ImageView imageView, String uri) {
        // Defaults: placeholder shown, 150x150, corner radius 1, RGB_565 decoding.
        setCover(with, imageView, uri, true, SIZE, SIZE, 1, R.drawable.pecom_ic_default, false);
    }

    public static void setCover(RequestManager with, ImageView imageView, String uri, int sX, int sY) {
        setCover(with, imageView, uri, true, Math.max(sX, SIZE), Math.max(sY, SIZE), 1, R.drawable.pecom_ic_default, false);
    }

    /**
     * @param png  使用png格式解码图片
     * @param load 是否加载占位图
     */
    public static void setCover(RequestManager with, ImageView imageView, String uri, boolean load, int sX, int sY, int dp, @DrawableRes int resId, boolean png) {
        // The crop runs before the rounding, so the corners are cut on the cropped box. A radius
        // of 0 or below is clamped to 1.
        RequestOptions options = RequestOptions
                .bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(Math.max(1, dp))))
                .override(sX, sY);

        // When load is false, neither a placeholder nor an error drawable is set. A resId of 0
        // keeps the error drawable but shows no placeholder.
        if (load) {
            if (resId != 0)
                options.placeholder(resId).error(R.drawable.pecom_ic_default);
            else
                options.error(R.drawable.pecom_ic_default);
        }

        RequestBuilder<Drawable> request = with.load(uri);
        // ARGB_8888 keeps alpha at 4 bytes per pixel; RGB_565 drops alpha and uses 2.
        if (png) {
            request.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            request.format(DecodeFormat.PREFER_RGB_565);
        }
        request.apply(options).into(imageView);
    }


    public static void setCover(RequestManager with, ImageView imageView, int resId) {
        setCover(with, imageView, resId, 1);
    }

    public static void setCover(RequestManager with, ImageView imageView, int resId, int dp) {
        // A radius of 0 or below leaves the options empty, so no transformation is applied.
        RequestOptions options = (dp > 0) ?
                RequestOptions.bitmapTransform(new RoundedCorners(dp))
                : new RequestOptions();

        with.load(resId)
                .apply(options)
                .into(imageView);
    }


    public static void setCover(RequestManager with, ImageView imageView, String path, int dp) {
        // Uses the default drawable as both placeholder and error image.
        setCover(with, imageView, R.drawable.pecom_ic_default, path, dp);
    }

    public static void setCover(RequestManager with, ImageView imageView, @DrawableRes int id, String path, int dp) {
        RequestOptions options = (dp > 0) ?
                RequestOptions.bitmapTransform(new RoundedCorners(dp))
                : new RequestOptions();

        // With id 0 there is no placeholder, no error image and no fit step; only the corner
        // rounding from above applies.
        if (id != 0) {
            options
                    .placeholder(id)
                    .error(id);
            // transform replaces the rounding-only transformation set above, so the image is
            // fitted first and then rounded.
            if (dp > 0)
                options.transform(new MultiTransformation<>(new FitCenter(), new RoundedCorners(dp)));
            else
                options.fitCenter();
        }
        with.load(path)
                .apply(options)
                .into(imageView);
    }

    public static void setCover(RequestManager with, ImageView imageView, Uri uri) {
        with.load(uri)
                .apply(GlideUtils.options)
                .into(imageView);
    }

    public static void setCoverGif(RequestManager with, ImageView imageView, Uri uri, int dp) {
        // GIFs are always decoded at 150x150; corners are rounded only when dp is above 0.
        RequestOptions options = (dp > 0) ?
                RequestOptions.bitmapTransform(new RoundedCorners(dp)).override(SIZE, SIZE)
                : new RequestOptions().override(SIZE, SIZE);

        with.asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    public static void setCoverCrop(RequestManager with, ImageView imageView, String path) {
        // Fresh options on each call: center-crop plus the default placeholder and error image,
        // with no size override.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.pecom_ic_default)
                .error(R.drawable.pecom_ic_default)
                .centerCrop();

        with.load(path)
                .apply(options)
                .into(imageView);
    }
}
