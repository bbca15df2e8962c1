/*
 * Gives the picture selector an ImageEngine that loads every image through Glide. Folder and grid
 * thumbnails are centre-cropped. In preview, a picture goes to the plain ImageView unless the
 * long-image view is visible. In that case it is decoded to a bitmap and handed to the subsampling
 * view, with the callback's loading indicator shown and hidden around the load.
 */
package com.rensavex.psimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/** The picture selector's image loader: Glide draws the album's pictures. */
public class ImageEngineFactory {
    public static ImageEngine create() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // The image loads without a crop, so it keeps the ImageView's own scale type.
                Glide.with(context).load(url).into(imageView);
            }

            @Override
            public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
                // The preview shows the long-image view only for a long picture; any other goes into imageView.
                if (longImageView.getVisibility() != View.VISIBLE) {
                    Glide.with(context).load(url).into(imageView);
                    return;
                }
                // The indicator is shown before the request starts, so either the success or the
                // failure path can hide it.
                if (callback != null) callback.onShowLoading();
                Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        longImageView.setImage(ImageSource.cachedBitmap(resource));
                        if (callback != null) callback.onHideLoading();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The indicator is hidden on failure as well; otherwise it would keep
                        // showing.
                        if (callback != null) callback.onHideLoading();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }

            @Override
            public void loadFolderImage(Context context, String url, ImageView imageView) {
                // asBitmap decodes a still frame, so a GIF folder cover shows as a single image.
                Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                // There is no asBitmap here, so Glide may play a GIF in the grid.
                Glide.with(context).load(url).centerCrop().into(imageView);
            }
        };
    }
}
