/*
 * The contract for the touch handling that IconView delegates to. An implementation receives each
 * MotionEvent together with the icon layout and moves the window params it was given. It reports
 * the gesture through IconViewTouchCallback and runs its IconViewInterceptors to correct
 * locations.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * Turns the icon's touches into taps and drags of its window, and corrects locations through its
 * interceptors.
 */
public interface IconViewTouchStrategy {
    void handleTouchEvent(View view, MotionEvent event);

    void addInterceptor(IconViewInterceptor interceptor);

    /**
     * Passes force on to the interceptors, so a correction runs even where an interceptor would
     * otherwise skip, as CutoutIconViewInterceptor does when there is no cutout.
     */
    void forceCorrectLocation(View view, Point location);

    void correctLocation(View view, Point location);

    void setAppNotchSupport(boolean isSupport);

    /** The rect of the last correction, empty for the whole screen. */
    Rect getScreenRect();

    /** The icon window's params, which drags move. */
    void setLayoutParams(WindowManager.LayoutParams layoutParams);

    interface IconViewTouchCallback {
        void onTouchDown();

        void onTouchMove(int x, int y);

        void onTouchUp(int x, int y, int edge);

        void onCancel();

        void onClick(View target);
    }
}
