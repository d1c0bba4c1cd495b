/*
 * Eagerly created singleton that calls Config.readConfig for the icon version on every request and
 * keeps no copy of its own.
 */
package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.shell.framework.config.Config;

/**
 * The icon module's API; the menu pages are told the icon version.
 */
public class IconApiImpl {
    private static final String KEY_ICON_VERSION = "YSDK_ICON_VERSION";
    private static final IconApiImpl sInstance = new IconApiImpl();

    public static IconApiImpl getInstance() {
        return sInstance;
    }

    /**
     * The version of the icon's menu pages, from config (1 when unset).
     */
    public int getIconVersion() {
        return Config.readConfig(KEY_ICON_VERSION, 1);
    }
}
