package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ Connect sign-in SDK (a sign-in service, not rebuilt here). A login answers at once, on the main
 * thread, with this device's QQ user: an open id derived from the app id and the device, and a nickname.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject user = new JSONObject();
        try {
            String openId = Integer.toHexString((appId + ":" + device).hashCode());
            user.put("openid", openId);
            user.put("nickname", "QQ用户" + openId.substring(0, Math.min(4, openId.length())));
            user.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            listener.onError(-1, e.getMessage());
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user);
            }
        });
    }

    /** The real SDK finishes a login here from the QQ app's result; the stand-in has already answered. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return requestCode == REQUEST_LOGIN;
    }

    public interface IUiListener {
        void onComplete(JSONObject result);

        void onError(int code, String message);

        void onCancel();
    }
}
