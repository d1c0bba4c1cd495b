/*
 * Checks that values from the cloud config pull override defaults and survive a restart through
 * storage. It also checks that they are dropped once initSpecialConfig is given 1 and an open id.
 */
package com.tencent.ysdk.shell.framework.config;

import static org.junit.Assert.assertEquals;

import com.tencent.ysdk.YSDKTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void cloudValuesWinUntilTheAccountChanges() throws Exception {
        // S is the string "true", and isSwitchEnabled still reads it as on.
        YSDKTestEnv.start("{\"YSDK_CHANNEL\":\"cloud\",\"N\":7,\"S\":\"true\"}");
        assertEquals("cloud", Config.readConfig("YSDK_CHANNEL", ""));
        assertEquals(7, Config.readConfig("N", 0));
        assertEquals(true, Config.isSwitchEnabled("S", false));

        // When called with 0 and no open id, the cloud values stay.
        ConfigManager.getInstance().initSpecialConfig(0, null);
        assertEquals("cloud", Config.readConfig("YSDK_CHANNEL", ""));
        // The next start of the game reads the values kept from this one's pull.
        assertEquals("cloud", new ConfigManager().getValue("YSDK_CHANNEL"));
        ConfigManager.getInstance().initSpecialConfig(1, "open-1");
        // Afterwards YSDK_CHANNEL falls back to "00000000", and N and S fall back to the defaults
        // passed in.
        assertEquals("00000000", Config.readConfig("YSDK_CHANNEL", ""));
        assertEquals("00000000", new ConfigManager().getValue("YSDK_CHANNEL"));
        assertEquals(0, Config.readConfig("N", 0));
        assertEquals(false, Config.isSwitchEnabled("S", false));
    }
}
