/*
 * Shows a dialog only when the Activity behind its context is not finishing, and logs any error
 * raised while showing it.
 */
package com.tencent.ysdk.shell.libware.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.ysdk.shell.libware.file.Logger;

public class DialogUtils {

    /**
     * Shows the dialog unless its activity is finishing; errors are logged.
     */
    public static void showSelf(Dialog dialog) {
        try {
            Context context = dialog.getContext();
            // A dialog's context may be a wrapper, such as a theme wrapper. Unwrapping base
            // contexts reaches the Activity, and the loop stops at the first context that is not a
            // wrapper.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                Logger.d("DialogUtils", "activity is finishing, dialog not shown");
                return;
            }
            // When no Activity was found, the dialog is shown anyway.
            dialog.show();
        } catch (Exception e) {
            Logger.e("DialogUtils", e);
        }
    }
}
