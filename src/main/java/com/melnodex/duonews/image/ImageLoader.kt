/*
 * Wraps Glide so callers can load a URL or drawable resource into an ImageView with one call. The
 * plain overloads hand the source straight to Glide with its defaults. The placeholder and circle
 * variants each build a RequestOptions and route it through doLoadImage. Both option builders
 * cache on disk and turn off Glide's transition animation.
 */
package com.melnodex.duonews.image

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melnodex.duonews.R

object ImageLoader {

    fun loadImage(context: Context, url: String, imgView: ImageView) {
        Glide.with(context)
                .load(url)
                .into(imgView)
    }

    fun loadImage(context: Context, @DrawableRes drawableRes: Int, imgView: ImageView) {
        Glide.with(context)
                .load(drawableRes)
                .into(imgView)
    }

    fun loadImage(context: Context,
                  url: String,
                  imgView: ImageView,
                  @DrawableRes placeHolder: Int) {
        doLoadImage(context, url, imgView, getCommonRequestOptions(placeHolder))
    }

    fun loadCircleImage(context: Context, url: String, imgView: ImageView) {
        doLoadImage(context, url, imgView, getCircleRequestOptions())
    }

    private fun doLoadImage(context: Context,
                            url: String,
                            imageView: ImageView,
                            options: RequestOptions) {
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView)
    }

    /**
     * DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk, so a repeat load
     * skips decoding again. dontAnimate shows the result without a fade.
     */
    private fun getCommonRequestOptions(@DrawableRes placeHolder: Int): RequestOptions {
        return RequestOptions()
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
    }

    private fun getCircleRequestOptions(): RequestOptions {
        // Starts from the circle-crop transform, so the image is cropped to a circle, and uses a
        // fixed placeholder from app resources instead of one from the caller.
        return RequestOptions.circleCropTransform()
                .placeholder(R.drawable.shape_new_item_user_icon_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
    }

}
