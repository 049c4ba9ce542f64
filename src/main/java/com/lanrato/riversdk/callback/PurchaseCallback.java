/*
 * Callbacks through which a purchase step reports success, cancellation, failure or error.
 */
package com.lanrato.riversdk.callback;

import java.util.Map;

/** How a purchase step ends. */
public interface PurchaseCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map<String, Object> extras);
}
