/*
 * Shows a three-column grid of cat or dog sounds, chosen by the "animal_type" argument, and for
 * cats adds a record button that answers with a cat clip. On lazy load the presenter reads the
 * list and hands it back through onAnimalList, which fills the adapter that bindView created.
 * Tapping a cell plays that item's asset from the shared MediaPlayerHelper. The record button
 * toggles the shared IdealRecorder. Each saved take that is long and loud enough triggers a random
 * cat clip, and one player callback swaps the button and label whenever anything plays.
 */
package com.veldedex.biansheng.ui.tab.miaow

import android.app.Activity
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpLazyFragment
import com.veldedex.biansheng.utils.DisplayUtils
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.utils.ToastUtils
import com.tordavia.basekit.widget.SpaceItemDecoration
import com.veldedex.biansheng.R
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.datas.Animal
import com.veldedex.biansheng.ui.adapter.SimpleImageTextAdapter
import com.yhd.hdmediaplayer.MediaPlayerHelper

import java.util.Random
import kotlin.math.max

import tech.oom.idealrecorder.IdealRecorder
import tech.oom.idealrecorder.StatusListener

@CreatePresenter(TabMiaowPresenter::class)
class TabMiaowFragment : MvpLazyFragment<TabMiaowView, TabMiaowPresenter>(), TabMiaowView {

    override fun loadData() {
        // The presenter reads the list and calls onAnimalList before this returns.
        mvpPresenter.getAnimalList()

    }

    override fun reloadData() {
    }

    override fun getAct(): Activity? {
        return mActivity
    }

    /**
     * 0 selects cats, the catSound folder and the recorder; any other value selects dogSound. The
     * presenter answers only 0 and 1, so other values leave the grid empty.
     */
    private var animalType = 0

    override fun setLayoutResId(): Int {
        return R.layout.fragment_tab_cat
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        if (arguments != null) {
            // A missing key keeps the cat default of 0.
            animalType = arguments.getInt("animal_type", 0)
        }
    }

    /**
     * Fetched as a singleton in bindView. isRecording is checked before every stop so a stop is
     * never sent to an idle recorder.
     */
    private lateinit var idealRecorder: IdealRecorder
    private lateinit var recordConfig: IdealRecorder.RecordConfig


    private lateinit var recyclerView: RecyclerView
    private lateinit var simpleImageTextAdapter: SimpleImageTextAdapter

    /**
     * These views are assigned only in the cat branch of bindView, so reading them for dogs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rlRecord: View
    private lateinit var ivRecord: ImageView
    private lateinit var tvRecord: TextView
    private lateinit var rlAlert: RelativeLayout
    private lateinit var ivPlay: ImageView


    override fun bindView() {
        idealRecorder = IdealRecorder.getInstance()
        // Mono 16-bit PCM from the microphone at 44100 Hz. The same config object is reused for
        // every take.
        recordConfig =
                IdealRecorder.RecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_MONO)
                        .setAudioSource(MediaRecorder.AudioSource.MIC).setAudioFormat(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(44100)

        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false;
        recyclerView.addItemDecoration(SpaceItemDecoration(DisplayUtils.dp2px(8), 1))
        simpleImageTextAdapter = SimpleImageTextAdapter(animalType, ArrayList())
        simpleImageTextAdapter.bindToRecyclerView(recyclerView)
        simpleImageTextAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val folder = if (animalType == 0) "catSound" else "dogSound"
                    // apply runs only when getItem returns an item, so a null item plays nothing.
                    simpleImageTextAdapter.getItem(position)?.apply {
                        val assetPath = folder + "/" + soundResource + "." + soundType
                        MediaPlayerHelper.getInstance().playAsset(mActivity, assetPath)
                    }
                }

        if (animalType == 0) {
            rlRecord = findViewById(R.id.rl_record)
            ivRecord = findViewById(R.id.btn_play_record) as ImageView
            tvRecord = findViewById(R.id.tvRecord) as TextView
            rlAlert = findViewById(R.id.rl_alert) as RelativeLayout
            ivPlay = findViewById(R.id.iv_play) as ImageView
            rlRecord.visibility = View.VISIBLE
            // The player is a singleton, so this callback also fires for grid taps and answer
            // clips. Any playback shows the playing label and swaps the record button for the play
            // icon. Completion, error or exception restores the translator label and the button.
            MediaPlayerHelper.getInstance().setMediaPlayerHelperCallBack { callBackState, mediaPlayerHelper, objects ->
                LogUtils.i("MediaPlayerHelperCallBack-->$callBackState")
                when (callBackState) {
                    MediaPlayerHelper.CallBackState.PREPARE,
                    MediaPlayerHelper.CallBackState.INFO,
                    MediaPlayerHelper.CallBackState.PROGRESS -> {
                        tvRecord.text = "播放中..."
                        ivRecord.visibility = View.INVISIBLE
                        ivPlay.visibility = View.VISIBLE
                    }
                    MediaPlayerHelper.CallBackState.COMPLETE,
                    MediaPlayerHelper.CallBackState.ERROR,
                    MediaPlayerHelper.CallBackState.EXCEPTION -> {
                        tvRecord.text = "翻译器"
                        ivRecord.visibility = View.VISIBLE
                        ivPlay.visibility = View.INVISIBLE
                    }
                }
            }

            rlAlert.setOnClickListener {
                val dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_alert_layout, null)
                val dialog = AlertDialog.Builder(mActivity, R.style.AppDialog)
                        .setCancelable(true)
                        .setView(dialogView)
                        .create()
                val imageView: ImageView? = dialogView.findViewById(R.id.btn_ok)
                imageView?.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                // Sizing is applied after show(): the width is the screen width minus 40 dp and
                // the height wraps the content.
                dialog.window.setLayout(DisplayUtils.getScreenWidth(mActivity) - DisplayUtils.dp2px(40), ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            rlRecord.visibility = if (animalType == 0) View.VISIBLE else View.GONE
            ivRecord.setOnClickListener {
                // Pausing first keeps a grid sound or answer clip from playing over the new take.
                MediaPlayerHelper.getInstance().mediaPlayer.pause()
                // A press while recording ends the take normally, so its answer is still played on
                // save.
                if (idealRecorder.isRecording) {
                    okStop()
                } else
                    startRecord()
            }
        }

    }

    override fun getAnimalType(): Int {
        return animalType
    }

    override fun onAnimalList(list: List<Animal>) {
        simpleImageTextAdapter.replaceData(list)
    }

    /**
     * Only playback is paused here; a take in progress keeps recording until onStop.
     */
    override fun onPause() {
        super.onPause()
        MediaPlayerHelper.getInstance().mediaPlayer.pause()
    }

