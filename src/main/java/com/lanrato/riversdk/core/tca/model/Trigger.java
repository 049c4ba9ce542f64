/*
 * Wraps one server rule's JSON and reads its fields on each call, so a missing key reads as "";
 * the stage comes from the caller, not from the JSON.
 */
package com.lanrato.riversdk.core.tca.model;

import org.json.JSONObject;

/** A TCA rule from the server: when event eventName (with eventValue, if given) is tracked, run action. */
public class Trigger {
    private final JSONObject json;
    private final int stage;

    public Trigger(JSONObject json, int stage) {
        this.json = json;
        this.stage = stage;
    }

    public String getTcaActionId() {
        return json.optString("tcaActionId");
    }

    public String getAction() {
        return json.optString("action");
    }

    public String getEventName() {
        return json.optString("eventName");
    }

    public String getEventValue() {
        return json.optString("eventValue");
    }

    public int getStage() {
        return stage;
    }

    public boolean matches(String eventName, String eventValue) {
        // The name must match exactly, while an empty rule value acts as a wildcard: rule
        // ("level","") matches ("level","7"), but rule ("level","5") does not.
        return getEventName().equals(eventName) && (getEventValue().isEmpty() || getEventValue().equals(eventValue));
    }
}
