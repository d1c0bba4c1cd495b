/*
 * Names the two screen directions and gives each a fixed int code through val(): 1 for landscape,
 * 2 for portrait.
 */
package com.tencent.ysdk.framework.common;

/**
 * The game's screen direction.
 */
public enum eGameScreenDir {
    LANDSCAPE(1),
    PORTRAIT(2);

    private final int value;

    eGameScreenDir(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
