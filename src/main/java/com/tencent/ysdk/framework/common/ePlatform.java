/*
 * Lists the sign-in platforms with int codes 0 to 3; val() gives a constant's code and getEnum
 * maps a code back.
 */
package com.tencent.ysdk.framework.common;

/**
 * The platform an account signs in with.
 */
public enum ePlatform {
    None(0), QQ(1), WX(2), Guest(3);

    private final int mValue;

    ePlatform(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }

    /**
     * An unknown value gives None.
     */
    public static ePlatform getEnum(int value) {
        // A linear scan over the four constants: for example, 2 gives WX and 7 gives None.
        for (ePlatform platform : values()) {
            if (platform.mValue == value) {
                return platform;
            }
        }
        return None;
    }
}
