/*
 * Changes in place the WindowManager.LayoutParams object it was built with, then pushes each
 * change to the window through updateViewLayout. The window size comes from the target's
 * getLayoutViewWidth, so the target has to be in mode 1 when showBubble runs and back in mode 0
 * once onHidden returns. IconViewBubbleWrapper does exactly that.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;

/**
 * Widens the icon window for the bubble and moves it wholly onto the screen, fades the bubble in
 * for 300 ms, keeps it 3 s and fades it out for 300 ms; then the window takes the icon's size and,
 * unless cancelled (e.g. by a drag), its place again.
 */
public class ShowHideIconBubbleAnimatorImpl implements IShowIconBubbleAnimator {
    private static final long FADE_DURATION = 300;
    private static final long STAY_DURATION = 3000;
    private final WindowManager.LayoutParams layoutParams;
    private AnimatorSet bubbleAnimatorSet;

    public ShowHideIconBubbleAnimatorImpl(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public void showBubble(final IconViewInterface target, View bubble, final Runnable onHidden) {
        final View view = target.getIconView();
        Context context = view.getContext();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The position before the bubble, restored at the end unless the run was cancelled.
        final int fromX = layoutParams.x;
        final int fromY = layoutParams.y;
        fitTo(target);
        // Clamps so the widened window fits on screen. For example, on a 1080-wide screen at
        // density 3 the window is 132 + 480 = 612px wide, so x 900 becomes 468, and a negative x
        // becomes 0.
        layoutParams.x = Math.max(0, Math.min(layoutParams.x, ViewUtils.getScreenWidth(context) - layoutParams.width));
        layoutParams.y = Math.max(0, Math.min(layoutParams.y, ViewUtils.getScreenHeight(context) - layoutParams.height));
        windowManager.updateViewLayout(view, layoutParams);
        bubbleAnimatorSet = new AnimatorSet();
        // Runs in sequence: fade in, pause, then fade out.
        bubbleAnimatorSet.playSequentially(
                FloatingWindowAnimatorUtils.getAlphaAnimator(bubble, 0, 1).setDuration(FADE_DURATION),
                FloatingWindowAnimatorUtils.getPauseAnimator(STAY_DURATION),
                FloatingWindowAnimatorUtils.getAlphaAnimator(bubble, 1, 0).setDuration(FADE_DURATION));
        bubbleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // A new listener for each call, so a cancel during one run doesn't mark the next run
            // as cancelled.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            // With the platform animators this also runs after a cancel, so the mode reset and the
            // window shrink happen either way.
            @Override
            public void onAnimationEnd(Animator animation) {
                // onHidden runs first, so fitTo reads mode 0 and shrinks the window back to the
                // icon size.
                onHidden.run();
                fitTo(target);
                // After a cancel, for example by a drag, the window stays where it was moved
                // instead of jumping back.
                if (!cancelled) {
                    layoutParams.x = fromX;
                    layoutParams.y = fromY;
                }
                windowManager.updateViewLayout(view, layoutParams);
            }
        });
        bubbleAnimatorSet.start();
    }

    private void fitTo(IconViewInterface target) {
        layoutParams.width = target.getLayoutViewWidth();
        layoutParams.height = target.getLayoutViewHeight();
    }

    @Override
    public void cancel() {
        // Null until the first showBubble.
        if (bubbleAnimatorSet != null) {
            bubbleAnimatorSet.cancel();
        }
    }
}
