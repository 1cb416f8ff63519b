/*
 * Drives the bag detail screen by reading the selected BagData and Activity from the attached
 * IBagDetailsView, then saving, sharing or favouriting that bag. Saving and sharing first look for
 * an existing file. If there is none, they request write-storage permission and download through
 * RetrofitHelper. A type code, DOWNLOAD or SHARE_BAG, picks the source URL, the file extension and
 * the follow-up after success. Favourite state lives in the bag table reached through DaoUtils.
 * The kept download subscription is disposed when the view detaches.
 */
package com.veldedex.biansheng.ui.bagdetial

import android.Manifest
import android.app.Activity

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.permisson.PermissionUtils as PermissionKit
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.veldedex.biansheng.utils.AlbumNotifyUtils
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.LocalShareHelper
import com.tordavia.basekit.utils.LogUtils
import com.veldedex.biansheng.utils.ToastUtils
import com.tordavia.nethelper.DefaultDownloadObserver
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.ext.UmUtil
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.greendao.BagData
import com.veldedex.biansheng.greendao.DaoUtils

import io.reactivex.disposables.Disposable

import java.io.File

class BagDetailsPresenter : MvpPresenter<IBagDetailsView>() {

    companion object {
        const val DOWNLOAD = 1
        const val SHARE_BAG = 4
        const val downloadDirName = "/veldedex/Bags"
    }

    /**
     * Holds only the most recent download subscription, because each call to download replaces the
     * reference.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Checks the path built for this type, so the .jpg and the .gif of one bag are tracked
     * separately.
     */
    internal fun checkExist(activity: Activity, item: BagData, type: Int): Boolean {
        return getBagFile(activity, item, type).isFile && getBagFile(activity, item, type).exists()
    }

    /**
     * For example, idStr "42" with SHARE_BAG gives "profile_300x300_42.gif", and any other type
     * gives "profile_300x300_42.jpg".
     */
    internal fun getBagFile(activity: Activity, item: BagData, type: Int): File {
        return File(
                FilePathUtil.makeFilePath(activity,
                        downloadDirName,
                        "profile_300x300_${item.idStr}${if (type == SHARE_BAG) ".gif" else ".jpg"}"))
    }

    fun download(activity: Activity, item: BagData, type: Int) {
        // SHARE_BAG fetches the animated cover, and every other type fetches staticCover.
        val url = if (type == SHARE_BAG) item.cover else item.staticCover
        // The file name must match getBagFile, or checkExist will not find the downloaded file
        // later.
        downloadDisposable = RetrofitHelper.getInstance().downloadFile(
                url,
                FilePathUtil.getFolderDir(activity, downloadDirName),
                "profile_300x300_${item.idStr}${if (type == SHARE_BAG) ".gif" else ".jpg"}",
                object : DefaultDownloadObserver<File>() {
                    override fun onDownLoadSuccess(file: File) {
                        // Registers the file with the media store as 300x300 so it shows up in the
                        // gallery, whatever the type.
                        AlbumNotifyUtils.insertImageToMediaStore(activity, file.absolutePath, System.currentTimeMillis(), 300, 300)
                        when (type) {
                            DOWNLOAD -> {
                                ToastUtils.showShort("保存成功")
                                // An interstitial follows the toast only for plain saves, not for
                                // shares.
                                JAdSDK.get().showInterstitial(null)
                            }
                            SHARE_BAG -> {
                                shareFile(activity, file)
                            }
                        }
                    }

                    override fun onProgress(progress: Int, total: Long) {
                        LogUtils.d("progress-->$progress%")
                    }

                    override fun onDownLoadFail(throwable: Throwable) {
                        ToastUtils.showShort("保存失败")
                    }
                })
        // Also hands the disposable to the helper, alongside the field that onDetachMvpView
        // disposes.
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    fun downloadBag() {
        // Does nothing unless both the activity and the selected bag are non-null.
        ifNotNull(mvpView?.getActivity(), mvpView?.getSelectBag()) { activity, item ->
            if (checkExist(activity, item, DOWNLOAD)) {
                ToastUtils.showShort("表情已经存在")
            } else {
                PermissionKit.getInstance(activity).request(
                        RequestOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .build(), object : RequestListener {
                    override fun onGranted() {
                        download(activity, item, DOWNLOAD)
                    }

                    // A denial ends the flow silently.
                    override fun onDenied(permissions: MutableList<String>?) {
                    }

                })
            }
        }
    }

    fun shareSystem() {
        ifNotNull(mvpView?.getActivity(), mvpView?.getSelectBag()) { activity, item ->
            if (checkExist(activity, item, SHARE_BAG)) {
                val file = getBagFile(activity, item, SHARE_BAG)
                shareFile(activity, file)
            } else {
                PermissionKit.getInstance(activity).request(
                        RequestOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .build(), object : RequestListener {
                    override fun onGranted() {
                        download(activity, item, SHARE_BAG)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {
                    }
                })
            }
        }
    }

    internal fun shareFile(activity: Activity, file: File) {
        UmUtil.anaOpShareEmoji(activity)
        LocalShareHelper.getBuilder()
                .from(activity)
                .setFileType("image/gif")
                .to(11)
                .addImageUri(
                        AppUtils.getUriForFile(activity, file)
                )
                .launch()
    }

    /**
     * A bag counts as favourite when at least one stored row matches its idStr, and a null id
     * gives false.
     */
    fun isFav(id: String?): Boolean {
        var isFavorite = false
        if (id != null) {
            val search = DaoUtils.getBagManager().findByIdStr(id)
            if (search != null && search.isNotEmpty()) {
                isFavorite = true
            }
        }
        return isFavorite
    }

    /**
     * Inserts or deletes the selected bag, and it logs the collect analytics event only on insert.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.getSelectBag()?.let {
            if (isFav) {
                DaoUtils.getBagManager().insertObject(it)
                mvpView?.getActivity()?.let { activity -> UmUtil.anaOpCollectEmoji(activity) }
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
