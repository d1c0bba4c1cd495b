/*
 * A mutable profile holder whose three fields start as empty strings rather than null.
 */
package com.tencent.ysdk.module.user;

/**
 * A player's profile.
 */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureMiddle = "";
}
