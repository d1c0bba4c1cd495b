/*
 * Inflates its layout by resource name through Res and keeps references to the word view and the
 * red point view. The land flag chooses LinearLayout params, so the parent is expected to be a
 * LinearLayout. MenuItem drives its colours, selection and red point.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * A tab of the side menu: its word and a red point. In landscape the tabs stack in a column, in
 * portrait they share a row.
 */
public class MenuItemView extends RelativeLayout {
    private static final String UI_LAYOUT_ITEM = "com_tencent_ysdk_icon_menu_item_view";
    private static final String UI_ID_WORD = "com_tencent_ysdk_icon_menu_item_word";
    private static final String UI_ID_RED_POINT = "com_tencent_ysdk_icon_menu_item_red_point";

    public TextView itemWord;
    private final View mRedPoint;

    public MenuItemView(Context context, boolean land) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ITEM), this);
        itemWord = findViewById(Res.id(UI_ID_WORD));
        mRedPoint = findViewById(Res.id(UI_ID_RED_POINT));
        // In landscape each tab is full width and 48dp tall. In portrait the width is 0 with
        // weight 1, so the tabs split the row equally; for example, 4 tabs get a quarter each.
        setLayoutParams(land
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(context, 48))
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    public void showRedPoint(boolean show) {
        // GONE rather than INVISIBLE, so a hidden point takes no space in the layout.
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }
}
