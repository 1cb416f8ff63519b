/*
 * Receives a sign-in's outcome: the user on success, otherwise a code and a message.
 */
package com.tordavia.sdk.social.callback;

import com.tordavia.sdk.social.entities.ThirdInfoEntity;

public interface SocialLoginCallback {
    void loginSuccess(ThirdInfoEntity entity);

    void socialError(int errorCode, String message);
}
