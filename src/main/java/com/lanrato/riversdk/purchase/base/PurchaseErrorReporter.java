package com.lanrato.riversdk.purchase.base;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Purchase problems to the SDK's event tracking. */
public class PurchaseErrorReporter {

    public static void report(PurchaseInfo purchaseInfo, int code, String msg) {
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, purchaseInfo.getPlatform(), code, msg);
    }

    /** What the SDK server said of a delivery (its data), when it said anything. */
    public static void report(JSONObject data) {
        if (data == null || data.length() == 0) {
            return;
        }
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, data.opt(key));
        }
        RiverDataMonitor.getInstance().trackEvent("sdk_purchase", "deliver_result", fields);
    }
}
