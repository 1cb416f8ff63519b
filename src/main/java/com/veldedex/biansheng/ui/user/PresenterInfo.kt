/*
 * Provides two helpers that report results through listeners rather than the view. loadLocation
 * fetches an IP-based province and city string over HttpUtils and stores it in JSPUtils under
 * "key_user_location". Later failed lookups reuse that stored value. showAlertSexSelect opens a
 * full-width bottom sheet and reports the chosen option as 1 or 0. Both helpers do nothing, and
 * never call their listener, when mvpCtx is null.
 */
package com.veldedex.biansheng.ui.user

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.ixdetro.adsdk.net.HttpCallbackStringListener
import com.ixdetro.adsdk.net.HttpUtils
import com.ixdetro.adsdk.utils.JSPUtils
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.veldedex.biansheng.R
import com.veldedex.biansheng.ui.listener.OnLocationListener
import com.veldedex.biansheng.ui.listener.OnSexSelectListener
import org.json.JSONException
import org.json.JSONObject

class PresenterInfo : MvpPresenter<ViewInfo>() {

    /**
     * Looks up province and city by IP; on error falls back to the cached location.
     */
    fun loadLocation(onLocationListener: OnLocationListener?) {
        // With no context, no request is made and onLocationListener is never called.
        mvpCtx?.let {
            HttpUtils.getInstance().doGet(it,
                "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json",
                object : HttpCallbackStringListener {
                    override fun onFinish(response: String) {
                        // optString returns "" for a missing key, so a response without either
                        // field yields the location " ". A body that is not a JSON object is
                        // handled as an error.
                        val jsonObject =
                            try { JSONObject(response) } catch (e: JSONException) { return onError(e) }
                        val location =
                            jsonObject.optString("province") + " " + jsonObject.optString("city")
                        // The cache is written before the listener is notified, so a later error
                        // can return this most recent location.
                        JSPUtils.putString("key_user_location", location)
                        onLocationListener?.onLocation(location)
                    }

                    override fun onError(e: Exception) {
                        // If no location was ever cached, the listener gets "未知". The listener is
                        // therefore called on both the success and the error path.
                        val location = JSPUtils.getString("key_user_location", "未知")
                        onLocationListener?.onLocation(location)
                    }
                })
        }

    }

    @SuppressLint("InflateParams")
    fun showAlertSexSelect(onSexSelectListener: OnSexSelectListener?) {
        mvpCtx?.let {
            val dialog = Dialog(it, R.style.ActionSheetDialogStyle)
            val view = LayoutInflater.from(it).inflate(R.layout.dialog_user_sex, null)
            dialog.setContentView(view)
            // Inflating with a null root leaves layoutParams unset, so this read has to come after
            // setContentView has attached the view.
            val params = view.layoutParams
            // The width is set to the screen width in pixels so the sheet spans the full display.
            params.width = it.resources.displayMetrics.widthPixels
            view.layoutParams = params
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()

            val btnCancel = view.findViewById<View>(R.id.btnCancel)
            val btnMale = view.findViewById<View>(R.id.btnMale)
            val btnFemale = view.findViewById<View>(R.id.btnFemale)
            // Cancel only dismisses the dialog, and the listener is not told.
            btnCancel.setOnClickListener { dialog.dismiss() }
            btnMale.setOnClickListener {
                dialog.dismiss()
                // The dialog is dismissed before the listener runs; male is reported as 1.
                onSexSelectListener?.onSelect(1)
            }
            btnFemale.setOnClickListener {
                dialog.dismiss()
                // Female is reported as 0.
                onSexSelectListener?.onSelect(0)
            }
        }

    }
}
