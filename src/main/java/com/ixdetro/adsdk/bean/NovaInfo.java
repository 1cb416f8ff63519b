/*
 * Holds one self-served ad record and drives what happens when it is shown, clicked or downloaded.
 * Per-ad view and click counters live in JSPUtils under keys built from the ad id and the current
 * date. setLocalViewAndClick loads them, analysisView and analysisClick bump and save them, and
 * isViewOver and isClickOver compare them with the viewCount and clickCount limits. Each analysis
 * method picks a position suffix and sends a GET to one of the tracking URLs. A click goes through
 * a permission request, then the download policy, and may end in a download of targetUrl.
 */
package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.utils.AppUtils;
import com.ixdetro.adsdk.utils.DateUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.NetworkUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;

import java.util.List;

public class NovaInfo extends NativeInfo {
    private static final long serialVersionUID = -1053445445758152066L;
    private String id;
    private String scheme;
    private String targetUrl;
    private String type;
    private String webADUrl;

    private String ins;

    private int appRank;
    private String packageName;//app包名(应用包）
    private String positions;//广告位

    /**
     * These are the limits from the ad data; isViewOver and isClickOver treat a limit of 0 or less
     * as already reached, since the local counts never go below 0.
     */
    private int viewCount;
    private int clickCount;
    // 保存本地缓存
    private int localViewCount;
    /**
     * These two in-memory counts mirror the stored ones only after setLocalViewAndClick has run;
     * until then both are 0.
     */
    private int localClickCount;

    /**
     * Must run before analysisView or analysisClick, because those write the incremented in-memory
     * count back under the same key: with an unloaded count of 0, a stored 5 would be overwritten
     * with 1. A missing key reads as 0.
     */
    public void setLocalViewAndClick(){
        localViewCount = JSPUtils.getInt(getViewSPKey(),0);
        localClickCount = JSPUtils.getInt(getClickSPKey(),0);
        JLog.i("localViewCount--->"+localViewCount);
        JLog.i("localClickCount--->"+localClickCount);
    }

    public static final int POS_SPLASH = 1;
    public static final int POS_NATIVE = 2;
    public static final int POS_INTER_RECOMMEND = 3;

    /**
     * Each suffix starts with '&', so it only forms a separate query parameter when the tracking
     * URL already has a query string.
     */
    private static String AND_POS_SPLASH = "&position=splash";
    private static String AND_POS_NATIVE = "&position=infolist";
    private static String AND_POS_INTER_RECOMMEND = "&position=interrecommend";

    private String downloadUrl;//下载广告链接
    private String installUrl;

    private String splashImage;
    private String verticalImage;//适应手机分辨率的图片,
    private String viewUrl;//广告展示
    private String clickUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getSplashImage() {
        return splashImage;
    }

    public void setSplashImage(String splashImage) {
        this.splashImage = splashImage;
    }

    public String getVerticalImage() {
        return verticalImage;
    }

