/*
 * Serves the emoji details screen: it saves the selected bag as a still image, fetches its
 * animated version to share, and adds or removes it as a favourite in the local database.
 * downloadBag and shareSystem read the bag from the view and check for a local copy. If there is
 * none, they ask for storage permission and then call download. On success, download either
 * confirms the save or hands the file to shareFile. getBagFile and download build file names the
 * same way, so checkExist can find earlier downloads only while the two stay in sync.
 */
package com.veldedex.biansheng.ui.album.emoji

import android.content.Context
import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.permisson.PermissionUtils
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.tordavia.nethelper.DefaultDownloadObserver
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.utils.AlbumNotifyUtils
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.utils.LocalShareHelper
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil
import io.reactivex.disposables.Disposable
import java.io.File

class PresenterDetails : MvpPresenter<ViewDetails>() {

    companion object {
        /**
         * Folder name under the app's file path where every download is stored.
         */
        const val downloadDirName = "/veldedex/Bags"

        /**
         * Type codes passed to download: DOWNLOAD saves a still image, and SHARE_BAG fetches the
         * animated cover and shares it.
         */
        const val DOWNLOAD = 1
        const val SHARE_BAG = 4
    }

    /**
     * Set on each download call and disposed when the view detaches.
     */
    private var downloadDisposable: Disposable? = null

    //判断是否已经下载
    internal fun checkExist(ctx: Context, item: BagData, type: Int): Boolean {
        return getBagFile(ctx, item, type).isFile && getBagFile(ctx, item, type).exists()
    }

    /**
     * Example: idStr 42 with SHARE_BAG gives profile_300x300_42.gif, and any other type gives
     * profile_300x300_42.jpg, so the still and animated copies never share a name.
     */
    internal fun getBagFile(ctx: Context, item: BagData, type: Int): File {
        val fileName = "profile_300x300_${item.idStr}.${if (type == SHARE_BAG) "gif" else "jpg"}"
        return File(FilePathUtil.makeFilePath(ctx, downloadDirName, fileName))
    }

    fun download(ctx: Context, item: BagData, type: Int) {
        val fileName = "profile_300x300_${item.idStr}.${if (type == SHARE_BAG) "gif" else "jpg"}"
        // SHARE_BAG takes the animated cover, and every other type takes the static one.
        val url = when (type) {
            SHARE_BAG -> item.cover
            else -> item.staticCover
        }
        downloadDisposable = RetrofitHelper.getInstance()
                .downloadFile(url, FilePathUtil.getFolderDir(ctx, downloadDirName), fileName, object : DefaultDownloadObserver<File>() {
                    override fun onDownLoadSuccess(file: File) {
                        // Registers the file in the media store with a fixed 300 by 300 size
                        // before the type-specific step.
                        AlbumNotifyUtils.insertImageToMediaStore(ctx, file.absolutePath, System.currentTimeMillis(), 300, 300)
                        // Types other than DOWNLOAD and SHARE_BAG stop after the media store
                        // insert.
                        when (type) {
                            DOWNLOAD -> {
                                ToastUtils.showShort("保存成功")
                                JAdSDK.get().showInterstitial(null)
                            }
                            SHARE_BAG -> shareFile(ctx, file)
                        }
                    }

                    override fun onDownLoadFail(throwable: Throwable) {
                        ToastUtils.showShort("保存失败")
                    }

                    override fun onProgress(progress: Int, total: Long) {

                    }

                })
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    fun downloadBag() {
        // Runs only when both a context and a selected bag are present; otherwise nothing happens.
        ifNotNull(mvpCtx, mvpView?.selectBag) { ctx, item ->
            if (checkExist(ctx, item, DOWNLOAD)) {
                ToastUtils.showShort("表情已经存在")
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder().setPermissions("android.permission.WRITE_EXTERNAL_STORAGE").build(), object : RequestListener {
                    override fun onGranted() {
                        download(ctx, item, DOWNLOAD)
                    }

                    // A denial shows no message and starts no download.
                    override fun onDenied(permissions: MutableList<String>?) {
                    }
                })
            }
        }
    }

    fun shareSystem() {
        ifNotNull(mvpCtx, mvpView?.selectBag) { ctx, item ->

            if (checkExist(ctx, item, SHARE_BAG)) {
                shareFile(ctx, getBagFile(ctx, item, SHARE_BAG))
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder().setPermissions("android.permission.WRITE_EXTERNAL_STORAGE").build(), object : RequestListener {
                    override fun onGranted() {
                        download(ctx, item, SHARE_BAG)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {
                    }
                })
            }
        }
    }

    /**
     * Always shares as a gif and records an analytics event first; the file is passed as a URI
     * built by AppUtils.
     */
    internal fun shareFile(ctx: Context, file: File) {
        UmUtil.anaOpShareEmoji(ctx)
        LocalShareHelper.getBuilder().from(ctx).setFileType("image/gif")
                .to(11).addImageUri(AppUtils.getUriForFile(ctx, file)).launch()
    }

    fun isFav(id: String?): Boolean {
        // A null id counts as not a favourite; otherwise the bag is a favourite when the lookup
        // returns a non-empty result.
        return if (id == null) false else {
            val data = DaoUtils.getBagManager().findByIdStr(id)
            data != null && data.isNotEmpty()
        }
    }

    fun setFav(isFav: Boolean) {
        // Without a selected bag nothing changes; the analytics event is sent only when
        // favouriting and only when a context exists.
        mvpView?.selectBag?.let {
            if (isFav) {
                DaoUtils.getBagManager().insertObject(it)
                mvpCtx?.let { ctx -> UmUtil.anaOpCollectEmoji(ctx) }
            } else {
                DaoUtils.getBagManager().deleteObject(it)
            }
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        downloadDisposable?.dispose()
    }
}
