/*
 * Shows the signed-in user's profile (nickname, signature, sex, city and avatar) and lets the user
 * edit it. loadData fills the views from locally stored user info, and the save button reads those
 * same views back and posts them with the user token. The sex and city rows hand the choice to the
 * presenter through listeners that write the result into the views. Tapping the avatar opens a
 * single-image picker; the chosen path goes through startToRequestToken, which fetches an upload
 * token, uploads the image through qUploader and shows progress in the shared sad dialog. Closing
 * that dialog or destroying the screen cancels the upload.
 */
package com.veldedex.biansheng.ui.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdetro.adsdk.ui.ShapeImageView
import com.ixdetro.adsdk.utils.JLog
import com.ixdetro.adsdk.utils.JSPUtils
import com.cazaea.sweetalert.SweetAlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.loader.ImageLoad
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.ui.listener.OnLocationListener
import com.veldedex.biansheng.ui.listener.OnSexSelectListener
import com.veldedex.biansheng.upload.QUploadListener
import com.veldedex.biansheng.upload.QUploadSettings
import com.veldedex.biansheng.upload.QUploader
import com.veldedex.biansheng.utils.ToastUtils

import org.json.JSONObject

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * The annotation names the presenter type that getMvpPresenter returns; the sex dialog and the
 * location lookup both run there.
 */
