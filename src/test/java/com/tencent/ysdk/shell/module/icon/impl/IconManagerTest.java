/*
 * UI tests of IconManager's floating icon under Robolectric. The icon is shown after start and
 * login and moved by synthetic touches, and its window is found among the views added to the
 * window manager. Positions are read from the icon's WindowManager.LayoutParams, so x -22 means
 * half of the 44 px icon hangs off the left edge. The main looper is advanced by fixed amounts so
 * posted delays and animations finish. closeAllView runs after every test because the manager
 * instance is shared.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.YSDKTestEnv;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Screen 320x470 px, icon 44 px, navigation bar 48 px: the left edge keeps the icon at x -22. */
@RunWith(RobolectricTestRunner.class)
public class IconManagerTest {
    private static final String ON = "\"YSDK_ICON_SWITCH\":\"1\"";
    private Activity activity;

    /**
     * Starts with the given config entries, logs in and shows the icon; the 1.5 s idle lets
     * showing finish before any assertion.
     */
    private IconManager show(String config, String iconUrl) throws Exception {
        activity = YSDKTestEnv.start("{" + config + "}");
        YSDKTestEnv.login();
        IconManager manager = IconManager.getInstance();
        manager.showIconWindow(iconUrl);
        idle(1500);
        return manager;
    }

    @After
    public void closeAll() {
        IconManager.getInstance().closeAllView();
    }

