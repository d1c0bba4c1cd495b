/*
 * Builds the floating menu panel: a side bar of tab items next to an embedded web browser view,
 * inflated from a landscape or portrait layout that is chosen once at construction.
 * updateLayoutByCloudConfig applies the theme, pictures and optional idle-time preloading from the
 * menu config, guarded by a flag that is static and so shared by every instance. updateViewContent
 * then fills the head icon, the nickname and one MenuItemView per MenuItem, and selects the first
 * tab. Tab clicks, the idle preload and showView all load pages through loadUrl, which appends
 * shared query parameters before handing the URL to the browser. Touch, back-key and close-button
 * paths end in hideView or closeFloatWindow, which ask IconManager to hide this window and show
 * the icon again. Exposure, click, close and per-tab duration events are reported along the way.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The view is also its own touch listener, so onTouch sees touches on this view. It always returns
 * false, which leaves children free to handle their own clicks.
 */
public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {
    public static final String TAG = "YSDK FloatMenuView";
    public static final int DEFAULT_MAX_NUM = 10;

    /**
     * Layout resource names are resolved through Res.layout when inflating. initView picks one of
     * the two from mIsLandScape, and a view never switches layout afterwards.
     */
    private static final String UI_LAYOUT_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_float_menu_view_landscape";
    private static final String UI_LAYOUT_VIEW_PORTRAIT = "com_tencent_ysdk_icon_float_menu_view_portrait";

    /**
     * View id names are resolved through Res.id and looked up with findViewById after inflation.
     * Any id missing from the inflated layout would give a null field.
     */
    private static final String UI_ID_FLOAT_WINDOW = "com_tencent_ysdk_icon_floatwindow";
    private static final String UI_ID_XIAOXI_ICON = "com_tencent_ysdk_icon_xiaoxi_icon";
    private static final String UI_ID_NICK_NAME = "com_tencent_ysdk_float_window_nick_name";
    private static final String UI_ID_SIDE_BAR_LAYOUT = "com_tencent_ysdk_icon_sidebar";
    private static final String UI_ID_SIDE_BAR_BACKGROUND = "com_tencent_ysdk_float_window_sidebar_background";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_WHITE = "com_tencent_ysdk_float_window_background_gradient_white";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_BLACK = "com_tencent_ysdk_float_window_background_gradient_black";

    /**
     * The close button is looked up, shown and wired only on the portrait path in
     * initLayoutSizeInPortrait. In landscape mCloseButton stays null, so closeFloatWindow checks
     * it before use.
     */
    private static final String UI_ID_CLOSE_BUTTONG = "com_tencent_ysdk_float_window_close_button";
    private static final String UI_ID_VERTICAL_ITEM = "com_tencent_ysdk_icon_float_view_vertical_Item";
    private static final String UI_ID_BUFU_LEVEL_IMAGEVIEW = "com_tencent_ysdk_float_window_bafu_image";
    private static final String UI_ID_EMPTY_AREA = "com_tencent_ysdk_float_window_empty_area";
    private static final String UI_ID_SCREEN_ICON = "com_tencent_ysdk_icon_float_view_screen_capture";
    private static final String UI_ID_FLOAT_WEB_VIEW = "com_tencent_ysdk_icon_web_browser_view";

    private static final String UI_STRING_RELEASE_MEMORY_RESULT_TIPS =
            "floating_window_result_release_memory_tips";

    private static final String UI_COLOR_RELEASE_MEMORY_RESULT_TIPS_TEXT_HIGHLIGHT_COLOR =
            "floating_winddow_result_text_color_highlight";

    /**
     * initLayoutColor chooses between the dark and white values with the same mIsDarkMode flag.
     * The nickname colors are ARGB with partial alpha: dark text sits on the white menu and light
     * text on the dark menu.
     */
    @ColorInt
    private static final int MENU_BACKGROUND_WHITE = Color.parseColor("#F5F6F9");
    @ColorInt
    private static final int MENU_BACKGROUND_DARK = Color.parseColor("#202127");
    @ColorInt
    private static final int NICK_NAME_TEXT_WHITE = Color.parseColor("#A6000000");
    @ColorInt
    private static final int NICK_NAME_TEXT_DARK = Color.parseColor("#A6FFFFFF");

    /**
     * loadUrl appends these query keys to every page it loads. Their values come from IconApiImpl,
     * the plugin package name, the game screen dir, a fixed scene value, the SDK version from
     * YSDKSystem and mIsDarkMode.
     */
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";

    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";

    /**
     * Per-tab keys. isPreloadUrl is 1 for the idle-time preload and 0 for loads the user sees;
     * each tab also sends uniq_id and its URL-encoded title as tabName.
     */
    private static final String URL_PARA_IS_PRELOAD = "isPreloadUrl";
    private static final String URL_PARA_TAB_NAME = "tabName";
    private static final String URL_PARA_IS_DARK_MODE = "isDarkMode";

    /**
     * Kept parallel to menuItems by index and rebuilt in updateVercialItem. setButtonState uses it
     * to find the previously selected view so it can style it unselected.
     */
    List<MenuItemView> menuItemViews;
    /**
     * These are onTouch swipe thresholds in pixels and pixels per second. A release counts as a
     * swipe only after more than 10 px of horizontal travel together with an x velocity below
     * -100, meaning leftward faster than 100 px/s.
     */
    private static final float XDISMIN = 10;
    private static final float XSPEED = 100;

    /**
     * currentIndex is the tab currently shown and is read by the exposure and close reports.
     * lastClickIndex is the previously selected tab: it is -1 until updateVercialItem selects
     * index 0.
     */
    private int currentIndex = 0;
    private int lastClickIndex = -1;
    private float mSpeed;
    /**
     * xInView and yInView are recorded on ACTION_DOWN; xMove and mSpeed are refreshed on every
     * ACTION_MOVE. ACTION_UP compares these values to decide whether to hide the menu.
     */
    private int xMove;
    private int xInView;
    private int yInView;
    /**
     * True only while the hide animation runs. onTouch and dispatchKeyEvent skip starting another
     * hideView while it is set.
     */
    private boolean isMenuMoving;
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP, so each gesture gets a
     * fresh tracker.
     */
    private VelocityTracker mVelocityTracker;
    private LinearLayout mVerticalItemLayout;
    private RoundCornerImageView mXiaoxiIcon;
    private TextView mNickName;
    private RelativeLayout mSideBarLayout;
    private RelativeLayout mSideBarBackGround;

    private Button mCloseButton;
    private ImageView mBufuLevelImageView;
    private LinearLayout mEmptyArea;
    /**
     * The constructor's context. Menu item views are inflated from it, hideView measures screen
     * width with it, and getStatusBarHeight casts it to Activity.
     */
    private Context mPluginContext;

    private RelativeLayout mFloatWindow;
    private Context mApplication;
    /**
     * Fixed at construction from the current activity's orientation. It decides the inflated
     * layout, the MenuItemView style and whether the portrait sizing runs.
     */
    private boolean mIsLandScape;
    /**
     * Static, so one flag covers all instances. While it is true, updateLayoutByCloudConfig does
     * nothing; removeView clears it so the next call applies the config again.
     */
    private static boolean mHasInitConfig;
    /**
     * A placeholder added as the first child, starting 0 wide, full height and GONE.
     * adjustNotchIfExist makes it visible and sizes it to the notch.
     */
    private View mNotchMarginView;

    private static final long TIME_SHOW_JS_RESULT = 3000;

    private FloatWindowWebView mFloatWebView;
    private YSDKWebBrowser mFloatWebBrowser;
    /**
     * Set to true by updateVercialItem whenever a menu list exists, even an empty one.
     * mStatNeedShowFirstItem keeps a copy for the tab duration report.
     */
    private boolean needShowFirstItem = false;
    public volatile boolean hasBenAdded = false;

    //统计相关
    private String mLastShowIconName = "";
    /**
     * mLastShowIconName and mLastShowIconTime describe the tab on screen and when it appeared.
     * reportFloatTabDuration sends now minus that time: a tab shown at 1000 ms and reported at
     * 4500 ms gives showDuration 3500. An empty name means there is nothing to report.
     */
    private long mLastShowIconTime = 0;
    private String mLastShowIconUrl = "";
    private boolean mStatNeedShowFirstItem = false;

    /**
     * Defaults to dark until updateLayoutByCloudConfig reads the menu config. loadUrl also sends
     * it to pages as isDarkMode 1 or 0.
     */
    private boolean mIsDarkMode = true;
    /**
     * Set once updateVercialItem selects the first tab. The idle preload handler checks it when it
     * finally runs and skips loading if it is already true.
     */
    private boolean mHasClickUrl = false;

    /**
     * A snapshot of the FloatMenu items. preloadUrl and updateVercialItem reassign it, removeView
     * sets it to null, and setButtonState and reportFloatTabDuration index into it.
     */
    List<MenuItem> menuItems;

    /**
     * Order matters here. initParameter must set mIsLandScape before initView picks a layout, and
     * initView must find the views before initOnclick and the portrait sizing use them.
     */
    public FloatMenuView(Context context) {
        super(context);
        initParameter(context);
        initView(context);
        initOnclick();
        setOnTouchListener(this);
        initLayoutSizeInPortrait(YSDKSystem.getInstance().getActivity(), mIsLandScape);
    }

    /*
    如果是竖屏,则对布局大小进行下调整，避免占满整个游戏界面
     */
    private void initLayoutSizeInPortrait(Activity activity, boolean isLandScape) {
        // In portrait the web view height becomes 70% of the window height minus the side bar's
        // layout height. For example, a 2000 px window with a 300 px side bar gives 1400 - 300 =
        // 1100, with the cast truncating any fraction. A non-positive result leaves the web view's
        // height as it was.
        if (!isLandScape) {
            //竖屏情况
            int screenHeight = ViewUtils.getScreenWindowHeightByActivity(activity);
            int sideBarHeight = mSideBarLayout.getLayoutParams().height;
            int floatWebViewHeight = (int) (screenHeight * 0.7) - sideBarHeight;
            if (floatWebViewHeight > 0) {
                ViewGroup.LayoutParams params = mFloatWebView.getLayoutParams();
                params.height = floatWebViewHeight;
                mFloatWebView.setLayoutParams(params);
            }

            if (mFloatWebView != null) {
                // In portrait the web view's own close button is hidden, and the container's close
                // button is shown and wired in its place.
                mFloatWebView.hideCloseButton();
            }

            //添加直接隐藏的按钮在fullcontainer上
            mCloseButton = findViewById(Res.id(UI_ID_CLOSE_BUTTONG));
            mCloseButton.setVisibility(VISIBLE);
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dims the button as press feedback. closeFloatWindow puts the alpha back to
                    // 1, so the button looks normal the next time the menu opens.
                    mCloseButton.setAlpha(0.6f);
                    closeFloatWindow("1");
                }
            });
        }
    }

    /**
     * Orientation is read once from the activity that YSDKSystem holds at construction. A later
     * rotation does not update mIsLandScape.
     */
    private void initParameter(Context context) {
        mPluginContext = context;
        mIsLandScape = isLandScape(YSDKSystem.getInstance().getActivity());
        mApplication = YSDKSystem.getInstance().getApplicationContext();

    }

    /**
     * Inflating with this as root attaches the layout's views as children of this RelativeLayout,
     * which is why the findViewById calls below find them.
     */
    private void initView(Context context) {
        if (mIsLandScape) {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW_LANDSCAPE), this);
        } else {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW_PORTRAIT), this);
        }

        mFloatWindow = findViewById(Res.id(UI_ID_FLOAT_WINDOW));
        mXiaoxiIcon = findViewById(Res.id(UI_ID_XIAOXI_ICON));
        mNickName = findViewById(Res.id(UI_ID_NICK_NAME));
        mSideBarLayout = findViewById(Res.id(UI_ID_SIDE_BAR_LAYOUT));
        mSideBarBackGround = findViewById(Res.id(UI_ID_SIDE_BAR_BACKGROUND));
        mFloatWebView = findViewById(Res.id(UI_ID_FLOAT_WEB_VIEW));
        // Builds the browser for the web view right away. updateVercialItem builds it again for
        // the same view on every content update.
        buildFloatWebBrowser(mFloatWebView);
        mBufuLevelImageView = findViewById(Res.id(UI_ID_BUFU_LEVEL_IMAGEVIEW));
        mEmptyArea = findViewById(Res.id(UI_ID_EMPTY_AREA));

        // 适配全面屏刘海手机
        mNotchMarginView = new View(context);
        RelativeLayout.LayoutParams layoutParams;
        // The view starts 0 wide, full height and GONE, and is added at index 0 so it comes before
        // the inflated children in drawing order.
        layoutParams = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mNotchMarginView.setLayoutParams(layoutParams);
        mNotchMarginView.setVisibility(GONE);
        addView(mNotchMarginView, 0);
    }

    /**
     * Every themed part uses the same flag, so the side bar, notch margin, gradient drawable,
     * nickname text and web page background always switch theme together.
     */
    private void initLayoutColor(boolean isDarkMode) {
        mSideBarLayout.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mNotchMarginView.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mSideBarBackGround.setBackgroundResource(isDarkMode ?
                                                 Res.drawable(UI_ID_SIDE_BAR_BACKGROUND_BLACK) :
                                                 Res.drawable(UI_ID_SIDE_BAR_BACKGROUND_WHITE));
        mNickName.setTextColor(isDarkMode ? NICK_NAME_TEXT_DARK : NICK_NAME_TEXT_WHITE);
        mFloatWebView.getWebView()
                .setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);

    }

    /**
     * 配置拉下来后，需要更新的UI界面，比如图标或者跳转url,背景颜色等
     */
    public void updateLayoutByCloudConfig() {
        if (!mHasInitConfig) {//保证配置已经更新了
            // Dark mode is read before the colors are applied and before any preload, because
            // loadUrl sends isDarkMode from this field.
            mIsDarkMode = FloatMenu.getMenuInstance().isMenuDarkMode();
            initLayoutColor(mIsDarkMode);

            initPic();

            if (FloatMenu.getMenuInstance().isMenuCanBePreload()) {
                preloadUrl();
            }

            // Set after the steps above even when initPic hits an exception, since initPic catches
            // and reports its own errors.
            mHasInitConfig = true;
        }

    }

    /**
     * The Bufu picture URL is applied directly. A background picture URL takes priority over a
     * background color, and the color is used only when no picture URL is set. Any exception is
     * reported through StatHelper and leaves the background chosen by initLayoutColor.
     */
    private void initPic() {
        try {
            String bufuPicUrl = FloatMenu.getMenuInstance().getMenuBufuPicUrl();
            ViewUtils.setBitmapToImageView(mBufuLevelImageView, bufuPicUrl);

            final String backgroundPicUrl = FloatMenu.getMenuInstance().getMenuBackgroundPicUrl();
            String backgroundColor = FloatMenu.getMenuInstance().getMenuBackgroundColor();
            if (!TextUtils.isEmpty(backgroundPicUrl)) {

                // The download runs on a worker thread from YSDKThreadManager. On success the
                // drawable is posted back to the side bar view so it is set on that view's UI
                // thread; on failure the current background stays.
                YSDKThreadManager.getInstance().start(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.downloadBitmap(backgroundPicUrl, new ViewUtils.DownloadBitmapListener() {
                            @Override
                            public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                                mSideBarBackGround.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The BitmapDrawable is built with the plugin context's
                                        // resources, so the bitmap takes that resources' display
                                        // density.
                                        mSideBarBackGround.setBackgroundDrawable(
                                                new BitmapDrawable(YSDKSystem.getInstance().getPluginContext().getResources(),
                                                                   bitmap)
                                        );
                                    }
                                });
                            }

                            @Override
                            public void onBitmapDownloadFail() {

                            }
                        });

                    }

                });

            } else if (!TextUtils.isEmpty(backgroundColor)) {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. A malformed string
                // throws IllegalArgumentException, which the catch below reports.
                mSideBarBackGround.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }


    }

    /**
     * Defers loading the first tab's page until the current thread's message queue is idle, so
     * pending work runs first. queueIdle returns false, so the handler is removed after a single
     * run.
     */
    private void preloadUrl() {
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null) {
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {

                    if (!mHasClickUrl) {
                        // The preload uses isPreloadUrl=1 with the first tab's uniq_id and
                        // URL-encoded title, where a tab the user opens sends 0. The result goes
                        // through YSDKURLUtils.marge with the jump URL, and loadUrl then adds the
                        // shared parameters on top.
                        String jumpUrl = menuItems.get(0).getJumpUrl();
                        String para = URL_PARA_IS_PRELOAD + '=' + 1 + '&' + "uniq_id" + '=' +
                                menuItems.get(0).getUniqId() + '&' + URL_PARA_TAB_NAME + '=' +
                                YSDKURLUtils.encode(menuItems.get(0).getTitle());

                        jumpUrl = YSDKURLUtils.marge(jumpUrl, para);

                        loadUrl(jumpUrl);

                    }
                    return false;
                }
            };

            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * 判断当前的屏幕是否是横屏
     */
    public boolean isLandScape(Activity activity) {
        // Any orientation value other than ORIENTATION_PORTRAIT counts as landscape here.
        int ori = DeviceUtils.getOrientation(activity);
        return ori != Configuration.ORIENTATION_PORTRAIT;
    }

    private void buildFloatWebBrowser(FloatWindowWebView floatWebView) {
        // Gets the browser for this web view from the manager and tags it with the float menu
        // scene. Each call registers a fresh listener on the returned browser.
        mFloatWebBrowser = YSDKWebBrowserManager.getInstance(1, floatWebView);
        mFloatWebBrowser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        mFloatWebBrowser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onClose(int type) {
                String closeType = "1";
                // Browser close types 3 and 2 are passed through, and every other type is reported
                // as "1". closeFloatWindow then does the close and the report.
                if (type == 3) {
                    closeType = "3";
                } else if (type == 2) {
                    closeType = "2";
                }
                closeFloatWindow(closeType);
            }

            @Override
            public void onPageStart() {

            }

            @Override
            public void onPageFinish() {
                // An exposure event is reported for each page that finishes loading, not only the
                // first one.
                reportFloatExposure();
            }
        });
    }

    /**
     * Sends a show event for the float window. The tab's title and picture source are attached
     * only when currentIndex is within the current menu list; otherwise the event carries no event
     * params.
     */
    private void reportFloatExposure() {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_EXPOSURE");
        params.setFlag(0);
        params.setRetDetail("exposureFloatWindow");

        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Show);
        params.setEventTarget("floatWindow");

        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem firstMenu = menuItems.get(currentIndex);
            Map<String, String> eventMap = new HashMap<String, String>();
            params.setEventParams(eventMap);
            eventMap.put("iconName", firstMenu.getTitle());
            eventMap.put("tab_source", String.valueOf(firstMenu.getPicUrlSource()));
        }
        IconModuleStat.reportIconPageEvent(params);
    }

    private void closeFloatWindow() {
        closeFloatWindow("1");
    }

    /**
     * Hides the float window and shows the icon at once, without the slide-out animation hideView
     * uses. It then closes the current tab's duration and reports the close type.
     */
    private void closeFloatWindow(String closeType) {
        IconManager.getInstance().hideFloatWindow();
        IconManager.getInstance().showIconWindow(null);
        if (mCloseButton != null) {
            mCloseButton.setAlpha(1f);
        }
        onFloatMenuClose();
        reportFloatClose(closeType);
    }

    /**
     * The event, including the tab chosen by currentIndex, is fully built on the calling thread.
     * Only the report call runs on a worker thread.
     */
    private void reportFloatClose(String closeType) {
        final IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_CLOSE");
        params.setFlag(0);
        params.setRetDetail("closeFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Click);
        params.setEventTarget("floatWindow");

        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        Map<String, String> eventMap = new HashMap<String, String>();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem curMenu = menuItems.get(currentIndex);
            eventMap.put("iconName", curMenu.getTitle());
            eventMap.put("tab_source", String.valueOf(curMenu.getPicUrlSource()));
        }

        // closeType is always present: "1" comes from the close button or the default path, "2"
        // from the empty area or browser type 2, and "3" from browser type 3.
        eventMap.put("closeType", closeType);

        params.setEventParams(eventMap);

        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                IconModuleStat.reportIconPageEvent(params);
            }
        });
    }

    /*
     *  适配全面屏刘海手机，留出刘海占位的空间
     */
    public void adjustNotchIfExist(WindowManager.LayoutParams params, Point notchSize) {
        // Reads the current orientation from this view's context rather than the construction-time
        // mIsLandScape. Landscape sets the margin view's width to notchSize.x and portrait sets
        // its height to notchSize.y; any other value leaves it as it was.
        int ori = DeviceUtils.getOrientation(getContext());
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            /*  横屏 */
            mNotchMarginView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = mNotchMarginView.getLayoutParams();
            layoutParams.width = notchSize.x;
            mNotchMarginView.setLayoutParams(layoutParams);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            mNotchMarginView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = mNotchMarginView.getLayoutParams();
            layoutParams.height = notchSize.y;
            mNotchMarginView.setLayoutParams(layoutParams);
        }
    }

    private void initOnclick() {
        // A tap on the head icon only reports a click event. A tap on the empty area closes the
        // menu with close type "2".
        mXiaoxiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IconModuleStat.reportIconEvent("YSDK_Icon_HEAD_ONCLICK",
                                               0,
                                               "head icon click", null, StatConstants.EventType.Click, "floatHead");
            }
        });

        //空白区域点击关闭Fragment
        mEmptyArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFloatWindow("2");
            }
        });
    }

    /*
     *获取玩家数据,并同步更新数据
     * */
    public void updateViewContent() {
        // Head icon and nickname are refreshed first, then the tab list is rebuilt from the
        // current menu items.
        updateUserIcon();
        updateVercialItem();
    }

    /**
     * If the player cache has no picture URL for the logged-in open id, user info is queried and
     * the listener fills the icon and nickname when the reply arrives. Otherwise the cached head
     * bitmap and nickname are used at once.
     */
    private void updateUserIcon() {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        String headPicUrl = YSDKPlayer.getInstance().getPictureUrl(ret.open_id);
        if (YSDKTextUtils.ckIsEmpty(headPicUrl)) {
            UserApi.getInstance().queryUserInfo(ePlatform.getEnum(ret.platform),
                                                new UserRelationListenerImpl());
        } else {
            YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
            mNickName.setText(YSDKPlayer.getInstance().getNickname());
        }
    }

    private class UserRelationListenerImpl implements UserRelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            // Acts only when ret is 0 and info_type is 1. It stores the first person into the
            // YSDKPlayer cache, so the next updateUserIcon takes the cached branch. An empty
            // persons list makes firstElement throw NoSuchElementException, which is caught and
            // printed.
            if (ret.ret == 0 && 1 == ret.info_type) {
                try {
                    PersonInfo info = ret.persons.firstElement();
                    YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle);
                    YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
                    mNickName.setText(info.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e("query user info is bad");
            }
        }
    }

    /**
     * Rebuilds the tab list from scratch on each call: old views are removed, items are fetched
     * again and a new view list is made. Tab 0 is selected and its URL is stored in
     * mLastShowIconUrl but not loaded here, because showView loads it when its animation starts.
     */
    private void updateVercialItem() {
        mVerticalItemLayout = findViewById(Res.id(UI_ID_VERTICAL_ITEM));
        //先清空数据
        mVerticalItemLayout.removeAllViews();
        //更新最新的数据
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        menuItemViews = new ArrayList<>();
        buildFloatWebBrowser(mFloatWebView);
        if (menuItems != null) {
            needShowFirstItem = true;
            mStatNeedShowFirstItem = needShowFirstItem;
            for (int i = 0; i < menuItems.size(); i++) {

                final MenuItem item = menuItems.get(i);
                final int index = i;
                String title = item.getTitle();
                final MenuItemView menuItemView = new MenuItemView(mPluginContext, mIsLandScape);
                menuItemViews.add(menuItemView);
                menuItemView.itemWord.setText(title);

                if (i == 0) {
                    // Setting this here stops a still-pending idle preload from loading its own
                    // page once it runs.
                    mHasClickUrl = true;
                    currentIndex = index;
                    lastClickIndex = index;
                    item.setSelected(menuItemView, true, mIsDarkMode);
                    //刚打开悬浮窗的时候，第一个item的红点必须清除
                    item.setIsNew(false);
                    // Clears the first tab's red point as soon as the menu opens, passing the icon
                    // id and timestamp to IconRedPointManager.
                    IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());

                    String jumpUrl = item.getJumpUrl();

                    // Trims only non-empty URLs, so null and empty values pass through unchanged.
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        jumpUrl = jumpUrl.trim();
                    }

                    String urlParam = URL_PARA_IS_PRELOAD + '=' + 0 + '&' + "uniq_id" + '=' +
                            item.getUniqId() + '&' + URL_PARA_TAB_NAME + '=' +
                            YSDKURLUtils.encode(item.getTitle());
                    String url = YSDKURLUtils.marge(jumpUrl, urlParam);

                    mLastShowIconUrl = url;

                    mLastShowIconName = item.getTitle();
                    // Starts the duration clock for the first tab, which reportFloatTabDuration
                    // later measures against.
                    mLastShowIconTime = System.currentTimeMillis();

                } else {
                    item.setSelected(menuItemView, false, mIsDarkMode);
                }

                menuItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order here is required. currentIndex changes first, setButtonState
                        // then compares it with the old lastClickIndex, and only then is
                        // lastClickIndex updated. For example, going from tab 0 to tab 2 selects 2
                        // and unselects 0; clicking tab 2 again restyles nothing but still reloads
                        // the page.
                        currentIndex = index;
                        setButtonState(menuItemView, currentIndex, lastClickIndex);
                        lastClickIndex = index;
                        //点击过以后，红点就要消失
                        item.setIsNew(false);
                        IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());

                        String jumpUrl = item.getJumpUrl();

                        if (!TextUtils.isEmpty(jumpUrl)) {
                            jumpUrl = jumpUrl.trim();
                        }

                        String urlParam = URL_PARA_IS_PRELOAD + '=' + 0 + '&' + "uniq_id" + '=' +
                                item.getUniqId() + '&' + URL_PARA_TAB_NAME + '=' +
                                YSDKURLUtils.encode(item.getTitle());

                        String url = YSDKURLUtils.marge(jumpUrl, urlParam);

                        loadUrl(url);

                        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
                        params.setEventName("YSDK_Icon_ITEM_ONCLICK");
                        params.setFlag(0);
                        params.setRetDetail("click");
                        HashMap<String, String> eventMap = new HashMap<String, String>();
                        eventMap.put("iconName", item.getTitle());
                        //记录下此次icon的url是多少
                        eventMap.put("loadH5", String.valueOf(url));
                        eventMap.put("tab_source", String.valueOf(item.getPicUrlSource()));
                        params.setEventParams(eventMap);
                        params.setPageType(StatConstants.PageType.FloatWindow);
                        params.setPageId(String.valueOf(index));
                        // Each click gets a new page-view id, a random UUID with its dashes
                        // removed.
                        String pvId = UUID.randomUUID().toString().replace("-", "");
                        params.setPvId(pvId);
                        params.setEventType(StatConstants.EventType.Click);
                        params.setEventTarget("floatTab");
                        IconModuleStat.reportIconPageEvent(params);

                        //找到一个新的tab,先把旧的tab时长统计出去, 再准备记录新tab时长
                        //如果ItemName相同则不统计时长
                        if (!mLastShowIconName.equals(item.getTitle())) {
                            // Clicking a tab with the same title keeps the running timer. A
                            // different title first reports the previous tab's duration and then
                            // restarts the clock.
                            reportFloatTabDuration();
                            mLastShowIconName = item.getTitle();
                            mLastShowIconTime = System.currentTimeMillis();
                        }
                        // Always updated so that the next showView reopens the page of the last
                        // clicked tab.
                        mLastShowIconUrl = url;
                    }
                });
                // Inserting at index i keeps the view order equal to menuItems, which the parallel
                // menuItemViews indices depend on.
                mVerticalItemLayout.addView(menuItemView, i);
            }
        }
    }

    /*web load url*/
    public YSDKWebBrowser loadUrl(String url) {
        // An empty URL is logged and returns null without loading. Otherwise the shared parameters
        // are added: with dark mode on, the string ends in isDarkMode=1.
        if (YSDKTextUtils.ckIsEmpty(url)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        } else {
            StringBuilder builder = new StringBuilder("");

            builder.append(URL_PARA_ICON_VERSION).append('=').append(
                    IconApiImpl.getInstance().getIconVersion()).append('&')
                    .append(URL_PARA_PKG_NAME).append('=')
                    .append(YSDKSystem.getInstance().getPluginContext().getPackageName()).append('&')
                    .append(URL_PARA_GAME_SCREEN_DIR).append('=')
                    .append(YSDKSystem.getInstance().getGameScreenDir().val()).append('&')
                    .append(URL_PARA_MYAPP_REPORT_ID).append('=').append(URL_PARA_MYAPP_REPORT_ID_VALUE)
                    .append('&')
                    .append(URL_PARA_YSDK_VERSION).append('=')
                    .append(YSDKSystem.getInstance().getVersion())
                    .append('&')
                    .append(URL_PARA_IS_DARK_MODE).append('=')
                    .append(mIsDarkMode ? 1 : 0);

            url = YSDKURLUtils.marge(url, builder.toString());
            Logger.d(TAG, "loadUrlInH5Async" + url);
            // Relies on mFloatWebBrowser having been set by buildFloatWebBrowser; removeView sets
            // it to null.
            mFloatWebBrowser.loadURL(url);

            return mFloatWebBrowser;
        }

    }

    public void showErrorPage(boolean hasErrorPageButton) {
        // Passes the request straight to the float browser, which must still be set.
        mFloatWebBrowser.showErrorPage(hasErrorPageButton);
    }

    //设置menuitem的selected状态
    private void setButtonState(MenuItemView currentItemView, int currentIndex, int lastClickIndex) {
        // Does nothing when the index is unchanged or the lists are not built. A lastClickIndex of
        // -1 skips unselecting. Both indices must be valid positions in menuItems and
        // menuItemViews.
        if (currentIndex != lastClickIndex && menuItems != null && menuItemViews != null) {
            MenuItem currentItem = menuItems.get(currentIndex);
            currentItem.setSelected(currentItemView, true, mIsDarkMode);
            if (lastClickIndex >= 0) {
                MenuItem lastItem = menuItems.get(lastClickIndex);
                lastItem.setSelected(menuItemViews.get(lastClickIndex), false, mIsDarkMode);
            }
        }
    }

    /*
     *显示窗口内容
     * */
    public void showView(boolean isLandScape) {
        // isLandScape true slides in from one full width to the left; otherwise it slides up from
        // one full height below. Either way it lasts 300 ms and starts loading the stored tab URL
        // as the animation begins.
        TranslateAnimation floatWindowTransInAnim;
        if (isLandScape) {
            floatWindowTransInAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0f);
        } else {
            floatWindowTransInAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 1f,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0f);
        }
        floatWindowTransInAnim.setDuration(300);
        floatWindowTransInAnim.setRepeatCount(0);
        floatWindowTransInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Loads the URL stored by updateVercialItem or by the last tab click. An empty
                // value makes loadUrl log and return null.
                loadUrl(mLastShowIconUrl);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The animation runs on mFloatWindow, not on this whole view, so the notch margin view
        // added directly to this view does not move.
        mFloatWindow.startAnimation(floatWindowTransInAnim);
    }

    /*
     *收起窗口内容
     * */
    private void hideView(final boolean isShowIcon) {

        //确定菜单应该往哪个方向动画
        int locationX = IconViewStorageHelper.getLocationXFromStorage(
                UserApi.getInstance().getLoginRecord().open_id);
        // The slide direction follows the icon's stored x position for the logged-in open id. For
        // example, on a 1080 px wide screen x 300 is below 540, so the menu slides out to the left
        // (-1); otherwise it goes right (+1).
        final boolean isLeft = locationX < ViewUtils.getScreenWidth(mPluginContext) / 2 ? true : false;

        // Makes the tabs unclickable so none can start a load during the 400 ms slide-out.
        for (int i = 0; i < mVerticalItemLayout.getChildCount(); i++) {
            mVerticalItemLayout.getChildAt(i).setClickable(false);
        }
        TranslateAnimation floatWindowTransOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                                                            0f,
                                                                            TranslateAnimation.RELATIVE_TO_SELF,
                                                                            isLeft ? -1f : 1f,
                                                                            TranslateAnimation.RELATIVE_TO_SELF,
                                                                            0f,
                                                                            TranslateAnimation.RELATIVE_TO_SELF,
                                                                            0f);
        floatWindowTransOutAnim.setDuration(400);
        floatWindowTransOutAnim.setRepeatCount(0);
        floatWindowTransOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        floatWindowTransOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMenuMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the slide the window is hidden and the moving flag cleared. The
                // icon comes back only when isShowIcon is true. Unlike closeFloatWindow, this path
                // sends no close or duration report.
                IconManager.getInstance().hideFloatWindow();
                isMenuMoving = false;
                //点击关闭的时候才需要进行icon的复现，对话框操作不需要再复现
                if (isShowIcon) {
                    IconManager.getInstance().showIconWindow(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mFloatWindow.startAnimation(floatWindowTransOutAnim);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The tab list's visible rectangle is computed fresh on every event. ACTION_UP uses it to
        // tell a press that began inside the list from one that began outside it.
        Rect r = new Rect();
        mVerticalItemLayout.getGlobalVisibleRect(r);

        // Every event goes into the tracker before the switch, so the velocity computed on
        // ACTION_MOVE includes the current event.
        createVelocityTracker(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = (int) motionEvent.getX();
                yInView = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isMenuMoving) {
                    // 执动画中，不处理 hideView 操作
                } else {
                    // A leftward swipe hides the menu: for example, down at x 400, last move at
                    // 250 and velocity -800 gives 150 > 10 and -800 < -100. Otherwise a press that
                    // began outside the tab list also hides the menu. Both calls pass true, so the
                    // icon comes back.
                    if (Math.abs(xMove - xInView) > XDISMIN && mSpeed < -XSPEED) {
                        hideView(true);
                    } else if (!r.contains(xInView, yInView)) {
                        hideView(true);
                    }
                }
                // The tracker is recycled on each release, and the next touch event obtains a new
                // one.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = (int) motionEvent.getX();
                mSpeed = getScrollVelocity();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 仅在返回键抬起且不在动画中时收起菜单，其余交给父类处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && !isMenuMoving) {
            hideView(true);
        } else {
            // Back-key presses, back releases during the animation and all other keys go to the
            // default handling. Only a back release while the menu is idle is consumed here.
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * 创建VelocityTracker
     *
     * @param event
     */
    private void createVelocityTracker(MotionEvent event) {
        // Created only when absent, so all events of one gesture go into the same tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取手指在内容界面滑动的速度。
     *
     * @return滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second. Only the x velocity is used, with negative values
        // meaning leftward movement.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return velocity;
    }

    /**
     * Reads the platform status_bar_height dimension from this view's resources. It returns 0 when
     * the plugin activity's window has FLAG_FULLSCREEN, or when any step throws, for example when
     * the resource is not found or the context is not an Activity.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getContext().getResources();
            int resourceId =
                    resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);

            int flagsValue = ((Activity) mPluginContext).getWindow().getAttributes().flags;
            // FLAG_FULLSCREEN is a single bit, so masking the flags and comparing with the flag
            // tests whether that bit is set.
            if ((flagsValue & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                result = 0;
            }
            Logger.w("Browser", "status_bar_height:" + result);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return result;
    }

    // 函数名:getScreenWidth
    // 功能描述:得到屏幕宽度
    public int getScreenWidth() {
        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        // Full display width in pixels from the resources' display metrics, without subtracting
        // any decor.
        return dm.widthPixels;
    }

    // 函数名:getScreenHeight
    // 功能描述:得到屏幕高度（去除状态栏）
    private int getScreenHeight() {
        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();
        // For example, a 2340 px display height with an 80 px status bar gives 2260; with a
        // fullscreen window the status bar counts as 0, which gives 2340.
        return dm.heightPixels - getStatusBarHeight();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Changes only the index that the exposure and close reports read. The selected-tab styling
     * and lastClickIndex are left untouched.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }


    /**
     * Reports the current tab's duration and then clears its name and time, so a second call
     * reports nothing until a tab sets the name again.
     */
    public void onFloatMenuClose() {
        reportFloatTabDuration();

        mLastShowIconName = "";
        mLastShowIconTime = 0;
    }

    /**
     * Reports only while a tab name is set. It also reads the first item's title from menuItems,
     * together with mStatNeedShowFirstItem and the last loaded URL.
     */
    private void reportFloatTabDuration() {
        if (!TextUtils.isEmpty(mLastShowIconName)) {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("iconName", mLastShowIconName);
            eventMap.put("showDuration", String.valueOf(System.currentTimeMillis() - mLastShowIconTime));
            eventMap.put("firstIconName", menuItems.get(0).getTitle());
            eventMap.put("needShowFirstIcon", String.valueOf(mStatNeedShowFirstItem));
            //记录下此次icon的url是多少
            eventMap.put("loadH5", mLastShowIconUrl);
            IconModuleStat.reportIconBasicEvent("YSDK_Icon_FLOAT_TAB_DURATION",
                                                0,
                                                "tabShowDuration", eventMap);
        }
    }

    /**
     * Unregisters the browser listener and drops the browser, then tears down the web view.
     * loadUrl and showErrorPage rely on mFloatWebBrowser, which only buildFloatWebBrowser sets
     * again.
     */
    public void removeView() {
        if (mFloatWebBrowser != null) {
            mFloatWebBrowser.regOnBrowserStateChangeListener(null);
            mFloatWebBrowser = null;
        }

        if (mFloatWebView != null) {
            mFloatWebView.removeView();
            mFloatWebView = null;
        }

        // Because this flag is static, clearing it lets the next updateLayoutByCloudConfig on any
        // instance apply the config again. Clearing mHasClickUrl also allows a later preload to
        // load.
        mHasInitConfig = false;
        mHasClickUrl = false;
        menuItems = null;
    }
}
