/*
 * Collects a request's form fields and headers in the order they are added; HttpUtils sets the
 * headers on the connection and writes toString() as the body. Duplicate names are kept, so the
 * same field can be sent more than once.
 */
package com.elvano.android.framework.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields and headers of one request; toString gives the url-encoded form.
 */
public class RequestParams {

    private final List<NameValuePair> mBodyParams = new ArrayList<>();
    private final List<NameValuePair> mHeaders = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        mBodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns the live list, so changes to it change what is sent.
     */
    public List<NameValuePair> getBodyParams() {
        return mBodyParams;
    }

    /**
     * Returns the live list; HttpUtils reads it when setting request headers.
     */
    public List<NameValuePair> getHeaders() {
        return mHeaders;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : mBodyParams) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
