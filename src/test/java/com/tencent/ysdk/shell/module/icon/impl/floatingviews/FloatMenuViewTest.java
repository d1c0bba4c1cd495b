/*
 * Drives the floating side menu end to end under Robolectric, with the IconManager singleton
 * holding the state that all the tests share. Each test calls open first: it starts the test
 * environment with an icon config that carries a three-item menu, logs in, shows the icon, then
 * swaps the icon for the menu the way a tap does. The menu is found among the views held by the
 * shadow of IconManager's window manager, and its children are looked up by resource name through
 * Res. The assertions read the last URL given to the embedded WebView, the visibility and
 * selection of views, and the events recorded by YSDKTestEnv.server, which are polled because they
 * may arrive later. The After hook closes every window, so the next test starts with none.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.ysdk.YSDKTestEnv;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The side menu opened from the icon, used and closed, through IconManager. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuViewTest {
    /**
     * Ends the JSON that open begins with "{YSDK_ICON_SWITCH:1", so it starts with a comma and
     * closes the brace. The tests index tabs in this order: 0 News (ts 5), 1 Gift (ts 7, no
     * picUrlSource) and 2 Soon, whose jumpUrl is empty.
     */
    private static final String MENU = ",YSDK_ICON_MENU:[{title:News,jumpUrl:'http://127.0.0.1/a',iconId:a,ts:5,"
            + "uniqId:u1,picUrlSource:2},{title:Gift,jumpUrl:'http://127.0.0.1/b',iconId:b,ts:7,uniqId:u2},"
            + "{title:Soon,jumpUrl:'',iconId:c,ts:0,uniqId:u3}]}";
    /**
     * Set by open. It is null when no FloatMenuView was added to the window manager, and then
     * every later view lookup fails.
     */
    private FloatMenuView menu;

    /** Shows the icon, idles, then taps it as IconManager does: hides it and shows the menu. */
    private void open(String config) throws Exception {
        // Extra keys go between the switch and the menu list. For example,
        // open(",YSDK_ICON_MENU_PRELOAD:1") gives
        // {YSDK_ICON_SWITCH:1,YSDK_ICON_MENU_PRELOAD:1,YSDK_ICON_MENU:[...]}.
        YSDKTestEnv.start("{YSDK_ICON_SWITCH:1" + config + MENU);
        YSDKTestEnv.login();
        IconManager.getInstance().showIconWindow(null);
        // Runs the main-looper work that is already due, so the icon window exists before the
        // hide-and-show sequence below.
        ShadowLooper.idleMainLooper();
        IconManager.getInstance().hideIconWindow();
        IconManager.getInstance().showFloatWindow();
        menu = (FloatMenuView) find(FloatMenuView.class);
    }

    /**
     * Searches only the views added through IconManager's window manager. It returns the first
     * view of that class, or null when none is attached; the closing tests use the null to prove
     * the menu is gone.
     */
    private static View find(Class<?> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(IconManager.getInstance().getWindowManager());
        return wm.getViews().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    /**
     * The generic return lets callers assign the result to View, TextView or ViewGroup without a
     * cast, so a wrong type fails at that assignment. It gives null for a name that has no view in
     * the menu, and checkOpened relies on that for the close button.
     */
    private <T extends View> T view(String id) {
        return menu.findViewById(Res.id(id));
    }

    /**
     * Reads the URL last handed to the WebView, as its shadow recorded it. Nothing is fetched, and
     * a click that loads nothing leaves the value unchanged.
     */
    private String lastUrl() {
        WebView web = ((FloatWindowWebView) view("com_tencent_ysdk_icon_web_browser_view")).getWebView();
        return shadowOf(web).getLastLoadedUrl();
    }

    private ViewGroup tabs() {
        return view("com_tencent_ysdk_icon_float_view_vertical_Item");
    }

    /**
     * Advances the main looper's clock by one second and runs everything posted or delayed within
     * that time.
     */
    private static void slide() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits until the backend has got n events of that name with that param. */
    private static void waitEvents(int n, String name, String key, String value) {
        // The count must equal n, not merely reach it, and only one key of the params object is
        // compared. The closing test relies on this: its count rises to 2 when closeType 1 is
        // reported a second time.
        YSDKTestEnv.waitFor(() -> n == YSDKTestEnv.server.events().stream().filter(e -> name.equals(e.optString("name"))
                && value.equals(e.optJSONObject("params").optString(key))).count());
    }

    @After
    public void close() {
        IconManager.getInstance().closeAllView();
    }

    /** Portrait alone has the menu's own close button. */
    private void checkOpened(boolean land) {
        slide();
        assertEquals(land, view("com_tencent_ysdk_float_window_close_button") == null);
        assertEquals("Player One", ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getText().toString());
        assertEquals(3, tabs().getChildCount());
        // itemWord is read directly from the MenuItemView field. Child order follows the order of
        // YSDK_ICON_MENU.
        assertEquals("Gift", ((MenuItemView) tabs().getChildAt(1)).itemWord.getText().toString());
        // The first tab loads on open. Its jumpUrl gains isPreloadUrl=0 because the config has no
        // preload key, plus the item's uniq_id and tabName, the package name, the screen
        // direction, the SDK version, and isDarkMode=1 because no dark-mode key is set.
        assertEquals("http://127.0.0.1/a?isPreloadUrl=0&uniq_id=u1&tabName=News&version=1&pkgname="
                + menu.getContext().getPackageName() + "&gameScreenDir="
                + YSDKSystem.getInstance().getGameScreenDir().val() + "&scene=20180701&YSDKVersion="
                + YSDKSystem.getInstance().getVersion() + "&isDarkMode=1", lastUrl());
    }

    @Test
    public void opensInPortraitWithProfileTabsAndFirstPage() throws Exception {
        open("");
        checkOpened(false);
    }

    /**
     * Runs the same checks under the land resource qualifier, so checkOpened(true) expects no
     * close button.
     */
    @Test
    @Config(qualifiers = "land")
    public void opensInLandscape() throws Exception {
        open("");
        checkOpened(true);
    }

    @Test
    public void tapOnSecondTabLoadsItClearsItsRedPointAndReports() throws Exception {
        open("");
        slide();
        View redPoint = tabs().getChildAt(1).findViewById(Res.id("com_tencent_ysdk_icon_menu_item_red_point"));
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertTrue(FloatMenu.getMenuInstance().getIconIsNew());
        // performClick runs the listener synchronously, so the URL, the red point and the
        // selection can be checked right after it.
        tabs().getChildAt(1).performClick();
        assertTrue(lastUrl().startsWith("http://127.0.0.1/b?isPreloadUrl=0&uniq_id=u2&tabName=Gift&version=1"));
        assertEquals(View.GONE, redPoint.getVisibility());
        assertFalse(FloatMenu.getMenuInstance().getIconIsNew());
        assertTrue(tabs().getChildAt(1).isSelected());
        assertFalse(tabs().getChildAt(0).isSelected());
        waitEvents(1, "YSDK_Icon_ITEM_ONCLICK", "iconName", "Gift");
        // The duration event for the tab being left carries News's address cut after tabName. It
        // is compared with equals, so any further parameter would make the wait fail.
        waitEvents(1, "YSDK_Icon_FLOAT_TAB_DURATION", "loadH5", "http://127.0.0.1/a?isPreloadUrl=0&uniq_id=u1&tabName=News");

        // A tab with an empty address loads nothing: the page stays as it was.
        String before = lastUrl();
        tabs().getChildAt(2).performClick();
        assertEquals(before, lastUrl());
    }

    @Test
    public void closingBringsTheIconBackAndReportsHow() throws Exception {
        // Each row holds the view to click, the expected closeType, and how many events with that
        // closeType should exist by then. The web close button repeats closeType 1, so its count
        // is 2.
        String[][] ways = {{"com_tencent_ysdk_float_window_close_button", "1", "1"},
                {"com_tencent_ysdk_float_window_empty_area", "2", "1"}, {"com_tencent_ysdk_web_close_button", "1", "2"}};
        open("");
        for (String[] way : ways) {
            // Every pass starts from an open menu: the first comes from open, the later ones from
            // the two calls at the end of the loop.
            slide();
            View icon = find(IconView.class);
            // While the menu shows, the icon window stays attached but INVISIBLE, which is why
            // find still returns it.
            assertEquals(View.INVISIBLE, icon.getVisibility());
            view(way[0]).performClick();
            assertNull(find(FloatMenuView.class));
            assertEquals(View.VISIBLE, icon.getVisibility());
            waitEvents(Integer.parseInt(way[2]), "YSDK_Icon_FLOAT_CLOSE", "closeType", way[1]);
            IconManager.getInstance().hideIconWindow();
            IconManager.getInstance().showFloatWindow();
        }
    }

    @Test
    public void tapOutsideTheTabsClosesTheMenu() throws Exception {
        open("");
        slide();
        int[] at = new int[2];
        // Fills at with the nickname's x and y in the menu window. The touch lands one pixel
        // inside that view, which lies inside the menu but off the tab list.
        view("com_tencent_ysdk_float_window_nick_name").getLocationInWindow(at);
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // The up event reuses the same point with a later event time (9 ms). Both events go to the
        // menu's root, so the menu's own touch handling decides whether to close.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        // A button close is checked at once, but this close is checked only after the looper has
        // run for a second.
        slide();
        assertNull(find(FloatMenuView.class));
        assertEquals(View.VISIBLE, find(IconView.class).getVisibility());
    }

    @Test
    public void lightModeBackgroundColourAndPreloadFollowTheConfig() throws Exception {
        open(",YSDK_ICON_MENU_DARK_MODE:0,YSDK_ICON_MENU_BG_COLOR:'#123456',YSDK_ICON_MENU_PRELOAD:1");
        assertTrue(lastUrl().startsWith("http://127.0.0.1/a?isPreloadUrl=1&uniq_id=u1&tabName=News&version=1"));
        assertTrue(lastUrl().endsWith("isDarkMode=0"));
        // With dark mode off, the sidebar gets the fixed colour 0xFFF5F6F9 and the nickname
        // 0xA6000000. The six-digit '#123456' is expected back as the opaque 0xFF123456.
        assertEquals(0xFFF5F6F9, ((ColorDrawable) view("com_tencent_ysdk_icon_sidebar").getBackground()).getColor());
        assertEquals(0xFF123456,
                ((ColorDrawable) view("com_tencent_ysdk_float_window_sidebar_background").getBackground()).getColor());
        assertEquals(0xA6000000, ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getCurrentTextColor());
    }

    @Test
    public void backgroundPictureWinsOverColour() throws Exception {
        // A real 4x4 PNG in a temp file, passed as a file: URI, so the picture decodes without the
        // network.
        File png = File.createTempFile("menu", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        open(",YSDK_ICON_MENU_BG_COLOR:'#123456',YSDK_ICON_MENU_BG_PIC:'" + png.toURI() + "'");
        View background = view("com_tencent_ysdk_float_window_sidebar_background");
        // The picture arrives later than the colour, so the test waits until the background has
        // become a BitmapDrawable.
        YSDKTestEnv.waitFor(() -> background.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void loadUrlInH5AndErrorPage() throws Exception {
        open("");
        slide();
        // A non-empty URL returns non-null, and an empty one returns null. Unlike a tab address,
        // the loaded URL gets version and pkgname but no isPreloadUrl, uniq_id or tabName.
        assertNotNull(IconManager.getInstance().loadUrlInH5("http://127.0.0.1/h5"));
        assertTrue(lastUrl().startsWith("http://127.0.0.1/h5?version=1&pkgname="));
        assertNull(IconManager.getInstance().loadUrlInH5(""));
        // false shows the error page without the retry button. true shows it with the button, and
        // clicking retry hides the page.
        IconManager.getInstance().showErrorPage(false);
        assertEquals(View.VISIBLE, view("com_tencent_ysdk_web_error_page").getVisibility());
        assertEquals(View.GONE, view("com_tencent_ysdk_web_error_retry").getVisibility());
        IconManager.getInstance().showErrorPage(true);
        view("com_tencent_ysdk_web_error_retry").performClick();
        assertEquals(View.GONE, view("com_tencent_ysdk_web_error_page").getVisibility());
    }

    @Test
    public void redPointAndSelectionRules() throws Exception {
        open("");
        slide();
        // Item b was configured with ts 7. Recording 7 for iconId b clears isNew, and recording
        // the different value 6 makes the item new again.
        IconRedPointManager.stateUpdate("b", 7);
        assertFalse(FloatMenu.getMenuInstance().getMenuItems().get(1).isNew());
        IconRedPointManager.stateUpdate("b", 6);
        assertTrue(FloatMenu.getMenuInstance().getMenuItems().get(1).isNew());
        tabs().getChildAt(0).performClick();
        assertTrue(tabs().getChildAt(0).isSelected());
        assertFalse(tabs().getChildAt(1).isSelected());
    }
}
