package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives one request's outcome on the main thread; the reply body is parsed into the subclass's
 * type argument (a String stays as it is).
 */
public abstract class RequestCallBack<T> {

    public void onSuccess(T result) {
    }

    public void onFailure(HttpException error, String msg) {
    }

    public Type getResultType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
    }
}
