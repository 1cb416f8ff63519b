/*
 * Holds, unchanged after construction, the open id, nickname and avatar values that SocialHelper
 * reads from a QQ or WeChat sign-in reply.
 */
package com.tordavia.sdk.social.entities;

/** The user a QQ or WeChat sign-in gives back. */
public class ThirdInfoEntity {
    private final String openId;
    private final String nickname;
    /**
     * Taken from figureurl_qq_2 for QQ and from headimgurl for WeChat.
     */
    private final String avatar;

    public ThirdInfoEntity(String openId, String nickname, String avatar) {
        this.openId = openId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "ThirdInfoEntity{openId=" + openId + ", nickname=" + nickname + ", avatar=" + avatar + "}";
    }
}
