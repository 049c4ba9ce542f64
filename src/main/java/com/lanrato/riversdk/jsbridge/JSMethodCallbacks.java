package com.lanrato.riversdk.jsbridge;

import android.app.Activity;

/** Base of the presenters behind a page's bridge object. */
public class JSMethodCallbacks {

    /** Hands a result back to the page: the page function's name and its argument. */
    public interface JSMethodListener {
        void onFinished(String jsMethodName, String params);
    }

    public void closeWebView(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
