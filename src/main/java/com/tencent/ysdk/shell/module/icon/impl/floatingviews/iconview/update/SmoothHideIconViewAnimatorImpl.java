/*
 * Tucks a floating icon window half behind a screen edge while dimming it, in one 300 ms
 * animation. startValueAnimatorByEdge plays an alpha fade together with a ValueAnimator that
 * writes x or y into the shared layoutParams and pushes them through windowManager on every frame.
 * getDestinationLocation works out the target from the screen size, then applies the touch
 * strategy's correction. When the move ends, the final position is stored for the logged-in user's
 * open_id. isAnimatorRunning reports whether the move is under way.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.user.UserApi;

public class SmoothHideIconViewAnimatorImpl implements IHideIconViewAnimator {
    private static final String TAG = "YSDK.SmoothHideIconViewAnimatorImpl";
    private static final long SMOOTH_HIDE_ICON_ANIMATOR_DURATION = 300;
    /**
     * True only between the move animator's start and end callbacks.
     */
    private boolean isAnimating;
    private AnimatorSet smoothHideAnimatorSet;

    /**
     * Reused for every destination. ValueAnimator.ofFloat takes the coordinates as values when the
     * animator is built, so a later overwrite does not change an animator already built.
     */
    private Point destinationLocation = new Point();
    private IconViewTouchStrategy touchStrategy;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    public SmoothHideIconViewAnimatorImpl(IconViewTouchStrategy touchStrategy, @NonNull WindowManager.LayoutParams layoutParams, @NonNull WindowManager windowManager) {
        this.touchStrategy = touchStrategy;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
    }

    @Override
    public void startValueAnimatorByEdge(int edge, IconViewInterface target) {
        // A new set replaces the old one without cancelling it; the flag is reset here and set
        // again once the new move starts.
        isAnimating = false;
        smoothHideAnimatorSet = new AnimatorSet();
        Animator fadeAnimator = getFadeAnimator(target.getIconView());
        Animator smoothMoveAnimator = getSmoothMoveAnimator(target.getIconView(), edge);
        smoothHideAnimatorSet.playTogether(fadeAnimator, smoothMoveAnimator);
        // Set on the AnimatorSet, so it applies to both the fade and the move.
        smoothHideAnimatorSet.setDuration(SMOOTH_HIDE_ICON_ANIMATOR_DURATION);
        smoothHideAnimatorSet.start();
    }

    @Override
    public boolean isAnimatorRunning(){
        return isAnimating;
    }

    @Override
    public void clearAnimator(View target) {
        cancel();
    }

    @Override
	public void cancel() {
		if (smoothHideAnimatorSet != null) {
			smoothHideAnimatorSet.cancel();
		}
	}

    private Animator getFadeAnimator(View target) {
        return ObjectAnimator.ofFloat(target, View.ALPHA, 1, 0.35f);
    }

    private Animator getSmoothMoveAnimator(final View target, final int edge) {
        // The animation runs from the current layoutParams coordinate to this destination, along
        // the axis chosen by isLandscape.
        Point destinationLocation = getDestinationLocation(target, edge);
        ValueAnimator smoothMoveAnimator;
        if (isLandscape(edge)) {
            smoothMoveAnimator = ValueAnimator.ofFloat(layoutParams.x, destinationLocation.x);
        } else {
            smoothMoveAnimator = ValueAnimator.ofFloat(layoutParams.y, destinationLocation.y);
        }
        smoothMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                // Replaces every window flag instead of adding to them. FLAG_LAYOUT_NO_LIMITS lets
                // the window extend past the screen, which the half-hidden destination needs. The
                // flags take effect on the next updateViewLayout from the update listener.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // Android also delivers this callback after a cancel, so a partly finished move is
                // saved as well.
                IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance().getLoginRecord().open_id, layoutParams.x, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        smoothMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                // ofFloat yields Float values; the check simply skips any other type.
                if (animatedValue instanceof Float) {
                    updateTargetViewLocation(edge, target, (float) animatedValue);
                }
            }
        });
        return smoothMoveAnimator;
    }

    /**
     * Casting truncates toward zero, so an animated value of -59.7 becomes -59.
     */
    private void updateTargetViewLocation(int edge, View target, float changeLocation) {
        if (isLandscape(edge)) {
            layoutParams.x = (int) changeLocation;
            windowManager.updateViewLayout(target, layoutParams);
        } else {
            layoutParams.y = (int) changeLocation;
            windowManager.updateViewLayout(target, layoutParams);
        }
    }

    //是否是横向移动
    private boolean isLandscape(int edge) {
        return edge == 0 || edge == 1;
    }

    /**
     * Begins from the current coordinates so the axis that does not move keeps its value. Each
     * case then sets an edge position, corrects it and shifts it by half the measured size.
     */
    private Point getDestinationLocation(View target, int edge) {
        int screenWindowWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int screenWindowHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
        destinationLocation.x = layoutParams.x;
        destinationLocation.y = layoutParams.y;
        // edge: 0 left (and any other value), 1 right, 2 top, 3 bottom
        switch (edge) {
            case 1:
                // Subtracts the navigation bar height as well as the view width. For example,
                // width 1920, view 120 and bar 0 give 1800; if the correction leaves that
                // unchanged, adding half of 120 gives 1860, so half of the icon sits off screen.
                destinationLocation.x = (screenWindowWidth - target.getWidth() - navigationBarHeight);
                correctLocation(target, destinationLocation);
                destinationLocation.x = (int) (destinationLocation.x + target.getMeasuredWidth() / 2f);
                break;

            case 3:
                // Bottom edge: after correction, y is pushed down by half the measured height, so
                // the lower half is hidden.
                destinationLocation.y = screenWindowHeight - target.getMeasuredHeight();
                correctLocation(target, destinationLocation);
                destinationLocation.y = (int) (destinationLocation.y + target.getMeasuredHeight() / 2f);
                break;

            // Left edge and any unlisted edge value: x starts at 0 and, after correction, half the
            // width is subtracted, giving -60 for a 120-wide view.
            default:
                destinationLocation.x = 0;
                correctLocation(target, destinationLocation);
                destinationLocation.x = (int) (destinationLocation.x - target.getMeasuredWidth() / 2f);
                break;

            // Top edge: y starts at 0 and moves up by half the measured height after correction.
            case 2:
                destinationLocation.y = 0;
                correctLocation(target, destinationLocation);
                destinationLocation.y = (int) (destinationLocation.y - target.getMeasuredHeight() / 2f);
                break;
        }
        return destinationLocation;
    }

    /**
     * 纠正位置
     */
    private void correctLocation(View target, Point location) {
        // Without a strategy, the raw edge position is kept unchanged.
        if(touchStrategy != null){
            touchStrategy.correctLocation(target, location);
        }
    }
}
