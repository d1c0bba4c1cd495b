/*
 * Declares a hook that placement code can call to adjust a floating view's proposed location, and
 * then to read the bounds its last applied adjustment used.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/** Corrects the location of a floating view; returns true when it applied. */
public interface IconViewInterceptor {
    boolean correctLocation(View view, Point location, boolean force);

    /** The rect the last applied correction kept the view in. */
    Rect getScreenRect();
}
