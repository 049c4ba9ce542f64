package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * What the player did in the SDK's web pages: the SDK pages loaded and the operations the pages
 * push. Kept in preferences until reported as one "web_operation" event, so operations of a page
 * that was never closed are reported at the next start.
 */
public class WebOperationTrackManager {
    private static final String FILE = "RIVERSDK_WEB_OPERATION_SP_STORAGE";
    private static final String KEY = "PREF_WEB_OPERATIONS";
    private static final WebOperationTrackManager instance = new WebOperationTrackManager();
    private String sdkHost = "";

    public static WebOperationTrackManager getInstance() {
        return instance;
    }

    public synchronized void setSDKBaseUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        sdkHost = host == null ? "" : host;
    }

    /** A finished page on the SDK's domain (or a subdomain of it) is kept. */
    public synchronized void interceptUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && !sdkHost.isEmpty() && (host.equals(sdkHost) || host.endsWith("." + sdkHost))) {
            addOperation(new JSONObject(Collections.singletonMap("page", url)).toString());
        }
    }

    public synchronized void addOperation(String json) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null || StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray operations = new JSONArray(PrefUtils.getString(context, FILE, KEY, "[]"));
            operations.put(new JSONObject(json));
            PrefUtils.putString(context, FILE, KEY, operations.toString());
        } catch (JSONException ignored) {
            // not an operation object
        }
    }

    public synchronized void reportOperations() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return;
        }
        String operations = PrefUtils.getString(context, FILE, KEY, "[]");
        if (!"[]".equals(operations)) {
            RiverDataMonitor.getInstance().trackEvent("web_operation", "operations",
                    Collections.singletonMap("operations", operations));
            PrefUtils.remove(context, FILE, KEY);
        }
    }

    public void reportExistedOperations() {
        reportOperations();
    }

    public void reportThirdPartPayResult(String json) {
        RiverDataMonitor.getInstance().trackEvent("web_operation", "third_part_pay_result",
                Collections.singletonMap("eventValue", json));
    }
}
