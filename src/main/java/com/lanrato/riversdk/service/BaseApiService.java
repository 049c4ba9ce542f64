/*
 * Base for API services that, by default, add no init or enter-server parameters, run off the main
 * thread at default priority, and unwrap server responses with parseJSON.
 */
package com.lanrato.riversdk.service;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiService<T> implements Service<T> {
    public Bundle getInitApiParams(){
        return Bundle.EMPTY;
    }

    public Bundle getEnterServerApiParams() throws JSONException {
        return Bundle.EMPTY;
    }


    /**
     * Returns data, or data[jsonKey] when a key is given, only if result is 1. For example,
     * {"result":1,"data":{"role":{}}} with key "role" yields the inner object. Any other result, a
     * null input or an exception gives null.
     */
    protected JSONObject parseJSON(String jsonKey, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        int result;
        JSONObject dataObj;
        try {
            result = jsonObject.optInt("result");

            if (result == 1) { // 成功
                dataObj = jsonObject.optJSONObject("data");
                if (!TextUtils.isEmpty(jsonKey)) {
                    return dataObj.optJSONObject(jsonKey);
                }
                return dataObj;
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public int getPriority() {
        return Priority.DEFAULT;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }
}
