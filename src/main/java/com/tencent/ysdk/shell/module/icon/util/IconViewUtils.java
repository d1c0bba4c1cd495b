/*
 * Works out which side of a bounding rect a floating view sits closest to, judged from the view's
 * centre rather than its top-left corner.
 */
package com.tencent.ysdk.shell.module.icon.util;

import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public class IconViewUtils {

    /**
     * The edge of rect nearest to the centre of view placed at (x, y): 0 left, 1 right, 2 top,
     * 3 bottom; on a tie the earlier one. An empty rect stands for the whole screen.
     */
    public static int getIconViewEdgeByLocation(View view, int x, int y, Rect rect) {
        if (rect == null || rect.isEmpty()) {
            rect = new Rect(0, 0, ViewUtils.getScreenWidth(view.getContext()), ViewUtils.getScreenHeight(view.getContext()));
        }
        // The measured size is used, so the view must already be measured; an unmeasured view
        // counts as size 0 and its corner stands in as the centre.
        int centerX = x + view.getMeasuredWidth() / 2;
        int centerY = y + view.getMeasuredHeight() / 2;
        // Example: a 44 px view at (250, 192) in a 320x470 rect has centre (272, 214) and
        // distances 272, 48, 214, 256, so 1 (right) is returned.
        int[] distances = {centerX - rect.left, rect.right - centerX, centerY - rect.top, rect.bottom - centerY};
        int edge = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
