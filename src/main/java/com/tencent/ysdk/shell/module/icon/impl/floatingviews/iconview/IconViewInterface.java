/*
 * The view contract shared by IconManager, the touch code and the animators. It covers content
 * updates, the show and hide animations, the edge and mode state, and the window size the
 * animators read when they resize the icon's window.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The floating icon as IconManager and the animators use it. Edge: 0 left, 1 right, 2 top, 3 bottom.
 * Mode: 0 the icon alone, 1 the icon with its message bubble.
 */
public interface IconViewInterface {
    /**
     * The view that sits in the window; the bubble animator uses it for its context and for window
     * layout updates.
     */
    View getIconView();

    void updateIconImage(Bitmap bitmap);

    /** Shows the red point when hasNew. */
    void updateViewContent(boolean hasNew);

    /** Fades the icon out and leaves it invisible. */
    void fade();

    /** The first appearance: scales the icon in and pops it out of its edge. */
    void enter();

    /** Makes the icon visible and pops it out of its edge for a moment. */
    void popShow();

    /** Slides target half past its edge; unless forced, a slide already running is left alone. */
    void moveToEdge(boolean isForce, IconViewInterface target);

    int getEdge();

    void setEdge(int edge);

    int getCurrentIconViewMode();

    /** Size of the window the current mode needs. */
    int getLayoutViewWidth();

    int getLayoutViewHeight();

    /**
     * Called repeatedly during a drag; onTouchUp follows on release.
     */
    void onTouchMove();

    void onTouchUp();

    /** Stops the running animators (fade, pop, slide, bubble). */
    void clearViewAnimation();

    /** Stops the scale-in of the icon image's layout. */
    void clearIconLayoutAnimation();

    void setPopShowIconAnimator(IPopShowIconViewAnimator animator);

    void setHideIconViewAnimator(IHideIconViewAnimator animator);
}
