/*
 * Singleton facade that turns SDK moments into tracking calls on one TrackEventHandler. Each typed
 * helper picks an event type and name, builds an ordered map of string details and goes through
 * trackEvent. Until init sets a handler, calls are silently dropped.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.view.View;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's event tracking; every event goes to the handler given at init (dropped before). */
public class RiverDataMonitor {
    private static final RiverDataMonitor instance = new RiverDataMonitor();
    /**
     * volatile so a handler set by init on one thread is seen by tracking calls on other threads.
     */
    private volatile TrackEventHandler handler;

    public static RiverDataMonitor getInstance() {
        return instance;
    }

    public void init(Context context, TrackEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Arguments come in key, value pairs: keys must be Strings and the count must be even. Values
     * pass through String.valueOf, so null becomes "null", int 404 becomes "404" and a UserType
     * becomes its constant name. LinkedHashMap keeps the order given.
     */
    private static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return data;
    }

    public void trackEvent(String eventType, String eventName, Map<String, ?> data) {
        // The field is read once into a local, so the null check and the call use the same handler
        // even if init runs meanwhile.
        TrackEventHandler h = handler;
        if (h != null) {
            // The handler receives its own copy of the data; a null map is passed on as null.
            h.trackEvent(eventType, eventName, data == null ? null : new LinkedHashMap<String, Object>(data));
        }
    }

    public void trackEvent(String eventType, String eventName) {
        TrackEventHandler h = handler;
        if (h != null) {
            h.trackEvent(eventType, eventName);
        }
    }

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        TrackEventHandler h = handler;
        if (h != null) {
            h.trackGameEvent(eventType, eventName, eventValue);
        }
    }

    public void trackSDKInit() {
        trackEvent("sdk", "sdk_init");
    }

    public void trackLoginStatus(String status, Map<String, Object> data) {
        trackEvent("sdk_login", status, data);
    }

    public void trackLoginFailed(UserType userType, int code, String msg) {
        trackEvent("sdk_login", "login_failed", data("userType", userType, "code", code, "msg", msg));
    }

    public void trackLoginFailed(UserType userType, String step, int code, String msg) {
        // Same as the other overload, with step inserted between userType and code.
        trackEvent("sdk_login", "login_failed", data("userType", userType, "step", step, "code", code, "msg", msg));
    }

    public void trackRegisterFailed(int code, String msg) {
        trackEvent("sdk_login", "register_failed", data("code", code, "msg", msg));
    }

    public void trackSDKRegister(UserType userType) {
        trackEvent("sdk_login", "register", data("userType", userType));
    }

    public void trackCreateCharacterFailed(RoleData role, int code, String msg) {
        trackEvent("sdk_role", "create_character_failed", data("serverId", role.getServerId(),
                "roleId", role.getRoleId(), "roleName", role.getRoleName(), "code", code, "msg", msg));
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg) {
        // The purchase goes as StringUtils JSON text, and the platform goes through
        // String.valueOf.
        trackEvent("sdk_purchase", "purchase_failed", data("purchase", StringUtils.toJsonString(purchaseInfo),
                "platform", platform, "code", code, "msg", msg));
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel) {
        trackEvent("sdk_purchase", "purchase_channel", data("purchase", StringUtils.toJsonString(purchaseInfo),
                "channel", channel));
    }

    public void trackUserCenter(String action) {
        trackEvent("sdk_ui", "user_center", data("eventValue", action));
    }

    /** A click on an SDK view: its id name, else its class, and the screen or listener it is in. */
    public void trackViewClick(Object where, View view) {
        String id = view.getClass().getSimpleName();
        // For ids without a resource entry, such as generated ones, getResourceEntryName throws
        // and the class name is kept. Example: a TextView with no resolvable id reports
        // "TextView".
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        // where is reported by its full class name, so callers pass the screen or listener object
        // itself.
        trackEvent("sdk_ui", "view_click", data("eventValue", id, "in", where.getClass().getName()));
    }

    public void trackWebLoadTime(Map<String, ?> params) {
        // Forwarded as given, with no keys added; trackEvent copies it for the handler.
        trackEvent("sdk_web", "web_load_time", params);
    }
}
