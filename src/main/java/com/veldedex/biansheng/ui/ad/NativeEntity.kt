/*
 * Holds one native ad for display. create copies the ad's title, image, description and icon URLs
 * and keeps the ad reference; handleClick and onExposured then forward view events to that
 * reference. create has to run first, because before it the reference is null and clicks and
 * exposures are dropped.
 */
package com.veldedex.biansheng.ui.ad

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View

import com.veldedex.biansheng.R
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.utils.NetworkUtils
import com.qq.e.ads.nativ.NativeADDataRef

class NativeEntity {
    /**
     * Whether an app ad may start downloading on Wi-Fi without asking. Defaults to true until
     * create sets it.
     */
    private var isAutoInstallApp: Boolean = true
    private var nativeADDataRef: NativeADDataRef? = null
    // 应用名称
    var appTitle: String? = null

    // 应用图片
    var appImage: String? = null

    // 应用描述
    var appDesc: String? = null

    // 应用图标
    var appLogo: String? = null

    fun create(nativeADDataRef: NativeADDataRef, isAutoInstallApp: Boolean) {
        this.nativeADDataRef = nativeADDataRef
        appTitle = nativeADDataRef.getTitle()
        appImage = nativeADDataRef.getImgUrl()
        appDesc = nativeADDataRef.getDesc()
        appLogo = nativeADDataRef.getIconUrl()
        this.isAutoInstallApp = isAutoInstallApp
    }

    fun handleClick(view: View?) {
        ifNotNull(view, nativeADDataRef) { v, p ->
            if (p.isAPP) {
                showDownloadAppDialog(view, NetworkUtils.isWifiConnected(v.context))
            } else {
                p.onClicked(v)
            }
        }
    }

    fun showDownloadAppDialog(view: View?, isWifi: Boolean) {
        // Only auto-install together with Wi-Fi skips the confirmation. For example, auto-install
        // on mobile data still asks, using the non-WIFI wording.
        if (isAutoInstallApp && isWifi) {
            ifNotNull(view, nativeADDataRef) { v, p ->
                p.onClicked(v)
            }
        } else {
            val mes: String = if (isWifi) {
                "确定下载该软件？"
            } else {
                "当前在非WIFI网络环境下，确定下载该软件？"
            }
            // No dialog is shown for a null view or a finishing Activity, since a dialog cannot
            // attach to a window that is going away. In that case the click is dropped.
            if (view != null &&
                    !if (view.context is Activity) (view.context as Activity).isFinishing else false) {
                AlertDialog.Builder(view.context)
                        .setTitle(view.context.resources.getString(R.string.op_title))
                        .setMessage(mes).setCancelable(false).setPositiveButton(view.context.resources.getString(R.string.op_download)) { dialogInterface, i ->
                            dialogInterface.dismiss()
                            // The ad's own click handling runs only after the user confirms;
                            // cancelling just closes the dialog.
                            nativeADDataRef?.onClicked(view)
                        }
                        .setNegativeButton(view.resources.getString(R.string.op_cancel), null).show()
            }
        }
    }

    fun onExposured(view: View?) {
        ifNotNull(view, nativeADDataRef) { v, p ->
            p.onExposured(v)
        }
    }

}
