/*
 * Runs a third-party login in two steps. auth builds an AuthRequest for the chosen platform and
 * starts it. When the sign-in succeeds, its result Bundle goes to the flavour's
 * requestServerForHuawei or requestServerForFacebook, which finish the login against the server
 * and answer the caller's callback. Cancel, error and failure of the sign-in go straight to that
 * callback. The host activity must forward onActivityResult, because the pending AuthRequest is
 * kept in a field and hears its result only that way; a new auth replaces it and dispose drops it.
 */
package com.lanrato.riversdk.r1.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.auth.AuthRequest;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthManager;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.login2.LoginAuthListener;

import java.util.Collections;
import java.util.Map;

/**
 * Login through a third party: the sign-in (AuthManager) first, then the flavour's server login
 * with what the sign-in gave.
 */
public abstract class BaseLoginManager {
    /**
     * Request code passed to authorize; results carrying it are expected back through
     * onActivityResult.
     */
    public static final int AUTH_REQUEST_CODE = 9001;
    /**
     * Only the most recent sign-in is kept, so only it is given forwarded activity results.
     */
    private AuthRequest authRequest;

    public abstract void requestServerForFacebook(Activity activity, String fbUserId, String accessToken,
            String businessToken, boolean isAutoLogin, RequestCallback<Map<String, String>> callback);

    public abstract void requestServerForHuawei(Activity activity, String ts, String playerId, String playerLevel,
            String playerSign, boolean isAutoLogin, RequestCallback<Map<String, String>> callback);

    /** A login error to the user: its message as a toast. */
    public static void toastMsgOrShowGuideDialog(Activity activity, int code, String msg, boolean showGuide) {
        ToastUtil.toastByData(activity, msg);
    }

    public void trackAuth(UserType userType) {
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", Collections.<String, Object>singletonMap("userType", userType));
    }

    public void trackRequestLogin(UserType userType) {
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", Collections.<String, Object>singletonMap("userType", userType));
    }

    public void auth(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // Manual login: not automatic, and with no extra sign-in options.
        auth(activity, userType, false, Bundle.EMPTY, callback);
    }

    public void auth(final Activity activity, final UserType userType, final boolean isAutoLogin, Bundle loginBundle,
            final RequestCallback<Map<String, String>> callback) {
        // The platform comes from toPlatform, so any user type other than HUAWEI_TYPE signs in on
        // the Facebook platform.
        authRequest = new AuthRequest().setPlatform(toPlatform(userType))
                .setAuthListener(new LoginAuthListener(userType, new AuthListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        if (userType == UserType.HUAWEI_TYPE) {
                            // The HUAWEI_TYPE result is read by key; a missing key gives null, as
                            // Bundle.getString does.
                            requestServerForHuawei(activity, result.getString("ts"), result.getString("playerId"),
                                    result.getString("playerLevel"), result.getString("playerSign"), isAutoLogin, callback);
                        } else {
                            // businessToken falls back to an empty string when absent, while
                            // userId and accessToken can still be null.
                            requestServerForFacebook(activity, result.getString("userId"), result.getString("accessToken"),
                                    result.getString("businessToken", ""), isAutoLogin, callback);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled sign-in reaches the caller as a failure with code -1 and the
                        // localized cancel text.
                        callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, String> errorMessage) {
                        // The extra error map is dropped; the callback hears only the code and
                        // message.
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                }));
        // Starts the sign-in; its outcome arrives through the forwarded onActivityResult and then
        // the listener above.
        authRequest.authorize(activity, AUTH_REQUEST_CODE, loginBundle);
    }

    /** Signs the user out of the third party; listener (may be null) hears when done. */
    public void delAuth(Activity activity, UserType userType, AuthListener<Bundle> listener) {
        // The listener is called as soon as signOut returns, without any result from it being
        // checked.
        AuthManager.getInstance().signOut(activity, toPlatform(userType));
        if (listener != null) {
            listener.onSuccess(Bundle.EMPTY);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive before any auth, or after dispose, are ignored.
        if (authRequest != null) {
            authRequest.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose(Context context) {
        authRequest = null;
    }

    /**
     * HUAWEI_TYPE maps to HUAWEI; every other user type falls to FACEBOOK.
     */
    private static PlatformInfo.Platform toPlatform(UserType userType) {
        return userType == UserType.HUAWEI_TYPE ? PlatformInfo.Platform.HUAWEI : PlatformInfo.Platform.FACEBOOK;
    }
}
