/*
 * Handles the wallpaper detail screen: it saves the selected wallpaper as a JPEG in a fixed
 * folder, shares it, sets it as the desktop wallpaper, and marks or unmarks it as a favourite. The
 * three public actions first look for an already saved file. If there is none, they request
 * WRITE_EXTERNAL_STORAGE and then call download with a type code. When the download succeeds, the
 * file is added to the media store and the type code picks what happens next. One download at a
 * time is tracked in downloadDisposable, which is disposed when a new download starts and when the
 * view detaches.
 */
package com.veldedex.biansheng.ui.album.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.permisson.PermissionUtils
import com.tordavia.basekit.permisson.RequestListener
import com.tordavia.basekit.permisson.RequestOptions
import com.tordavia.nethelper.DefaultDownloadObserver
import com.tordavia.nethelper.RetrofitHelper
import com.veldedex.biansheng.ext.ifNotNull
import com.veldedex.biansheng.greendao.DaoUtils
import com.veldedex.biansheng.greendao.WallPaperEntity
import com.veldedex.biansheng.utils.AlbumNotifyUtils
import com.veldedex.biansheng.utils.AppUtils
import com.veldedex.biansheng.utils.FilePathUtil
import com.veldedex.biansheng.utils.LocalShareHelper
import com.veldedex.biansheng.utils.ToastUtils
import com.veldedex.biansheng.utils.UmUtil

import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException

class PresenterDetails : MvpPresenter<ViewDetails>() {
    companion object {
        /**
         * The same folder name is used to build the download folder and the lookup path, so saving
         * and finding a wallpaper must agree on it.
         */
        const val downloadDirName = "/veldedex/HDWallpapers"
        /**
         * Type codes for download: each picks the step that runs after a successful download. Any
         * other value only adds the file to the media store.
         */
        const val DOWNLOAD = 1
        const val SHARE_WALLPAPER = 2
        const val SET_WALLPAPER_DESKTOP = 3
    }

    /**
     * Only the latest download is kept. Disposing it stops the callbacks of the download it
     * replaces.
     */
    private var downloadDisposable: Disposable? = null

    private val wpManager:WallpaperManager by lazy {
        WallpaperManager.getInstance(mvpCtx)
    }

    /**
     * True only when the path built from the wallpaper's idStr names an existing regular file.
     */
    private fun checkExist(ctx: Context, wallpaper: WallPaperEntity): Boolean {
        return getWallPaperFile(ctx, wallpaper).isFile && getWallPaperFile(ctx, wallpaper).exists()
    }

    private fun getWallPaperFile(ctx: Context, wallpaper: WallPaperEntity): File {
        // The name depends only on idStr. For example, idStr "42" gives
        // profile_hd_wallpaper_42.jpg. This must match the name that download writes.
        val savedFileName = "profile_hd_wallpaper_${wallpaper.idStr}.jpg"
        return File(FilePathUtil.makeFilePath(ctx, downloadDirName, savedFileName))
    }

    fun download(ctx: Context, wallpaper: WallPaperEntity, type: Int) {
        val savedFileName = "profile_hd_wallpaper_${wallpaper.idStr}.jpg"
        downloadDisposable?.dispose()
        downloadDisposable = RetrofitHelper.getInstance().downloadFile(wallpaper.img, FilePathUtil.getFolderDir(ctx, downloadDirName),
            savedFileName, object : DefaultDownloadObserver<File>() {
                override fun onDownLoadSuccess(file: File) {
                    // If the view is detached and mvpCtx is null, nothing runs after the download,
                    // not even the media store insert. The stored size is always given as
                    // 720x1280, whatever the image's real size.
                    mvpCtx?.let { ctx ->
                        AlbumNotifyUtils.insertImageToMediaStore(ctx, file.absolutePath, System.currentTimeMillis(), 720, 1280)
                        when (type) {
                            DOWNLOAD -> {
                                ToastUtils.showShort("保存成功")
                                // The interstitial is shown only after a plain save, not after a
                                // share or a wallpaper set.
                                JAdSDK.get().showInterstitial(null)
                            }
                            SHARE_WALLPAPER -> shareFile(file)
                            SET_WALLPAPER_DESKTOP -> setDesktopWallpaper(BitmapFactory.decodeFile(file.absolutePath))
                            else -> {}
                        }
                    }
                }

                override fun onProgress(progress: Int, total: Long) {

                }

                override fun onDownLoadFail(throwable: Throwable) {
                    ToastUtils.showShort("保存失败")
                }
            })
        // The disposable is also registered with RetrofitHelper, in addition to being kept here
        // for disposal.
        RetrofitHelper.getInstance().add(downloadDisposable)
    }

