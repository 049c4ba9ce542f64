/*
 * Sends form-encoded requests with HttpURLConnection and hands back the reply body as JSON. The
 * public request and sendRequest overloads all end in send, which runs on a ThreadUtils worker,
 * calls execute up to tryTimes times, and then posts one callback through ThreadUtils.post:
 * success with the reply, or error with the last reason. execute can also be called directly on a
 * worker thread when the reply is needed synchronously, as ChunkTask does.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's requests to its servers: the entity is sent as an HTML form off the main thread, and
 * the callback hears on the main thread either the server's JSON reply ({result, code, msg, data};
 * the caller reads result) or, when no reply could be had, callbackError with the reason.
 */
public class HttpRequestManager {
    private static final String TAG = "HttpRequestManager";
    /**
     * Applies separately to connecting and to each read, so a slow reply can take longer than 15 s
     * in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final HttpRequestManager instance = new HttpRequestManager();

    public static HttpRequestManager getInstance() {
        return instance;
    }

    public void request(Context context, String url, RequestEntity entity, ResultCallback<JSONObject> callback) {
        // One attempt, sent as POST.
        request(context, url, entity, 1, callback);
    }

    /** Sends up to tryTimes times while the server can't be reached. */
    public void request(Context context, String url, RequestEntity entity, int tryTimes, ResultCallback<JSONObject> callback) {
        send(url, entity, true, tryTimes, callback);
    }

    public void sendRequest(Context context, String url, RequestEntity entity, boolean isPost, ResultCallback<JSONObject> callback) {
        send(url, entity, isPost, 1, callback);
    }

    public void sendRequest(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        send(url, RequestEntity.obtain(params), true, 1, callback);
    }

    private void send(final String url, final RequestEntity entity, final boolean isPost, final int tryTimes,
                      final ResultCallback<JSONObject> callback) {
        ThreadUtils.getInstance().execute(() -> {
            JSONObject reply = null;
            String error = "network unavailable";
            // Stops early once NetworkStateManager reports offline; if that is so before the first
            // try, nothing is sent and the error stays "network unavailable". A tryTimes below 1
            // still gives one try.
            for (int i = 0; i < Math.max(1, tryTimes) && NetworkStateManager.getInstance().isConnected(); i++) {
                try {
                    reply = execute(url, entity, isPost);
                    break;
                } catch (IOException e) {
                    error = String.valueOf(e);
                } catch (JSONException e) {
                    error = "bad reply: " + e.getMessage();
                    break;
                }
            }
            LogHelper.d(TAG, url + " -> " + (reply != null ? reply : error));
            final JSONObject result = reply;
            final String msg = error;
            // With no callback, the outcome is only logged above.
            if (callback != null) {
                ThreadUtils.getInstance().post(() -> {
                    if (result != null) {
                        callback.callbackSuccess(result);
                    } else {
                        callback.callbackError(msg);
                    }
                });
            }
        });
    }

    /** One request on the calling thread; the reply body as JSON. */
    public JSONObject execute(String url, Map<String, String> params, boolean isPost) throws IOException, JSONException {
        String form = encode(params);
        // GET puts the form in the query string only when there is one: url u with {a: "x y"}
        // becomes u + "?a=x+y".
        HttpURLConnection conn = (HttpURLConnection) new URL(isPost || form.isEmpty() ? url : url + "?" + form).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (isPost) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode carries out the request if it has not run yet, so a GET is sent here.
        int status = conn.getResponseCode();
        // Any status outside 200–299 fails: 302 gives 3 and throws, while 204 passes and its empty
        // body then fails JSON parsing.
        if (status / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + status);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8 in the map's iteration order; a null value is sent
     * as an empty field, and a null map gives an empty string.
     */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
