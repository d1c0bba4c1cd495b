/*
 * Turns a resource name into its numeric id through getIdentifier, searching the package of the
 * plugin context that YSDKSystem provides.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Looks the SDK's resources up by name in the plugin context's package. An unknown name gives 0.
 */
public class Res {

    public static int id(String name) {
        return getIdentifier(name, "id");
    }

    public static int layout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int drawable(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        // Nothing is cached: each call fetches the context again and resolves the name afresh.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
