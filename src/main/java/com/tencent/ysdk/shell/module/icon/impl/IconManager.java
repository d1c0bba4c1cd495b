/*
 * Shows a floating icon and its pop-out menu as overlay windows on the current activity's
 * WindowManager. A lazily built singleton holds one icon view, one menu view and one bottom
 * background that acts as a drop-to-close zone. initIconView must run before any icon work. The
 * icon's cached LayoutParams are shared by the touch strategy and the animators, so moving the
 * icon means changing that one object and calling updateViewLayout. Touch callbacks handle
 * dragging, dropping onto the close zone and tapping to open the menu, and closeAllView detaches
 * every view and clears the singleton.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.DialogUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IShowIconBubbleAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.IconCloseDialog;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.PopShowIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.SmoothHideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 侧边栏消息窗口
 */

public class IconManager {
    private static final String TAG = "YSDK MyWindowManager";

    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    //运营位id
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    /**
     * Sent as a fixed query value next to the scene key; its meaning is not derived anywhere in
     * this class.
     */
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";

    /**
     * Default top offset in dp, used only when no positive y is stored for the user; it is passed
     * through ViewUtils.dip2px before use.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile IconManager instance;
    /**
     * Icon position at the start of the last touch or bubble; the close-tip "keep" path restores
     * it, and move reports use it as the before-position.
     */
    private Point mDownLocation = new Point();
    private int mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44);

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mIconWindowParams;
    private IconViewInterface mIconView;

    private View mEmptyCloseButton;
    private IconViewTouchStrategy mIconViewTouchStrategy;
    private IHideIconViewAnimator hideIconViewAnimator;
    /**
     * Receives gestures from the touch strategy built in initIconView. The x and y values are
     * window coordinates applied straight to the shared icon LayoutParams.
     */
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback = new IconViewTouchStrategy.IconViewTouchCallback() {
        @Override
        public void onTouchDown() {
            // Snapshots where the drag began, so that a cancelled close can put the icon back and
            // the move report can show the start point.
            if (mIconView != null) {
                WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
                mDownLocation.x = layoutParams.x;
                mDownLocation.y = layoutParams.y;
            }
        }

        @Override
        public void onTouchMove(int x, int y) {
            if (mIconView != null) {
                // The icon view is told about the move before the window is repositioned; then the
                // background close zone is shown and its focus is refreshed for the new spot.
                mIconView.onTouchMove();
            }
            updateIconViewLocation(x, y);
            updateFloatMenuBg(x, y);
        }

        @Override
        public void onTouchUp(int x, int y, int edge) {
            // On release the icon either goes into the close flow or snaps to an edge. In both
            // cases a move event is reported and the background zone is removed again.
            if (mIconView != null) {
                mIconView.onTouchUp();
                mIconView.clearViewAnimation();
                //检测Icon View当前的位置是否处于可关闭悬浮窗的位置
                if (mBackGround.isInRange(mIconView.getIconView())) {
                    hideIconWindow();
                    handleShowCloseIconTipsOrHide();
                } else {
                    // Applies the final drop point first, so that moveToEdge starts its animation
                    // from where the finger was lifted, using the edge the strategy computed.
                    updateIconViewLocation(x, y);
                    //设置新的边界
                    mIconView.setEdge(edge);

                    mIconView.moveToEdge(false, mIconView);
                }
                reportIconMoveEvent();
                changeVisibility(mBackGround, false);
            }
        }

        @Override
        public void onCancel() {
            // Unlike onTouchUp, this callback does not check mIconView for null.
            mIconView.clearViewAnimation();
            changeVisibility(mBackGround, false);
        }

        @Override
        public void onClick(View target) {
            Logger.d(TAG, "onClick");
            // Ignores taps while an icon animation is running. A tap counts when there is no
            // animation, or when one is set but has not started yet.
            if (target.getAnimation() == null || target.getAnimation().hasStarted() == false) {
                hideIconViewAnimator.clearAnimator(mIconView.getIconView());
                // The order matters: the hide animation is stopped and the icon restored to full
                // size before it fades, and only then does the menu window open.
                handleIconViewSizeByMode();
                hideIconWindow();
                showFloatWindow();
                if (mIconView != null) {
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
                    IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON",
                            0, "onClick", eventParams,
                            StatConstants.EventType.Click, "icon");
                }
            }
        }
    };
    /**
     * Answers from the close-tip dialog that onTouchUp opens after the icon is dropped on the
     * close zone.
     */
    private OnIconCloseTipClickCallback mIconCloseTipClickCallback = new OnIconCloseTipClickCallback() {
        @Override
        public void onCloseClick() {
            // Closing hides the icon until something shows it again; nothing here removes it from
            // the window.
            hideIconWindow();
            if (mIconView != null)
                mIconView.getIconView().setVisibility(View.GONE);
        }

        @Override
        public void onNoCloseClick() {
            Logger.d(TAG, "onNoCloseClick");
            mIconView.clearIconLayoutAnimation();
            mIconView.clearViewAnimation();   //先清除闪烁动画
            // The icon must be VISIBLE before updateIconViewLocation runs, because that method
            // skips hidden icons. The call restores the drag-start point and saves it to storage.
            mIconView.getIconView().setVisibility(View.VISIBLE);
            updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
            mIconView.moveToEdge(false, mIconView);
        }
    };

    /**
     * The dialog decides whether the tip is still needed. If it is not, the icon is hidden at once
     * with no confirmation; otherwise the dialog's callback decides what happens.
     */
    private void handleShowCloseIconTipsOrHide() {
        boolean isNeedShowCloseIconTips = IconCloseDialog.isNeedShowCloseIconTipsView();
        if (!isNeedShowCloseIconTips) {
            if (mIconView != null) {
                mIconView.getIconView().setVisibility(View.GONE);
            }
        } else {
            IconCloseDialog iconCloseDialog = new IconCloseDialog(YSDKSystem.getInstance().getActivity(), mIconCloseTipClickCallback);
            DialogUtils.showSelf(iconCloseDialog);
        }
    }

    private Context mPluginContext;
    private Context mAppContext;
    private YSDKThreadManager mThreadManager;

    private FloatMenuView mFloatMenuView;
    private FloatMenuBG mBackGround;

    /**
     * Set each time the menu window is shown; it is static, so it outlives closeAllView and the
     * creation of a new instance.
     */
    private static long mFloatShowTime = -1;
    /**
     * The default is true on API 28 and up, where display-cutout layout exists. initIconView and
     * setNotchSupport can override it.
     */
    private static boolean sIsSupportNotch;

    /**
     * Guards the one-time setup in initIconView. closeAllView resets it together with mIconView,
     * so the next call builds a fresh icon.
     */
    private boolean mIsIconViewInit;

    /**
     * Private so that getInstance is the only way to create a manager. The menu view and
     * background are built here with the plugin context, while the icon view waits for
     * initIconView.
     */
    private IconManager() {
        mPluginContext = YSDKSystem.getInstance().getPluginContext();
        mAppContext = YSDKSystem.getInstance().getApplicationContext();
        mThreadManager = YSDKThreadManager.getInstance();
        mFloatMenuView = new FloatMenuView(mPluginContext);
        mBackGround = new FloatMenuBG(mPluginContext);
        sIsSupportNotch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static IconManager getInstance() {
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the icon view, its touch strategy and its animators once. All of them receive the
     * same LayoutParams object from getIconViewLayoutParams, so a change made by one is seen by
     * the others.
     */
    private void initIconView() {
        if (!mIsIconViewInit) {
            mIconViewTouchStrategy = IconViewTouchStrategyFactory.getCommonTouchStrategy(YSDKSystem.getInstance(), mIconViewTouchCallback);
            // Config "1" forces cutout support on and "2" forces it off. Any other value,
            // including the default "0", keeps the current static value.
            String notchSupportStatus = Config.readConfig("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
            if ("1".equals(notchSupportStatus)) {
                sIsSupportNotch = true;
            } else if ("2".equals(notchSupportStatus)) {
                sIsSupportNotch = false;
            }
            mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
            mIconView = new IconView(mPluginContext, mIconViewTouchStrategy);
            // The icon starts translucent at 35% opacity.
            mIconView.getIconView().setAlpha(0.35F);
            if (mIconView instanceof IconViewBubbleWrapper) {
                // getIconViewLayoutParams is called here while mIconView is already assigned; this
                // matters because building the params reads the icon's layout width and height.
                IShowIconBubbleAnimator showIconBubbleAnimator = new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
                ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showIconBubbleAnimator);
            }
            hideIconViewAnimator = new SmoothHideIconViewAnimatorImpl(mIconViewTouchStrategy, getIconViewLayoutParams(), getWindowManager());
            IPopShowIconViewAnimator popShowIconViewAnimator = new PopShowIconViewAnimatorImpl(getIconViewLayoutParams(), getWindowManager(), mIconViewTouchStrategy);
            mIconView.setPopShowIconAnimator(popShowIconViewAnimator);
            mIconView.setHideIconViewAnimator(hideIconViewAnimator);
            mIconViewTouchStrategy.setLayoutParams(getIconViewLayoutParams());
            mIsIconViewInit = true;
        }
    }

    private void updateFloatMenuBg(int x, int y) {
        if (null != mBackGround) {
            changeVisibility(mBackGround, true);
            // Called only to make sure the cached icon params exist; the return value is not
            // needed.
            getIconViewLayoutParams();
            mBackGround.changeFocus(mBackGround.isInRange(mIconView.getIconView()));

            // changeVisibility ignores null, so this has an effect only after mEmptyCloseButton
            // has been assigned.
            changeVisibility(mEmptyCloseButton, true);
        }
    }

    private Map<String, String> getMoveEventMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Positions are formatted as "{x,y}". For example, a drag from (0,276) to (0,500) reports
        // iconPrePosition "{0,276}" and iconAftPosition "{0,500}".
        map.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");
        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
        map.put("iconAftPosition", "{" + layoutParams.x + "," + layoutParams.y + "}");
        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        return map;
    }

    private void reportIconMoveEvent() {
        Map<String, String> map = getMoveEventMap();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon",
                0, "icon move", map,
                System.currentTimeMillis(), true);

    }

    /**
     * Mode 0 needs no resize. Any other mode resets both the window params and the view's own
     * params to the full layout size and pushes the change to the window. It returns true only in
     * that case.
     */
    private boolean handleIconViewSizeByMode() {
        boolean needDelay = false;
        if (mIconView.getCurrentIconViewMode() != 0) {
            WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
            iconViewLayoutParams.width = mIconView.getLayoutViewWidth();
            iconViewLayoutParams.height = mIconView.getLayoutViewHeight();
            ViewGroup.LayoutParams layoutParams = mIconView.getIconView().getLayoutParams();
            layoutParams.width = mIconView.getLayoutViewWidth();
            layoutParams.height = mIconView.getLayoutViewHeight();
            mIconView.getIconView().setLayoutParams(layoutParams);
            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
            needDelay = true;
        }

        return needDelay;
    }

    private void updateIconViewLocation(int x, int y) {
        updateIconViewLocation(x, y, false, false);
    }

    /**
     * Runs only while the icon is attached and VISIBLE. saveToCache stores the new position for
     * the logged-in open_id, and isOutOfLimit decides whether FLAG_LAYOUT_NO_LIMITS is kept.
     */
    private void updateIconViewLocation(int x, int y, boolean saveToCache, boolean isOutOfLimit) {
        //弹出的情况下我们不变动icon的位置
        if (mIconView != null && mIconView.getIconView().getVisibility() == View.VISIBLE) {
            WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
            iconViewLayoutParams.x = x;
            iconViewLayoutParams.y = y;
            if (isOutOfLimit) {
                // The initial params include NO_LIMITS, but every ordinary drag update calls this
                // method with isOutOfLimit false. After the first move, the window is therefore
                // kept within the screen limits.
                iconViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            } else {
                iconViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            }
            // The edge is computed from the new coordinates before the layout update and is saved
            // on the view afterwards. Later edge snapping and init correction read that saved
            // value.
            int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), iconViewLayoutParams.x, iconViewLayoutParams.y, mIconViewTouchStrategy.getScreenRect());
            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
            //恢复当前边界
            mIconView.setEdge(edge);
            if (saveToCache) {
                IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance().getLoginRecord().open_id, iconViewLayoutParams.x, iconViewLayoutParams.y);
            }
        }
    }

    /**
     * Expects mIconWindowParams to exist already, meaning the icon has been shown or initialised
     * once. It moves the icon back to the last saved down position and passes no image URL.
     */
    public void resetAndShowIconWindow() {
        mIconWindowParams.x = mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;
        showIconWindow(null);
    }

    /**
     * If the icon is already in the window, it is only popped back into view. The full setup below
     * runs while mIconView is null or was created by another call without being added.
     */
    public synchronized void showIconWindow(final String iconURL) {
        Logger.d(TAG, "showIconWindow");
        // An icon that is already attached only pops back into view: no config check, no
        // re-placement and no show report.
        if (null != mIconView && null != mIconView.getIconView().getParent()) {
            mIconView.popShow();
        } else {
            initIconView();
            // Both config gates are checked after initIconView, so the views are built even when
            // showing is refused.
            if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
                Logger.d(TAG, "icon can't be showed by config ");
                return;
            }
            if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
                Logger.d(TAG, "icon can't be showed by sandbox config ");
                return;
            }
            mFloatMenuView.updateLayoutByCloudConfig();
            WindowManager.LayoutParams bgParams = getBasicWindowManagerLayoutParams();
            // The background zone spans the full width at the bottom of the screen. isAdded only
            // marks it as ready; it is actually attached later by changeVisibility when a drag
            // begins.
            bgParams.gravity = Gravity.BOTTOM;
            bgParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            bgParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mBackGround.setLayoutParams(bgParams);
            mBackGround.isAdded = true;
            WindowManager.LayoutParams iconWindowParams = getIconViewLayoutParams();
            // The edge is taken from the stored or cached position first, because
            // iconViewLocationInitCorrect places the icon on that edge.
            int edge = IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), iconWindowParams.x, iconWindowParams.y, mIconViewTouchStrategy.getScreenRect());
            mIconView.setEdge(edge);
            //弹出时修正位置
            Point point = new Point(iconWindowParams.x, iconWindowParams.y);
            iconViewLocationInitCorrect(point);
            iconWindowParams.x = point.x;
            iconWindowParams.y = point.y;

            mIconView.getIconView().setLayoutParams(iconWindowParams);
            // The view may already have a parent if it was attached earlier but is in a
            // non-visible state, so a second addView is avoided in that case.
            if (mIconView.getIconView().getParent() == null) {
                getWindowManager().addView(mIconView.getIconView(), iconWindowParams);
            } else {
                getWindowManager().updateViewLayout(mIconView.getIconView(), iconWindowParams);
            }

            // The image loads in the background. The red-dot state, visibility and enter animation
            // are applied right away and do not wait for the image.
            updateIconImage(iconURL);
            //  在弹出前显示小红点状态
            boolean hasNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(hasNew);
            mIconView.getIconView().setVisibility(View.VISIBLE);
            mIconView.enter();



            Map<String, String> eventParam = new HashMap<String, String>();
            eventParam.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
            IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON",
                    0, "showIconWindow", eventParam,
                    StatConstants.EventType.Show, "icon");
        }
    }

    /**
     * Builds the shared icon params once and caches them. It requires mIconView to be non-null the
     * first time, because the width and height come from it.
     */
    private WindowManager.LayoutParams getIconViewLayoutParams() {
        if (mIconWindowParams != null) {
            return mIconWindowParams;
        } else {
            mIconWindowParams = getBasicWindowManagerLayoutParams();
            mIconWindowParams.width = mIconView.getLayoutViewWidth();
            mIconWindowParams.height = mIconView.getLayoutViewHeight();
            final int locationXFromStorage = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
            int locationYFromStorage = IconViewStorageHelper.getLocationYFromStorage(UserApi.getInstance().getLoginRecord().open_id);
            // A stored y of 0 or below counts as unset and falls back to the 92dp default; for
            // example, at a dip2px factor of 3 that gives y = 276. A stored x is used as is.
            locationYFromStorage = locationYFromStorage > 0 ? locationYFromStorage : ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
            Point location = new Point(locationXFromStorage, locationYFromStorage);
            mIconWindowParams.x = location.x;
            mIconWindowParams.y = location.y;

            Logger.d(TAG, "init x : " + location.x + " , y : " + location.y + " , locationXFromStorage : " + locationXFromStorage + " , locationYFromStorage : " + locationYFromStorage);
            mIconWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            return mIconWindowParams;
        }
    }

    /**
     * Moves the icon flush with its saved edge and then pushes it half a size past that edge. Edge
     * 1 is the right, 2 the top, 3 the bottom, and any other value the left. correctLocation runs
     * between the two steps.
     */
    private void iconViewLocationInitCorrect(Point location) {
        //弹出时修正位置  方法：根据不同的边修改x或者y，在用correctLocation 进行修正
        int screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        int navigationBarHeight = ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
        int edge = mIconView.getEdge();
        Logger.d(TAG, "iconViewLocationInitCorrect edge = " + edge);
        switch (edge) {
            case 1:
                // Right edge: with screen width 1080, icon width 120 and a navigation bar of 0, x
                // is 960. If correctLocation leaves it there, x becomes 960 + 60 = 1020, so half
                // the icon sits off screen.
                location.x = screenWidth - mIconView.getLayoutViewWidth() - navigationBarHeight;
                correctLocation(mIconView.getIconView(), location);
                location.x = (int) (location.x + mIconView.getLayoutViewWidth() * 1.0f / 2);
                break;
            case 2:
                location.y = 0;
                correctLocation(mIconView.getIconView(), location);
                // Top edge: y is set to 0, corrected, then lowered by half the height; a height of
                // 120 gives y = -60. The int cast drops the fraction, so a height of 121 also
                // gives -60.
                location.y = (int) (location.y - mIconView.getLayoutViewHeight() * 1.0f / 2);
                break;
            case 3:
                location.y = screenHeight - mIconView.getLayoutViewHeight();
                correctLocation(mIconView.getIconView(), location);
                location.y = (int) (location.y + mIconView.getLayoutViewHeight() * 1.0f / 2);
                break;
            default:
                location.x = 0;
                correctLocation(mIconView.getIconView(), location);
                // The default case covers edge 0 and any unknown edge, and treats both as the
                // left. x goes to 0 and then to minus half the width, so half the icon hangs off
                // the left side.
                location.x = (int) (location.x - mIconView.getLayoutViewWidth() * 1.0f / 2);
                break;
        }
        Logger.d(TAG, "iconViewLocationInitCorrect location = " + location.toString());

    }

    /**
     * If the touch strategy has not been created yet, the point is left unchanged.
     */
    private void correctLocation(View target, Point location) {
        if (mIconViewTouchStrategy != null)
            mIconViewTouchStrategy.correctLocation(target, location);
    }

    /**
     * An empty or null URL is logged and skipped. Otherwise the image is fetched and decoded on
     * the manager's worker thread.
     */
    private void updateIconImage(final String iconURL) {
        if (TextUtils.isEmpty(iconURL)) {
            Logger.e(TAG, "Icon URL is Empty can`t update");
            return;
        }
        initIconView();
        if (!TextUtils.isEmpty(iconURL)) {
            mThreadManager.start(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(iconURL);
                        InputStream stream = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        // A stream that does not decode to a bitmap leaves the current image
                        // unchanged. Network and decode errors are caught and only logged.
                        if (null != bitmap) {
                            if (mIconView != null) {
                                mIconView.updateIconImage(bitmap);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Redraws the red-dot state from the menu's current "is new" flag, building the icon first if
     * needed.
     */
    public void updateIconViewRedPoint() {
        initIconView();
        if (mIconView != null) {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean hasNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(hasNew);
        } else {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }


    /**
     * Fades the icon but keeps it attached. The remove event is reported even when there is no
     * icon.
     */
    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        if (mIconView != null) {
            mIconView.fade();
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent("YSDK_Icon_REMOVE_ICON",
                0, "removeGameAssistantAsync", paramsMap,
                StatConstants.EventType.Click, "icon");

    }

    public void showFloatWindow() {

        Logger.d(TAG, "showFloatWindow");
        // These are the same two config gates that showIconWindow uses; if either fails, the menu
        // window does not open.
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }

        initIconView();
        mFloatMenuView.updateViewContent();
        WindowManager.LayoutParams floatWindowParams = getBasicWindowManagerLayoutParams();
        // The menu starts at (0,0). forceCorrectLocation and the cutout adjustment may move it
        // before it is laid out.
        Point location = new Point(0, 0);
        mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, location);
        Logger.d(TAG, location.toString());
        mFloatMenuView.adjustNotchIfExist(floatWindowParams, location);

        floatWindowParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        floatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // The params must be set before changeVisibility, because that method attaches the view
        // with view.getLayoutParams().
        mFloatMenuView.setLayoutParams(floatWindowParams);
        mFloatMenuView.showView(isLandScape(YSDKSystem.getInstance().getActivity()));
        mFloatShowTime = System.currentTimeMillis();
        mFloatMenuView.hasBenAdded = true;
        changeVisibility(mFloatMenuView, true);
        // A fresh random UUID with its dashes removed, 32 hex characters, identifies this single
        // page view in the report.
        String pvId = UUID.randomUUID().toString().replace("-", "");
        IconModuleStat.IconEventParams iconEventParams = new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("showFloatWindow");
        iconEventParams.setPageType(StatConstants.PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setPvId(pvId);
        iconEventParams.setEventType(StatConstants.EventType.Show);
        iconEventParams.setEventTarget("floatWindow");
        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        // Only the first menu item is described in the report; an empty or null list reports no
        // item parameters.
        if (menuItems != null && menuItems.size() > 0) {
            MenuItem firstMenu = menuItems.get(0);
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("iconName", firstMenu.getTitle());
            eventParams.put("tab_source", String.valueOf(firstMenu.getPicUrlSource()));
            iconEventParams.setEventParams(eventParams);
        }
        IconModuleStat.reportIconPageEvent(iconEventParams);
    }

    private boolean isLandScape(Activity activity) {
        return mFloatMenuView.isLandScape(activity);
    }

    public void hideFloatWindow() {

        Logger.d(TAG, "hideFloatWindow");
        if (mFloatMenuView != null) {
            changeVisibility(mFloatMenuView, false);
        }
    }

    /**
     * Does nothing if the view is already in the requested state, judged by whether it has a
     * parent. Attaching uses the view's own layout params. WindowManager errors are caught and
     * logged.
     */
    public void changeVisibility(View view, boolean isVisible) {
        if (view != null) {
            try {
                if (isVisible) {
                    if (null == view.getParent()) {
                        getWindowManager().addView(view, view.getLayoutParams());
                    }
                } else {
                    if (null != view.getParent()) {
                        getWindowManager().removeView(view);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    public YSDKWebBrowser loadUrlInH5(String jumpUrl) {
        Logger.d(TAG, "loadUrlInH5Async");
        initIconView();
        return mFloatMenuView.loadUrl(jumpUrl);
    }

    public void showErrorPage(boolean isErrorPage) {
        initIconView();
        mFloatMenuView.showErrorPage(isErrorPage);
    }

    /**
     * Fetched from the current activity on first use and cached. Later calls return the same
     * manager even if the activity has changed.
     */
    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager)
                    YSDKSystem.getInstance().getActivity().
                            getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * Detaches the icon, menu and background, ignoring removal errors, and nulls each one. It then
     * clears the singleton so that the next getInstance builds a fresh manager with new views.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception e) {
            }
            mIconView = null;
            mIsIconViewInit = false;
        }
        if (mFloatMenuView != null) {
            mFloatMenuView.setVisibility(View.GONE);
            mFloatMenuView.removeView();
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception e) {
            }

            mFloatMenuView = null;
        }
        if (mBackGround != null) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception e) {
            }

            mBackGround = null;
        }
        instance = null;
    }

    /**
     * Returns a new params object on each call. Top-left gravity makes x and y offsets from the
     * top-left corner, and on API 28 and up windows may extend into short-edge display cutouts.
     */
    public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
        WindowManager.LayoutParams wmParams;
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        // The cutout mode exists from API level 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        return wmParams;
    }

    /**
     * The static value also affects later initIconView calls, though a config value of "1" or "2"
     * overrides it at that point.
     */
    public void setNotchSupport(boolean isSupport) {
        sIsSupportNotch = isSupport;
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.setAppNotchSupport(isSupport);
        }
    }

    /**
     * Acts only when the icon view is a bubble wrapper. It records the current window position as
     * the down location before the bubble is shown, so mIconWindowParams must already exist.
     */
    public void showIconBubble(MsgItem msg) {
        if (mIconView instanceof IconViewBubbleWrapper) {
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;
            ((IconViewBubbleWrapper) mIconView).showBubble(msg);
        }
    }
}
