/*
 * Kotlin extension functions that load images into an ImageView through Glide. Each one builds
 * RequestOptions with a transformation chain and can use one drawable as both the placeholder and
 * the error image. It then starts the request with Glide.with(this).load(...).into(this), which
 * ties the request to this view. The loadGif variants force GIF decoding with asGif,
 * loadImageCenterCrop chooses between two caching setups, and loadWebpImage adds a transformation
 * for animated WebP frames.
 */
package com.lannovo.image

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import jp.wasabeef.glide.transformations.CropTransformation

/**
 * dontTransform() clears any earlier transformation, so only the ones passed to transform() below
 * apply. CropTransformation(width, height) runs first, then CenterCrop(), then the corner rounding.
 */
fun <T> ImageView.loadGif(resId: T, width: Int, height: Int, @DrawableRes placeholderId: Int?, rounded: Int) {
    var requestOptions = RequestOptions()
        .dontTransform()
        .transform(MultiTransformation(CropTransformation(width, height)), CenterCrop(), RoundedCorners(rounded))
    // Placeholder and error share one drawable, and both are skipped when placeholderId is null.
    placeholderId?.let {
        requestOptions = requestOptions.placeholder(it).error(it)
    }

    Glide.with(this)
        .asGif()
        .load(resId)
        .apply(requestOptions)
        .into(this)
}

/**
 * 播放GIF 回调监听
 */
fun <T> ImageView.loadGif(resId: T, skipCache: Boolean = false, @DrawableRes placeId: Int? = null, rounded: Int = 1, requestListener: RequestListener<GifDrawable>? = null) {
    // The defaults give a 1-pixel corner radius and no placeholder. LoadingDialog calls this
    // overload with only a drawable resource.
    var requestOptions = RequestOptions().dontTransform()
    // Only with skipCache is CenterCrop() applied before the corner rounding. Otherwise only
    // RoundedCorners applies.
    requestOptions = if (skipCache) {
        requestOptions.transform(CenterCrop(), RoundedCorners(rounded))
    } else {
        requestOptions.transform(RoundedCorners(rounded))
    }
    placeId?.let {
        requestOptions = requestOptions.placeholder(it).error(it)
    }

    val requestBuilder = Glide.with(this)
        .asGif()
        .load(resId)
        .apply(requestOptions)

    //设置监听
    if (requestListener != null)
        requestBuilder.listener(requestListener).into(this) else
        requestBuilder.into(this)

}

fun <T> ImageView.loadImage(resId: T, radius: Int = 1) {
    // Because a transformation is set, Glide adds no crop or fit based on the ImageView's scale
    // type; only the corners are rounded.
    val request = RequestOptions.bitmapTransform(RoundedCorners(radius))

    Glide.with(this)
        .load(resId)
        .apply(request)
        .into(this)
}


/**
 * 普通图片加载 支持占位
 */
fun <T> ImageView.loadImage(path: T, @DrawableRes placeId: Int, radius: Int) {
    val request = RequestOptions.placeholderOf(placeId)
        .error(placeId)
        .transform(RoundedCorners(radius))

    Glide.with(this)
        .load(path)
        .apply(request)
        .into(this)
}

/**
 * 普通图片加载 支持传入宽、高
 */
fun <T> ImageView.loadImage(path: T, width: Int, height: Int, @DrawableRes placeId: Int, radius: Int) {
    // CropTransformation(width, height) cuts the image to that size first, and the rounding is
    // then applied to the cropped result; no CenterCrop runs in this overload.
    val transform = MultiTransformation(CropTransformation(width, height))
    val requestOptions = RequestOptions.placeholderOf(placeId).error(placeId).transform(transform, RoundedCorners(radius))
    Glide.with(this)
        .load(path)
        .apply(requestOptions)
        .into(this)
}


/**
 * isLight picks between two requests. The first puts signature into the cache key, so passing a
 * new signature string makes Glide reload instead of reusing a cached result. The second skips the
 * memory cache and stores both source and transformed data on disk.
 */
@SuppressLint("CheckResult")
fun <T> ImageView.loadImageCenterCrop(resId: T, @DrawableRes placeId: Int? = null, radius: Int = 1, isLight: Boolean = true, signature: String = "0") {
    if (isLight) {
        Glide.with(this)
            .load(resId)
            .apply(
                RequestOptions().dontAnimate().dontTransform().transform(CenterCrop(), RoundedCorners(radius))
                    .also { options ->
                        placeId?.let {
                            // The results of placeholder and error are discarded; they take effect
                            // because the freshly created RequestOptions is changed in place.
                            options.placeholder(it)
                            options.error(it)
                        }
                    }
            )
            .signature(ObjectKey(signature))
            .into(this)
    } else {
        Glide.with(this)
            .load(resId)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(
                RequestOptions().dontAnimate().dontTransform().transform(CenterCrop(), RoundedCorners(radius))
                    .also { options ->
                        //设置占位图和错误占位图
                        placeId?.let {
                            options.placeholder(it)
                            options.error(it)
                        }
                    }
            )
            .into(this)
    }

}

/**
 * 加载webp
 */
fun <T> ImageView.loadWebpImage(resId: T, width: Int, height: Int, @DrawableRes placeholderId: Int, radius: Int = 1) {
    // RoundedCorners accepts only a positive radius, so a radius of 0 or less leaves rounding out
    // of both chains. Example: width 200, height 100 and radius 0 give Crop(200, 100) followed by
    // CenterCrop only.
    val roundedCorners = if (radius > 0) RoundedCorners(radius) else null
    val transform = MultiTransformation(listOfNotNull<Transformation<Bitmap>>(CropTransformation(width, height), CenterCrop(), roundedCorners))

    // Still images run the combined chain and then roundedCorners again when it is present. An
    // animated WebP drawable gets only the combined chain, through optionalTransform, which does
    // not fail the load for other resource types.
    Glide.with(this)
        .load(resId)
        .apply(
            RequestOptions.placeholderOf(placeholderId)
                .error(placeholderId)
                .transform(*listOfNotNull<Transformation<Bitmap>>(transform, roundedCorners).toTypedArray())
        )
        .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transform))
        .into(
            this
        )
}