@CreatePresenter(PresenterInfo::class)
class UserInfoActivity : AbsMvpAppCompatActivity<ViewInfo, PresenterInfo>(),
    ViewInfo, View.OnClickListener {

    /**
     * The progress dialog for the current avatar upload. It is replaced on each new pick and
     * dismissed in onDestroy.
     */
    private var sad: SweetAlertDialog? = null
    /**
     * The local path of the picked image. It is kept so the avatar view can show it once the
     * upload reports success.
     */
    private var url: String = ""
    /**
     * One uploader serves the whole screen. Each token response replaces its listener, and both
     * the dialog's dismiss listener and onDestroy cancel it.
     */
    private val qUploader: QUploader =
        QUploader(QUploadSettings().setZone(QUploadSettings.PLUploadZone.ZONE1))

    override fun getLayoutResId(): Int = R.layout.activity_user_info

    /**
     * Wires the toolbar, the click targets and the avatar picker. It shows the stored city before
     * loadData runs.
     */
    override fun setUpView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.setDisplayHomeAsUpEnabled(false)
        }
        // An empty title keeps the toolbar free of a title label.
        title = ""

        findViewById<RelativeLayout>(R.id.rlLocation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSex).setOnClickListener(this)
        findViewById<TextView>(R.id.btnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSave).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSex).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLocation).setOnClickListener(this)

        // 从SharePreference中读取city
        val location = JSPUtils.getString("key_user_location", "未知")
        // The stored location is read with 未知 passed as the fallback, so the row shows 未知 when
        // nothing is stored.
        findViewById<TextView>(R.id.tvLocation).text = location

        findViewById<ShapeImageView>(R.id.ivAvatar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The picker is opened for one still image (no camera, no GIF) with request code
                // 100, which onActivityResult checks for.
                PictureSelector.create(this@UserInfoActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_WX_style)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(false)
                    .isGif(false)
                    .openClickSound(true)
                    .previewEggs(false)
                    .imageSpanCount(4)
                    .previewImage(true)
                    .forResult(100)
            }
        })
    }

    /**
     * Fills every field from the locally stored user info. If none is stored, the views keep their
     * layout defaults.
     */
    override fun loadData(savedInstanceState: Bundle?) {
        val userInfo = UserInfoSpf.getLocalUserInfo()
        userInfo?.let {
            // Maps the numeric sex to the label that save parses back: 0 gives 女, 1 gives 男, and
            // any other value such as 2 gives 未知.
            val sex = when(it.userSex) {
                0 -> "女"
                1 -> "男"
                else -> "未知"
            }
            findViewById<TextView>(R.id.tvSex).text = sex
            findViewById<EditText>(R.id.etName).setText(it.userName)
            val location = JSPUtils.getString("key_user_location", "未知")
            findViewById<TextView>(R.id.tvLocation).text = location
            findViewById<EditText>(R.id.etSign).setText(it.userSign)

            // A weak reference to the activity is passed to the avatar loader.
            ImageLoad.loadAvatar(WeakReference(this), it.userAvatar, findViewById(R.id.ivAvatar))
        }
    }


    /**
     * Save rebuilds the request from the views' current text, so the sex and city rows only need
     * to update their labels.
     */
    override fun onClick(v: View?) {
        v?.let {
            when(v.id){
                R.id.btnBack -> {
                    finish()
                }
                R.id.btnSave -> {
                    val name = findViewById<EditText>(R.id.etName).text.trim().toString()
                    // Parses the sex label back to a number: 女 gives 0, 男 gives 1, and anything
                    // else, such as 未知, gives -1.
                    val sex = when(TextUtils.equals("女", findViewById<TextView>(R.id.tvSex).text.toString())) {
                        true -> 0
                        else -> {
                            when(TextUtils.equals("男", findViewById<TextView>(R.id.tvSex).text.toString())) {
                                true -> 1
                                else -> -1
                            }
                        }
                    }
                    val sign = findViewById<EditText>(R.id.etSign).text.trim().toString()
                    // An empty nickname after trimming stops the save with a toast. An empty
                    // signature is still sent.
                    if (TextUtils.isEmpty(name)) {
                        showShort("昵称不能为空")
                        return
                    }
                    // The city is sent exactly as shown, so the 未知 fallback can be posted as the
                    // city.
                    val location = findViewById<TextView>(R.id.tvLocation).text.toString()
                    val map = HashMap<String, String>()
                    map["nick"] = name
                    map["sign"] = sign
                    map["sex"] = sex.toString()
                    map["city"] = location
                    map["token"] = UserInfoSpf.getUserToken()
                    RetrofitHelper.getInstance()
                        .createService(IApiService::class.java)
                        .modifyUserInfo(map)
                        .compose(DefaultScheduler.getDefaultTransformer())
                        .subscribe(object : DefaultObserver<BaseResult<String>>(){
                            override fun onSuccess(result: BaseResult<String>?) {
                                // Only code 0 shows the success toast and runs
                                // UserInfoSpf.nowUserInfo().
                                if (result != null && result.code == 0) {
                                    // 修改成功
                                    showShort("修改成功")
                                    UserInfoSpf.nowUserInfo()
                                }
                                // The screen is finished on any success callback, including a
                                // response that is null or has a nonzero code.
                                finish()
                            }

                            // On failure the screen stays open with the edits intact, so the user
                            // can retry.
                            override fun onFailure(e: Throwable?) {
                                showShort("修改失败")
                            }
                        })
                }
                R.id.rlSex -> {
                    getMvpPresenter().showAlertSexSelect(object : OnSexSelectListener{
                        override fun onSelect(id: Int) {
                            // Only ids 0 and 1 change the label; other ids leave it as it was.
                            when(id) {
                                0 -> findViewById<TextView>(R.id.tvSex).text = "女"
                                1 -> findViewById<TextView>(R.id.tvSex).text = "男"
                            }
                        }
                    })
                }
                // The presenter's location callback replaces the shown city, which save later
                // sends.
                R.id.rlLocation -> {
                    getMvpPresenter().loadLocation(object : OnLocationListener{
                        override fun onLocation(location: String) {
                            findViewById<TextView>(R.id.tvLocation).text = location
                        }
                    })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the picker's request code 100 with a successful result and non-null data.
        if (data != null && requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, because the picker runs in single-selection
            // mode.
            val url = selectList[0].path
            startToRequestToken(url)
        }
    }

    /**
     * Shows a cancelable progress dialog, requests an upload token, and on code 0 starts the
     * upload of the image at url.
     */
    private fun startToRequestToken(url: String) {
        // Stored so the success callback can display the local file without downloading it again.
        this.url = url
        sad = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        sad?.titleText = "请稍后..."
        sad?.setCancelable(true)
        // Dismissing the dialog, whether by back press or by the code, cancels any running upload.
        sad?.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                qUploader.cancelUpload()
            }

        })
        sad?.setCanceledOnTouchOutside(false)
        sad?.show()

        // The current time in milliseconds is sent as a string along with the user token.
        RetrofitHelper.getInstance()
                .createService(IApiService::class.java)
                .getUploadAvatarToken(UserInfoSpf.getUserToken(), System.currentTimeMillis().toString())
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultObserver<BaseResult<ResultPost>>(){
                    override fun onSuccess(result: BaseResult<ResultPost>?) {
                        if (result != null && result.code == 0) {
                            val keys = result.res.fileKeys
                            val token = result.res.token
                            qUploader.setUploadListener(object : QUploadListener {
                                override fun onUploadProgress(key: String?, percent: Double) {
                                    // percent is scaled to the dialog's 0–100 range, for example
                                    // 0.42 gives 42.
                                    sad?.progressHelper?.progress = (100 * percent).toFloat()
                                }

                                override fun onUploadVideoSuccess(key: String?, resp: JSONObject?) {
                                    // Looks up the finished key in keys only to log its index.
                                    val fKey = keys.findLast { e -> TextUtils.equals(e, key) }
                                    fKey?.let {
                                        val index = keys.indexOf(it)
                                        JLog.e("now index ---->$index")
                                    }
                                    sad?.dismissWithAnimation()
                                    // The toast, the avatar refresh and the stored-info update run
                                    // only when the finished key equals the last entry of keys.
                                    if (TextUtils.equals(key, keys.last())) {
                                        ToastUtils.showShort("头像已更新")
                                        ImageLoad.loadAvatar(WeakReference(this@UserInfoActivity), this@UserInfoActivity.url, findViewById<ShapeImageView?>(R.id.ivAvatar))
                                        UserInfoSpf.nowUserInfo()
                                    }
                                }

                                // On upload failure the dialog switches to its error style and
                                // stays open until the user dismisses it.
                                override fun onUploadVideoFailed(code: Int, msg: String?) {
                                    JLog.e("Failed,code---> $code ,msg--->$msg")
                                    sad?.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                }
                            })
                            // The upload uses keys[0] as the file key together with the returned
                            // token.
                            val fileKey = keys[0]
                            qUploader.startUpload(url, fileKey, token)
                        } else {
                            sad?.dismissWithAnimation()
                            ToastUtils.showShort("更新失败")
                        }
                    }

                    // On a network failure the dialog switches to the error style instead of
                    // closing, and a retry toast is shown.
                    override fun onFailure(e: Throwable?) {
                        sad?.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                        ToastUtils.showShort("服务器错误，请稍后重试")
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        sad?.dismiss()
        // Cancels any upload still running when the screen goes away.
        qUploader.cancelUpload()
    }
}
