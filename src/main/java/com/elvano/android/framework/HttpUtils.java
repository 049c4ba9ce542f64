/*
 * Sends form-encoded requests over HttpURLConnection and turns the reply body into the asked type.
 * Both entry points go through request(), which writes the body and reads the reply as UTF-8 text,
 * and then parse(), which returns a String as it is or parses JSON with Gson. sendSync blocks the
 * calling thread; send runs the same steps on a new thread and posts the outcome to the main
 * thread. The one timeout field is shared by every request made after it is set.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form posts over HttpURLConnection; the reply body is given as a String or parsed from JSON
 * into the asked type (an empty reply, as from a connection cut short, is a failure).
 */
public class HttpUtils {

    /**
     * Milliseconds, used as both the connect timeout and the read timeout, so a slow request can
     * take up to twice this value.
     */
    private int mTimeout = 15000;

    /**
     * Applies to requests started after the call; requests already running keep the old value.
     */
    public void configTimeout(int timeout) {
        mTimeout = timeout;
    }

    @SuppressWarnings("unchecked")
    public <T> T sendSync(HttpRequest.HttpMethod method, String url, RequestParams params, Class<T> type) throws HttpException {
        return (T) parse(request(method, url, params), type);
    }

    /** Runs the request on its own thread and answers the callback on the main thread. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Bound to the main looper so that onSuccess and onFailure always run on the main thread,
        // whatever thread called send.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    // The callback's type argument chooses the parse target; for example, a
                    // RequestCallBack<GSResponse> gets a GSResponse built by Gson.
                    final T result = (T) parse(request(method, url, params), callBack.getResultType());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A String type gets the raw body, even if it is empty; any other type goes through Gson,
     * where an empty body gives null and becomes the "empty reply" failure.
     */
    private static Object parse(String body, Type type) throws HttpException {
        if (type == String.class) return body;
        try {
            Object result = new Gson().fromJson(body, type);
            if (result == null) throw new HttpException("empty reply");
            return result;
        } catch (RuntimeException e) {
            throw new HttpException(e);
        }
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            // The method name is the enum constant's name, and POST is the only constant.
            conn.setRequestMethod(method.name());
            // Caller headers are set first, so the Content-Type set below replaces any
            // Content-Type the caller gave.
            for (NameValuePair h : params.getHeaders()) conn.setRequestProperty(h.getName(), h.getValue());
            // Output is always enabled and the form is always written, even when it is empty.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 fails with the code and reason, for example "404 Not
            // Found".
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1, so the whole body is held in memory before it is
            // decoded.
            for (int n; (n = in.read(buf)) >= 0; ) body.write(buf, 0, n);
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new HttpException(e);
        }
    }
}
