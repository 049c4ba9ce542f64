package com.lanrato.riversdk.core.callback;

/** onSuccess on success, onFailure when the server refuses, onError when the request fails. */
public interface RequestCallback<T> {
    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
