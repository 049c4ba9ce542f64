/*
 * Resolves event tokens and reports events on its own background thread. Tokens come from the
 * asset event_types.json, which is parsed into a name-to-token map; the map is filled once and
 * reloaded lazily while it is still empty. init must run before trackSdkEvent or trackGameEvent,
 * because init creates the HandlerThread and Handler they post to. Each posted task looks up a
 * token and passes it, as the event name, to AdPlatformManager.trackEvent for the AdjustFactory
 * platform.
 */
package com.lanrato.riversdk.adplugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.TrackEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AssetUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.获取adjust事件 token<br/>
 * 2.在独立线程上报adjust事件数据
 */
public class AdjustEventManager {
    public static final String TAG = "AdjustEventManager";

    public static final String EVENT_TYPES_FILE = "event_types.json";
    public static final String EVENTS_KEY = "events";
    public static final String NAME_KEY = "name";
    public static final String TOKEN_KEY = "token";
    public static final String SDK_EVENT = "sdk_event";
    public static final String GAME_EVENT = "game_event";
    private static volatile AdjustEventManager instance = null;
    private Context appContext;
    /**
     * Guards filling eventTokens. getToken holds it while calling loadEventTokens, which takes it
     * again; Java monitors are reentrant, so this nesting does not block.
     */
    private Object lock = new Object();
    private final Map<String, String> eventTokens = new HashMap<String, String>();


    private Handler handler;
    private HandlerThread handlerThread;

    private AdjustEventManager() {

    }

    private void loadEventTokens(Context context) {

        synchronized (lock) {
            // Only an empty map is loaded, so once tokens are present further calls do nothing.
            if (eventTokens.isEmpty()) {
                String tokenJsonString = AssetUtils.readString(EVENT_TYPES_FILE, context);
                // A missing or empty file leaves the map empty, so the next getToken tries to load
                // it again.
                if (TextUtils.isEmpty(tokenJsonString)) {
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(tokenJsonString);
                    // Expected shape: {"events": [{"name": "sdk_event", "token": "t1"}]} maps
                    // sdk_event to t1. An entry without a name is skipped, and one without a token
                    // maps to an empty string.
                    JSONArray jsonArray = jsonObject.getJSONArray(EVENTS_KEY);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tokenJson = jsonArray.getJSONObject(i);
                        String eventName = tokenJson.optString(NAME_KEY);
                        String eventToken = tokenJson.optString(TOKEN_KEY);
                        if (!TextUtils.isEmpty(eventName)) {
                            eventTokens.put(eventName, eventToken);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed file keeps whatever entries were parsed before the error.
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadEventTokensAsync(final Context context) {
        // Fills the map off the calling thread; getToken still loads it synchronously if it is
        // empty when asked.
        ThreadUtils.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                loadEventTokens(context);
            }
        });
    }


    public static AdjustEventManager getInstance() {
        if (instance == null) {
            synchronized (AdjustEventManager.class) {
                if (instance == null) {
                    instance = new AdjustEventManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        loadEventTokensAsync(appContext);

        // Each init call starts a new thread and replaces the handler.
        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }

    public boolean isInitialized() {
        // True once init has created the handler.
        return handler != null;
    }

    public String getToken(String eventName) {

        // Returns null for an empty name, and also for a name that has no entry in the map.
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        synchronized (lock) {
            if (eventTokens.isEmpty()) {
                loadEventTokens(appContext);
            }
        }

        String token = eventTokens.get(eventName);
        LogHelper.i(TAG, "getTransformedEventName token=" + token);
        return token;
    }

    /**
     * sdk 内部通用事件
     *
     * @param eventType 事件code
     * @param eventData 事件数据
     */
    public void trackSdkEvent(final String eventType, final Map<String, Object> eventData) {
        trackSdkEvent(eventType, eventData, null);
    }

    /**
     * sdk 内部通用事件,带回调的
     *
     * @param eventType 事件code
     * @param eventData 事件数据
     * @param callback  回调
     */
    public void trackSdkEvent(final String eventType, final Map<String, Object> eventData, final TrackEventCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every SDK event is sent under the one token mapped to sdk_event, with eventData
                // as its values and the caller's callback attached.
                String token = getToken(SDK_EVENT);
                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent(AdjustFactory.class, token, eventData, callback);
                } else {
                    LogHelper.e(TAG, "sdk_event token has not been config on the adjust platform! ");
                }
            }
        });
    }

    /**
     * 游戏内部通用事件
     *
     * @param eventType 事件code
     * @param eventName 事件名称
     * @param eventData 事件数据
     */
    public void trackGameEvent(final String eventType, final String eventName, final Map<String, Object> eventData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The event's own token is used first. For example, an eventName with no entry
                // falls back to the game_event token, and if neither has a token only an error is
                // logged. No callback is passed on this path.
                String token = getToken(eventName);
                if (TextUtils.isEmpty(token)) {
                    token = getToken(GAME_EVENT);
                }

                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent(AdjustFactory.class, token, eventData);
                } else {
                    LogHelper.e(TAG, String.format("%s or %s could not macth any adjust event token", eventName, GAME_EVENT));
                }
            }
        });
    }
}
