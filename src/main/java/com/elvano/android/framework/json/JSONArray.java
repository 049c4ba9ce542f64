package com.elvano.android.framework.json;

import java.util.ArrayList;

/**
 * A parsed JSON array, iterated over its values.
 */
public class JSONArray extends ArrayList<Object> {

    @Override
    public String toString() {
        return new org.json.JSONArray(this).toString();
    }
}
