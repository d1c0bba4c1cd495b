/*
 * Implemented by whoever opens IconCloseDialog; each method maps to one button.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/** The two answers of the close-icon dialog. */
public interface OnIconCloseTipClickCallback {
    void onCloseClick();

    void onNoCloseClick();
}
