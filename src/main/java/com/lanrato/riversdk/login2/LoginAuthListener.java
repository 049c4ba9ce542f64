/*
 * Decorates a third-party auth listener so that each cancel, error and failure is reported to
 * RiverDataMonitor as a login failure for the given user type before being passed on. Success is
 * forwarded without tracking. Each failure path records two events, a generic one and one tagged
 * "third_auth". They use fixed codes: -1 for cancel, 10001 for error and -2 for failure.
 */
package com.lanrato.riversdk.login2;

import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

public class LoginAuthListener implements AuthListener<Bundle> {

    private UserType userType;
    private AuthListener authListener;

    public LoginAuthListener(UserType userType, AuthListener authListener) {
        this.userType = userType;
        // The wrapped listener may be null; every callback checks it, so tracking still happens
        // when there is no downstream listener.
        this.authListener = authListener;
    }

    @Override
    public void onSuccess(Bundle result) {
        if (authListener != null) {
            authListener.onSuccess(result);
        }
    }

    @Override
    public void onCancel() {
        //监控-授权取消
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        // The cancel message comes from the r1_user_cancel string resource, not from the auth
        // provider.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, msg);

        if (authListener != null) {
            authListener.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Map<String, String> errorMessage) {
        //监控 - 授权错误
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", 10001, msg);

        if (authListener != null) {
            // The provider's own code goes downstream; only the tracking uses 10001.
            authListener.onError(code, msg, errorMessage);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        //监控 - 授权失败
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, msg);
        if (authListener != null) {
            // Downstream receives the original code, while the monitor recorded -2.
            authListener.onFailure(code, msg);
        }
    }
}
