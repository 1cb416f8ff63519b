/*
 * Presenter behind the wallpaper detail screen: it saves, shares or sets as desktop wallpaper the
 * image the view reports as selected, and toggles its favourite state in the local database. Each
 * public action reads the activity and selected wallpaper from the attached view. If the image is
 * already on disk, it acts on that file at once. Otherwise it requests storage permission and then
 * calls download with a type code, which the success callback uses to pick the follow-up step.
 * Only one download is tracked at a time, and it is disposed when the view detaches.
 */
package com.veldedex.biansheng.ui.wallpaperdetail

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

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
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.ext.UmUtil
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.greendao.WallPaperEntity

import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException

class WallpaperDetailPresenter : MvpPresenter<IWallpaperDetail>() {

    /**
     * Type codes passed to download so its success callback knows whether to toast, set the
     * wallpaper or share; any other value only registers the file with the media store.
     */
    companion object {
        const val DOWNLOAD = 1
        const val SHARE_WALLPAPER = 2
        const val SET_WALLPAPER_DESKTOP = 3

        /**
         * Used both for the existence check and as the download target folder, so the two paths
         * stay in step.
         */
        const val downloadDirName = "/veldedex/HDWallpapers"
    }

    /**
     * Holds only the latest download; starting another disposes this one first, so a second tap
     * cancels a pending download.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * Built on first access from the view's activity, so that first access must happen while a
     * view with an activity is attached.
     */
    private val wpManager by lazy {
        WallpaperManager.getInstance(mvpView.activity)
    }

    /**
     * A directory sitting at the expected path counts as not downloaded, since isFile must also be
     * true.
     */
    private fun checkExist(activity: Activity, wallPaper: WallPaperEntity): Boolean {
        return getWallPaperFile(activity, wallPaper).run {
            isFile && exists()
        }
    }

    /**
     * The name is derived from idStr, e.g. idStr "42" gives profile_hd_wallpaper_42.jpg inside
     * downloadDirName.
     */
    private fun getWallPaperFile(activity: Activity, wallPaper: WallPaperEntity): File {
        val profileName = "profile_hd_wallpaper_${wallPaper.idStr}.jpg"
        return File(FilePathUtil.makeFilePath(activity, downloadDirName, profileName))
    }

