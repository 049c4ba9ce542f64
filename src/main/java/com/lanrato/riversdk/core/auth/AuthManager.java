/*
 * Runs third-party sign-in and reports the outcome through the AuthListener carried by each
 * AuthRequest. Huawei requests ask the HMS players client for the signed-in game player. Every
 * other platform goes through Facebook's LoginManager, whose result arrives only after
 * onActivityResult passes the activity result to the shared CallbackManager. verify reuses an
 * existing sign-in without prompting the user, and signOut acts only for Facebook.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.huawei.hms.jos.games.Games;
import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.auth.AuthRequest;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Collections;

/**
 * Third-party sign-in for an AuthRequest: Facebook login, or the Huawei game player. The request's
 * listener gets a Bundle: userId, accessToken (Facebook); ts, playerId, playerLevel, playerSign (Huawei).
 */
public class AuthManager {
    private static final AuthManager instance = new AuthManager();
    /**
     * This is the one CallbackManager for the singleton, through which Facebook login results from
     * any authorize call come back in onActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static AuthManager getInstance() {
        return instance;
    }

    public void authorize(Context context, AuthRequest request) {
        // A context that is not an activity falls back to the activity in front, which is null if
        // none is tracked; the request code is 0 and no login bundle is passed.
        authorize(context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity(), 0, null, request);
    }

    public void authorize(Activity activity, int requestCode, AuthRequest request) {
        authorize(activity, requestCode, null, request);
    }

    public void authorize(Activity activity, int requestCode, Bundle loginBundle, final AuthRequest request) {
        final AuthListener<Bundle> listener = listener(request);
        // Any platform other than HUAWEI, not only FACEBOOK, takes the Facebook path below.
        if (request.getPlatform() == PlatformInfo.Platform.HUAWEI) {
            huaweiPlayer(activity, listener);
            return;
        }
        // Registered before the login starts, so the result delivered through onActivityResult
        // reaches this request's listener.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onSuccess(facebookResult(result.getAccessToken()));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                // Facebook errors and Huawei failures both report code 10001, with the exception
                // message and no data.
                listener.onError(10001, e.getMessage(), null);
            }
        });
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthRequest request) {
        // Passes the result to the CallbackManager, which then calls the FacebookCallback
        // registered in authorize.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** The sign-in still held, without asking the user: Facebook's current token, or the Huawei player. */
    public void verify(Context context, AuthRequest request) {
        AuthListener<Bundle> listener = listener(request);
        if (request.getPlatform() == PlatformInfo.Platform.HUAWEI) {
            huaweiPlayer(context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity(), listener);
        } else if (AccessToken.getCurrentAccessToken() != null) {
            listener.onSuccess(facebookResult(AccessToken.getCurrentAccessToken()));
        } else {
            // The code -2 through onFailure means there is no existing sign-in, as distinct from
            // the 10001 errors raised by the providers.
            listener.onFailure(-2, "not signed in");
        }
    }

    public void signOut(Activity activity, PlatformInfo.Platform platform) {
        // Huawei and other platforms have no sign-out step here.
        if (platform == PlatformInfo.Platform.FACEBOOK) {
            LoginManager.getInstance().logOut();
        }
    }

    @SuppressWarnings("unchecked")
    private static AuthListener<Bundle> listener(AuthRequest request) {
        // The unchecked cast assumes the request's listener accepts a Bundle, and every result
        // passed on here is a Bundle.
        return request.getAuthListener();
    }

    private static Bundle facebookResult(AccessToken token) {
        Bundle b = new Bundle();
        b.putString("userId", token.getUserId());
        b.putString("accessToken", token.getToken());
        return b;
    }

    private static void huaweiPlayer(Activity activity, final AuthListener<Bundle> listener) {
        Games.getPlayersClient(activity).getGamePlayer()
                .addOnSuccessListener(player -> {
                    Bundle b = new Bundle();
                    b.putString("ts", player.getSignTs());
                    b.putString("playerId", player.getPlayerId());
                    // The level is sent as text; for example, level 12 becomes "12".
                    b.putString("playerLevel", String.valueOf(player.getLevel()));
                    b.putString("playerSign", player.getPlayerSign());
                    listener.onSuccess(b);
                })
                .addOnFailureListener(e -> listener.onError(10001, e.getMessage(), null));
    }
}
