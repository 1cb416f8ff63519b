/*
 * Lets the user hold a record area to capture speech, then plays a randomly chosen bundled cat
 * sound and shows its playback progress, with uses limited by a per-day counter in shared
 * preferences. Touch events drive AudioRecorderUtil, and its callbacks (onRecording, onRecordStop,
 * onRecordCancel) move the UI between three states: normal, recording and progress. The counter
 * key joins a fixed prefix with the date taken when the fragment is created. Each playback lowers
 * the counter, handleVideoComplete raises it, and setUpView, onRecordStop and handleRewardReady
 * reread it. The grid list is filled from the presenter's getCatList in onLoadData.
 */
package com.veldedex.biansheng.ui.main

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdetro.adsdk.JAdSDK
import com.ixdetro.adsdk.utils.DateUtils
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JSPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.basekit.mvp.view.MvpFragment
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.adapter.SimpleImageTextAdapter
import com.veldedex.biansheng.utils.AudioRecorderUtil
import com.veldedex.biansheng.utils.DisplayUtils
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil
import com.yhd.hdmediaplayer.MediaPlayerHelper
import java.util.Random

@CreatePresenter(PresenterAnimal::class)
class AnimalCatFragment : MvpFragment<ViewAnimal, PresenterAnimal>(), ViewAnimal, AudioRecorderUtil.OnAudioStatusUpdateListener {

