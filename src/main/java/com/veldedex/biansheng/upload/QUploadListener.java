package com.veldedex.biansheng.upload;

import org.json.JSONObject;

/**
 * 上传回调
 */

public interface QUploadListener {
    /**
     * 上传视频进度
     *
     * @param key  文件名
     * @param percent 进度
     */
    void onUploadProgress(String key, double percent);

    /**
     * 上传视频成功
     *
     * @param key  文件名
     * @param info json
     */
    void onUploadVideoSuccess(String key, JSONObject info);

    /**
     * 上传视频失败
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onUploadVideoFailed(int errorCode, String msg);
}
