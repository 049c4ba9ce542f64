/*
 * The game's callback: one result code plus string parameters, for example {"msg": text}.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public abstract class SDKCallback implements BaseCallback {
    public abstract void onResult(int code, Map<String, String> params);
}
