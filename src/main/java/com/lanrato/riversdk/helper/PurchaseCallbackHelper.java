/*
 * Turns a purchase failure into a tracking event and a string map for the game's SDKCallback.
 */
package com.lanrato.riversdk.helper;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

public class PurchaseCallbackHelper {

    /** A failed purchase: tracked, then to the game as {msg, errorCode, errorMsg} (and the extras). */
    public static void sendErrorCallback(PurchaseInfo purchaseInfo, int code, String msg, Map<String, Object> extras, SDKCallback callback) {
        // Tracking needs purchaseInfo, so a null purchaseInfo skips it, and a null callback stops
        // after tracking.
        if (purchaseInfo != null) {
            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, purchaseInfo.getPlatform(), code, msg);
        }
        if (callback == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                result.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // The fixed keys go in after the extras and overwrite any extra of the same name. For
        // example, extras {orderId: 7} with code 3 and msg "timeout" give {orderId: "7", msg:
        // "timeout", errorCode: "3", errorMsg: "timeout"}.
        result.put("msg", msg);
        result.put("errorCode", String.valueOf(code));
        result.put("errorMsg", msg);
        callback.onResult(code, result);
    }
}
