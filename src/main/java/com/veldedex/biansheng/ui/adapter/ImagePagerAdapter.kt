/*
 * The page count comes from the url list. getItem makes a fresh ImageFragment that carries its url
 * in its arguments, and that fragment builds a full-page ImageView and loads the url into it with
 * Glide once the view exists.
 */
package com.veldedex.biansheng.ui.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The pages of the image viewer (ui.social.DynamicImageActivity): one ImageFragment per url (none without urls).
 */
class ImagePagerAdapter(fm: FragmentManager, private val urls: List<String>?) : FragmentStatePagerAdapter(fm) {

    /**
     * The non-null assertion holds because getCount is 0 when urls is null, so the pager never
     * asks for a page.
     */
    override fun getItem(position: Int): Fragment = ImageFragment.newInstance(urls!![position])

    override fun getCount(): Int = urls?.size ?: 0

    /** One image, whole, centred on the page. */
    class ImageFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ImageView(inflater.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The url is read from the arguments, which the framework keeps when it recreates the
            // fragment. Glide.with(this) ties the load to this fragment, so it ends with the
            // fragment.
            Glide.with(this).load(arguments?.getString(ARG_URL)).into(view as ImageView)
        }

        companion object {
            private const val ARG_URL = "url"

            /**
             * The url travels in a Bundle rather than a constructor parameter because fragments
             * are recreated through the no-argument constructor.
             */
            fun newInstance(url: String): ImageFragment =
                ImageFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
        }
    }
}
