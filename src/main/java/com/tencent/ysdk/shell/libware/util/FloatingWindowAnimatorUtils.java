/*
 * Builds animators for views added directly to a WindowManager: window position, view alpha and an
 * idle delay. All are returned unstarted, so the caller sets durations and plays them, for example
 * in a sequence.
 */
package com.tencent.ysdk.shell.libware.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/** Animators for views shown in their own window. */
public class FloatingWindowAnimatorUtils {

    /** Moves the window of view along x (or y) from one position to another. */
    public static ValueAnimator getSmoothMoveAnimator(final View view, final WindowManager.LayoutParams layoutParams,
                                                      final WindowManager windowManager, final boolean isMoveX, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (isMoveX) {
                    // A window's position lives in its layout params rather than in the view, so
                    // each frame writes x or y and then pushes the params with updateViewLayout.
                    layoutParams.x = value;
                } else {
                    layoutParams.y = value;
                }
                // updateViewLayout needs the view to be attached to this windowManager while the
                // animation runs.
                windowManager.updateViewLayout(view, layoutParams);
            }
        });
        return animator;
    }

    public static ObjectAnimator getAlphaAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    /** Changes nothing for the given time: a pause in a sequence. */
    public static ValueAnimator getPauseAnimator(long duration) {
        // The animated value is never read; only the duration matters when this sits between other
        // animators in a sequence.
        return ValueAnimator.ofInt(0, 1).setDuration(duration);
    }
}
