/*
 * Maps a fully qualified class name string to a new instance of one of the GM99 module classes, so
 * callers can obtain components by name without referencing those classes directly. The
 * one-argument overload covers no-argument constructors. The three-argument overload picks a
 * constructor by comparing the declared parameter-type array entry by entry, then casts the params
 * array by position. Both overloads return null when the name or the type signature is not
 * recognised.
 */
package com.lanrato.riversdk.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.gm99.GM99Application;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview;
import com.lanrato.riversdk.gm99.webview.view.GM99WebviewPresenter;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar;

/**
 * 按类名创建模块组件实例；入参不同的实现通过判断入参的个数和参数类型创建。
 */
public class ComponentFactory {

    /**
     * Matches className by exact string equality with equals called on the literal, so a null or
     * unlisted name falls through to null.
     */
    public static Object createInstance(String className) {
        //GM99 create instance
        if ("com.lanrato.riversdk.gm99.GM99Application".equals(className)) {
            return new GM99Application();
        } else if ("com.lanrato.riversdk.gm99.GM99SDKApi".equals(className)) {
            return new GM99SDKApi();
        } else if ("com.lanrato.riversdk.gm99.webview.js.GM99JSMethod".equals(className)) {
            return new GM99JSMethod();
        } else if ("com.lanrato.riversdk.gm99.webview.view.GM99WebviewPresenter".equals(className)) {
            return new GM99WebviewPresenter();
        }

        return null;
    }

    /**
     * type and params are parallel arrays, where type[i] declares the class of params[i]; matching
     * uses ==, so a subclass listed in type does not match any branch.
     */
    public static Object createInstance(String className, Class<?>[] type, Object[] params) {
        //GM99 create instance
        if ("com.lanrato.riversdk.gm99.webview.GM99SDKWebview".equals(className)) {
            // The length test comes first in each condition so the later type[0..2] reads never
            // run past the array end; a 2-element type array fails here and is tried against the
            // following checks.
            if (type.length == 3 && MutableContextWrapper.class == type[0] && ProgressBar.class == type[1] && Dialog.class == type[2]) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) params[0];
                ProgressBar progressBar = (ProgressBar) params[1];
                Dialog progressDialog = (Dialog) params[2];
                return new GM99SDKWebview(contextWrapper, progressBar, progressDialog);
            }

            if (type.length == 2 && MutableContextWrapper.class == type[0] && ProgressBar.class == type[1]) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) params[0];
                ProgressBar progressBar = (ProgressBar) params[1];
                return new GM99SDKWebview(contextWrapper, progressBar);
            }

            // Both two-argument webview variants share type[0], so only type[1] (ProgressBar
            // versus Dialog) decides which constructor runs.
            if (type.length == 2 && MutableContextWrapper.class == type[0] && Dialog.class == type[1]) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) params[0];
                Dialog progressDialog = (Dialog) params[1];
                return new GM99SDKWebview(contextWrapper, progressDialog);
            }

            if (type.length == 1 && MutableContextWrapper.class == type[0]) {
                MutableContextWrapper contextWrapper = (MutableContextWrapper) params[0];
                return new GM99SDKWebview(contextWrapper);
            }
        } else if ("com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar".equals(className)) {
            // The toolbar needs exactly an Activity followed by an SDKWebView; any other shape
            // ends at the final null.
            if (type.length == 2 && Activity.class == type[0] && SDKWebView.class == type[1]) {
                Activity activity = (Activity) params[0];
                SDKWebView sdkWebView = (SDKWebView) params[1];
                return new GM99WebviewToolBar(activity, sdkWebView);
            }
        } else if ("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView".equals(className)) {
            if (type.length == 2 && Activity.class == type[0] && Bundle.class == type[1]) {
                Activity activity = (Activity) params[0];
                Bundle extra = (Bundle) params[1];
                return new GM99PurchaseView(activity, extra);
            }
        } else if ("com.lanrato.riversdk.gm99.login.view.GM99LoginView".equals(className)) {
            if (type.length == 2 && Activity.class == type[0] && Bundle.class == type[1]) {
                Activity activity = (Activity) params[0];
                Bundle bundle = (Bundle) params[1];
                return new GM99LoginView(activity, bundle);
            }

            // Checked after the two-argument form; a one-element array holding Activity builds the
            // login view without a Bundle.
            if (type.length == 1 && Activity.class == type[0]) {
                Activity activity = (Activity) params[0];
                return new GM99LoginView(activity);
            }
        }

        // Reached when the name is unknown or a known name has no constructor matching type, so
        // callers must check the result for null.
        return null;
    }
}
