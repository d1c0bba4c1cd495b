/*
 * Assembles the default touch strategy from the system's plugin context and the given callback. It
 * adds a cutout interceptor bound to the system's activity.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.CutoutIconViewInterceptor;

public class IconViewTouchStrategyFactory {

    /** The common strategy, correcting locations for the activity's display cutout. */
    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system, IconViewTouchStrategy.IconViewTouchCallback callback) {
        IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(system.getPluginContext(), callback);
        // The interceptor takes the activity because it reads the cutout through the activity's
        // window manager.
        strategy.addInterceptor(new CutoutIconViewInterceptor(system.getActivity()));
        return strategy;
    }
}
