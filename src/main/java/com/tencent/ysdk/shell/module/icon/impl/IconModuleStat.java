/*
 * Sends stat events for the floating icon and its menu through StatHelper. reportIconPageEvent
 * flattens an IconEventParams, filled through its setters, into a string map and passes it to
 * reportIconEvent, which adds the logged-in player's platform and open_id and the current time.
 * reportIconBasicEvent goes through StatHelper's device-info path instead and adds no account
 * fields.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat reports of the floating icon and its side menu, sent in real time for the logged-in player.
 */
public class IconModuleStat {

    public static void reportIconEvent(String eventName, int flag, String retDetail, Map<String, String> params,
                                       StatConstants.EventType eventType, String eventTarget) {
        // The login record is read on every report, so each event carries whichever account is
        // recorded when it is sent.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        StatHelper.reportEventData(eventName, flag, retDetail, ret.platform, ret.open_id, params,
                System.currentTimeMillis(), true, eventType, eventTarget);
    }

    /**
     * An event of a page: the page type, page id and page view id (when set) go into the params
     * beside the event's own ones.
     */
    public static void reportIconPageEvent(IconEventParams p) {
        Map<String, String> params = new HashMap<String, String>();
        // The event's own params are copied first, so pageType, pageId and pvId overwrite any keys
        // of the same name that the caller passed.
        if (p.eventParams != null) {
            params.putAll(p.eventParams);
        }
        // An unset pageType is sent as the text null.
        params.put("pageType", String.valueOf(p.pageType));
        // pageId is put even when null, while pvId is left out when null.
        params.put("pageId", p.pageId);
        if (p.pvId != null) {
            params.put("pvId", p.pvId);
        }
        reportIconEvent(p.eventName, p.flag, p.retDetail, params, p.eventType, p.eventTarget);
    }

    /**
     * A plain event with the device info added.
     */
    public static void reportIconBasicEvent(String eventName, int flag, String retDetail, Map<String, String> params) {
        // No event type, target or account fields are passed here; StatHelper adds the device
        // info.
        StatHelper.reportApiEventWithDeviceInfo(eventName, flag, retDetail, params, System.currentTimeMillis(), true);
    }

    /**
     * What reportIconPageEvent sends.
     */
    public static class IconEventParams {
        /**
         * Every field starts unset (flag 0, the rest null) until its setter runs. There are no
         * getters, so only the enclosing class's reportIconPageEvent reads them.
         */
        private String eventName;
        private int flag;
        private String retDetail;
        private Map<String, String> eventParams;
        private StatConstants.PageType pageType;
        private String pageId;
        private String pvId;
        private StatConstants.EventType eventType;
        private String eventTarget;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }
    }
}
