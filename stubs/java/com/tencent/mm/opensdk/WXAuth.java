package com.tencent.mm.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the WeChat open SDK's sign-in (a sign-in service, not rebuilt here). The WeChat app counts as
 * installed; an auth request answers at once, on the main thread, with this device's WeChat user.
 */
public class WXAuth {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private final Context context;
    private final String appId;

    private WXAuth(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static WXAuth createWXAPI(Context context, String appId) {
        return new WXAuth(context, appId);
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public void sendAuth(String scope, final AuthListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject user = new JSONObject();
        int code = ERR_OK;
        try {
            String openId = "o" + Integer.toHexString((appId + ":" + device).hashCode());
            user.put("openid", openId);
            user.put("nickname", "微信用户" + openId.substring(1, Math.min(5, openId.length())));
            user.put("headimgurl", "");
        } catch (JSONException e) {
            code = -1;
        }
        final int errCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResp(errCode, user);
            }
        });
    }

    public interface AuthListener {
        void onResp(int errCode, JSONObject user);
    }
}
