/*
 * Callbacks for how a share ends: success with a result, failure, cancellation, or an error with
 * extra details.
 */
package com.lanrato.riversdk.sharelistener;

import java.util.Map;

/** The outcome of a share. */
public interface ShareListener<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);

    void onCancel();

    void onError(int code, String message, Map<?, ?> extra);
}
