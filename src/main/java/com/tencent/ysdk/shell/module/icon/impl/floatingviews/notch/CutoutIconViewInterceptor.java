/*
 * Computes a safe rect from the screen size minus the cutout's safe insets, then clamps the given
 * location in place so that the view's measured size fits inside it. The rect is kept, and
 * getScreenRect returns it for later checks. When there is no cutout and no force, it returns
 * false and leaves the location untouched.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * Keeps a view clear of the display cutout: the screen less the cutout's safe insets. Applies
 * when the activity's display has a cutout, or when forced.
 */
public class CutoutIconViewInterceptor implements IconViewInterceptor {
    private final Activity mActivity;
    private final Rect mScreenRect = new Rect();

    public CutoutIconViewInterceptor(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean correctLocation(View view, Point location, boolean force) {
        // getCutout exists only from API 29, so older devices are treated as having no cutout.
        DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? mActivity.getWindowManager().getDefaultDisplay().getCutout() : null;
        if (cutout == null && !force) {
            return false;
        }
        // The rect is reset on every call, so getScreenRect reflects the latest correction.
        mScreenRect.set(0, 0, ViewUtils.getScreenWidth(mActivity), ViewUtils.getScreenHeight(mActivity));
        if (cutout != null) {
            mScreenRect.left += cutout.getSafeInsetLeft();
            mScreenRect.top += cutout.getSafeInsetTop();
            mScreenRect.right -= cutout.getSafeInsetRight();
            mScreenRect.bottom -= cutout.getSafeInsetBottom();
        }
        // Clamps by measured size. For example, with left 0, right 1080 and a width of 132, x is
        // confined to 0..948, so x 1000 becomes 948. If the view is wider than the rect, the left
        // bound wins.
        location.x = Math.max(mScreenRect.left, Math.min(location.x, mScreenRect.right - view.getMeasuredWidth()));
        location.y = Math.max(mScreenRect.top, Math.min(location.y, mScreenRect.bottom - view.getMeasuredHeight()));
        return true;
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }
}
