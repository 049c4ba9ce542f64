package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefUtils;

/** Remote-config values the SDK keeps: the A/B test group (under the parameter getKey names) and the prediction events. */
public class ConfigKey {
    private static final String FILE = "RIVERSDK_REMOTE_CONFIG_SP_STORAGE";
    private static final ConfigKey instance = new ConfigKey();

    public static ConfigKey getInstance() {
        return instance;
    }

    public static String getKey(Context context) {
        return "abKey";
    }

    public void setKey(Context context, String value) {
        PrefUtils.putString(context, FILE, "PREF_AB_KEY", value);
    }

    public void setPredictionEvents(Context context, String events) {
        PrefUtils.putString(context, FILE, "PREF_PREDICTION_EVENTS", events);
    }
}
