/*
 * Turns raw touch events on a floating icon into click, drag and release callbacks. A DOWN sets a
 * click flag and a throttle flag, and delayed main-looper messages clear each one later. A MOVE
 * more than 12 pixels from the DOWN point cancels both flags and drags the icon by the change
 * since the last event, added to the layout params position. An UP either reports a click or works
 * out the final position, picks an edge and clamps to it. Positions pass through the registered
 * interceptors only when notch support is on. setLayoutParams must be called before any move or
 * release reaches a non-null callback.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import java.util.ArrayList;
import java.util.List;

public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {
    private static final String TAG = "IconViewCommonTouchStrategy";

    private Context mContext;
    private boolean mIsClick;
    private boolean mIsClickConsumed;
    /**
     * An UP counts as a click only if it arrives within this tap timeout of the DOWN and no
     * qualifying move came in between.
     */
    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();
    private static final long THROTTLE_TIME_OUT = 1000;
    private static final int MIN_MOVE_DISTANCE = 12;
    private static final int BASE_WHAT = 21;
    /**
     * Shifting gives the two message codes distinct values (21504 and 43008), so each
     * removeMessages call cancels only its own timer.
     */
    private static final int CLICK_CALLBACK = BASE_WHAT << 10;
    private static final int THROTTLE_CALLBACK = BASE_WHAT << 11;
    private boolean mIsThrottle;
    private IconViewTouchCallback mCallback;
    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    /**
     * Static, so a call to setAppNotchSupport on any instance switches interceptor correction on
     * or off for every instance.
     */
    private static boolean sIsAppNotchSupport;
    // in screen
    private float xInScreen;
    private float yInScreen;
    // last position, in screen
    private float xLastInScreen;
    private float yLastInScreen;
    // down
    private float xDownInScreen;
    private float yDownInScreen;

    private WindowManager.LayoutParams layoutParams;
    private Point mLocation = new Point();
    private Rect mScreenRect = new Rect();

    /**
     * Runs on the main looper and only resets flags; a timer that fires ends the click window or
     * the throttle window for the current gesture.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
                    break;
            }
        }
    };

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A dropped DOWN starts no click, but the MOVE and UP that follow measure from it.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    xLastInScreen = xDownInScreen = xInScreen;
                    yLastInScreen = yDownInScreen = yInScreen;
                    // The callback still hears about a throttled DOWN, although no click can
                    // follow it.
                    if (mCallback != null) {
                        mCallback.onTouchDown();
                    }
                    return;
                }
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within 12 pixels of the DOWN point are ignored and leave the last position
                // untouched. For example, DOWN at x=100, a move to 105 is skipped, and a move to
                // 115 applies a delta of 15.
                if (needUpdateViewPosition()) {
                    handleActionMove(view, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release that is still inside the click window becomes a click and is not
                // treated as a drag end.
                if (!handleActionClick(view)) {
                    handleActionUp(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        // Any DOWN within THROTTLE_TIME_OUT (1000 ms) of this one starts no click unless a move
        // clears the throttle first.
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }

        // Each move applies only the change since the previous event.
        xLastInScreen = event.getRawX();
        yLastInScreen = event.getRawY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
    }

    private void handleActionMove(View view, MotionEvent event) {
        // The first real move of a gesture cancels the pending click and lifts the throttle, so
        // the next DOWN can start a click again.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback != null) {
            // 手指移动的前后位置的差值
            int xTmp = (int) (xInScreen - xLastInScreen);
            int yTmp = (int) (yInScreen - yLastInScreen);
            // 更新图标所在的位置
            mLocation.x = layoutParams.x + xTmp;
            mLocation.y = layoutParams.y + yTmp;
            // 更新屏幕坐标
            xLastInScreen = event.getRawX();
            yLastInScreen = event.getRawY();

            correctLocation(view, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }
    }

    private boolean handleActionClick(View view) {
        boolean handled = false;
        if (mIsClick) {
            handled = true;
            // Stops a second onClick for the same gesture; each fresh DOWN resets it.
            if (!mIsClickConsumed) {
                mIsClickConsumed = true;
                mHandler.removeMessages(CLICK_CALLBACK);
                if (mCallback != null) {
                    mCallback.onClick(view);
                }
            }
        }
        return handled;
    }

    private void handleActionUp(View view) {
        if (mCallback != null) {
            // 手指移动的前后位置的差值
            int xTmp = (int) (xInScreen - xLastInScreen);
            int yTmp = (int) (yInScreen - yLastInScreen);
            // 更新小球所在的位置
            mLocation.x = layoutParams.x + xTmp;
            mLocation.y = layoutParams.y + yTmp;

            correctLocation(view, mLocation);
            // The edge is found using the screen rect, which the correctLocation call just above
            // may have replaced.
            int edge = IconViewUtils.getIconViewEdgeByLocation(view, mLocation.x, mLocation.y, getScreenRect());
            Logger.d(TAG, "edge : " + edge);
            correctLocationIfCorners(edge, view, mLocation);
            mCallback.onTouchUp(mLocation.x, mLocation.y, edge);
        }
    }

    /**
     * location for left top corner.
     */
    private void correctLocationIfCorners(int edge, View view, Point location) {
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        int screenHeight = ViewUtils.getScreenHeight(mContext);
        switch (edge) {
            // For edge 1, only y is clamped, into the range 0 to screenHeight minus the view
            // height. For example, with height 1920, a view of 120 and y=1850, y becomes 1800.
            case 1:
                if (location.y < 0) {
                    location.y = 0;
                } else if (location.y > screenHeight - view.getMeasuredHeight()) {
                    location.y = screenHeight - view.getMeasuredHeight();
                }
                break;
            // For edge 3, only x is clamped, into the range 0 to screenWidth minus the view width.
            case 3:
                if (location.x > screenWidth - view.getMeasuredWidth()) {
                    location.x = screenWidth - view.getMeasuredWidth();
                } else if (location.x < 0) {
                    location.x = 0;
                }
                break;

            // 若图标处于角落，拖动时因为图标可能不与屏幕的边缘相贴，故需要对位置进行矫正。
            case 2:
                // Case 2 has no break, so after raising negative x and y to 0 it also runs the
                // default clamping.
                if (location.x < 0) {
                    location.x = 0;
                }
                if (location.y < 0) {
                    location.y = 0;
                }
            default:
                // By default y is held within both screen bounds, while x is only kept from going
                // below 0.
                if (location.y < 0) {
                    location.y = 0;
                } else if (location.y > screenHeight - view.getMeasuredHeight()) {
                    location.y = screenHeight - view.getMeasuredHeight();
                }
                if (location.x < 0) {
                    location.x = 0;
                }
                break;
        }
    }

    private boolean needUpdateViewPosition() {
        // The test is strict, so a move of exactly 12 pixels on both axes does not count as a
        // drag.
        return Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE || Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE;
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        // Interceptors are tried in the order they were added, and the same one may be added more
        // than once.
        mInterceptor.add(interceptor);
    }

    @Override
    public void forceCorrectLocation(View view, Point location) {
        correctLocation(view, location, true);
    }

    @Override
    public void correctLocation(View view, Point location) {
        correctLocation(view, location, false);
    }

    private void correctLocation(View view, Point location, boolean isForce) {
        // When notch support is off, the location stays unchanged and the screen rect keeps its
        // previous value.
        if (sIsAppNotchSupport) {
            for (IconViewInterceptor interceptor : mInterceptor) {
                // The first interceptor that reports a correction wins, and its screen rect
                // replaces the stored one; later interceptors are not asked.
                if (interceptor.correctLocation(view, location, isForce)) {
                    mScreenRect = interceptor.getScreenRect();
                    break;
                }
            }
        } else {
            Logger.d(TAG, "app not support notch");
        }
    }

    @Override
    public void setAppNotchSupport(boolean isSupport) {
        sIsAppNotchSupport = isSupport;
    }

    @Override
    public Rect getScreenRect() {
        // Returns the stored reference, which interceptor corrections may have swapped.
        return mScreenRect;
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