    /**
     * Built lazily with an empty list, so rows appear only after onLoadData. The span lookup
     * assumes the 3-column grid set in setUpView, so a data item fills a third of a row.
     */
    private val simpleImageTextAdapter: SimpleImageTextAdapter by lazy {
        SimpleImageTextAdapter(0, ArrayList()).apply {
            spanSizeLookup = object : BaseQuickAdapter.SpanSizeLookup {
                override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                    // view type 234 takes one column, everything else spans the full row
                    return if (getItemViewType(position) == GlobalConst.TYPE_DATA) 1 else 3
                }
            }
        }
    }
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }
    private val fab: View by lazy {
        findViewById<View>(R.id.fab)
    }
    private val rlRecord: View by lazy {
        findViewById<View>(R.id.rlRecord)
    }
    private val tvRecord: TextView by lazy {
        findViewById<TextView>(R.id.tvRecord)
    }
    private val ivRecord: View by lazy {
        findViewById<View>(R.id.ivRecord)
    }
    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.progressBar)
    }
    private val rlProgress: View by lazy {
        findViewById<View>(R.id.rlProgress)
    }
    private val ivCat: View by lazy {
        findViewById<View>(R.id.ivCat)
    }
    /**
     * Registers this fragment as the status listener, so recorder events reach onRecording,
     * onRecordStop and onRecordCancel.
     */
    private val mAudioRecoderUtil: AudioRecorderUtil by lazy {


        AudioRecorderUtil().apply {
            setOnAudioStatusUpdateListener(this@AnimalCatFragment)
        }
    }
    /**
     * Computed once per fragment instance, so every counter read and write during its lifetime
     * uses this same day key.
     */
    private val currentDay = DateUtils.getCurDateStr("yyyy_MM_dd")

    /**
     * Holds the in-memory copy of the stored daily count; the 3 matches the default in getTimes.
     */
    private var transTimes: Int = 3

    override fun setUpView() {
        transTimes = getTimes();
        JLog.e("currentDay--->$currentDay");

        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = simpleImageTextAdapter
        fab.setOnClickListener { showAlertNotice() }

        // Always returns true, so the view consumes every event of the gesture. ACTION_DOWN starts
        // recording at once, ACTION_MOVE marks a long press, ACTION_UP keeps or cancels the
        // recording, and ACTION_CANCEL discards it and restores the normal state.
        rlRecord.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {// 松开事件
                // The long-press flag is set only in ACTION_MOVE, so a press counts as long only
                // if a move event arrives after the 100 ms threshold. Otherwise the recording is
                // cancelled with a too-short toast.
                if (isLongClickModule) {
                    isLongClickModule = false
                    isLongClicking = false
                    mAudioRecoderUtil.stopRecord()
                } else {
                    showShort(mActivity, "录制时间太短啦~")
                    mAudioRecoderUtil.cancelRecord()
                }

                xUp = event.x

                JLog.i("OnTouchListener", "Up")

                // The swipe check only logs. Example: xDown 100 and xUp 130 give +30, which is
                // past the 20 px threshold, so "scroll right" is logged.
                if (xUp - xDown > 20) {
                    JLog.i("OnTouchListener", "scroll right")
                } else if (xUp - xDown < -20) {
                    JLog.i("OnTouchListener", "scroll left")
                } else if (0f == xDown - xUp) {
                    val widthValue = view.width
                    if (xDown < ((widthValue) / 3)) {
                    } else if (xDown > ((widthValue) * 2 / 3)) {
                    }
                    JLog.i("OnTouchListener", "not scroll")
                }

            } else if (event.action == MotionEvent.ACTION_DOWN) {
                // 正在播放就先停止
                if (MediaPlayerHelper.getInstance().mediaPlayer.isPlaying) {
                    MediaPlayerHelper.getInstance().mediaPlayer.pause()
                }
                xDown = event.x
                yDown = event.y
                // 录制开始
                mAudioRecoderUtil.startRecord()
                UmUtil.anaOpSpeak(mActivity)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                if (!isLongClickModule) {
                    // Example: down at t=0 and a move at t=150 ms with 4 px drift on each axis
                    // gives true, and the flag then stays set until up or cancel.
                    isLongClickModule = isLongPressed(xDown, yDown, event.x, event.y, event.downTime, event.eventTime, 100)
                }
                if (isLongClickModule && !isLongClicking) {
                    isLongClicking = true
                }
            } else if (event.action == MotionEvent.ACTION_CANCEL) {
                // 录制取消样式
                isLongClickModule = false
                isLongClicking = false
                mAudioRecoderUtil.cancelRecord()
                stateNormal()
            }
            true
        }


    }

    private var isLongClickModule = false
    private var isLongClicking = false

    /**
     * Saved on ACTION_DOWN and reused by the long-press test and the swipe logging on ACTION_UP.
     */
    private var xDown: Float = 0.toFloat()
    private var yDown: Float = 0.toFloat()

    /**
     * Reapplies the recording state on every status update; the level and time values are not
     * used.
     */
    override fun onRecording(db: Double, time: Long) {
        stateRecording();
    }

    private var xUp: Float = 0.toFloat()

    /**
     * 返回是否是长按事件
     *
     * @param lastX         按下时的X坐标
     * @param lastY         按下时的Y坐标
     * @param thisX         移动时的X坐标
     * @param thisY         移动时的Y坐标
     * @param lastDownTime  按下时间
     * @param thisEventTime 移动时间
     * @param longPressTime 判断长按时间的阀值
     */
    private fun isLongPressed(lastX: Float, lastY: Float, thisX: Float, thisY: Float, lastDownTime: Long, thisEventTime: Long,
                              longPressTime: Long): Boolean {
        // Counts as a long press only if both axes stayed within 10 px and the elapsed time
        // reached longPressTime.
        val offsetX = Math.abs(thisX - lastX)
        val offsetY = Math.abs(thisY - lastY)
        return if (offsetX <= 10 && offsetY <= 10 && thisEventTime - lastDownTime >= longPressTime) {
            true
        } else {
            false
        }

    }

    override fun onLoadData(isFirst: Boolean) {
        simpleImageTextAdapter.replaceData(mvpPresenter.getCatList())

    }

    override fun onRecordStop(filePath: String?) {
        // nextInt(177) yields 0 to 176 inclusive. For example, 42 gives
        // "catVoice/cat_voice_42.wav", which playAsset loads from the app's assets.
        val random = Random(System.nanoTime()).nextInt(177)
        val path = "catVoice/cat_voice_$random.wav"

        // Rereads storage so that counts granted by rewards since the last read are included.
        transTimes = getTimes()
        val adSdk = JAdSDK.get()
        // The limit applies only when the config value equals the string "true"; a missing value
        // means no limit. The cast throws if the stored value is not a String.
        val _limit = adSdk.config["is_limit_translator_android"] as String?
        val isLimit = _limit != null && TextUtils.equals(_limit, true.toString())

        // Example: a count of 0 with the flag "true" resets the UI, calls handleGameInstall and
        // plays nothing. With the flag missing, playback goes ahead and the count drops to -1.
        if (transTimes <= 0 && isLimit) {
            stateNormal()
            mvpPresenter.handleGameInstall()
            return
        }

        // Shows the progress layout at 0 right away, then starts playback after 500 ms on the
        // calling thread's looper.
        stateProgress(0)
        Handler().postDelayed({
            // Replaces the shared player's callback on each playback. PROGRESS is expected to
            // carry an Int in info[0]; the end states all return to the normal UI.
            MediaPlayerHelper.getInstance().setMediaPlayerHelperCallBack { state, _, info ->
                when (state) {
                    MediaPlayerHelper.CallBackState.PROGRESS ->
                        stateProgress(info!![0] as Int)

                    MediaPlayerHelper.CallBackState.EXCEPTION ->
                        stateNormal()

                    MediaPlayerHelper.CallBackState.COMPLETE ->
                        stateNormal()

                    MediaPlayerHelper.CallBackState.ERROR ->
                        stateNormal()
                    else -> {
                    }
                }

            }.playAsset(mActivity, path)
            // The use is charged as soon as playback is requested, whether or not it later fails.
            onConsumeTimes();

        }, 500)


    }

    /**
     * Persists under today's key so that getTimes sees the new value.
     */
    internal fun onConsumeTimes() {
        transTimes--
        JSPUtils.putInt("trans_times_by_day$currentDay", transTimes)
    }

    private fun onIncreaseTimes() {
        transTimes++
        JSPUtils.putInt("trans_times_by_day$currentDay", transTimes)
    }

    /**
     * Hides the record button and shows the cat image and progress bar. The text colour is left as
     * it was, so stateNormal's white carries over.
     */
    internal fun stateProgress(progress: Int) {
        rlRecord.visibility = View.GONE
        rlProgress.visibility = View.VISIBLE
        ivCat.visibility = View.VISIBLE
        ivRecord.visibility = View.GONE
        tvRecord.text = "看看它的反应吧"
        progressBar.progress = progress
        JLog.e("stateProgress--->$progress")

    }

    internal fun stateNormal() {
        rlRecord.visibility = View.VISIBLE
        rlProgress.visibility = View.GONE
        ivCat.visibility = View.GONE
        ivRecord.visibility = View.VISIBLE
        tvRecord.text = "长按说话"
        tvRecord.setTextColor(Color.WHITE)
    }

    /**
     * The record area stays visible, but its icon is hidden and the hint changes to
     * release-to-finish.
     */
    private fun stateRecording() {
        rlRecord.visibility = View.VISIBLE
        rlProgress.visibility = View.GONE
        ivCat.visibility = View.GONE
        ivRecord.visibility = View.GONE
        tvRecord.text = "松手结束"
        tvRecord.setTextColor(Color.parseColor("#bb6a67"))
    }

    override fun onRecordCancel() {
        stateNormal()
    }

    /**
     * The OK button only dismisses the dialog; if the layout lacks it, the safe call skips the
     * listener and the dialog closes only by cancelling.
     */
    private fun showAlertNotice() {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_alert_layout, null)
        val dialog = android.support.v7.app.AlertDialog.Builder(mActivity, R.style.ActionSheetDialogStyle)
                .setCancelable(true)
                .setView(view)
                .create()

        view.findViewById<View?>(R.id.btn_ok)?.setOnClickListener {

            dialog.dismiss()
        }
        dialog.show()
        // Applied after show(): the width is the screen width minus 40 dp, and -2 is WRAP_CONTENT
        // for the height.
        dialog.window.setLayout(DisplayUtils.getScreenWidth(mActivity) - DisplayUtils.dp2px(40), -2)
    }



    override fun getLayoutResId(): Int {
        return R.layout.fragment_animal_cat
    }

    /**
     * Pauses any playing sound when the fragment stops being visible to the user.
     */
    override fun onUserInVisible() {
        super.onUserInVisible()
        if (MediaPlayerHelper.getInstance().mediaPlayer.isPlaying) {
            MediaPlayerHelper.getInstance().mediaPlayer.pause()
        }
    }

    /**
     * Each completed reward video adds one use to today's stored count.
     */
    override fun handleVideoComplete() {
        ToastUtils.showShort("已成功获得一次翻译器使用机会")
        onIncreaseTimes();
    }

    /**
     * Reloads the count from storage so the in-memory value matches it.
     */
    override fun handleRewardReady() {
        transTimes = getTimes()
    }

    private fun getTimes(): Int {
        // Returns 3 when nothing is stored for today's key, so each new date starts with three
        // uses.
        return JSPUtils.getInt("trans_times_by_day$currentDay", 3)
    }

}
