/*
 * Subclasses supply how a popup screen is opened and preloaded, and this class decides which
 * popups open and in what order. setPopupConfig parses the list. popupWindowByEvent and
 * tcaPopupWindowByActionId pick the popups not yet shown and not hidden, and show queues them.
 * openNext opens them one at a time, and onPopupWindowFinished, called when a popup page closes,
 * moves on to the next. Hide periods are stored per popupId in preferences as an end time in
 * milliseconds. The public methods are synchronized on the manager, so the queue and current
 * change under one lock.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.tcacore.TcaCoreManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The server's popups ("sdkPopup": {popups: [{popupId, popupLink, popupEvent, actionId, preload}],
 * triggerMode}). A popup opens once a session, by its event (unless TCA triggers drive popups) or
 * by its TCA action id, unless the player hid it for some days; several open one after another.
 */
public abstract class BasePopupManager {
    private static final String TAG = "BasePopupManager";
    private static final String FILE = "RIVERSDK_POPUP_SP_STORAGE";
    private JSONObject config;
    private final List<PopupConfig> popups = new ArrayList<>();
    /**
     * Ids already matched while this object lives; a new config does not clear it, so each id
     * opens at most once.
     */
    private final Set<String> shown = new HashSet<>();
    private final LinkedList<PopupConfig> queue = new LinkedList<>();
    /**
     * The popup opened last, or null once the queue has run out; deliverPopupConfig serves it to
     * the page.
     */
    private PopupConfig current;
    /**
     * Weak, so a queued round does not keep a closed activity alive; if the activity is gone,
     * openNext opens nothing.
     */
    private WeakReference<Activity> opener = new WeakReference<>(null);
    private String visit;

    protected abstract void openWindow(Activity activity, PopupConfig popupConfig);

    protected abstract void preloadPopupWindow(Context context, PopupConfig popupConfig);

    public synchronized void setPopupConfig(Context context, JSONObject popupInfo) {
        LogHelper.d(TAG, "setPopupConfig " + popupInfo);
        config = popupInfo;
        popups.clear();
        JSONArray list = popupInfo == null ? null : popupInfo.optJSONArray("popups");
        // Entries that are not JSON objects are skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i) != null) {
                popups.add(new PopupConfig(list.optJSONObject(i)));
            }
        }
        final Context cx = context != null ? context : RiverSDKApplicationProxy.getContext();
        for (final PopupConfig popup : popups) {
            // Only the first preload popup that is not hidden is preloaded, on the main thread.
            if (popup.isPreload() && cx != null && !isHidden(cx, popup)) {
                ThreadUtils.getInstance().runOnMainThread(() -> preloadPopupWindow(cx, popup));
                break;
            }
        }
    }

    /** Sent with the enter-server request: what the last popup page reported of its visit. */
    public synchronized Bundle getPopupConfigParams() {
        Bundle bundle = new Bundle();
        if (visit != null) {
            bundle.putString("popupVisit", visit);
        }
        return bundle;
    }

    public synchronized void popupWindowByEvent(Activity activity, String eventName) {
        // In TCA trigger mode, events open nothing, and popups come only through
        // tcaPopupWindowByActionId.
        if (config == null || config.optInt("triggerMode") == TcaCoreManager.TRIGGER_MODE_TCA) {
            return;
        }
        List<PopupConfig> matched = new ArrayList<>();
        for (PopupConfig popup : popups) {
            if (popup.getPopupEvent().equals(eventName) && canShow(activity, popup)) {
                matched.add(popup);
            }
        }
        show(activity, matched);
    }

    public synchronized void tcaPopupWindowByActionId(Activity activity, String actionId, String eventName, String eventValue) {
        List<PopupConfig> matched = new ArrayList<>();
        for (PopupConfig popup : popups) {
            // A missing actionId reads as "", so an empty actionId matches every popup that has
            // none.
            if (popup.getActionId().equals(actionId) && canShow(activity, popup)) {
                matched.add(popup);
            }
        }
        show(activity, matched);
    }

    private boolean canShow(Context context, PopupConfig popup) {
        return context != null && !shown.contains(popup.getPopupId()) && !isHidden(context, popup);
    }

    private void show(Activity activity, List<PopupConfig> matched) {
        if (matched.isEmpty() || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Marked as shown before opening, so a popup that fails to open is not tried again.
        for (PopupConfig popup : matched) {
            shown.add(popup.getPopupId());
        }
        // none open, or the one opened was closed without telling (e.g. back key): a new round
        if (current == null || RiverSDKApplicationProxy.getCurrentActivity() == activity) {
            queue.clear();
            queue.addAll(matched);
            opener = new WeakReference<>(activity);
            openNext();
        } else {
            // A popup screen is still on top, so the new matches wait behind the current round.
            queue.addAll(matched);
        }
    }

    private void openNext() {
        // poll returns null on an empty queue, which resets current and ends the round.
        current = queue.poll();
        final Activity activity = opener.get();
        final PopupConfig popup = current;
        if (popup != null && activity != null) {
            ThreadUtils.getInstance().runOnMainThread(() -> openWindow(activity, popup));
        }
    }

    protected void openPopupWindow(Activity activity, Intent intent, String url) {
        LogHelper.i(TAG, "openPopupWindow url=" + url);
        // A missing intent is treated as a popup that has already closed, so the queue keeps
        // moving.
        if (intent == null) {
            onPopupWindowFinished(null, null);
            return;
        }
        activity.startActivity(intent);
    }

    /** The popup page is done: its screen closes and the next popup opens. */
    public synchronized void onPopupWindowFinished(Activity activity, SDKWebView webView) {
        if (activity != null) {
            activity.finish();
        }
        openNext();
    }

    public synchronized void notifyVisit(String json) {
        visit = json;
    }

    /** What a popup page asks for: the popup being shown, else the whole config. */
    public synchronized String deliverPopupConfig() {
        return current != null ? current.toString() : config == null ? null : config.toString();
    }

    /** Hides the popups (by ids, else all of popupEvent) for days, or shows them again when unchecked. */
    public synchronized void setHide(Activity activity, boolean checked, int days, String popupIds, String popupEvent) {
        Context context = activity != null ? activity : RiverSDKApplicationProxy.getContext();
        List<String> ids = new ArrayList<>();
        // Ids come from a comma-separated list with blanks dropped: "3, 5," gives 3 and 5.
        for (String id : Arrays.asList(popupIds == null ? new String[0] : popupIds.split(","))) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) {
            for (PopupConfig popup : popups) {
                if (popup.getPopupEvent().equals(popupEvent)) ids.add(popup.getPopupId());
            }
        }
        for (String id : ids) {
            if (checked) {
                // days is multiplied as a long: 30 days is 2,592,000,000 ms, which is beyond the
                // int range.
                PrefUtils.putString(context, FILE, "hide_" + id, String.valueOf(System.currentTimeMillis() + days * 86400000L));
            } else {
                PrefUtils.remove(context, FILE, "hide_" + id);
            }
        }
    }

    private boolean isHidden(Context context, PopupConfig popup) {
        // A missing key reads as 0, which is never later than now, so popups with no hide period
        // are visible. An expired end time counts as not hidden without being removed.
        return Long.parseLong(PrefUtils.getString(context, FILE, "hide_" + popup.getPopupId(), "0")) > System.currentTimeMillis();
    }
}
