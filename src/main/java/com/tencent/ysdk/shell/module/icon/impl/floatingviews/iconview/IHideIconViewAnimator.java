/*
 * The contract IconView uses to slide to an edge: moveToEdge checks isAnimatorRunning and calls
 * cancel before each new start.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/** Slides the icon half past an edge. */
public interface IHideIconViewAnimator {
    void startValueAnimatorByEdge(int edge, IconViewInterface target);

    boolean isAnimatorRunning();

    void clearAnimator(View target);

    void cancel();
}
