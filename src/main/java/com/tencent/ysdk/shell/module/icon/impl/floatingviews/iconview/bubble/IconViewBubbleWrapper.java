/*
 * Lays out a horizontal row. The bubble TextView is added here, and the subclass inserts the icon
 * in front of it; both are mIconSize tall. showBubble switches to mode 1 and hands the bubble to
 * the injected animator, whose end callback sets mode 0 again. getLayoutViewWidth follows the
 * mode, so the animator can size the window. The animator is called unchecked, so it must be set
 * before showBubble.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IShowIconBubbleAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;

/**
 * Base of the icon view: a row of the icon (added by the subclass) and a message bubble beside
 * it. Mode 0 is the icon alone, mode 1 the icon with the bubble showing.
 */
public abstract class IconViewBubbleWrapper extends LinearLayout implements IconViewInterface {
    private static final int ICON_SIZE_DP = 44;
    private static final int BUBBLE_WIDTH_DP = 160;
    /**
     * Protected so the subclass sizes its icon to match; for example, 44dp is 132px at density 3.
     */
    protected final int mIconSize;
    private final int mBubbleWidth;
    private final TextView mBubble;
    private int mMode;
    private IShowIconBubbleAnimator mShowBubbleAnimator;

    public IconViewBubbleWrapper(Context context) {
        super(context);
        mIconSize = ViewUtils.dip2px(context, ICON_SIZE_DP);
        mBubbleWidth = ViewUtils.dip2px(context, BUBBLE_WIDTH_DP);
        mBubble = new TextView(context);
        mBubble.setBackgroundColor(0xCC333333);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setGravity(Gravity.CENTER_VERTICAL);
        mBubble.setMaxLines(2);
        mBubble.setEllipsize(TextUtils.TruncateAt.END);
        mBubble.setVisibility(GONE);
        // The bubble is as tall as the icon, so the row's height is always mIconSize.
        addView(mBubble, new LayoutParams(mBubbleWidth, mIconSize));
    }

    public void setShowIconBubbleAnimator(IShowIconBubbleAnimator animator) {
        mShowBubbleAnimator = animator;
    }

    /**
     * Shows msg's content beside the icon for a while, in mode 1 meanwhile. A bubble already showing
     * takes the new content for the rest of its time.
     */
    public void showBubble(MsgItem msg) {
        // The text is set before the mode check, so a repeated call updates a bubble that is
        // already showing.
        mBubble.setText(msg.content);
        // During mode 1 no new animation starts, and the running bubble's time is not extended.
        if (mMode == 1) {
            return;
        }
        mBubble.setVisibility(VISIBLE);
        // The mode is set before the animator starts, because the animator reads
        // getLayoutViewWidth to widen the window.
        mMode = 1;
        mShowBubbleAnimator.showBubble(this, mBubble, new Runnable() {
            @Override
            public void run() {
                mMode = 0;
                mBubble.setVisibility(GONE);
            }
        });
    }

    @Override
    public int getCurrentIconViewMode() {
        return mMode;
    }

    @Override
    public int getLayoutViewWidth() {
        // For example, at density 3 mode 0 gives 132px and mode 1 gives 132 + 480 = 612px.
        return mMode == 1 ? mIconSize + mBubbleWidth : mIconSize;
    }

    @Override
    public int getLayoutViewHeight() {
        return mIconSize;
    }

    @Override
    public void clearViewAnimation() {
        // Null until setShowIconBubbleAnimator has been called.
        if (mShowBubbleAnimator != null) {
            mShowBubbleAnimator.cancel();
        }
    }
}
