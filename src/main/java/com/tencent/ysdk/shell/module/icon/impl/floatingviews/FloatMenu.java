/*
 * Reads the side menu's switches, pictures, colours and tabs from Config by fixed keys, with a
 * default for each key when it is absent. The single shared instance holds no state, so each call
 * reflects the config at that moment. getMenuItems parses the menu JSON into MenuItem objects, and
 * each of them compares its ts with the stored one. getIconIsNew then reduces those flags to the
 * single flag behind the icon's red point.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's model. Every getter reads the config afresh, so it follows the latest cloud values.
 */
public class FloatMenu {
    private static final String TAG = "YSDK FloatMenu";

    private static final String KEY_ICON_SWITCH = "YSDK_ICON_SWITCH";
    private static final String KEY_SANDBOX_SWITCH = "YSDK_ICON_SANDBOX_SWITCH";
    private static final String KEY_MENU = "YSDK_ICON_MENU";
    private static final String KEY_DARK_MODE = "YSDK_ICON_MENU_DARK_MODE";
    private static final String KEY_PRELOAD = "YSDK_ICON_MENU_PRELOAD";
    private static final String KEY_BUFU_PIC = "YSDK_ICON_MENU_BUFU_PIC";
    private static final String KEY_BACKGROUND_PIC = "YSDK_ICON_MENU_BG_PIC";
    private static final String KEY_BACKGROUND_COLOR = "YSDK_ICON_MENU_BG_COLOR";
    private static final String KEY_ICON_PIC_SOURCE = "YSDK_ICON_PIC_SOURCE";

    /**
     * Created eagerly; the class has only constants, so sharing one instance carries no state
     * between callers.
     */
    private static final FloatMenu sInstance = new FloatMenu();

    public static FloatMenu getMenuInstance() {
        return sInstance;
    }

    public boolean isIconCanBeShowed() {
        // Off unless the config turns it on, whereas the sandbox switch below defaults to on.
        return Config.isSwitchEnabled(KEY_ICON_SWITCH, false);
    }

    public boolean isSandboxIconCanBeShowed() {
        return Config.isSwitchEnabled(KEY_SANDBOX_SWITCH, true);
    }

    public boolean isMenuDarkMode() {
        return Config.isSwitchEnabled(KEY_DARK_MODE, true);
    }

    public boolean isMenuCanBePreload() {
        return Config.isSwitchEnabled(KEY_PRELOAD, false);
    }

    public String getMenuBufuPicUrl() {
        // Each of these three string getters returns an empty string when the key is unset.
        return Config.readConfig(KEY_BUFU_PIC, "");
    }

    public String getMenuBackgroundPicUrl() {
        return Config.readConfig(KEY_BACKGROUND_PIC, "");
    }

    public String getMenuBackgroundColor() {
        return Config.readConfig(KEY_BACKGROUND_COLOR, "");
    }

    public int getIconPicSource() {
        // Reads 0 when the key is unset.
        return Config.readConfig(KEY_ICON_PIC_SOURCE, 0);
    }

    /**
     * The tabs of the JSON array in YSDK_ICON_MENU, at most FloatMenuView.DEFAULT_MAX_NUM of them;
     * null when there are none or the text is not such an array.
     */
    public List<MenuItem> getMenuItems() {
        String text = Config.readConfig(KEY_MENU, "");
        // An absent or empty config means no menu, reported as null rather than an empty list.
        if (YSDKTextUtils.ckIsEmpty(text)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            List<MenuItem> items = new ArrayList<MenuItem>();
            // Entries past DEFAULT_MAX_NUM are dropped. getJSONObject throws if an element is not
            // an object, and the catch below then discards the whole list.
            for (int i = 0; i < array.length() && i < FloatMenuView.DEFAULT_MAX_NUM; i++) {
                items.add(new MenuItem(array.getJSONObject(i)));
            }
            // An empty array also becomes null, so callers check for a single "no tabs" value.
            return items.isEmpty() ? null : items;
        } catch (JSONException e) {
            // Malformed text or any malformed element yields null, never a partial list.
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * True while any tab is new, which shows the icon's red point.
     */
    public boolean getIconIsNew() {
        // Builds fresh items, so each isNew is computed against the stored ts as it is now. A null
        // list gives false.
        List<MenuItem> items = getMenuItems();
        if (items != null) {
            for (MenuItem item : items) {
                if (item.isNew()) {
                    return true;
                }
            }
        }
        return false;
    }
}