    /**
     * After the wallpaper is set, the home screen is opened. FLAG_ACTIVITY_NEW_TASK lets that
     * start work when mvpCtx is not an Activity. Only IOException is caught, including the one
     * thrown for an undecodable file.
     */
    private fun setDesktopWallpaper(resource: Bitmap?) {
        try {
            // A file that cannot be decoded gives null and fails like a write error.
            wpManager.setBitmap(resource ?: throw IOException("wallpaper file cannot be decoded"))
            ToastUtils.showShort("桌面壁纸设置成功")

            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startMain.addCategory(Intent.CATEGORY_HOME)
            mvpCtx?.startActivity(startMain)
        } catch (e:IOException) {
            ToastUtils.showShort("桌面壁纸设置失败")
        }
    }

    /**
     * If the file already exists, only a message is shown. If permission is denied, nothing
     * happens.
     */
    fun downloadWallPaper() {
        ifNotNull(mvpCtx, mvpView?.selectWallPaper) { ctx, wallpaper ->
            if (checkExist(ctx, wallpaper)) {
                ToastUtils.showShort("壁纸已经存在")
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object :
                    RequestListener {
                    override fun onGranted() {
                        download(ctx, wallpaper, DOWNLOAD)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {

                    }
                })
            }
        }
    }

    /**
     * An existing file is shared at once. Otherwise the file is downloaded and then shared from
     * the download callback.
     */
    fun shareSystem() {
        ifNotNull(mvpCtx, mvpView?.selectWallPaper) { ctx, wallpaper ->
            if (checkExist(ctx, wallpaper)) {
                shareFile(getWallPaperFile(ctx, wallpaper))
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object :
                    RequestListener {
                    override fun onGranted() {
                        download(ctx, wallpaper, SHARE_WALLPAPER)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {

                    }
                })
            }
        }
    }

    /**
     * An existing file is decoded and applied directly. Otherwise it is downloaded first, and the
     * success callback does the decoding.
     */
    fun setWallpaper() {
        ifNotNull(mvpCtx, mvpView?.selectWallPaper) { ctx, wallpaper ->
            if (checkExist(ctx, wallpaper)) {
                setDesktopWallpaper(BitmapFactory.decodeFile(getWallPaperFile(ctx, wallpaper).absolutePath))
            } else {
                PermissionUtils.getInstance(ctx).request(RequestOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), object :
                    RequestListener {
                    override fun onGranted() {
                        download(ctx, wallpaper, SET_WALLPAPER_DESKTOP)
                    }

                    override fun onDenied(permissions: MutableList<String>?) {

                    }
                })
            }
        }
    }

    private fun shareFile(file: File) {
        // The analytics event is sent before the share sheet is opened. The file is passed as a
        // URI from AppUtils, not as a raw path.
        mvpCtx?.let { ctx ->
            UmUtil.anaOpShareWallpaper(ctx)
            LocalShareHelper.getBuilder()
                .from(ctx)
                .setFileType("image/jpg")
                .to(11)
                .addImageUri(AppUtils.getUriForFile(ctx, file))
                .launch()
        }
    }

    /**
     * A null id, a null result and an empty result all give false.
     */
    fun isFav(id: String?):Boolean {
        if (id != null) {
            val findList = DaoUtils.getWallPaperManager().findByIdStr(id)
            return findList?.isNotEmpty() == true
        }
        return false
    }

    /**
     * Inserts or deletes the view's selected wallpaper. The collect analytics event is sent only
     * when inserting.
     */
    fun setFav(isFav: Boolean) {
        mvpView?.selectWallPaper?.let {
            if(isFav) {
                DaoUtils.getWallPaperManager().insertObject(it)
                mvpCtx?.let { ctx ->
                    UmUtil.anaOpCollectWallpaper(ctx)
                }
            } else {
                DaoUtils.getWallPaperManager().deleteObject(it)
            }
        }
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        // Disposing here keeps a late download callback from acting after the view has gone.
        downloadDisposable?.dispose()
    }
}
