package com.veldedex.biansheng.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * The images of a NineGridView: at most the first nine urls, each loaded with the given options. The options
 * may be shared by many adapters.
 */
class NineImageAdapter(
    private val context: Context?,
    private val requestOptions: RequestOptions,
    private val transitionOptions: DrawableTransitionOptions,
    private val urls: List<String>
) {
    val count: Int
        get() = Math.min(urls.size, 9)

    /** A cell of the grid; without an adapter context, the grid's own context is used. */
    fun createImageView(gridContext: Context): ImageView =
        ImageView(context ?: gridContext).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    /**
     * Loads image position into the cell. The load is tied to the view (its fragment or activity), so no
     * request outlives the screen and nothing is added to an activity's fragment manager.
     */
    fun bind(imageView: ImageView, position: Int) {
        Glide.with(imageView).load(urls[position]).apply(requestOptions).transition(transitionOptions)
            .into(imageView)
    }
}
