package com.lanrato.riversdk.tca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * What a TCA trigger runs. Its config comes in the reply of the request of its stage
 * (1 init, 2 enter server), under its action name.
 */
public abstract class TcaAction {
    private final String actionName;

    public TcaAction(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

    /** Runs the action for the trigger that fired. */
    public abstract void process(Context context, Trigger trigger);

    /** Reads the reply's data (null when there was none); mode is the trigger mode, t the request's data. */
    public abstract void parseParams(int mode, JSONObject data, Object t);

    /** Applies the config after each reply of its stage. */
    public abstract void init(Context context);

    public JSONObject parseJSON(String key, JSONObject data) {
        return data == null ? null : data.optJSONObject(key);
    }

    public abstract int getStage();

    public abstract boolean isActivated();

    /** A trigger of an action that is not repeatable runs once. */
    public boolean isRepeatable() {
        return true;
    }

    public abstract String getTag();

    /** Sent with the request of the action's stage. */
    public abstract Bundle getRequestParams();

    protected boolean isValidActivity(Context context) {
        return context instanceof Activity && ActivityUtils.isActivityValid((Activity) context);
    }
}
