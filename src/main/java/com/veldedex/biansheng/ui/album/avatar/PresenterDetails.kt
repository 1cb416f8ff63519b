/*
 * Backs the avatar detail screen's save, share and favorite actions for the avatar the attached
 * view reports as selected. Save and share first look for a local JPEG named after the avatar's
 * idStr in a fixed folder. When it is missing, they ask for write-storage permission and then
 * download the avatar's thumb URL. A type code passed with the download decides the follow-up: a
 * toast plus an interstitial ad, or handing the file to the share helper. Favorites go through the
 * Avatar DAO manager, and the download is disposed when the view detaches.
 */
package com.veldedex.biansheng.ui.album.avatar

import android.Manifest
import android.content.Context
import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.permisson.PermissionUtils
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.tordavia.nethelper.DefaultDownloadObserver
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.greendao.Avatar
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
         * Relative folder given to FilePathUtil both when looking for a saved file and when
         * choosing the download target, so the two paths agree.
         */
        const val downloadDirName = "/veldedex/Avatars"
        /**
         * Type codes for download; a value other than these two only registers the file with the
         * media store.
         */
        const val DOWNLOAD = 1
        const val SHARE_AVATAR = 4
    }

    /**
     * Holds only the latest download, because each call to download replaces the reference.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * True only for an existing regular file; a directory at that path counts as missing.
     */
    internal fun checkExist(ctx: Context, item: Avatar): Boolean {
        return getAvatarFile(ctx, item).isFile && getAvatarFile(ctx, item).exists()
    }

    /**
     * For example, idStr "42" gives profile_300x300_42.jpg inside downloadDirName, the same name
     * download writes.
     */
    internal fun getAvatarFile(ctx: Context, item: Avatar): File {
        val fileName = "profile_300x300_${item.idStr}.jpg"
        return File(FilePathUtil.makeFilePath(ctx, Companion.downloadDirName, fileName))
    }

    fun download(ctx: Context, item: Avatar, type: Int) {
        val fileName = "profile_300x300_${item.idStr}.jpg"
        // Writes into the folder from FilePathUtil.getFolderDir under the same name getAvatarFile
        // builds, so a finished download is found by checkExist later.
        downloadDisposable = RetrofitHelper.getInstance().downloadFile(item.thumb,
                FilePathUtil.getFolderDir(ctx, downloadDirName), fileName, object : DefaultDownloadObserver<File>() {
            override fun onDownLoadSuccess(file: File) {
                // Registers the file with the media store as 300x300, stamped with the current
                // time, before either follow-up runs.
                AlbumNotifyUtils.insertImageToMediaStore(ctx, file.absolutePath, System.currentTimeMillis(), 300, 300)
                when (type) {
                    DOWNLOAD -> {
                        ToastUtils.showShort("保存成功")
                        JAdSDK.get().showInterstitial(null)
                    }
                    SHARE_AVATAR -> shareFile(ctx, file)
                }
            }

            override fun onDownLoadFail(throwable: Throwable) {
                // Shown for both type codes, including a failed share download.
                ToastUtils.showShort("保存失败")
            }

            override fun onProgress(progress: Int, total: Long) {
                // Only the progress value reaches the view; total is dropped.
                mvpView?.onProgress(progress)
            }
        })
        // Also hands the disposable to RetrofitHelper's own collection.
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    fun downloadAvatar() {
        val ctx = mvpCtx
        val item = mvpView?.selectAvatar
        // ifNotNull runs the block only when both the context and the selected avatar are
        // non-null; otherwise nothing happens.
        ifNotNull(ctx, item) { ctx, item ->
            if (checkExist(ctx, item)) {
                ToastUtils.showShort("头像已经存在")
                return@ifNotNull
            }
            PermissionUtils.getInstance(ctx).request(RequestOptions.Builder()
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .build(), object : RequestListener {
                override fun onGranted() {
                    download(ctx, item, DOWNLOAD)
                }

                override fun onDenied(permissions: MutableList<String>?) {

                }
            })
        }
    }

    fun shareSystem() {
        val ctx = mvpCtx
        val item = mvpView?.selectAvatar
        ifNotNull(ctx, item) { ctx, item ->
            if (checkExist(ctx, item)) {
                // A file already on disk is shared at once, with no permission request.
                shareFile(ctx, getAvatarFile(ctx, item))
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(), object : RequestListener {
                    override fun onGranted() {
                        // onDownLoadSuccess sends this type code on to shareFile.
                        download(ctx, item, SHARE_AVATAR)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {

                    }
                })
            }
        }
    }

    internal fun shareFile(ctx: Context, file: File) {
        // Records the share through UmUtil before the share screen launches.
        UmUtil.anaOpShareAvatar(ctx)
        LocalShareHelper.getBuilder()
                .from(ctx)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(ctx, file))
                .launch()
    }

    /**
     * False for a null id or when the manager returns null or an empty list for that idStr.
     */
    fun isFav(id: String?): Boolean {
        return id?.let {
            val list = DaoUtils.getAvatarManager().findByIdStr(it)
            list?.isNotEmpty() == true
        } ?: false
    }

    /**
     * Does nothing when no avatar is selected; adding also records a collect event if a context
     * exists, while removing records nothing.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.selectAvatar?.let {
            if (isFav) {
                DaoUtils.getAvatarManager().insertObject(it)
                mvpCtx?.let {
                    UmUtil.anaOpCollectAvatar(it)
                }
            } else {
                DaoUtils.getAvatarManager().deleteObject(it)
            }
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Stops the latest download so its callbacks no longer run after the view is gone.
        downloadDisposable?.dispose()
    }
}
