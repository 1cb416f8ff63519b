/*
 * Composes and publishes a text post with up to nine images. Picked images live in list, which
 * feeds the thumbnail grid, the full-screen preview and the upload. Posting without images sends
 * the text at once. With images, it shows a progress dialog, asks the server for an upload token
 * and one file key per image, uploads the compressed files, and publishes with the keys once the
 * file paired with the last key reports success. Dismissing that dialog, whether by the user, on
 * completion or in onDestroy, cancels any running upload.
 */
package com.veldedex.biansheng.ui.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import com.ixdetro.adsdk.utils.AlertDialog
import com.ixdetro.adsdk.utils.JLog
import com.cazaea.sweetalert.SweetAlertDialog
import com.tordavia.basekit.mvp.factory.CreatePresenter
import com.tordavia.nethelper.DefaultObserver
import com.tordavia.nethelper.DefaultScheduler
import com.tordavia.nethelper.RetrofitHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.veldedex.biansheng.R
import com.veldedex.biansheng.api.BaseResult
import com.veldedex.biansheng.api.IApiService
import com.veldedex.biansheng.api.ResultPost
import com.veldedex.biansheng.api.UserInfoSpf
import com.veldedex.biansheng.ext.showShort
import com.veldedex.biansheng.ui.adapter.ImagePostAdapter
import com.veldedex.biansheng.ui.base.AbsMvpAppCompatActivity
import com.veldedex.biansheng.upload.QUploadListener
import com.veldedex.biansheng.upload.QUploadSettings
import com.veldedex.biansheng.upload.QUploader
import com.veldedex.biansheng.utils.KeyboardUtils
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil
import kotlinx.android.synthetic.main.activity_dynamic_post.*
import org.json.JSONObject

@CreatePresenter(PresenterPost::class)
class DynamicPostActivity : AbsMvpAppCompatActivity<ViewPost, PresenterPost>(), ViewPost {
    /**
     * Acts as the add-image button. It is inflated in setUpView, so it exists before loadData
     * attaches it. replaceImages removes it at nine images.
     */
    private lateinit var footerView: View
    /**
     * Starts empty; its data is always replaced from list rather than edited directly.
     */
    private val imagePostAdapter by lazy { ImagePostAdapter(mutableListOf()) }
    /**
     * The current selection, in display and upload order. It is handed back to the picker as the
     * preselection, so each new pick replaces it wholesale.
     */
    private var list = ArrayList<LocalMedia>()
    override fun setUpView() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        title = ""

        // The adapter's data is a copy of list, so the clicked position indexes the same image in
        // list for the preview.
        imagePostAdapter.setOnItemClickListener { adapter, view, position ->
            PictureSelector.create(this@DynamicPostActivity)
                    .themeStyle(R.style.picture_WX_style)
                    .previewEggs(false).openExternalPreview(position, list)
        }

        imagePostAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btnDel) {
                // list is edited first, then replaceImages syncs the grid. Going from 9 images to
                // 8 brings the add button back.
                list.removeAt(position)
                replaceImages()
            }
        }

        btnPost.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@DynamicPostActivity, etPost)
            UmUtil.anaOpClickFaBu(this)
            // Trimming rejects whitespace-only text, but the untrimmed text is what postDynamic
            // sends.
            if (etPost.text.toString().trim().isEmpty()) {
                ToastUtils.showShort("写点什么吧")
                return@setOnClickListener
            }
            if (list.isEmpty()) {
                // Skips the token and upload steps. An empty list makes the imgs field an empty
                // string.
                postDynamic(mutableListOf())
                return@setOnClickListener
            }
            postImages()
        }
        etPost.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val length = s.length
                    tvLeft.text = "$length/120"
                    // The counter shows length out of 120, for example "37/120". The warning fires
                    // on every edit while the length is 120 or more.
                    if (length >= 120) {
                        showShort(this@DynamicPostActivity, "不能输入更多内容了")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        etPost.setOnClickListener {
            KeyboardUtils.showSoftInput(this@DynamicPostActivity, etPost)
        }
        btnBack.setOnClickListener {
            // Asks for confirmation before leaving. The negative button has no listener, so it
            // only closes the dialog.
            AlertDialog.newBuilder(this@DynamicPostActivity)
                    .setMessage("是否放弃本次编辑内容")
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog?.dismiss()
                        finish()
                    }
                    .setNegativeButton("取消", null)
                    .create().show()
        }


        // Inflated with no parent. Its click opens an images-only gallery limited to 9,
        // compressing into cacheDir. The result comes back through onActivityResult with request
        // code 100.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_imageview, null)
        footerView.setOnClickListener {
            PictureSelector.create(this@DynamicPostActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_WX_style)// 主题样式
                    .maxSelectNum(9) // 最大图片选择数量
                    .isCamera(false)
                    .isGif(false)
                    .compressSavePath(cacheDir.path)
                    .compress(true)
                    .openClickSound(true)
                    .previewEggs(false)
                    .imageSpanCount(4) // 每行4张图片
                    .previewImage(true) // 是否可预览图片 true or false
                    .selectionMedia(list)
                    .forResult(100)
        }
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // Four thumbnails per row. The footer is added after binding so it follows the image
        // cells.
        recyclerView.layoutManager = GridLayoutManager(this@DynamicPostActivity, 4)
        with(imagePostAdapter) {
            bindToRecyclerView(recyclerView)
            addFooterView(footerView)
            setFooterViewAsFlow(true)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_dynamic_post
    }


    private fun replaceImages() {
        imagePostAdapter.replaceData(list)
        // Exactly nine images hides the add button. Otherwise it is re-added only when no footer
        // is present, which prevents duplicates on repeated calls.
        if (imagePostAdapter.data.size == 9) {
            imagePostAdapter.removeFooterView(footerView)
        } else if (imagePostAdapter.footerLayoutCount == 0) {
            imagePostAdapter.addFooterView(footerView)
        }
    }

    private var sad: SweetAlertDialog? = null
    private fun postImages() {
        // The dialog can be dismissed with back but not by touching outside it. Its dismiss
        // listener cancels the upload, and this also fires when the code itself dismisses it after
        // success or failure.
        sad = SweetAlertDialog(this@DynamicPostActivity, SweetAlertDialog.PROGRESS_TYPE)
        sad!!.titleText = "正在上传,请稍后..."
        sad?.setCancelable(true)
        sad?.setOnDismissListener {
            qUploader.cancelUpload()
        }
        sad?.setCanceledOnTouchOutside(false)
        sad?.show()
        // Uses each image's compressPath, in list order. The uploader pairs these paths with the
        // server's file keys.
        val waitPost = list.mapTo(ArrayList()) {
            it.compressPath
        }
        // 申请token
        startToRequestToken(waitPost)
    }

    private fun postDynamic(imgs: List<String>) {
        UserInfoSpf.nowDynamicNew()
        val temp = StringBuilder()
        // Each entry is followed by a comma, so ["a","b"] becomes "a,b," and an empty list becomes
        // "".
        imgs.forEach {
            temp.append(it)
            temp.append(",")
        }
        val realImg = temp.toString()
        JLog.e(realImg)
        RetrofitHelper.getInstance().createService(IApiService::class.java)
                .postDynamic(hashMapOf<String, String>()
                        .apply {
                            put("content", etPost.text.toString())
                            put("imgs", realImg)
                            put("token", UserInfoSpf.getUserToken())
                        }
                )
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultObserver<BaseResult<String>?>() {
                    override fun onSuccess(result: BaseResult<String>?) {
                        result?.let {
                            // A nonzero code shows the server message and keeps the screen open
                            // for another try. Code 0 closes the dialog and the screen. A null
                            // result changes nothing.
                            if (result.code != 0) {
                                ToastUtils.showShort("发布失败," + result.msg)
                                sad?.dismiss()
                            } else {
                                ToastUtils.showShort("发布成功")
                                sad?.dismiss()
                                finish()
                            }
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        sad?.dismiss()
                        ToastUtils.showShort("发布失败,服务器异常")
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request 100 with RESULT_OK and data. The picker's result is the whole
        // selection, so list is cleared before refilling it.
        if (data != null) {
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                list.clear()
                list.addAll(PictureSelector.obtainMultipleResult(data))
                replaceImages()
            }
        }
    }


    /**
     * Within this class it is only ever set to false, in uploadFiles.
     */
    private var sCancelUpload = false
    /**
     * One uploader is shared by every upload. Its listener is reassigned in each uploadFiles call,
     * and the dialog's dismiss listener uses it to cancel.
     */
    private val qUploader = QUploader(QUploadSettings().setZone(QUploadSettings.PLUploadZone.ZONE1))

    private fun startToRequestToken(compressedPaths: List<String>) {
        // Sends the number of files as a string so the server can return that many keys. On any
        // failure the dialog is dismissed, which also triggers cancelUpload.
        RetrofitHelper.getInstance().createService(IApiService::class.java)
                .getUploadFilesToken(UserInfoSpf.getUserToken(), compressedPaths.size.toString())
                .compose(DefaultScheduler.getDefaultTransformer())
                .subscribe(object : DefaultObserver<BaseResult<ResultPost>?>() {
                    override fun onSuccess(result: BaseResult<ResultPost>?) {
                        if (result != null && result.code == 0) {
                            val fileKeys = result.res.fileKeys
                            val token = result.res.token
                            uploadFiles(compressedPaths, fileKeys, token)
                        } else {
                            JLog.e("获取 token 失败")
                            sad?.dismiss()
                        }
                    }

                    override fun onFailure(error: Throwable?) {
                        error?.printStackTrace()
                        sad?.dismiss()
                    }
                })
    }

    /**
     * filePaths and fileKeys are passed together to startUpload.
     */
    private fun uploadFiles(filePaths: List<String>, fileKeys: List<String>, token: String) {
        sCancelUpload = false
        qUploader.uploadListener = object : QUploadListener {
            override fun onUploadProgress(key: String?, percent: Double) {
                // percent is scaled to the dialog's scale, for example 0.42 becomes 42.
                sad?.progressHelper?.progress = (percent * 100).toFloat()
            }

            override fun onUploadVideoFailed(code: Int, msg: String?) {
                // Switches the dialog to its error style without dismissing it, so the user closes
                // it.
                sad?.changeAlertType(SweetAlertDialog.ERROR_TYPE)
            }

            override fun onUploadVideoSuccess(key: String?, jsonObject: JSONObject?) {

                // Only logs the index of the finished key; nothing depends on it.
                fileKeys.findLast {
                    TextUtils.equals(it, key)
                }?.let {
                    JLog.e("now index ---->${fileKeys.indexOf(it)}")
                }

                // 最后一个文件上传完成后发布动态
                if (TextUtils.equals(key, fileKeys[fileKeys.lastIndex])) {
                    // The posted imgs are the server-issued file keys, not the local paths.
                    postDynamic(fileKeys)
                }
            }

        }
        qUploader.startUpload(filePaths, fileKeys, token)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here also cancels any running upload through the dialog's dismiss listener.
        sad?.dismiss()
    }
}
