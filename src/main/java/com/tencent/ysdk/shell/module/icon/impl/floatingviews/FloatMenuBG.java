/*
 * A full-width text strip that sits in its own window and acts as the drop target while the icon
 * is dragged. changeFocus swaps its colour and prompt between the idle and hover states. isInRange
 * is the hit test: it checks a view's on-screen rect against the strip's assumed bottom position.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * The drop-to-hide area at the bottom of the screen, shown while the icon is dragged and
 * highlighted while the icon is over it.
 */
public class FloatMenuBG extends TextView {
    private static final int PADDING_DP = 24;
    /** Set by IconManager once the area has its window params. */
    public boolean isAdded;

    public FloatMenuBG(Context context) {
        super(context);
        // The vertical padding sets the strip's height, and isInRange uses getHeight, so changing
        // the padding changes the size of the drop zone.
        int padding = ViewUtils.dip2px(context, PADDING_DP);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        changeFocus(false);
    }

    public void changeFocus(boolean isFocus) {
        setBackgroundColor(isFocus ? 0xCCD03030 : 0x88000000);
        setText(isFocus ? "松手隐藏悬浮图标" : "拖到这里隐藏悬浮图标");
    }

    /** Whether view overlaps this area on screen (its window sits at the bottom); false while not shown. */
    public boolean isInRange(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenHeight = ViewUtils.getScreenHeight(getContext());
        // The strip's rect is derived from the screen height, not from its own location. For
        // example, a screen height of 2000 and a strip height of 120 give a zone from 1880 to
        // 2000. isShown is evaluated first, so a hidden strip never matches.
        return isShown() && Rect.intersects(new Rect(0, screenHeight - getHeight(), getWidth(), screenHeight),
                new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
    }
}
