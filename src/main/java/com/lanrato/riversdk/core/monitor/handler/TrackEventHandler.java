/*
 * Turns SDK and game events into form requests to the collect-data endpoint that HostDRManager
 * resolves, and forwards them to AdjustEventManager once it reports being initialized. Each public
 * trackEvent or trackGameEvent overload fills in what it lacks (an empty type, no value or no
 * data) and ends in send. send adds the game codes, the user ids when the user info has a context,
 * the device id and a timestamp. Each request is sent once, without retry, and its reply is only
 * logged.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.adplugin.AdjustEventManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.hostdr.HostDRManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Sends each tracked event to the collect-data endpoint (ps.gif): id = event type, ext = event
 * name, e1 = event value, e2 = the event's data as JSON, with the game, user and device; and to
 * Adjust once its event reporting has started (AdPlugin.initialize).
 */
public class TrackEventHandler {
    private static final String TAG = "TrackEventHandler";
    protected final Context context;

    public TrackEventHandler(Context context) {
        // Only the application context is kept, so a handler built from an activity does not hold
        // that activity; the argument must not be null.
        this.context = context.getApplicationContext();
    }

    /**
     * e1 comes from the map's "eventValue" entry and e2 is the whole map as JSON: data
     * {eventValue: 5, level: 3} gives e1 "5" and e2 {"eventValue":5,"level":3}.
     */
    public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
        if (AdjustEventManager.getInstance().isInitialized()) {
            AdjustEventManager.getInstance().trackSdkEvent(eventType, data);
        }
        send(eventType, eventName, data == null ? null : data.get("eventValue"), data);
    }

    /**
     * Unlike trackEvent, e2 stays empty here, and Adjust receives the value wrapped in a one-entry
     * "eventValue" map.
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (AdjustEventManager.getInstance().isInitialized()) {
            AdjustEventManager.getInstance().trackGameEvent(eventType, eventName,
                    Collections.<String, Object>singletonMap("eventValue", eventValue));
        }
        send(eventType, eventName, eventValue, null);
    }

    public void trackEvent(String eventName) {
        send("", eventName, null, null);
    }

    public void trackEvent(String eventType, String eventName) {
        send(eventType, eventName, null, null);
    }

    public void trackEvent(String eventName, Map<String, Object> data) {
        trackEvent("", eventName, data);
    }

    private void send(String type, String name, Object value, Map<String, Object> data) {
        RequestEntity entity = RequestEntity.obtain();
        SdkInformation info = SdkInformation.getInstance();
        entity.put("gid", info.getDataMap().getStringData("PRODUCTID"));
        entity.put("gameCode", info.getDataMap().getStringData("GAMECODE"));
        UserInformation user = UserInformation.getInstance();
        // la and uid are left out entirely, not sent empty, while UserInformation has no context
        // yet.
        if (user.getContext() != null) {
            entity.put("la", user.getLoginAccount2());
            entity.put("uid", user.getUserId2());
        }
        entity.put("device", info.getAndroidId());
        entity.put("ts", ActivityUtils.getTimeStamp());
        // Nulls become empty strings, so every request carries all four event fields.
        entity.put("id", type == null ? "" : type);
        entity.put("ext", name == null ? "" : name);
        entity.put("e1", value == null ? "" : String.valueOf(value));
        entity.put("e2", data == null ? "" : new JSONObject(data).toString());
        // Uses the single-try request, so an event that fails is not queued or sent again.
        HttpRequestManager.getInstance().request(context, HostDRManager.getInstance().resolveUrl("collectdata", "ps.gif"),
                entity, new ResultCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.d(TAG, "sent " + type + "/" + name + ": " + result.optString("msg"));
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.w(TAG, "not sent " + type + "/" + name + ": " + msg);
                    }
                });
    }
}
