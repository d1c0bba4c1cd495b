/*
 * Holds one tab parsed from a JSON object, with missing fields read as empty strings or 0. Its new
 * flag is fixed once at construction by comparing ts with IconRedPointManager's stored value, and
 * afterwards changes only through setIsNew. setSelected draws the tab on a MenuItemView and
 * remembers that view, so a later setIsNew can update the red point there.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import org.json.JSONObject;

/**
 * One tab of the side menu, from an object of the YSDK_ICON_MENU array. It is new while its ts is
 * newer than the one stored for its iconId when it was last seen.
 */
public class MenuItem {
    @ColorInt
    private static final int WORD_SELECTED = Color.parseColor("#FF8A00");
    @ColorInt
    private static final int WORD_WHITE = Color.parseColor("#A6000000");
    @ColorInt
    private static final int WORD_DARK = Color.parseColor("#A6FFFFFF");

    private final String title;
    private final String jumpUrl;
    private final String iconId;
    private final long ts;
    private final String uniqId;
    private final int picUrlSource;
    /**
     * Set in the constructor and changed afterwards only by setIsNew.
     */
    private boolean isNew;
    /**
     * The view last drawn by setSelected. It is null until then, so a setIsNew before any drawing
     * changes only the flag.
     */
    private MenuItemView itemView;

    MenuItem(JSONObject json) {
        title = json.optString("title");
        jumpUrl = json.optString("jumpUrl");
        iconId = json.optString("iconId");
        ts = json.optLong("ts");
        uniqId = json.optString("uniqId");
        picUrlSource = json.optInt("picUrlSource");
        // For example, ts 1700 against a stored 1650 is new, while equal values are not. A missing
        // ts reads 0, which is never greater than the stored default of 0.
        isNew = ts > IconRedPointManager.getStoredTs(iconId);
    }

    public String getTitle() {
        return title;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getIconID() {
        return iconId;
    }

    public long getTs() {
        return ts;
    }

    public String getUniqId() {
        return uniqId;
    }

    public int getPicUrlSource() {
        return picUrlSource;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Also updates the red point of the view this item was last drawn on.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
        if (itemView != null) {
            itemView.showRedPoint(isNew);
        }
    }

    /**
     * Draws this item on the view: the selected tab in bold accent colour, the others in the grey of
     * the light or dark palette; the red point while the item is new.
     */
    public void setSelected(MenuItemView view, boolean selected, boolean dark) {
        itemView = view;
        view.setSelected(selected);
        view.itemWord.setTextColor(selected ? WORD_SELECTED : (dark ? WORD_DARK : WORD_WHITE));
        // A null typeface with a style keeps the default font family and changes only the weight.
        view.itemWord.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Sets the red point from this item's flag on every draw, so the view matches this item
        // whatever it showed before.
        view.showRedPoint(isNew);
    }
}
