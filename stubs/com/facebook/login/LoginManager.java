// Stand-in for the Facebook SDK's LoginManager (sign-in isn't rebuilt here): a login signs in this
// device's one Facebook user (made at the first login and kept on the device) at once, with a token
// "<user id>.<random>" kept until logOut, from which the passport stand-in tells the user; the result
// is posted to the main thread, as the real one arrives there.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (AccessToken.getCurrentAccessToken() == null) {
            SharedPreferences device = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE);
            String user = device.getString("user", String.valueOf(System.nanoTime()));
            device.edit().putString("user", user).apply();
            AccessToken.setCurrentAccessToken(new AccessToken(user + "." + UUID.randomUUID(), user));
        }
        final FacebookCallback<LoginResult> cb = callback;
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(new LoginResult(token)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
