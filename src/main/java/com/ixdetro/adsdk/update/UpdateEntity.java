package com.ixdetro.adsdk.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixdetro.adsdk.utils.JUtils;

/**
 * The newest version as the server config describes it. Texts keep their defaults when the
 * config has no value (null or empty), so the dialog always has something to show.
 * <p>
 * An update is due when the installed version code is below verCode, and forced when it is below
 * verMin.
 */
public class UpdateEntity {

    private String titleMsg = "发现新版本 %s";
    private String titleMsgForce = "当前版本过低，请升级到最新版本";
    private String fileUrl = "";
    private String fileSize = "";
    private boolean download;
    private int verMin;
    private int verCode;
    private int style = 1;
    private String verName = "";
    private String verLog = "";

    private static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * A format with one %s for the version name.
     */
    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = orDefault(titleMsg, this.titleMsg);
    }

    public String getTitleMsgForce() {
        return titleMsgForce;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = orDefault(fileUrl, this.fileUrl);
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = orDefault(fileSize, this.fileSize);
    }

    /**
     * True: the app downloads the apk itself; false: the update button opens the store.
     */
    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void setVerMin(int verMin) {
        this.verMin = verMin;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    /**
     * 1..4, the dialog layout; anything else shows style 1.
     */
    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = orDefault(verName, this.verName);
    }

    public String getVerLog() {
        return verLog;
    }

    public void setVerLog(String verLog) {
        this.verLog = orDefault(verLog, this.verLog);
    }

    public boolean isUpdate() {
        return installedVersionCode() < verCode;
    }

    public boolean isForce() {
        return installedVersionCode() < verMin;
    }

    private static long installedVersionCode() {
        try {
            PackageInfo info = JUtils.getApp().getPackageManager().getPackageInfo(JUtils.getApp().getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MAX_VALUE;
        }
    }
}
