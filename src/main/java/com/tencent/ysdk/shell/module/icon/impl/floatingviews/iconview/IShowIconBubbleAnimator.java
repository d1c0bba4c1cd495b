package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/** Shows the icon's message bubble for a while. */
public interface IShowIconBubbleAnimator {
    /**
     * Sizes the window for target's current mode, shows bubble for a while, then runs onHidden, sizes
     * the window again and, unless cancelled, moves target back to its edge.
     */
    void showBubble(IconViewInterface target, View bubble, Runnable onHidden);

    void cancel();
}
