/*
 * Keeps one shared instance that signs a user in with QQ or WeChat. It turns the platform's reply
 * into a ThirdInfoEntity, or into an error code and message, for a SocialLoginCallback. For QQ,
 * loginQQ must run first: it creates the Tencent object once and stores the listener that
 * onActivityResult later hands the activity's results to. A WeChat answer arrives only through the
 * listener given to sendAuth.
 */
package com.tordavia.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.WXAuth;
import com.tencent.tauth.Tencent;
import com.tordavia.sdk.social.callback.SocialLoginCallback;
import com.tordavia.sdk.social.entities.ThirdInfoEntity;

import org.json.JSONObject;

/**
 * QQ and WeChat sign-in. A sign-in answers through the platform's listener; results the platform hands back to the
 * activity come in through {@link #onActivityResult}.
 */
public class SocialHelper {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final SocialHelper INSTANCE = new SocialHelper();

    private Tencent tencent;
    /**
     * Only the latest loginQQ's listener is kept, so a result passed to onActivityResult always
     * reaches the most recent callback.
     */
    private Tencent.IUiListener qqListener;

    public static SocialHelper getInstance() {
        return INSTANCE;
    }

    public void loginQQ(final Activity activity, final SocialLoginCallback callback) {
        if (tencent == null) {
            // Created on the first QQ sign-in with the application context, so later calls from
            // another activity reuse it.
            tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        }
        qqListener = new Tencent.IUiListener() {
            @Override
            public void onComplete(JSONObject result) {
                LogUtils.i("qq login: " + result);
                // optString yields a string even when a field is missing, so a partial reply still
                // counts as success.
                callback.loginSuccess(new ThirdInfoEntity(result.optString("openid"),
                        result.optString("nickname"), result.optString("figureurl_qq_2")));
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e("qq login error: " + code + " " + message);
                callback.socialError(code, activity.getString(R.string.social_error));
            }

            @Override
            public void onCancel() {
                // A QQ cancel is reported as code 0 with the cancel message; WeChat instead passes
                // its own cancel code.
                callback.socialError(0, activity.getString(R.string.social_cancel));
            }
        };
        tencent.login(activity, "all", qqListener);
    }

    public void loginWX(final Activity activity, final SocialLoginCallback callback) {
        WXAuth api = WXAuth.createWXAPI(activity.getApplicationContext(), WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            // Code -1 marks a missing WeChat app; no request is sent.
            callback.socialError(-1, activity.getString(R.string.social_wx_uninstall));
            return;
        }
        api.sendAuth("snsapi_userinfo", new WXAuth.AuthListener() {
            @Override
            public void onResp(int errCode, JSONObject user) {
                LogUtils.i("wx login: " + errCode + " " + user);
                if (errCode == WXAuth.ERR_OK) {
                    callback.loginSuccess(new ThirdInfoEntity(user.optString("openid"),
                            user.optString("nickname"), user.optString("headimgurl")));
                } else if (errCode == WXAuth.ERR_USER_CANCEL) {
                    callback.socialError(errCode, activity.getString(R.string.social_cancel));
                } else {
                    callback.socialError(errCode, activity.getString(R.string.social_error));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing before the first loginQQ, and WeChat results never pass through here.
        if (tencent != null && qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }
}
