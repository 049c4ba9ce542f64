package com.lanrato.riversdk.tcainterceptor;

import android.content.Context;

import com.lanrato.riversdk.core.tca.model.Trigger;

/** Decides whether a matched trigger may run. */
public interface TcaInterceptor {
    void intercept(Context context, Trigger trigger, Callback callback);

    interface Callback {
        void onResult(boolean proceed);
    }
}
