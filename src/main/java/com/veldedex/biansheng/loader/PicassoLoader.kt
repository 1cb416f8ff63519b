/*
 * Adapts the ad SDK's ILoaderProxy image requests to ImageLoad's plain center-crop loader, taking
 * the Context from the view itself.
 */
package com.veldedex.biansheng.loader

import android.widget.ImageView

import com.ixdetro.adsdk.loader.ILoaderProxy
import com.veldedex.biansheng.ext.ifNotNull

import java.lang.ref.WeakReference

class PicassoLoader : ILoaderProxy {

    override fun loadImage(imageView: ImageView?, path: String?) {
        ifNotNull(imageView, path) { v, p ->
            ImageLoad.load(WeakReference(v.context), p, v)
        }
    }

}
