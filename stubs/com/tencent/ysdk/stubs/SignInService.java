/*
 * The account stays in static fields until it is reset. Each profile call builds a new PersonInfo
 * with only the open id, nickname and pictureMiddle set.
 */
package com.tencent.ysdk.stubs;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * Stand-in for the platforms' sign-in service (login and profile on each platform), which is not
 * part of this project. It holds the one account that the caller of a run or test sets; with no
 * account set, login and profile queries fail.
 */
public final class SignInService {
    private static String sOpenId;
    private static String sNickName;
    private static String sPictureUrl;

    private SignInService() {
    }

    /**
     * A null openId removes the account.
     */
    public static synchronized void setAccount(String openId, String nickName, String pictureUrl) {
        sOpenId = openId;
        sNickName = nickName;
        sPictureUrl = pictureUrl;
    }

    /**
     * The open id of the account, or null when sign-in fails.
     */
    public static synchronized String login() {
        return sOpenId;
    }

    /**
     * The profile of the account with this open id, or null when there is no such account.
     */
    public static synchronized PersonInfo profile(String openId) {
        if (sOpenId == null || !sOpenId.equals(openId)) {
            return null;
        }
        PersonInfo info = new PersonInfo();
        info.openId = sOpenId;
        info.nickName = sNickName;
        info.pictureMiddle = sPictureUrl;
        return info;
    }
}
