package com.lanrato.riversdk.auth;

import java.util.Map;

/** The outcome of a third-party sign-in (AuthRequest / AuthManager). */
public interface AuthListener<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(int code, String msg, Map<String, String> errorMessage);

    void onFailure(int code, String msg);
}
