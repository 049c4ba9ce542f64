/*
 * Keeps the trigger list and runs actions when tracked events match it. updateTriggers stores the
 * application context and has the subclass ask the server for one stage; the subclass can build
 * that request with getRequestParams and send it with requestServer. onReply replaces the stage's
 * triggers when the reply has data, then gives each action of that stage its mode and config.
 * trigger walks every stored trigger and runs each matching, activated action either directly or
 * after its interceptor approves. If nothing matched, the event is reported as lost. Actions run
 * on the main thread, with the current activity when one exists.
 */
package com.lanrato.riversdk.tcacore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tca.TcaAction;
import com.lanrato.riversdk.tcainterceptor.TcaInterceptor;
import com.lanrato.riversdk.trigger.TriggerCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Trigger rules (TCA). At init (stage 1) and on entering a server (stage 2) the server is asked
 * for its triggers ("tca": [{tcaActionId, action, eventName, eventValue}]) and the configs of the
 * actions of that stage. A tracked event runs the actions of its triggers (if the interceptor lets
 * them); an event no trigger takes is handed back as lost. An action with triggers is told the
 * TCA mode, else the event mode (its own event rules apply).
 */
public abstract class TcaCoreManager {
    public static final int TRIGGER_MODE_EVENT = 1;
    /**
     * Given to an action that has at least one stored trigger; otherwise the action gets
     * TRIGGER_MODE_EVENT.
     */
    public static final int TRIGGER_MODE_TCA = 2;
    /**
     * Actions by name, in the order they were added; a trigger's action string is looked up here,
     * and adding the same name twice replaces the first action.
     */
    private final Map<String, TcaAction> actions = new LinkedHashMap<>();
    /**
     * Copy-on-write, so execute can remove a trigger and a reply can replace a stage while
     * trigger() iterates, without a ConcurrentModificationException.
     */
    private final List<Trigger> triggers = new CopyOnWriteArrayList<>();
    /**
     * Application context from the last updateTriggers, given to interceptors and used by actions
     * when no activity is current; null before the first update.
     */
    private Context context;

    public abstract String getTag();

    public abstract <T> void requestServerUpdateTriggers(Context context, int stage, T data, Map<String, String> extra);

    public abstract TcaInterceptor getInterceptor(Trigger trigger);

    protected void addAction(String name, TcaAction action) {
        actions.put(name, action);
    }

    public <T> void updateTriggers(Context context, int stage, T data, Map<String, String> extra) {
        this.context = context.getApplicationContext();
        // A null extra becomes an empty map, so getRequestParams can iterate it without a check.
        requestServerUpdateTriggers(context, stage, data, extra == null ? Collections.<String, String>emptyMap() : extra);
    }

    protected Bundle getRequestParams(int stage, Map<String, String> ext) {
        Bundle params = new Bundle();
        for (TcaAction action : actions.values()) {
            if (action.getStage() == stage) {
                // Each action of this stage adds its own parameters; with putAll, a later action's
                // key overwrites an earlier one's.
                params.putAll(action.getRequestParams());
            }
        }
        // The common fields are written after the actions' parameters, and the extras after those,
        // so an extra with the same key wins over both.
        params.putString("gameId", SdkInformation.getInstance().getDataMap().getStringData("PRODUCTID"));
        params.putString("gameCode", SdkInformation.getInstance().getDataMap().getStringData("GAMECODE"));
        params.putString("uid", UserInformation.getInstance().getUserId2());
        params.putString("loginAccount", UserInformation.getInstance().getLoginAccount2());
        params.putString("timeStamp", ActivityUtils.getTimeStamp());
        for (Map.Entry<String, String> e : ext.entrySet()) {
            params.putString(e.getKey(), e.getValue());
        }
        return params;
    }

    protected <T> void requestServer(final Context context, final int stage, final T data, String url, Bundle params) {
        HttpRequestManager.getInstance().request(context, url, RequestEntity.obtain(params), new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Any result other than 1 counts as no data: the stage keeps its old triggers, but
                // its actions are still configured, with null.
                onReply(context, stage, data, result.optInt("result") == 1 ? result.optJSONObject("data") : null);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(getTag(), "stage " + stage + " request failed: " + msg);
                // A failed request still configures the stage's actions, with null data and the
                // triggers already stored.
                onReply(context, stage, data, null);
            }
        });
    }

    private void onReply(Context context, int stage, Object t, JSONObject data) {
        // The stage's old triggers are dropped only when a reply has data; triggers of other
        // stages are kept.
        if (data != null) {
            List<Trigger> staged = new ArrayList<>();
            for (Trigger trigger : triggers) {
                if (trigger.getStage() == stage) staged.add(trigger);
            }
            triggers.removeAll(staged);
            JSONArray list = data.optJSONArray("tca");
            // Entries that are not objects are skipped; a reply without a tca array leaves the
            // stage with no triggers.
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i) != null) triggers.add(new Trigger(list.optJSONObject(i), stage));
            }
        }
        for (TcaAction action : actions.values()) {
            if (action.getStage() != stage) continue;
            int mode = TRIGGER_MODE_EVENT;
            for (Trigger trigger : triggers) {
                // Triggers of every stage count here; for example, a stored trigger naming action
                // A gives A TRIGGER_MODE_TCA, and an action with no trigger keeps
                // TRIGGER_MODE_EVENT.
                if (trigger.getAction().equals(action.getActionName())) mode = TRIGGER_MODE_TCA;
            }
            // parseParams runs before init, so init applies the config that was just read.
            action.parseParams(mode, data, t);
            action.init(context);
        }
    }

    public void trigger(String eventType, String eventName, String eventValue, final TriggerCallback callback) {
        // Null names and values become empty strings before matching, and the lost callback
        // receives the same forms.
        String name = eventName == null ? "" : eventName;
        String value = eventValue == null ? "" : eventValue;
        boolean matched = false;
        for (final Trigger trigger : triggers) {
            final TcaAction action = actions.get(trigger.getAction());
            // A trigger that does not match, names an action never added, or whose action is not
            // activated is skipped and does not count as a match.
            if (!trigger.matches(name, value) || action == null || !action.isActivated()) continue;
            // Several triggers can match one event; each one runs separately.
            matched = true;
            TcaInterceptor interceptor = getInterceptor(trigger);
            if (interceptor == null) {
                execute(trigger, action, callback);
            } else {
                // A matched trigger counts even if the interceptor later refuses it, so such an
                // event is reported as interrupted, never as lost.
                interceptor.intercept(context, trigger, proceed -> {
                    if (proceed) execute(trigger, action, callback);
                    else callback.onInterrupt(trigger);
                });
            }
        }
        // Lost only when no trigger passed the checks above; the event type is passed as an empty
        // string when null.
        if (!matched) {
            callback.onLost(eventType == null ? "" : eventType, name, value);
        }
    }

    private void execute(final Trigger trigger, final TcaAction action, TriggerCallback callback) {
        LogHelper.i(getTag(), "execute " + trigger.getAction() + " " + trigger.getTcaActionId());
        // A non-repeatable action's trigger is removed before it runs, so the next matching event
        // no longer finds it.
        if (!action.isRepeatable()) {
            triggers.remove(trigger);
        }
        // onExecute fires before process is handed to the main thread.
        callback.onExecute(trigger);
        ThreadUtils.getInstance().runOnMainThread(() -> {
            Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
            // The current activity is preferred; without one, the stored application context is
            // passed, which TcaAction's isValidActivity rejects.
            action.process(activity != null ? activity : context, trigger);
        });
    }
}
