/*
 * Slides a floating icon window in from a screen edge, holds it there, then slides it back while
 * dimming it, all as one chained animation. popShow picks a start and an end coordinate for the
 * given edge and passes them to generatePopShowAnimatorSet. That set moves the window by writing
 * into the shared layoutParams through windowManager. cancel stops the set most recently built.
 * The screen size and the pixel margin are read once in the constructor, so every later call uses
 * those values.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

public class PopShowIconViewAnimatorImpl implements IPopShowIconViewAnimator {
    private static final String TAG = "YSDK.PopShowIconViewAnimatorImpl";
    private static final long START_POP_DURATION = 300;
    private static final long FLOATING_PAUSE_DURATION = 500;
    private static final long FADE_POP_DURATION = 300;
    private static final int POP_MARGIN_DP = 8;

    /**
     * Scratch point used only by the left-edge case; touchStrategy may change it in place before
     * its x is read.
     */
    private Point location = new Point();
    private AnimatorSet popShowIconViewAnimatorSet;
    private IconViewTouchStrategy touchStrategy;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * POP_MARGIN_DP converted to pixels with the plugin context, used as the extra inward offset
     * added to each end position.
     */
    private int popMarginPx;
    private final int screenWindowWidth;
    private final int screenWindowHeight;

    public PopShowIconViewAnimatorImpl(WindowManager.LayoutParams layoutParams, WindowManager windowManager, IconViewTouchStrategy touchStrategy) {
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.touchStrategy = touchStrategy;
        this.popMarginPx = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(),POP_MARGIN_DP);
        this.screenWindowWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        this.screenWindowHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
    }

    @Override
    public void popShow(int edge, IconViewInterface target) {
        // Cleared first so that an edge outside 0 to 3 leaves nothing to start. The previous set
        // is dropped here without being cancelled, so a later cancel reaches only the newest set.
        popShowIconViewAnimatorSet = null;
        // edge: 0 left, 1 right, 2 top, 3 bottom
        switch (edge) {
            case 0:
                int startLocation = layoutParams.x;
                location.x = startLocation;
                location.y = layoutParams.y;
                if(touchStrategy != null){
                    touchStrategy.correctLocation(target.getIconView(), location);
                }
                // The clamp runs after the correction, so the end position is never less than
                // popMarginPx from the left edge.
                if(location.x < 0){
                    location.x = 0;
                }

                // The start stays the raw layoutParams.x; only the end position reflects the touch
                // strategy's correction and the clamp.
                int endLocation = location.x + popMarginPx;
                popShowIconViewAnimatorSet = generatePopShowAnimatorSet(startLocation, endLocation, true, target.getIconView());
                break;

            case 1:
                // Starts with half the icon past the right edge and ends fully inside by the
                // margin. For example, screen width 1080, layout width 100 and margin 24 give a
                // start of 1030 and an end of 956.
                startLocation = screenWindowWidth - target.getLayoutViewWidth() / 2;
                endLocation = startLocation - target.getLayoutViewWidth() / 2 - popMarginPx;
                popShowIconViewAnimatorSet = generatePopShowAnimatorSet(startLocation, endLocation, true, target.getIconView());
                break;

            case 3:
                // Mirrors the right-edge arithmetic on y, using the layout view height and the
                // screen height.
                startLocation = screenWindowHeight - target.getLayoutViewHeight() / 2;
                endLocation = startLocation - target.getLayoutViewHeight() / 2 - popMarginPx;
                popShowIconViewAnimatorSet = generatePopShowAnimatorSet(startLocation, endLocation, false, target.getIconView());
                break;

            case 2:
                // The top edge moves from the current y to popMarginPx below the top, with no
                // correction applied.
                startLocation = layoutParams.y;
                endLocation = popMarginPx;
                popShowIconViewAnimatorSet = generatePopShowAnimatorSet(startLocation, endLocation, false, target.getIconView());
                break;
        }
        if (popShowIconViewAnimatorSet != null) {
            popShowIconViewAnimatorSet.start();
        }
    }

    @Override
    public void cancel() {
        if (popShowIconViewAnimatorSet != null) {
            popShowIconViewAnimatorSet.cancel();
        }
    }

    /**
     * Three steps run in order: a move from start to end while alpha goes from 0 to 1, a
     * FLOATING_PAUSE_DURATION pause, then a move back from end to start while alpha drops from 1
     * to 0.35. The icon therefore ends where it began, dimmed. isMoveX chooses whether x or y is
     * animated.
     */
    private AnimatorSet generatePopShowAnimatorSet(int startLocation, int endLocation, boolean isMoveX, View target) {
        Animator smoothMoveAnimator = FloatingWindowAnimatorUtils.getSmoothMoveAnimator(target, layoutParams, windowManager, isMoveX, startLocation, endLocation);
        Animator alphaAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(target, 0, 1);
        AnimatorSet togetherAnimatorSet = new AnimatorSet();
        // An AnimatorSet duration applies to every child, so both animators in this step take 300
        // ms whatever the helper set.
        togetherAnimatorSet.setDuration(START_POP_DURATION);
        togetherAnimatorSet.playTogether(smoothMoveAnimator, alphaAnimator);
        Animator pauseAnimator = FloatingWindowAnimatorUtils.getPauseAnimator(FLOATING_PAUSE_DURATION);
        Animator fadeAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(target, 1,0.35f);
        Animator smoothFadeAnimator = FloatingWindowAnimatorUtils.getSmoothMoveAnimator(target, layoutParams, windowManager, isMoveX, endLocation, startLocation);
        AnimatorSet fadeAnimatorSet = new AnimatorSet();
        fadeAnimatorSet.setDuration(FADE_POP_DURATION);
        fadeAnimatorSet.playTogether(smoothFadeAnimator, fadeAnimator);
        AnimatorSet sequentiallyAnimatorSet = new AnimatorSet();
        sequentiallyAnimatorSet.playSequentially(togetherAnimatorSet, pauseAnimator, fadeAnimatorSet);
        return sequentiallyAnimatorSet;
    }
}
