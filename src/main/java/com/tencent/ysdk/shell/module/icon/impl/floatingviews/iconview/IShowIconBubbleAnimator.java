/*
 * The contract IconViewBubbleWrapper hands its bubble to. cancel stops a running bubble, which
 * happens, for example, when a drag clears the view's animations.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/** Shows the icon's message bubble for a while. */
public interface IShowIconBubbleAnimator {
    /**
     * Sizes the window for target's current mode and shows bubble for a while; then runs onHidden
     * and sizes the window for the mode again.
     */
    void showBubble(IconViewInterface target, View bubble, Runnable onHidden);

    void cancel();
}
