/*
 * Loads images into ImageViews through Glide using fixed request presets. Every entry point takes
 * the Context behind a WeakReference, and does nothing once that reference is cleared or the view
 * is null. Most loaders build the request from the application context, so the request is not
 * bound to an Activity's lifecycle. They decode as RGB_565 at low priority with no animation, and
 * hand the drawable to a new DrawableImageViewTarget wrapping the view. loadGif and clearCache
 * depart from this pattern.
 */
package com.veldedex.biansheng.loader

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.veldedex.biansheng.GlideApp
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.DisplayUtils

import java.lang.ref.WeakReference

object ImageLoad {
    /**
     * Plain loader: center-crops the image and lets Glide's AUTOMATIC strategy decide what is
     * written to the disk cache. The url is passed to Glide exactly as given, including null.
     */
    fun load(context: WeakReference<Context>, url: String?, image: ImageView?) {
        context.get()?.let {
            image?.let { v ->
                Glide.with(it.applicationContext).load(url).apply(
                    RequestOptions().centerCrop()
                        .transform(CenterCrop())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.LOW)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                ).into(object : DrawableImageViewTarget(v) {})
            }
        }
    }

    /**
     * Same preset as the plain loader, but touxiang_default is shown while the request runs and
     * again if it fails, so the avatar slot shows the default picture instead of staying blank.
     */
    fun loadAvatar(context: WeakReference<Context>, url: String?, image: ImageView?) {
        context.get()?.let {
            image?.let { v ->
                Glide.with(it.applicationContext).load(url).apply(
                    RequestOptions().centerCrop()
                        .transform(CenterCrop())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.touxiang_default)
                        .error(R.drawable.touxiang_default)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                ).into(object : DrawableImageViewTarget(v) {})
            }
        }
    }

    /**
     * Applies only the caller's transformation, without the center crop the other loaders add, so
     * the caller alone decides the crop and shape.
     */
    fun load(
        context: WeakReference<Context>,
        url: String?,
        image: ImageView?,
        transformation: BitmapTransformation
    ) {
        context.get()?.let {
            image?.let { v ->
                Glide.with(it.applicationContext).load(url).apply(
                    RequestOptions()
                        .transform(transformation)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.LOW)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)


                ).into(object : DrawableImageViewTarget(v) {})
            }
        }
    }

    /**
     * Loads at a fixed size. The request ends up sized to width and height after
     * DisplayUtils.dp2px, because that override is set after the raw one.
     */
    fun load(context: WeakReference<Context>, url: String?, image: ImageView?, width: Int, height: Int) {
        context.get()?.let {
            image?.let { v ->
                Glide.with(it.applicationContext).load(url).apply(
                        RequestOptions().centerCrop()
                                .override(width, height)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .transform(CenterCrop())
                                .override(DisplayUtils.dp2px(width), DisplayUtils.dp2px(height))
                                .dontAnimate()
                                .priority(Priority.LOW)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

                ).into(object : DrawableImageViewTarget(v) {})
            }
        }

    }

    /**
     * Unlike the other loaders, builds the request from the Context itself through GlideApp, so
     * the request follows that Context's lifecycle. It keeps nothing in the disk cache and sizes
     * the image to width and height as given, with no conversion.
     */
    fun loadGif(context: WeakReference<Context>, url: String?, image: ImageView?,
                width: Int, height: Int) {
        context.get()?.let {
            image?.let { v ->
                GlideApp.with(it).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .override(width, height)
                        .into(v)
            }
        }

    }

    fun loadRound(context: WeakReference<Context>, url: String?, image: ImageView?,
                  width: Int, height: Int, round: Int) {
        context.get()?.let {
            image?.let { v ->
                val layoutParams = v.layoutParams
                layoutParams.width = DisplayUtils.dp2px(it, width)
                layoutParams.height = DisplayUtils.dp2px(it, height)
                v.layoutParams = layoutParams
                // CenterCrop runs before RoundedCorners, so the corners are cut on the already
                // cropped image. RESOURCE stores only the transformed result on disk.
                Glide.with(it.applicationContext).load(url).apply(
                        RequestOptions().centerCrop()
                                .format(DecodeFormat.PREFER_RGB_565)
                                .override(layoutParams.width, layoutParams.height)
                                .priority(Priority.LOW)
                                .dontAnimate()
                                .transforms(CenterCrop(),
                                        RoundedCorners(DisplayUtils.dp2px(it, round)))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

                ).into(object : DrawableImageViewTarget(v) {})
            }
        }

    }

    /**
     * Drops Glide's in-memory cache, which Glide requires to be done on the main thread, and
     * leaves the disk cache untouched.
     */
    fun clearCache(context: WeakReference<Context>) {
        context.get()?.let {
            Glide.get(it.applicationContext).clearMemory()
        }
        // Runs even when the Context is already gone, so a collection is always requested.
        System.gc()
    }
}
