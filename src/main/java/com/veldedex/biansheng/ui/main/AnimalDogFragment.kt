/*
 * Shows the presenter's dog list in a three-column grid and pauses the shared media player when
 * the fragment stops being visible. The adapter starts empty and setUpView attaches it to the
 * grid. onLoadData then fills it by replacing its contents with the presenter's list.
 */
package com.veldedex.biansheng.ui.main

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.ui.adapter.SimpleImageTextAdapter
import com.yhd.hdmediaplayer.MediaPlayerHelper

@CreatePresenter(PresenterAnimal::class)
class AnimalDogFragment : MvpFragment<ViewAnimal, PresenterAnimal>(), ViewAnimal {

    /**
     * Created on first access. The full-width span of 3 must equal the grid's column count set in
     * setUpView.
     */
    private val simpleImageTextAdapter: SimpleImageTextAdapter by lazy {
        SimpleImageTextAdapter(1, mutableListOf()).apply {
            // Items of view type 234 take one grid column, all others span the whole row
            setSpanSizeLookup { _, position ->
                if (getItemViewType(position) == GlobalConst.TYPE_DATA) 1 else 3
            }
        }
    }

    private val recyclerView by lazy {
        // Looked up lazily, so it must first be read after the layout from getLayoutResId is
        // inflated.
        findViewById<RecyclerView>(com.luck.picture.lib.R.id.recyclerView)
    }

    override fun getLayoutResId(): Int {
        return com.veldedex.biansheng.R.layout.fragment_animal_dog
    }

    override fun setUpView() {
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = simpleImageTextAdapter
    }

    override fun handleVideoComplete() {
    }

    override fun handleRewardReady() {
    }

    override fun onLoadData(isFirst: Boolean) {
        // isFirst is ignored, so every load replaces the whole list rather than appending.
        simpleImageTextAdapter.replaceData(mvpPresenter.getDogList())
    }

    override fun onUserInVisible() {
        super.onUserInVisible()
        // Only pauses when the player is already playing.
        if(MediaPlayerHelper.getInstance().mediaPlayer.isPlaying){
            MediaPlayerHelper.getInstance().mediaPlayer.pause()
        }
    }
}