    public void setVerticalImage(String verticalImage) {
        this.verticalImage = verticalImage;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public int getAppRank() {
        return appRank;
    }

    public void setAppRank(int appRank) {
        this.appRank = appRank;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getWebADUrl() {
        return webADUrl;
    }

    public void setWebADUrl(String webADUrl) {
        this.webADUrl = webADUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPositions() {
        return positions;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public String getIns() {
        return ins;
    }

    public void setIns(String ins) {
        this.ins = ins;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * positions can name several slots, so each check is a substring match; null or empty
     * positions makes all three checks return false.
     */
    public boolean isSplash(){
        if(TextUtils.isEmpty(positions)){
            return false;
        }
        return positions.contains("splash");
    }

    public boolean isNative(){
        if(TextUtils.isEmpty(positions)){
            return false;
        }
        return positions.contains("infolist");
    }

    public boolean isRecommend(){
        if(TextUtils.isEmpty(positions)){
            return false;
        }
        return positions.contains("interrecommend");
    }


    @Override
    public void handleClick(@Nullable final OnAlertListener listener) {
        super.handleClick(listener);
        // Asks for the storage and phone permission groups before any download; the click flow
        // continues only through the callbacks below.
        PermissionUtils.permission("android.permission-group.STORAGE","android.permission-group.PHONE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        showRationaleDialog(shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // All requested permissions were granted, so the download policy now
                        // decides whether to ask first or start at once.
                        checkDownloadPolicy();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Any denial cancels through the alert listener; a permanent denial also
                        // opens the app settings dialog, since the system will not show the
                        // request again.
                        if (!permissionsDeniedForever.isEmpty()) {
                            showOpenAppSettingDialog();
                        }
                        if (mOnAlertListener != null) {
                            mOnAlertListener.onAlertCancel();
                        }
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        // Makes the activity that hosts the permission request translucent.
                        ScreenUtils.convertActivityToTranslucent(activity);
                    }
                })
                .request();
    }

    public void analysisView(int from) {
        // The count is saved before the request is sent, so it counts toward the limit even when
        // the request fails.
        JSPUtils.putInt(getViewSPKey(),++localViewCount);
        String append = "";
        // An unknown from value leaves the suffix empty and the plain URL is still reported.
        // Example: from = POS_NATIVE sends viewUrl followed by &position=infolist.
        switch (from) {
            case POS_SPLASH:
                append = AND_POS_SPLASH;
                break;
            case POS_NATIVE:
                append = AND_POS_NATIVE;
                break;
            case POS_INTER_RECOMMEND:
                append = AND_POS_INTER_RECOMMEND;
                break;
        }
        JLog.i("analysis view," + append+localViewCount);
        analysis(viewUrl, append);
    }

    public void analysisClick(int from) {
        JSPUtils.putInt(getClickSPKey(),++localClickCount);
        String append = "";
        switch (from) {
            case POS_SPLASH:
                append = AND_POS_SPLASH;
                break;
            case POS_NATIVE:
                append = AND_POS_NATIVE;
                break;
            case POS_INTER_RECOMMEND:
                append = AND_POS_INTER_RECOMMEND;
                break;
        }
        JLog.i("analysis click," + append+localClickCount);
        analysis(clickUrl, append);
    }

    /**
     * Install and download reports touch no local counter and no limit.
     */
    public void analysisInstall(int from) {
        String append = "";
        switch (from) {
            case POS_SPLASH:
                append = AND_POS_SPLASH;
                break;
            case POS_NATIVE:
                append = AND_POS_NATIVE;
                break;
            case POS_INTER_RECOMMEND:
                append = AND_POS_INTER_RECOMMEND;
                break;
        }
        analysis(installUrl, append);
    }

    public void analysisDownload(int from) {
        String append = "";
        switch (from) {
            case POS_SPLASH:
                append = AND_POS_SPLASH;
                break;
            case POS_NATIVE:
                append = AND_POS_NATIVE;
                break;
            case POS_INTER_RECOMMEND:
                append = AND_POS_INTER_RECOMMEND;
                break;
        }
        analysis(downloadUrl, append);
    }

    private void analysis(final String url, final String append) {
        // A null or empty URL sends nothing; the outcome of the request is only logged here and
        // nothing is returned to the caller.
        if (!TextUtils.isEmpty(url)) {
            HttpUtils.getInstance().doGet(JUtils.getApp().getApplicationContext(), url + append, new HttpCallbackStringListener() {
                @Override
                public void onFinish(@NonNull String response) {
                    JLog.i("自营广告统计成功:" + url + append);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    JLog.w("自营广告统计失败，请检查" + url + append);
                }
            });
        }
    }


    @Override
    void checkDownloadPolicy() {
        // ALWAYS_SHOW always asks, with a download dialog on Wi-Fi and a Wi-Fi warning otherwise;
        // AUTO_DOWNLOAD starts at once on any network; DEFAULT starts at once only on Wi-Fi and
        // warns otherwise. Any other policy value does nothing and leaves the alert listener
        // unnotified.
        JDownloadPolicy policy = JAdConf.getDownloadPolicy();
        if (policy == JDownloadPolicy.POLICY_ALWAYS_SHOW) {
            if (NetworkUtils.isWifi(JUtils.getApp().getApplicationContext())) {
                showDownloadDialog();
            }else{
               showAlertWifiDialog(true);
            }
        } else if (policy == JDownloadPolicy.POLICY_AUTO_DOWNLOAD) {
            // onAlertOk follows even if building the download failed, because
            // doClickWithPermissions catches its own exceptions.
            doClickWithPermissions();
            if (mOnAlertListener != null) {
                mOnAlertListener.onAlertOk();
            }
        } else if (policy == JDownloadPolicy.POLICY_DEFAULT) {
            if (NetworkUtils.isWifi(JUtils.getApp().getApplicationContext())) {
                doClickWithPermissions();
                if (mOnAlertListener != null) {
                    mOnAlertListener.onAlertOk();
                }
            }else{
                showAlertWifiDialog(false);
            }
        }
    }



    @Override
    void doClickWithPermissions() {
        try {
            // Downloads targetUrl, not downloadUrl, into the JDownload store directory under the
            // ad id plus .apk, so repeated clicks on the same ad use the same file name.
            DownloadService.Builder.create(targetUrl)
                    .setStoreDir("JDownload")
                    .setStoreFileName(id + ".apk")
                    .setIsSendBroadcast(true).build(JUtils.getApp().getApplicationContext());
            Toast.makeText(JUtils.getApp().getApplicationContext(), "开始下载" + getAppTitle(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A failure is only printed; the toast is skipped and no listener is called.
            e.printStackTrace();
        }
    }

    /**
     * 点击是否结束
     */
    public boolean isClickOver(){
        // Example: clickCount 3 with 3 clicks loaded for today returns true; once
        // setLocalViewAndClick reads a new date's key, which holds 0, it returns false again.
        if(localClickCount>=clickCount){
            return true;
        }
        return false;
    }

    private String getClickSPKey(){
       // The key is rebuilt on every call, so each date string from DateUtils gets its own
       // counter.
       return "key_clickTimes_"+id+"_"+DateUtils.getCurDateStr(DateUtils.FORMAT_YMD);
    }

    private String getViewSPKey(){
       return "key_viewTimes_"+id+"_"+DateUtils.getCurDateStr(DateUtils.FORMAT_YMD);
    }

    /**
     * 展示是否结束
     */
    public boolean isViewOver() {
       if(localViewCount>=viewCount){
           return true;
       }
       return false;
    }

    public boolean isInstalled(){
        // Checks through AppUtils whether the app named by packageName is present on the device.
        return AppUtils.checkApkExist(JUtils.getApp().getApplicationContext(),packageName);
    }

}
