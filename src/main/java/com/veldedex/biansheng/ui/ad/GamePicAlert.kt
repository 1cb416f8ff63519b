/*
 * Builds a vertical layout holding the game picture and a download button. A tap on either logs an
 * analytics event, hands the game's address to the download service with the store folder and file
 * name set, and closes the dialog.
 */
package com.veldedex.biansheng.ui.ad

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixdetro.adsdk.service.DownloadService
import com.veldedex.biansheng.R
import com.veldedex.biansheng.constant.GlobalConst
import com.veldedex.biansheng.utils.UmUtil

/**
 * The game prompt: the game's picture and a download button. The download goes through the download service
 * into JDownload and is installed when it completes.
 */
class GamePicAlert(private val ctx: Context) : Dialog(ctx, R.style.AppDialog) {

    init {
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        layout.addView(ImageView(ctx).apply {
            id = R.id.image
            setImageResource(R.drawable.game_pic)
            setOnClickListener { download() }
        })
        layout.addView(Button(ctx).apply {
            id = R.id.downloadBtn
            setText(R.string.op_download)
            setOnClickListener { download() }
        })
        setContentView(layout)
    }

    private fun download() {
        UmUtil.anaOpDownloadGame(ctx)
        // The builder gets the application context because the dialog, and with it the dialog's
        // context, goes away right after this call. The file is named from GlobalConst.packageGame
        // with ".apk" appended.
        DownloadService.Builder.create(GAME_URL)
            .setStoreDir("JDownload")
            .setStoreFileName(GlobalConst.packageGame + ".apk")
            .setIsSendBroadcast(true)
            .build(ctx.applicationContext)
        // Closing the dialog here means the prompt is not left open once the download has been
        // handed off.
        dismiss()
    }

    companion object {
        private const val GAME_URL = "https://downloads.example/maoyufanyi/cat.apk"
    }
}
