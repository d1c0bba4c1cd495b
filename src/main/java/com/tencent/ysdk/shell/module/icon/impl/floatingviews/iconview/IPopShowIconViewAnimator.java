/*
 * The contract IconView calls from enter and popShow, and cancels whenever it clears its
 * animations.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/** Pops the icon out of an edge and back. */
public interface IPopShowIconViewAnimator {
    void popShow(int edge, IconViewInterface target);

    void cancel();
}
