/*
 * Wraps a network callback for the login or register request. It reports errors to
 * RiverDataMonitor before forwarding them, and passes success straight through. An error counts as
 * a register failure once markRegistering has been called, and as a login failure otherwise.
 */
package com.lanrato.riversdk.login2;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

public class LoginNetCallback implements ResultCallback<JSONObject> {

    private UserType userType;
    private ResultCallback<JSONObject> netCallback;
    /**
     * False until markRegistering is called. Nothing resets it, so after that every later error on
     * this instance is tracked as a register failure.
     */
    private boolean registering;

    public LoginNetCallback(UserType userType, ResultCallback<JSONObject> netCallback) {
        this.userType = userType;
        this.netCallback = netCallback;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        if (netCallback != null) {
            netCallback.callbackSuccess(result);
        }
    }

    @Override
    public void callbackError(String msg) {
        //注册接口失败，监控注册失败跟踪
        if (registering) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, msg);
        } else {
            //监控 - 登录接口失败
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
            // Login errors are tracked twice: once generic and once tagged request_login_api.
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, msg);
        }

        if (netCallback != null) {
            netCallback.callbackError(msg);
        }
    }

    public void markRegistering(){
        this.registering = true;
    }
}
