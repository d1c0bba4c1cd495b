/*
 * Checks the icon's touch rules through IconViewCommonTouchStrategy, with the test itself as the
 * callback. Every callback appends to a log string, and move and up write their coordinates into
 * the shared LayoutParams, as IconManager does for the window. Each test feeds raw MotionEvents
 * and then compares the whole log, so the order and number of callbacks matter, and idle advances
 * the main-looper clock to space the touches apart in time.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Screen 320x470 px; the view is 40x40 px, its window params move as IconManager moves them. */
@RunWith(RobolectricTestRunner.class)
public class IconRulesTest implements IconViewTouchStrategy.IconViewTouchCallback {
    private final View view = new View(RuntimeEnvironment.getApplication());
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final StringBuilder log = new StringBuilder();
    private final IconViewCommonTouchStrategy strategy = new IconViewCommonTouchStrategy(RuntimeEnvironment.getApplication(), this);

    {
        int size = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        // Gives the unattached view a measured width and height of 40; otherwise both would be 0.
        view.measure(size, size);
    }

    public void onTouchDown() {
        log.append("down ");
    }

    /**
     * Writes the position back into params, because the next drag starts from params.x and
     * params.y.
     */
    public void onTouchMove(int x, int y) {
        log.append("move " + x + "," + y + " ");
        params.x = x;
        params.y = y;
    }

    public void onTouchUp(int x, int y, int edge) {
        log.append("up " + x + "," + y + "," + edge + " ");
        params.x = x;
        params.y = y;
    }

    public void onCancel() {
    }

    public void onClick(View target) {
        log.append("click ");
    }

    private void touch(int action, int x, int y) {
        strategy.handleTouchEvent(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void edgeIsTheSideNearestToTheCentre() {
        Rect rect = new Rect(0, 0, 400, 800);
        // In the 400x800 rect, these cases map 0 to the left side, 1 to the right, 2 to the top
        // and 3 to the bottom.
        assertEquals(0, IconViewUtils.getIconViewEdgeByLocation(view, 130, 400, rect));
        assertEquals(1, IconViewUtils.getIconViewEdgeByLocation(view, 350, 380, rect));
        assertEquals(2, IconViewUtils.getIconViewEdgeByLocation(view, 180, 10, rect));
        assertEquals(3, IconViewUtils.getIconViewEdgeByLocation(view, 180, 750, rect));
        // With an empty Rect, the same point that gave 0 above gives 3.
        assertEquals(3, IconViewUtils.getIconViewEdgeByLocation(view, 130, 400, new Rect()));
    }

    @Test
    public void quickTouchIsATapAndDragsAreClampedIntoCorners() {
        params.y = 100;
        strategy.setLayoutParams(params);
        // A 5 px wobble produces no move callback and counts as a click.
        touch(ACTION_DOWN, 0, 0);
        touch(ACTION_MOVE, 5, 5);
        touch(ACTION_UP, 5, 5);
        // One second passes, so the next touch does not fall within a second of the tap.
        idle(1000);
        // Held for 200 ms without moving, the touch reports up at the window's position 0,100 with
        // edge 0, not a click.
        touch(ACTION_DOWN, 0, 0);
        idle(200);
        touch(ACTION_UP, 0, 0);
        idle(1000);
        touch(ACTION_DOWN, 0, 0);
        // Drags are relative to the window: (0,100) plus (-50,-200) moves it to -50,-100, and on
        // release it is clamped to 0,0 with edge 2.
        touch(ACTION_MOVE, -50, -200);
        touch(ACTION_UP, -50, -200);
        touch(ACTION_DOWN, 0, 0);
        // From 0,0, a drag of (300,530) moves to 300,530. On release x comes back as 280, which is
        // 320 minus the view's 40, and the edge is 3.
        touch(ACTION_MOVE, 300, 530);
        touch(ACTION_UP, 300, 530);
        assertEquals("down click down up 0,100,0 down move -50,-100 up 0,0,2 down move 300,530 up 280,530,3 ", log.toString());
    }

    @Test
    public void touchWithinASecondOfATapDragsFromWhereItLands() {
        params.y = 100;
        strategy.setLayoutParams(params);
        touch(ACTION_DOWN, 0, 0);
        touch(ACTION_UP, 0, 0);
        // With no idle after the tap, this touch follows it at once. Its 20 px move shifts the
        // window from 0,100 to 20,100, and it ends at edge 0.
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 120, 100);
        touch(ACTION_UP, 120, 100);
        assertEquals("down click down move 20,100 up 20,100,0 ", log.toString());
    }
}
