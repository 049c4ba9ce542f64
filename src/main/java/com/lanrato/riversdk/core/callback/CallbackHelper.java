package com.lanrato.riversdk.core.callback;

import java.util.HashMap;
import java.util.Map;

public class CallbackHelper {

    /** Gives code and {"msg": msg} to the callback, if there is one. */
    public static void invokeCallback(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> params = new HashMap<>();
            params.put("msg", msg);
            callback.onResult(code, params);
        }
    }
}
