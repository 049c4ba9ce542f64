/*
 * String map of request parameters with three factories: empty, copied from a Bundle, or copied
 * from a map.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A request's parameters as text, sent as an HTML form. */
public class RequestEntity extends HashMap<String, String> {

    public static RequestEntity obtain() {
        return new RequestEntity();
    }

    public static RequestEntity obtain(Bundle params) {
        RequestEntity entity = new RequestEntity();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // A null value becomes "" and anything else its String.valueOf text, e.g. Integer
                // 5 becomes "5". A null bundle yields an empty entity.
                entity.put(key, value == null ? "" : String.valueOf(value));
            }
        }
        return entity;
    }

    public static RequestEntity obtain(Map<String, ?> params) {
        RequestEntity entity = new RequestEntity();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Same conversion as the Bundle version; a null map yields an empty entity.
                entity.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        return entity;
    }
}
