/*
 * A plain holder with public mutable fields; the constructor accepts any int as type without
 * checking it, and TYPE_LOGIN_LIMIT (1) and TYPE_TIME_LIMIT (2) are the two named kinds.
 */
package com.tencent.ysdk.module.antiaddiction.model;

/** An anti-addiction instruction: what kind of limit it is and the text the game shows. */
public class AntiAddictRet {

    public static final int TYPE_LOGIN_LIMIT = 1;
    public static final int TYPE_TIME_LIMIT = 2;

    public int type;
    public String title;
    public String content;

    public AntiAddictRet(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }
}
