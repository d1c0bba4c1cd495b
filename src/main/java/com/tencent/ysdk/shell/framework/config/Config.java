/*
 * A static, uninstantiable front over ConfigManager.getValue that turns the raw string into an
 * int, string or boolean, with a caller default. Every read goes through the synchronized
 * getValue, so the first read of a process may load the kept cloud text and the local file.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Reads settings: a value pulled from the cloud wins over the local config file.
 */
public final class Config {
    private static final String TAG = "YSDK Config";

    private Config() {
    }

    /**
     * An absent or non-numeric value gives def.
     */
    public static int readConfig(String key, int def) {
        String value = ConfigManager.getInstance().getValue(key);
        if (value == null) {
            return def;
        }
        try {
            // The value is trimmed before parsing, so " 42 " gives 42, while "4.2" logs a warning
            // and gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.w(TAG, key + " is not a number: " + value);
            return def;
        }
    }

    public static String readConfig(String key, String def) {
        String value = ConfigManager.getInstance().getValue(key);
        // Unlike the int and boolean forms, the value comes back untrimmed.
        return value == null ? def : value;
    }

    /**
     * "1" or "true" is on, any other value off; an absent key gives def.
     */
    public static boolean isSwitchEnabled(String key, boolean def) {
        String value = ConfigManager.getInstance().getValue(key);
        if (value == null) {
            return def;
        }
        value = value.trim();
        // Compared after trimming: "1", "TRUE" or "True" turn the switch on, and "0", "yes" or "2"
        // turn it off; a present value never falls back to def.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
