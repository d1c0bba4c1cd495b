/*
 * Returns the qimei36 value from DeviceUtils, the same value StatHelper adds to device-info
 * events.
 */
package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.shell.libware.device.DeviceUtils;

/**
 * The device id that stat events and config pulls carry.
 */
public final class StatApi {
    private StatApi() {
    }

    public static String getQImei() {
        return DeviceUtils.getQImei36();
    }
}
