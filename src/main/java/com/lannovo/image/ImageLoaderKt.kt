package com.lannovo.image

import android.annotation.SuppressLint
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.o.j_2
import com.bumptech.glide.load.q.d.i_2
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import h.a.a.a.b

/**
 * dontTransform() clears any earlier transformation, so only the ones passed to transform() below
 * apply. b(width, height) runs first, then i_2(), then the corner rounding.
 */
fun <T> ImageView.loadGif(resId: T, width: Int, height: Int, @DrawableRes placeholderId: Int?, rounded: Int) {
    var requestOptions = RequestOptions()
        .dontTransform()
        .transform(MultiTransformation(b(width, height)), i_2(), RoundedCorners(rounded))
    // The placeholder is also used as the error image, so a failed load shows the same drawable. A
    // null id leaves both unset.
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
    var requestOptions = RequestOptions().dontTransform()
    // Only with skipCache is i_2() applied before the corner rounding. Otherwise only
    // RoundedCorners applies.
    requestOptions = if (skipCache) {
        requestOptions.transform(i_2(), RoundedCorners(rounded))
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
        // The listener is attached only when one is given.
        requestBuilder.F0(requestListener).into(this) else
        requestBuilder.into(this)

}

/**
 * The radius defaults to 1 rather than 0 because RoundedCorners requires a positive radius.
 */
fun <T> ImageView.loadImage(resId: T, radius: Int = 1) {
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
    val transform = MultiTransformation(b(width, height))
    val requestOptions = RequestOptions.placeholderOf(placeId).error(placeId).transform(transform, RoundedCorners(radius))
    Glide.with(this)
        .load(path)
        .apply(requestOptions)
        .into(this)
}


/**
 * CheckResult is suppressed because placeholder() and error() below are called only for their
 * effect on options, and their results are ignored.
 */
@SuppressLint("CheckResult")
fun <T> ImageView.loadImageCenterCrop(resId: T, @DrawableRes placeId: Int? = null, radius: Int = 1, isLight: Boolean = true, signature: String = "0") {
    // Only this branch applies the signature, so a new signature string forces a reload of the
    // same resId. The other branch ignores signature.
    if (isLight) {
        Glide.with(this)
            .load(resId)
            .apply(
                RequestOptions().g().dontTransform().transform(i_2(), RoundedCorners(radius))
                    .also { options ->
                        placeId?.let {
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
            .j0(true)
            .f(j_2.a_4)
            .apply(
                RequestOptions().g().dontTransform().transform(i_2(), RoundedCorners(radius))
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
    val roundedCorners = if (radius > 0) RoundedCorners(radius) else RoundedCorners(0)
    val transform = MultiTransformation(b(width, height), i_2(), roundedCorners)

    // The same transform is also registered for WebpDrawable, so animated WebP frames get the
    // sizing and rounding too.
    Glide.with(this)
        .load(resId)
        .apply(
            RequestOptions.placeholderOf(placeholderId)
                .error(placeholderId)
                .transform(transform, RoundedCorners(radius))
        )
        .X(WebpDrawable::class.java, WebpDrawableTransformation(transform))
        .into(
            this
        )
}
