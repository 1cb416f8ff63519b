/*
 * Holds the upload configuration that QUploader reads in its constructor: chunk size, put
 * threshold, connect and response timeouts, the HTTPS flag, the zone and custom params. Each
 * setter returns this so calls can be chained. QUploader calls the getters only while it is being
 * built, so later changes to a settings object do not reach an existing uploader.
 */
package com.veldedex.biansheng.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import java.util.Map;

public class QUploadSettings {
    /**上传区域*/
    public enum PLUploadZone {
        ZONE0,
        ZONE1,
        ZONE2,
        ZONENA0
    }

    /**
     * Default is 2 * 1024 * 1024 = 2097152 bytes, passed to Configuration.Builder.chunkSize.
     */
    private int mChunkSize = 2 * 1024 * 1024;

    /**
     * Default is 4 MiB, twice the default chunk size, so a file needs more than 4194304 bytes
     * before chunked upload is requested.
     */
    private int mPutThreshhold = 4 * 1024 * 1024;

    private int mConnectTimeout = 10;

    private int mResponseTimeout = 60;

    private boolean mIsHttpsEnabled = false;

    /**
     * Stays null until setZone matches one of the four enum values, and QUploader.serverZone
     * returns null for a null zone.
     */
    private Zone mZone = null;

    private Map<String, String> mParams = null;

    /**
     * 分块上传块的大小，单位字节
     */
    public QUploadSettings setChunkSize(int chunkSize) {
        mChunkSize = chunkSize;
        return this;
    }

    /**
     * 超过该值的文件请求分块上传，单位字节
     */
    public QUploadSettings setPutThreshhold(int putThreshhold) {
        this.mPutThreshhold = putThreshhold;
        return this;
    }

    /**
     * http链接超时
     */
    public QUploadSettings setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
        return this;
    }

    /**
     * 返回包等待超时
     */
    public QUploadSettings setResponseTimeout(int responseTimeout) {
        this.mResponseTimeout = responseTimeout;
        return this;
    }

    public QUploadSettings setHttpsEnabled(boolean isHttpsEnabled) {
        this.mIsHttpsEnabled = isHttpsEnabled;
        return this;
    }

    /**
     * 上传区域，未匹配时为null
     *
     * @param zone 区域
     * @return 配置对象
     */
    public QUploadSettings setZone(PLUploadZone zone) {
        // Each enum value maps to the FixedZone constant of the same name. A null argument falls
        // through to the else branch and clears any zone set earlier.
        if (zone == PLUploadZone.ZONE0) {
            mZone = FixedZone.zone0;
        }
        else if (zone == PLUploadZone.ZONE1) {
            mZone = FixedZone.zone1;
        }
        else if (zone == PLUploadZone.ZONE2) {
            mZone = FixedZone.zone2;
        }
        else if (zone == PLUploadZone.ZONENA0) {
            mZone = FixedZone.zoneNa0;
        }
        else {
            mZone = null;
        }
        return this;
    }

    /**
     * 自定义上传选项
     * qiniu.android.storage.UploadOptions
     * @return 配置对象
     */
    public QUploadSettings setParams(Map<String, String> params) {
        // Stored by reference, not copied. QUploader hands this map to UploadOptions as its
        // params.
        this.mParams = params;
        return this;
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    public int getPutThreshhold() {
        return mPutThreshhold;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getResponseTimeout() {
        return mResponseTimeout;
    }

    public Zone getZone() {
        return mZone;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public boolean isHttpsEnabled() {
        return mIsHttpsEnabled;
    }

}
