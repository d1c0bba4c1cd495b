/*
 * getValue is the one lookup behind Config: it lazily fills the cloud map from the kept text and
 * the local Properties from assets, then prefers the cloud value. initSpecialConfig ties the cloud
 * values to one (platform, openid) pair, and parseCloudConf replaces them wholesale. All three
 * synchronize on the instance, so a lookup never sees a half-built map. initSpecialConfig for the
 * signed-in account must come before parseCloudConf, or a later account change wipes the freshly
 * parsed values.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the local config (assets file ysdkconf.ini, loaded on first read) and the cloud values of
 * the current account. The last config text applied is kept in the SDK's preferences and loaded on
 * the first read of a process, so a start reads the previous pull's values before its own answer.
 */
public class ConfigManager {
    private static final String TAG = "YSDK Config";
    private static final String LOCAL_CONFIG_FILE = "ysdkconf.ini";
    private static final String KEY_CLOUD_CONFIG = "YSDK_CLOUD_CONFIG";

    private static volatile ConfigManager instance;

    private Properties mLocalConfig;
    private Map<String, String> mCloudConfig;
    private int mPlatform = 0;
    private String mOpenId = "";

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The cloud value of the key, else the local one, else null.
     */
    synchronized String getValue(String key) {
        // The null check loads the kept text at most once per process; once initSpecialConfig or
        // parseCloudConf has set the map, the kept text is not read here.
        if (mCloudConfig == null) {
            mCloudConfig = new HashMap<String, String>();
            String kept = (String) AppSharePreferenceMgr.get(KEY_CLOUD_CONFIG, "");
            if (!YSDKTextUtils.ckIsEmpty(kept)) {
                // parseCloudConf stores the same text again and re-enters the lock this method
                // already holds.
                parseCloudConf(kept);
            }
        }
        // Any cloud value present hides the local one; only an absent key falls through to the
        // file.
        String value = mCloudConfig.get(key);
        if (value != null) {
            return value;
        }
        // Loaded at most once: a missing or unreadable file is logged and leaves whatever was
        // read, so later reads get null for those keys instead of retrying.
        if (mLocalConfig == null) {
            mLocalConfig = new Properties();
            // Needs YSDKSystem.init to have run; otherwise getApplicationContext throws
            // NullPointerException, the catch below takes it, and the file is never read in that
            // process.
            try (InputStream in = YSDKSystem.getInstance().getApplicationContext().getAssets()
                    .open(LOCAL_CONFIG_FILE)) {
                mLocalConfig.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return mLocalConfig.getProperty(key);
    }

    /**
     * The cloud values belong to one account: another (platform, openid) drops them and the kept
     * config text.
     */
    public synchronized void initSpecialConfig(int platform, String openid) {
        // A null openid counts as empty. The tracked account starts as platform 0 with an empty
        // id, so initSpecialConfig(0, null) changes nothing, while (1, "open-1") drops the map and
        // the kept text.
        String openId = openid == null ? "" : openid;
        if (platform != mPlatform || !openId.equals(mOpenId)) {
            Logger.d(TAG, "account changed, cloud config dropped");
            mCloudConfig = new HashMap<String, String>();
            AppSharePreferenceMgr.put(KEY_CLOUD_CONFIG, "");
            mPlatform = platform;
            mOpenId = openId;
        }
    }

    /**
     * The JSON object becomes the cloud values, each kept as its string form (an array as its
     * JSON text), and the text is kept. Text that does not parse leaves the values as they were.
     */
    public synchronized void parseCloudConf(String configText) {
        try {
            JSONObject json = new JSONObject(configText);
            Map<String, String> values = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is stored as String.valueOf of the parsed value: {"A":"1","B":[1]}
                // gives A="1" and B="[1]", and a JSON null gives the text "null".
                values.put(key, String.valueOf(json.get(key)));
            }
            // Swapped in only after the whole object is read, so an error partway keeps the old
            // map; keys missing from the new text disappear rather than merge.
            mCloudConfig = values;
            // Keeping the raw text lets the next process rebuild the map in getValue before its
            // own pull answers.
            AppSharePreferenceMgr.put(KEY_CLOUD_CONFIG, configText);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
