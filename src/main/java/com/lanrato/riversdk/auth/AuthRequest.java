/*
 * Holds the login platform and result listener for one authorization flow. The setters return this
 * object so calls can be chained. Each authorize, onActivityResult and verify call hands this
 * object to the AuthManager singleton.
 */
package com.lanrato.riversdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthManager;

public class AuthRequest {
    public static final String AUTH_ACTION = "AuthAction";

    private AuthListener authListener;

    private PlatformInfo.Platform platform;

    /**
     * AuthManager gets the platform and listener only through this object, not as separate
     * arguments.
     */
    public AuthRequest setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public void authorize(Context context) {
        AuthManager.getInstance().authorize(context, this);
    }

    public AuthRequest setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public void authorize(Activity activity, int requestCode) {
        AuthManager.getInstance().authorize(activity, requestCode, this);
    }

    public void authorize(Activity activity, int requestCode, Bundle loginBundle) {
        AuthManager.getInstance().authorize(activity, requestCode, loginBundle, this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void verify(Context context) {
        AuthManager.getInstance().verify(context, this);
    }
}