    override fun onStop() {
        super.onStop()
        // Marking the take as cancelled before stopping makes onFileSaveSuccess skip the answer.
        cancelStop()
        MediaPlayerHelper.getInstance().mediaPlayer.stop()
    }

    /**
     * Loudest volume seen in the current take. It is reset in onStartRecording and raised in
     * onRecoding.
     */
    private var volume = 0

    /**
     * Last elapsed time reported by onRecoding. onFileSaveSuccess compares it against 500.
     */
    private var currentTime = 0L

    private fun cancelStop() {
        // The flag is set before stop() because the save callbacks read it afterwards.
        isCancelStop = true
        if (idealRecorder.isRecording)
            idealRecorder.stop()
    }

    private fun okStop() {
        isCancelStop = false
        if (idealRecorder.isRecording)
            idealRecorder.stop()
    }

    // 是否取消
    private var isCancelStop = false

    private fun startRecord() {
        isCancelStop = false
        // The path is built outside the try, so a failure here is not caught by the handler below.
        val filepath = FilePathUtil.makeFilePath(mActivity, "veldedex/record", System.currentTimeMillis().toString() + ".wav")
        try {
            // Recording stops by itself after 5000 ms. Each take gets its own millisecond-stamped
            // .wav file under veldedex/record.
            idealRecorder.setMaxRecordTime(5000L)
                    .setRecordFilePath(filepath)
                    .setVolumeInterval(200L)
                    .setRecordConfig(recordConfig).setStatusListener(object : StatusListener {
                        override fun onStartRecording() {
                            volume = 0
                            tvRecord.text = "录音中..."
                            ivRecord.setImageResource(R.drawable.icon_pause)
                        }

                        override fun onRecordData(data: ShortArray?, length: Int) {
                        }

                        // The parameter volume shadows the field, so the field is reached through
                        // this@TabMiaowFragment. Keeping the maximum means one loud moment is
                        // enough to pass the volume check.
                        override fun onRecoding(volume: Int, currentTime: Long) {
                            ivRecord.setImageResource(R.drawable.icon_pause)
                            this@TabMiaowFragment.currentTime = currentTime
                            this@TabMiaowFragment.volume = max(volume, this@TabMiaowFragment.volume)
                            tvRecord.text = "录音中..."
                        }

                        override fun onRecordError(code: Int, errorMsg: String?) {
                            ToastUtils.showShort("录音失败，请开启录音及文件权限后重试")
                            tvRecord.text = "翻译器"
                            ivRecord.setImageResource(R.drawable.icon_recorder)
                        }

                        override fun onFileSaveFailed(error: String?) {
                            ToastUtils.showShort("录音文件保存失败")
                            tvRecord.text = "翻译器"
                            ivRecord.setImageResource(R.drawable.icon_recorder)
                        }

                        override fun onFileSaveSuccess(fileUri: String?) {
                            ivRecord.setImageResource(R.drawable.icon_recorder)
                            // A take cancelled by leaving the screen gets no answer.
                            if (isCancelStop) return
                            // A 1200 ms take peaking at 35 plays an answer. A 400 ms take, or one
                            // peaking at 15, only shows the toast.
                            if (currentTime >= 500 && volume >= 20) {
                                // 随机选取一段猫叫音频（0 到 176）
                                val randomIndex: Int = Random(System.nanoTime()).nextInt(177)
                                val assetPath = "catVoice/cat_voice_${randomIndex}.wav"
                                MediaPlayerHelper.getInstance().playAsset(mActivity, assetPath)
                            } else {
                                Toast.makeText(mActivity, "抱歉，录音时间太短或声音太小！", Toast.LENGTH_SHORT).show()
                            }

                        }

                        // This resets the label and icon for every stop, whether it was cancelled
                        // or normal.
                        override fun onStopRecording() {
                            tvRecord.text = "翻译器"
                            ivRecord.setImageResource(R.drawable.icon_recorder)
                        }

                    }).start()
        } catch (e: Exception) {
            // The label is left as it was; only the icon is reset.
            Toast.makeText(mActivity, "录音未准备就绪,请检查后取消重试", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            ivRecord.setImageResource(R.drawable.icon_recorder)
        }
    }

}
