package com.lanrato.riversdk.core.popup;

import org.json.JSONObject;

/** One popup of the server's "sdkPopup" list: its page, the event or TCA action that opens it. */
public class PopupConfig {
    private final JSONObject json;

    public PopupConfig(JSONObject json) {
        this.json = json;
    }

    public String getPopupId() {
        return json.optString("popupId");
    }

    public String getPopupLink() {
        return json.optString("popupLink");
    }

    public String getPopupEvent() {
        return json.optString("popupEvent");
    }

    public String getActionId() {
        return json.optString("actionId");
    }

    public boolean isPreload() {
        return json.optInt("preload") == 1;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
