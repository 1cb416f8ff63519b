/*
 * Shows a download prompt for one of three apps. When the user confirms, it either opens that
 * app's store page or starts a direct APK download. The static isAppStore flag, set through
 * setIsAppStore, picks the route for every later dialog. Each public showAlertDownload method
 * calls its UmUtil.INSTANCE show method, then builds the shared dialog with its own message, URL
 * and name. That name later selects the UmUtil download call, the store package and the saved file
 * name.
 */
package com.veldedex.biansheng.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldedex.biansheng.R;
import com.ixdetro.adsdk.service.DownloadService;

/**
 * Dialog相关工具类
 *  <p>
 */
public class DialogUtils {

    /**
     * These URLs are used only on the direct-download route. When isAppStore is true, a package
     * name is used instead.
     */
    private static final String URL_EMOJI    = "https://downloads.example/maoyufanyi/doutu.apk";
    private static final String URL_AVATAR   = "https://downloads.example/maoyufanyi/avatar.apk";
    private static final String URL_WALLPAPER= "https://downloads.example/maoyufanyi/bizhi.apk";

    /**
     * Each name is a key compared in anaDownloadByName and dowDownload, and it is also the base of
     * the saved file name: avatar becomes avatar.apk.
     */
    private static final String DOWNLOAD_NAME_EMOJI    = "emoji";
    private static final String DOWNLOAD_NAME_AVATAR   = "avatar";
    private static final String DOWNLOAD_NAME_WALLPAPER= "wallpaper";

    /**
     * Static and unsynchronized. It defaults to the direct-download route.
     */
    private static boolean isAppStore = false;

    public static void setIsAppStore(boolean isAppStore) {
        DialogUtils.isAppStore = isAppStore;
    }

    /**
     * 启动应用详情页，调用 Google Play
     * @param context
     * @param appPkg
     * @param marketPkg
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            // An empty appPkg returns without doing anything. A non-empty marketPkg limits the
            // intent to that package. dowDownload passes "", so any app that handles market URIs
            // may open the page.
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK lets a non-Activity context start the activity. Every exception is printed
            // and swallowed, and only ActivityNotFoundException also shows a toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ActivityNotFoundException){
                ToastUtils.showShort("您还没有安装 Google Play");
            }
        }
    }

    public static void showAlertDownloadEmoji(@NonNull final Context context){
        UmUtil.INSTANCE.anaOpAlertEmojiShow(context);
        showAlertDownload(context,"下载斗图表情,可体验完整功能哦~",URL_EMOJI,DOWNLOAD_NAME_EMOJI);
    }

    public static void showAlertDownloadAvatar(@NonNull final Context context){
        UmUtil.INSTANCE.anaOpAlertAvatarShow(context);
        showAlertDownload(context,"下载哈喽头像,可体验完整功能哦~",URL_AVATAR,DOWNLOAD_NAME_AVATAR);
    }

    public static void showAlertDownloadWallpaper(@NonNull final Context context){
        UmUtil.INSTANCE.anaOpAlertWallpaperShow(context);
        showAlertDownload(context,"下载哈喽壁纸,可体验完整功能哦~",URL_WALLPAPER,DOWNLOAD_NAME_WALLPAPER);
    }

    private static void anaDownloadByName(@NonNull Context context, @NonNull String name){
        if (TextUtils.equals(DOWNLOAD_NAME_WALLPAPER, name)){
            UmUtil.INSTANCE.anaOpAlertWallpaperDownload(context);
        } else if (TextUtils.equals(DOWNLOAD_NAME_AVATAR, name)){
            UmUtil.INSTANCE.anaOpAlertAvatarDownload(context);
        } else if (TextUtils.equals(DOWNLOAD_NAME_EMOJI, name)){
            UmUtil.INSTANCE.anaOpAlertEmojiDownload(context);
        }

    }

    private static void showAlertDownload(@NonNull final Context context, @NonNull String message, final @NonNull String url, final @NonNull String name) {
        // Inflated with a null parent and then set as the dialog's view. setCancelable(false)
        // leaves the two buttons as the only ways to close the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_download,null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
                                                                   .setCancelable(false)
                                                                   .create();
        view.findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On confirm, the name's download call is made first, then the store page or
                // download starts, then the dialog is dismissed.
                anaDownloadByName(context,name);
                dowDownload(context, url, name);
                dialog.dismiss();
            }
        });
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        tvMsg.setText(message);
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void dowDownload(@NonNull Context context, final @NonNull String url, final @NonNull String name) {
        // When isAppStore is true, url is ignored and the name picks the package. An unknown name
        // does nothing.
        if (isAppStore){
            if (TextUtils.equals(DOWNLOAD_NAME_WALLPAPER,name)){
                launchAppDetail(context,"com.veldedex.hdwallpapers","");
            } else if (TextUtils.equals(DOWNLOAD_NAME_AVATAR,name)){
                launchAppDetail(context,"com.ants.avatar","");
            } else if (TextUtils.equals(DOWNLOAD_NAME_EMOJI,name)){
                launchAppDetail(context,"com.emojifair.emoji","");
            }
        } else {
            try {
                // Saves to the JDownload directory as name + ".apk" with broadcast sending
                // enabled. Any exception while building is printed and dropped.
                DownloadService.Builder.create(url)
                                       .setStoreDir("JDownload")
                                       .setStoreFileName(name + ".apk")
                                       .setIsSendBroadcast(true)
                                       .build(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
