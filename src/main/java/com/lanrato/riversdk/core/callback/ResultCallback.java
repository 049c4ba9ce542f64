/*
 * A generic callback that receives a typed result on success or an error message otherwise.
 */
package com.lanrato.riversdk.core.callback;

public interface ResultCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String msg);
}
