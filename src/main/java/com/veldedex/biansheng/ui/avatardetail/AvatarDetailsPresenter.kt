/*
 * Saves the selected avatar's thumbnail to a fixed local folder, shares it through a share
 * launcher, and adds or removes it as a favorite in the avatar DAO. Saving and sharing both check
 * for an existing file first. If the file is missing, they request the storage permission and then
 * call download, whose type argument picks the step that runs after the download. The view
 * supplies the activity and the selected avatar and receives progress. The one tracked download is
 * disposed when the view detaches.
 */
package com.veldedex.biansheng.ui.avatardetail

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.permisson.PermissionUtils as PermissionKit
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.veldedex.biansheng.utils.AlbumNotifyUtils
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.LocalShareHelper
import com.veldedex.biansheng.utils.ToastUtils
import com.tordavia.nethelper.DefaultDownloadObserver
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.ext.UmUtil
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.greendao.Avatar
import com.veldedex.biansheng.greendao.DaoUtils

import io.reactivex.disposables.Disposable

import java.io.File

class AvatarDetailsPresenter : MvpPresenter<AvatarDetailsView>() {
    companion object {
        /**
         * Values for download's type argument; they pick what happens once the file is saved.
         */
        const val DOWNLOAD = 1
        const val SHARE_AVATAR = 4
        /**
         * Relative folder shared by getAvatarFile and download, so both resolve to the same
         * directory.
         */
        const val downloadDirName = "/veldedex/Avatars"
    }


    /**
     * Holds only the most recent download; an earlier one is overwritten here and no longer
     * disposed on detach.
     */
    private var downloadDisposable: Disposable? = null

    internal fun checkExist(activity: Activity, item: Avatar): Boolean {
        // True only when a regular file sits at the computed path, which decides whether a new
        // download is needed.
        return getAvatarFile(activity, item).isFile && getAvatarFile(activity, item).exists()
    }

    internal fun getAvatarFile(activity: Activity, item: Avatar): File {
        // This name must match the one built in download, otherwise checkExist never finds saved
        // files.
        val fileName = "profile_300x300_${item.idStr}.jpg"
        return File(FilePathUtil.makeFilePath(activity, downloadDirName, fileName))

    }

    fun download(activity: Activity, item: Avatar, type: Int) {
        val fileName = "profile_300x300_${item.idStr}.jpg"
        // Fetches item.thumb into the avatar folder under the same file name that getAvatarFile
        // expects.
        downloadDisposable = RetrofitHelper.getInstance().downloadFile(item.thumb, FilePathUtil.getFolderDir(activity, downloadDirName), fileName, object : DefaultDownloadObserver<File>() {
            override fun onDownLoadSuccess(file: File) {
                // Registers the saved file in the media store with 300 by 300 dimensions, matching
                // the name's size tag; this runs for every type.
                AlbumNotifyUtils.insertImageToMediaStore(activity, file.absolutePath, System.currentTimeMillis(), 300, 300)
                // Any type other than DOWNLOAD or SHARE_AVATAR stops after the media store insert.
                when (type) {
                    DOWNLOAD -> {
                        ToastUtils.showShort("保存成功")
                        JAdSDK.get().showInterstitial(null)
                    }
                    SHARE_AVATAR -> {
                        shareFile(activity, file)
                    }
                }
            }

            override fun onDownLoadFail(throwable: Throwable) {

                // Shown on failure for both types, so a failed share also reports a save failure.
                ToastUtils.showShort("保存失败")

            }

            override fun onProgress(progress: Int, total: Long) {
                // Progress is dropped once the view has detached.
                mvpView?.onProgress(progress)
            }

        })
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    fun downloadAvatar() {
        val activity = mvpView?.activity
        // The lambda receives both values as non-null parameters, which checkExist and download
        // require.
        ifNotNull(activity, mvpView?.selectAvatar) { activity, item ->
            if (checkExist(activity, item)) {
                ToastUtils.showShort("头像已经存在")
            } else {
                PermissionKit.getInstance(activity)
                        .request(RequestOptions.Builder().setPermissions(WRITE_EXTERNAL_STORAGE)
                                .build(), object : RequestListener {
                            override fun onGranted() {
                                download(activity, item, DOWNLOAD)
                            }

                            // On denial nothing further happens.
                            override fun onDenied(permissions: List<String>?) {

                            }

                        })
            }
        }

    }

    fun shareSystem() {
        val activity = mvpView?.activity
        ifNotNull(activity, mvpView?.selectAvatar) { activity, item ->
            if (checkExist(activity, item)) {
                // An already saved file is shared directly, with no permission request.
                shareFile(activity, getAvatarFile(activity, item))
            } else {
                PermissionKit.getInstance(activity)
                        .request(RequestOptions.Builder().setPermissions(WRITE_EXTERNAL_STORAGE)
                                .build(), object : RequestListener {
                            override fun onGranted() {
                                // Sharing continues in download's success callback through the
                                // SHARE_AVATAR branch.
                                download(activity, item, SHARE_AVATAR)
                            }

                            override fun onDenied(permissions: List<String>?) {

                            }

                        })
            }
        }
    }

    internal fun shareFile(activity: Activity, file: File) {
        // Logs the share event before the share screen is launched.
        UmUtil.anaOpShareAvatar(activity)
        LocalShareHelper.getBuilder()
                .from(activity)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(activity, file))
                .launch()
    }

    fun isFav(id: String?): Boolean {
        // A null id gives false. Otherwise the avatar counts as a favorite only when the lookup by
        // idStr returns a non-null, non-empty result.
        return id?.run {
            val avatar = DaoUtils.getAvatarManager().findByIdStr(this)

            avatar != null && avatar.isNotEmpty()
        } ?: false
    }

    fun setFav(isFav: Boolean) {
        // With no selected avatar, nothing is stored or deleted.
        mvpView?.selectAvatar?.run {
            if (isFav) {
                DaoUtils.getAvatarManager().insertObject(this)
                val activity = mvpView?.activity
                if (activity != null)
                    // The collect event is logged only on insert, and only while an activity is
                    // available.
                    UmUtil.anaOpCollectAvatar(activity)
            } else {
                DaoUtils.getAvatarManager().deleteObject(this)
            }

        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Stops the running download so its callbacks no longer reach the detached view.
        downloadDisposable?.dispose()

    }
}
