/*
 * Names the HTTP methods HttpUtils accepts; POST is the only one.
 */
package com.elvano.android.framework.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
