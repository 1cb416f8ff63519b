/*
 * Shows a list of sound items with ad rows mixed in, and plays an item's sound when its row is
 * tapped. A tap marks the row as selected, resets the previous row's progress and starts playback
 * on one shared player. The player's progress callbacks write into the selected item and refresh
 * its row. Binding then reads selectedIndex, so the progress view and selected text appear only on
 * the playing row.
 */
package com.veldedex.biansheng.ui.adapter

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixdetro.adsdk.JAdSDK
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.datas.Animal
import com.veldedex.biansheng.ui.widget.SquareProcessView
import com.veldedex.biansheng.utils.WeakHandler
import com.yhd.hdmediaplayer.MediaPlayerHelper

class SimpleImageTextAdapter(internal val animalType: Int, data: MutableList<Animal>?)
    : BaseQuickAdapter<Animal, BaseViewHolder>(data) {

    /**
     * Adapter position of the row whose sound is playing; -1 means none.
     */
    private var selectedIndex = -1
    /**
     * Created on the first tap and shared by all rows, with its progress interval set to 100.
     */
    private val mediaPlayer: MediaPlayerHelper by lazy { MediaPlayerHelper.getInstance().setProgressInterval(100) }

    init {
        setMultiTypeDelegate(object : MultiTypeDelegate<Animal>() {
            override fun getItemType(t: Animal?): Int {
                return if (t != null && t.isAdFlag) {
                    GlobalConst.TYPE_AD
                } else {
                    GlobalConst.TYPE_DATA
                }
            }
        })
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_DATA, R.layout.item_image_text)
        multiTypeDelegate.registerItemType(GlobalConst.TYPE_AD, R.layout.item_native_fl_radius)
    }

    override fun convert(helper: BaseViewHolder, item: Animal) {
        when (helper.itemViewType) {
            GlobalConst.TYPE_AD -> {
                JAdSDK.get().loadAd(helper.getView(com.ixdetro.adsdk.R.id.rootView))
            }
            GlobalConst.TYPE_DATA -> {

                helper.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        setSelectedIndex(helper)
                        // Builds an asset path under catSound when animalType is 0 and under
                        // dogSound otherwise; for example, soundResource "a1" with soundType "mp3"
                        // gives "catSound/a1.mp3".
                        val sound:String = "${if (animalType == 0) "catSound" else "dogSound"}/${item.soundResource}.${item.soundType}"
                        // Each tap replaces the callback, so only the latest playback drives
                        // progress, and it is written to whichever row selectedIndex names when
                        // the callback fires.
                        mediaPlayer.setMediaPlayerHelperCallBack { state, _, args ->
                            if (state == MediaPlayerHelper.CallBackState.PROGRESS && selectedIndex != -1) {
                                val ani = mData[selectedIndex]
                                ani.progress = args[0] as Int
                                updateItem(ani)
                            }
                        }.playAsset(mContext, sound)

                    }
                })
                val showProgress = selectedIndex != -1 && selectedIndex == helper.adapterPosition
                val image = helper.getView<ImageView>(R.id.image)
                val text = helper.getView<TextView>(R.id.text)
                text.isSelected = showProgress
                // soundResource doubles as a drawable name; getIdentifier returns 0 when no
                // drawable matches.
                image.setImageResource(mContext.resources
                        .getIdentifier(item.soundResource, "drawable", mContext.packageName))
                helper.setText(R.id.text, item.soundName)
                        .setGone(R.id.progressView, showProgress)
                helper.getView<SquareProcessView>(R.id.progressView)!!.setCurrentPogress(item.progress)
            }
        }

    }

    private fun setSelectedIndex(helper: BaseViewHolder) {
        val position = helper.adapterPosition
        if (selectedIndex != position) {
            // Zeroes and redraws the old row before moving the selection, so at most one row shows
            // progress.
            if (selectedIndex != -1 && selectedIndex < mData.size) {
                val ani = mData[selectedIndex]
                ani.progress = 0
                mData[selectedIndex] = ani
                notifyItemChanged(selectedIndex)
            }
            selectedIndex = position
        }
    }

    private fun updateItem(ani: Animal) {
        if (selectedIndex >= 0 && selectedIndex < mData.size) {
            mData[selectedIndex] = ani
            // Posting to the main looper keeps notifyItemChanged on the UI thread, whatever thread
            // the player callback runs on.
            WeakHandler(Looper.getMainLooper()).post { notifyItemChanged(selectedIndex) }
        }
    }

}