    /**
     * Returns the first added window of the given type, or null when there is none.
     */
    private <T> T window(Class<T> type) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private IconView icon() {
        return window(IconView.class);
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) icon().getLayoutParams();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, int x, int y) {
        icon().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * The pause between move and up, and the idle afterwards, give the drag and any settling time
     * to run.
     */
    private void drag(int dx, int dy) {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, dx, dy);
        idle(100);
        touch(MotionEvent.ACTION_UP, dx, dy);
        idle(1000);
    }

    private void dropOnHideArea() {
        // Moves the icon's top-left to (138, 420), which puts its centre at x 160, the middle of
        // the 320 px screen; the test treats this spot as the hide area.
        drag(138 - params().x, 420 - params().y);
    }

    @Test
    public void showsIconWithPictureFromUrlWhenSwitchedOn() throws Exception {
        IconManager manager = show("\"YSDK_ICON_SWITCH\":\"0\"", null);
        // With the switch off, no icon window is created.
        assertNull(icon());
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Switching on through parseCloudConf takes effect at the next showIconWindow call.
        ConfigManager.getInstance().parseCloudConf("{" + ON + "}");
        manager.showIconWindow(png.toURI().toString());
        idle(1500);
        assertEquals(VISIBLE, icon().getVisibility());
        assertEquals(-22, params().x);
        assertEquals(92, params().y);
        ImageView image = (ImageView) ((ViewGroup) icon().getChildAt(0)).getChildAt(0);
        // The picture loads asynchronously from the file URL; its 3 px width tells it apart from
        // the default icon.
        YSDKTestEnv.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 3);
    }

    @Test
    public void dragSnapsToNearestEdgeAndNextShowFindsThePlace() throws Exception {
        IconManager manager = show(ON, null);
        // The drag ends with the top-left at (250, 192), and both values are stored under the open
        // id.
        drag(250, 100);
        assertEquals(250, params().x);
        assertEquals(192, params().y);
        assertEquals(250, IconViewStorageHelper.getLocationXFromStorage("open-1"));
        assertEquals(192, IconViewStorageHelper.getLocationYFromStorage("open-1"));
        manager.closeAllView();
        IconManager.getInstance().showIconWindow(null);
        idle(1500);
        // After reopening, the icon comes back on the right half of the screen (x above 160) at
        // the stored y.
        assertTrue(params().x > 160);
        assertEquals(192, params().y);
    }

    @Test
    public void dropOnHideAreaAsksOrHides() throws Exception {
        IconManager manager = show(ON, null);
        dropOnHideArea();
        // A drop on the hide area hides the icon and asks through a dialog; cancelling brings the
        // icon back at its default place.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(INVISIBLE, icon().getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertEquals(VISIBLE, icon().getVisibility());
        assertEquals(-22, params().x);
        assertEquals(92, params().y);
        dropOnHideArea();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming closes the icon (GONE) rather than only hiding it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(GONE, icon().getVisibility());
        // With YSDK_ICON_CLOSE_TIPS "0" the drop closes the icon at once with no new dialog, so
        // the latest dialog is still the old one.
        ConfigManager.getInstance().parseCloudConf("{" + ON + ",\"YSDK_ICON_CLOSE_TIPS\":\"0\"}");
        manager.showIconWindow(null);
        idle(1500);
        assertEquals(VISIBLE, icon().getVisibility());
        dropOnHideArea();
        assertEquals(GONE, icon().getVisibility());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapOpensMenu() throws Exception {
        show(ON, null);
        // A down and up without movement opens the menu window and makes the icon invisible.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(500);
        assertNotNull(window(FloatMenuView.class));
        assertEquals(INVISIBLE, icon().getVisibility());
    }

    @Test
    public void bubbleShowsMessageBesideIconForAWhile() throws Exception {
        show(ON, null);
        MsgItem msg = new MsgItem();
        msg.content = "hello";
        IconManager.getInstance().showIconBubble(msg);
        // The bubble is the icon's second child. While it shows, the icon is in mode 1 and its
        // window is 160 px wider and placed at x 0.
        TextView bubble = (TextView) icon().getChildAt(1);
        assertEquals("hello", bubble.getText().toString());
        assertEquals(VISIBLE, bubble.getVisibility());
        assertEquals(1, icon().getCurrentIconViewMode());
        assertEquals(44 + 160, params().width);
        assertEquals(0, params().x);
        // After 4 s the bubble hides, and width and x return to 44 and -22.
        idle(4000);
        assertEquals(GONE, bubble.getVisibility());
        assertEquals(44, params().width);
        assertEquals(-22, params().x);
    }

    @Test
    public void hideResetAndCloseAll() throws Exception {
        IconManager manager = show(ON, null);
        manager.hideIconWindow();
        idle(500);
        assertEquals(INVISIBLE, icon().getVisibility());
        // Reset shows the icon again at y 0 instead of its stored place.
        manager.resetAndShowIconWindow();
        idle(1500);
        assertEquals(VISIBLE, icon().getVisibility());
        assertEquals(0, params().y);
        manager.closeAllView();
        assertNull(icon());
    }

    @Test
    public void notchSupportKeepsIconClearOfCutout() throws Exception {
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        // A cutout 30 px wide on the left, spanning y 100 to 200.
        display.setDisplayCutout(new DisplayCutout(Insets.of(30, 0, 0, 0), new Rect(0, 100, 30, 200), null, null, null));
        IconManager manager = show(ON, null);
        // Notch support shifts the half-hidden x by the 30 px inset: 30 - 22 = 8.
        assertEquals(30 - 22, params().x);
        manager.setNotchSupport(false);
        // With support off, the next drag puts it back at -22.
        drag(0, 50);
        assertEquals(-22, params().x);
    }

    @Test
    public void redPointFollowsNewMenuItems() throws Exception {
        show(ON + ",\"YSDK_ICON_MENU\":[{\"title\":\"A\",\"iconId\":\"a\",\"ts\":5,\"jumpUrl\":\"http://127.0.0.1:1/\"}]", null);
        View redPoint = ((ViewGroup) icon().getChildAt(0)).getChildAt(1);
        // The red point is the second child of the icon's first child. It shows for the menu item
        // with iconId "a" and ts 5, and stateUpdate with the same id and ts hides it.
        assertEquals(VISIBLE, redPoint.getVisibility());
        IconRedPointManager.stateUpdate("a", 5);
        assertEquals(GONE, redPoint.getVisibility());
    }
}