    fun download(activity: Activity, wallPaper: WallPaperEntity, type: Int) {
        // Must match the name built in getWallPaperFile, or checkExist would never see files
        // fetched here.
        val profileName = "profile_hd_wallpaper_${wallPaper.idStr}.jpg"
        downloadDisposable?.dispose()
        downloadDisposable = RetrofitHelper
            .getInstance()
            .downloadFile(
                wallPaper.img,
                FilePathUtil.getFolderDir(activity, downloadDirName),
                profileName,
                object : DefaultDownloadObserver<File>() {
                    override fun onDownLoadSuccess(file: File) {
                        // If the view or its activity is gone when the download finishes, the file
                        // is not registered and no follow-up step runs.
                        mvpView?.activity?.let { ac ->
                            AlbumNotifyUtils.insertImageToMediaStore(ac, file.absolutePath, System.currentTimeMillis(), 720, 1280)

                            when (type) {
                                SET_WALLPAPER_DESKTOP -> {
                                    // decodeFile returns null for an undecodable file;
                                    // setDesktopWallpaper turns that into its failure toast.
                                    setDesktopWallpaper(BitmapFactory.decodeFile(file.absolutePath))
                                }
                                DOWNLOAD -> {
                                    ToastUtils.showShort("保存成功")

                                }
                                SHARE_WALLPAPER -> {
                                    shareFile(file)
                                }

                            }
                        }
                    }

                    // The same failure toast appears whatever the type, so a failed share or
                    // set-wallpaper request also reports a failed save.
                    override fun onDownLoadFail(exception: Throwable) {
                        ToastUtils.showShort("保存失败")
                    }

                    override fun onProgress(progress: Int, total: Long) {
                        LogUtils.d("progress-->$progress%")
                    }

                })
        // The disposable is kept here for later disposal and also handed to RetrofitHelper.
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    fun downloadWallPaper() {
        val ac = mvpView?.activity
        val wallPaper = mvpView?.selectWallPaper
        ifNotNull(ac, wallPaper) { activity, wallPaper ->
            if (checkExist(activity, wallPaper)) {
                // An existing file skips both the permission request and the network.
                ToastUtils.showShort("壁纸已经存在")
            } else {
                // Permission is requested only when a download is needed; download runs only from
                // onGranted.
                PermissionKit.getInstance(activity)
                    .request(RequestOptions.Builder()
                        .setPermissions(WRITE_EXTERNAL_STORAGE)
                        .build(),
                        object : RequestListener {
                            override fun onGranted() {
                                download(activity, wallPaper, DOWNLOAD)
                            }

                            // A denial ends the action silently, with no toast or retry.
                            override fun onDenied(permissions: MutableList<String>?) {
                            }

                        })
            }
        }

    }

    fun shareSystem() {
        val ac = mvpView?.activity
        val wallPaper = mvpView?.selectWallPaper
        ifNotNull(ac, wallPaper) { activity, wallPaper ->
            if (checkExist(activity, wallPaper)) {
                // A cached copy is shared directly, without downloading it again.
                shareFile(getWallPaperFile(activity, wallPaper))
            } else {
                PermissionKit.getInstance(activity)
                    .request(RequestOptions.Builder()
                        .setPermissions(WRITE_EXTERNAL_STORAGE)
                        .build(),
                        object : RequestListener {
                            override fun onGranted() {
                                download(activity, wallPaper, SHARE_WALLPAPER)
                            }

                            override fun onDenied(permissions: MutableList<String>?) {
                            }

                        })
            }

        }

    }

    fun setWallpaper() {
        val ac = mvpView?.activity
        val wallPaper = mvpView?.selectWallPaper
        ifNotNull(ac, wallPaper) { activity, wallPaper ->
            if (checkExist(activity, wallPaper)) {
                // A cached copy is decoded and applied directly, without downloading it again.
                setDesktopWallpaper(BitmapFactory.decodeFile(getWallPaperFile(activity, wallPaper).absolutePath))
            } else {
                PermissionKit.getInstance(activity)
                    .request(RequestOptions.Builder()
                        .setPermissions(WRITE_EXTERNAL_STORAGE)
                        .build(),
                        object : RequestListener {
                            override fun onGranted() {
                                download(activity, wallPaper, SET_WALLPAPER_DESKTOP)
                            }

                            override fun onDenied(permissions: MutableList<String>?) {
                            }

                        })
            }
        }
    }

    /**
     * Uses the activity attached at share time rather than the one that started the download;
     * nothing happens if the view has no activity.
     */
    private fun shareFile(file: File) {
        mvpView?.activity?.also {
            UmUtil.anaOpShareWallpaper(it)
            LocalShareHelper
                .getBuilder()
                .from(it)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(it, file))
                .launch()
        }
    }

    /**
     * Returns true only when the lookup by idStr yields a non-empty result; a null id or a null
     * result both give false.
     */
    fun isFav(id: String?): Boolean {
        if (id != null) {
            return DaoUtils.getWallPaperManager().findByIdStr(id)?.isNotEmpty() == true
        }
        return false

    }

    /**
     * Acts on the view's current selection and does nothing when there is none; the UmUtil call
     * follows an insert only.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.selectWallPaper?.let {
            if (isFav) {
                DaoUtils.getWallPaperManager().insertObject(it)
                mvpView.activity?.let { act ->
                    UmUtil.anaOpCollectWallpaper(act)
                }
            } else {
                DaoUtils.getWallPaperManager().deleteObject(it)
            }
        }
    }

    /**
     * Only IOException is caught here, which covers both setBitmap failures and the null-bitmap
     * case thrown below.
     */
    private fun setDesktopWallpaper(resource: Bitmap?) {
        try {
            // A file that cannot be decoded gives null and fails like a write error.
            wpManager.setBitmap(resource ?: throw IOException("wallpaper file cannot be decoded"))
            ToastUtils.showShort("桌面壁纸设置成功")
            // After a successful set, starts the home screen in a new task so the new wallpaper is
            // visible.
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            home.addCategory(Intent.CATEGORY_HOME)
            mvpView?.activity?.startActivity(home)
        } catch (e: IOException) {
            LogUtils.e("setDesktopWallpaper-->$e")
            ToastUtils.showShort("桌面壁纸设置失败")
        }
    }

    /**
     * Disposing here stops a pending download's callbacks from running after the view has
     * detached.
     */
    override fun onDetachMvpView() {
        super.onDetachMvpView()
        downloadDisposable?.dispose()
    }


}
