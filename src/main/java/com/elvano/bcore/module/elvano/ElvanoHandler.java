/*
 * Parses a JSON config and answers key lookups from it: init merges the "extr" object of each
 * object in the "sdk_list" array into one shared string map, and getValue reads a key from that
 * map. The single instance is created on the first getInstance call through a holder class, so
 * every caller shares the same map. Later list items overwrite earlier ones with the same key, and
 * a second init adds to the map without clearing it.
 */
package com.elvano.bcore.module.elvano;

import android.text.TextUtils;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONArray;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ElvanoHandler {

    private Map<String, String> mYzConfig = new HashMap<>();

    private ElvanoHandler() {
    }

    private static class InstanceImpl {
        private static final ElvanoHandler mInstance = new ElvanoHandler();
    }

    public static final ElvanoHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Returns false only for an empty input string.
     */
    public boolean init(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject obj = JsonUtils.parseObject(json);
        JSONArray arr = obj.getJSONArray("sdk_list");
        //数组为NULL没关系不影响使用
        if (arr == null || arr.isEmpty()) {
            return true;
        }
        for (Object iter : arr) {
            if (iter instanceof JSONObject) {
                String entry = iter.toString();
                obj = JsonUtils.parseObject(entry);
                mYzConfig.putAll(StringUtil.jsonToMap(obj.getJSONObject("extr")));
            }
        }
        return true;
    }

    public String getValue(Map<String, Object> params) {
        if (params == null || params.get("key") == null) {
            return null;
        }
        // Returns null for a key that no init call has loaded.
        return mYzConfig.get(params.get("key"));
    }
}
