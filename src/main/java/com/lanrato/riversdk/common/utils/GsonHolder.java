/*
 * Holds one shared Gson with default settings for all JSON conversion.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonHolder {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
