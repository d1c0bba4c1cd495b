/*
 * A non-cancellable AlertDialog whose two buttons each forward to one method of the callback. A
 * static check reads the config switch that decides whether the dialog is shown at all.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;

/** Asks, after the icon was dropped on the hide area, whether to hide it (positive) or keep it (negative). */
public class IconCloseDialog extends AlertDialog {
    private static final String CLOSE_TIPS_SWITCH = "YSDK_ICON_CLOSE_TIPS";

    public IconCloseDialog(Activity activity, final OnIconCloseTipClickCallback callback) {
        super(activity);
        setMessage("隐藏悬浮图标？");
        // Back presses and taps outside cannot dismiss it, so it closes only through a button, and
        // one of the callbacks always runs.
        setCancelable(false);
        // The listeners only forward to the callback; AlertDialog dismisses itself after a button
        // click.
        setButton(BUTTON_POSITIVE, "隐藏", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCloseClick();
            }
        });
        setButton(BUTTON_NEGATIVE, "保留", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNoCloseClick();
            }
        });
    }

    /** Config switch YSDK_ICON_CLOSE_TIPS, on by default; off hides the icon without asking. */
    public static boolean isNeedShowCloseIconTipsView() {
        return Config.isSwitchEnabled(CLOSE_TIPS_SWITCH, true);
    }
}
