/*
 * Builds the icon as a fixed-size FrameLayout holding an image and a red point at its top end. It
 * inserts this layout in front of the bubble that the base class added, so the row reads icon,
 * then bubble. Every touch goes to the touch strategy, and movement is delegated to the pop and
 * hide animators. Those animators are used without null checks by enter, popShow, moveToEdge and
 * clearViewAnimation, so both setters must run before any of these calls. clearViewAnimation is
 * the common stop before each new animation, and it also cancels the base class's bubble animator.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;

/**
 * The floating icon: an image (a placeholder until a picture arrives) with a red point for news.
 * Its touches go to the touch strategy, its moves to the animators.
 */
public class IconView extends IconViewBubbleWrapper {
    private static final long ANIMATION_DURATION = 300;
    private static final int RED_POINT_SIZE_DP = 10;
    private static final float PRESSED_SCALE = 0.9f;

    private final IconViewTouchStrategy mTouchStrategy;
    private final FrameLayout mIconLayout;
    private final ImageView mIconImage;
    private final View mRedPoint;
    private IPopShowIconViewAnimator mPopShowAnimator;
    private IHideIconViewAnimator mHideAnimator;
    private Animator mFadeAnimator;
    /**
     * Uses the edge numbering of IconViewInterface and stays 0 (left) until setEdge is called.
     */
    private int mEdge;

    public IconView(Context context, IconViewTouchStrategy touchStrategy) {
        super(context);
        mTouchStrategy = touchStrategy;
        mIconLayout = new FrameLayout(context);
        mIconImage = new ImageView(context);
        mIconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIconImage.setImageResource(Res.drawable("com_tencent_ysdk_icon_placeholder"));
        mIconLayout.addView(mIconImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRedPoint = new View(context);
        mRedPoint.setBackgroundResource(Res.drawable("com_tencent_ysdk_icon_menu_red_point"));
        mRedPoint.setVisibility(GONE);
        int redPointSize = ViewUtils.dip2px(context, RED_POINT_SIZE_DP);
        mIconLayout.addView(mRedPoint, new FrameLayout.LayoutParams(redPointSize, redPointSize, Gravity.TOP | Gravity.END));
        // Index 0 puts the icon ahead of the bubble that the base constructor already added.
        addView(mIconLayout, 0, new LayoutParams(mIconSize, mIconSize));
    }

    /** The strategy gets the icon's own layout, whose size and animation count for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchStrategy.handleTouchEvent(mIconLayout, event);
        // Always consumes the event, so the touch never passes to anything behind the icon.
        return true;
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public void updateIconImage(final Bitmap bitmap) {
        // Posts to the main looper so a bitmap delivered on another thread is applied on the UI
        // thread, where views must be changed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mIconImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void updateViewContent(boolean hasNew) {
        mRedPoint.setVisibility(hasNew ? VISIBLE : GONE);
    }

    /** Fades to transparent, then makes the icon INVISIBLE unless it was hidden otherwise (GONE) meanwhile. */
    @Override
    public void fade() {
        // Stops the pop, slide and bubble animations first so they don't run alongside the alpha
        // change.
        clearViewAnimation();
        // Starts from the current alpha, so a fade that begins mid-way continues smoothly down to
        // 0.
        mFadeAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(this, getAlpha(), 0).setDuration(ANIMATION_DURATION);
        mFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getVisibility() == VISIBLE) {
                    setVisibility(INVISIBLE);
                }
            }
        });
        mFadeAnimator.start();
    }

    @Override
    public void enter() {
        // Scales the icon layout, not the bubble, from 0 to full size about its centre. The
        // popShow that follows leaves this view animation running, because only
        // clearIconLayoutAnimation stops it.
        ScaleAnimation scaleIn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(ANIMATION_DURATION);
        mIconLayout.startAnimation(scaleIn);
        popShow();
    }

    @Override
    public void popShow() {
        clearViewAnimation();
        // Must come after clearViewAnimation: with the platform animators, cancelling the fade
        // also fires its end listener, which would otherwise leave the icon INVISIBLE.
        setVisibility(VISIBLE);
        mPopShowAnimator.popShow(mEdge, this);
    }

    @Override
    public void moveToEdge(boolean isForce, IconViewInterface target) {
        // An unforced call leaves a running slide alone; a forced call cancels it and starts
        // again.
        if (!isForce && mHideAnimator.isAnimatorRunning()) {
            return;
        }
        // Cancels before starting so two slides never run at once.
        mHideAnimator.cancel();
        // The target is slid toward this view's stored edge.
        mHideAnimator.startValueAnimatorByEdge(mEdge, target);
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public void setEdge(int edge) {
        mEdge = edge;
    }

    /** While dragged the icon stops its animators, shows fully and looks pressed. */
    @Override
    public void onTouchMove() {
        clearViewAnimation();
        // Full alpha undoes a finished or partial fade while the icon is held.
        setAlpha(1f);
        // Only the image is scaled, so the layout, and therefore the window size, stays the same
        // during the press.
        mIconImage.setScaleX(PRESSED_SCALE);
        mIconImage.setScaleY(PRESSED_SCALE);
    }

    @Override
    public void onTouchUp() {
        // Restores only the scale; the alpha stays as onTouchMove set it.
        mIconImage.setScaleX(1f);
        mIconImage.setScaleY(1f);
    }

    @Override
    public void clearViewAnimation() {
        // super cancels the bubble animator. The two animators below are used unchecked, so both
        // setters must have run before this is called.
        super.clearViewAnimation();
        mPopShowAnimator.cancel();
        mHideAnimator.cancel();
        // Null until the first fade.
        if (mFadeAnimator != null) {
            mFadeAnimator.cancel();
        }
    }

    @Override
    public void clearIconLayoutAnimation() {
        mIconLayout.clearAnimation();
    }

    @Override
    public void setPopShowIconAnimator(IPopShowIconViewAnimator animator) {
        mPopShowAnimator = animator;
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator animator) {
        mHideAnimator = animator;
    }
}
