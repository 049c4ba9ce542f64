/*
 * Public entry point for role syncing. init stores the app id and key in GSConfig, and every other
 * call first requires GSConfig.checkConfig() to pass. Each call then checks its own arguments
 * before handing off to the GSController singleton. Each operation has an overload without an
 * isMix argument, which passes the class default instead. Query and delete report rejected input
 * through their callbacks with a GSResultCode. createRole, updateRole and enterGame only log and
 * return, so their callers get no signal that nothing was sent.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSGameRole;

public class GServerSDK {

    /**
     * Default used by every overload that omits isMix; it is final and true, so those overloads
     * always pass true to GSController.
     */
    private final boolean isMix = true;

    private static GServerSDK instance;

    private GServerSDK() {

    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized GServerSDK getInstance() {
        if (instance == null) {
            instance = new GServerSDK();
        }
        return instance;
    }

    /**
     * Returns false without touching GSConfig if either value is null or empty, so a failed init
     * leaves any earlier id and key in place; both are written only when both pass.
     */
    public boolean init(String appId, String appKey) {

        if (TextUtils.isEmpty(appId))
            return false;

        if (TextUtils.isEmpty(appKey))
            return false;

        GSConfig.getInstance().setAppId(appId);
        GSConfig.getInstance().setAppKey(appKey);
        return true;
    }

    public void queryGameRoles(Context context, String gameId, String opId, String userId, GSRolesCallBack back) {
        queryGameRoles(context, gameId, opId, userId, isMix, back);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. A null callback ends the call
     * with only a log line, since there is nothing to report to. Then configuration, context and
     * the three ids are checked, and any failure is reported once through onFailure.
     */
    public void queryGameRoles(Context context, String gameId, String opId, String userId, boolean isMix, GSRolesCallBack back) {

        if (back == null) {
            LogUtils.e("callback is null");
            return;
        }

        if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            back.onFailure(GSResultCode.UNINITIALIZED, "uninitialized");
            return;
        }

        if (context == null) {
            LogUtils.e("context is null");
            back.onFailure(GSResultCode.PARAMS_FAILURE, "context is null");
            return;
        }

        if (TextUtils.isEmpty(gameId)) {
            LogUtils.e("gameId is empty");
            back.onFailure(GSResultCode.PARAMS_FAILURE, "gameId is empty");
            return;
        }

        if (TextUtils.isEmpty(opId)) {
            LogUtils.e("opId is empty");
            back.onFailure(GSResultCode.PARAMS_FAILURE, "opId is empty");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            LogUtils.e("userId is empty");
            back.onFailure(GSResultCode.PARAMS_FAILURE, "userId is empty");
            return;
        }

        GSController.getInstance().queryGameRoles(context, gameId, opId, userId, isMix, back);
    }

    public void createRole(Context context, long createTime, GSGameRole role) {
        createRole(context, createTime, isMix, role);
    }

    /**
     * role must be non-null, since checkParams reads its fields directly; any failed check is only
     * logged and the method returns with no result.
     */
    public void createRole(Context context, long createTime, boolean isMix, GSGameRole role) {
        if (!checkParams(context, role)) {
            return;
        }

        // A zero or negative time is replaced by the current time in whole seconds.
        if (createTime <= 0) {
            createTime = System.currentTimeMillis() / 1000;
        }
        Log.e("result", "createTime=" + String.valueOf(createTime).length());

        // millisecond timestamps are converted to seconds
        if (String.valueOf(createTime).length() == 13) {
            // Example: 1234567890123 has 13 digits and becomes 1234567890; a 10-digit value, or
            // one of any other length, passes through unchanged.
            createTime /= 1000;
        }
        GSController.getInstance().createRole(context, role, createTime, isMix);
    }

    public void updateRole(Context context, GSGameRole role) {
        updateRole(context, role, isMix);
    }

    public void updateRole(Context context, GSGameRole role, boolean isMix) {
        if (!checkParams(context, role)) {
            return;
        }

        if (TextUtils.isEmpty(role.getRoleId())) {
            LogUtils.e("roleId is empty");
            return;
        }
        GSController.getInstance().updateRole(context, role, isMix);
    }

    public void deleteRole(Context context, GSGameRole role, GSDeleteCallBack back) {
        deleteRole(context, role, isMix, back);
    }

    /**
     * Follows the same order as queryGameRoles, but failures go to onComplete with false as the
     * first argument. The role is checked field by field like checkParams, so each missing id gets
     * its own message.
     */
    public void deleteRole(Context context, GSGameRole role, boolean isMix, GSDeleteCallBack back) {
        if (back == null) {
            LogUtils.e("callback is null");
            return;
        }

        if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            back.onComplete(false, GSResultCode.UNINITIALIZED, "uninitialized");
            return;
        }

        if (context == null) {
            LogUtils.e("context is null");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "context is null");
            return;
        }

        if (TextUtils.isEmpty(role.getGameId())) {
            LogUtils.e("gameId is empty");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "gameId is empty");
            return;
        }

        if (TextUtils.isEmpty(role.getOpId())) {
            LogUtils.e("opId is empty");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "opId is empty");
            return;
        }

        if (TextUtils.isEmpty(role.getUserId())) {
            LogUtils.e("userId is empty");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "userId is empty");
            return;
        }

        if (TextUtils.isEmpty(role.getServerId())) {
            LogUtils.e("serverId is empty");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "serverId is empty");
            return;
        }

        if (TextUtils.isEmpty(role.getRoleId())) {
            LogUtils.e("roleId is empty");
            back.onComplete(false, GSResultCode.PARAMS_FAILURE, "roleId is empty");
            return;
        }

        GSController.getInstance().deleteRole(context, role, isMix, back);
    }

    public void enterGame(Context context, GSGameRole role) {
        enterGame(context, role, isMix);
    }

    public void enterGame(Context context, GSGameRole role, boolean isMix) {
        if (!checkParams(context, role)) {
            return;
        }

        GSController.getInstance().enterGame(context, role, isMix);
    }

    /**
     * Shared validation for createRole, updateRole and enterGame. It checks configuration, then
     * context, then the five role ids in a fixed order, logging the first failure and returning
     * false. role itself is not null-checked, so callers must pass one.
     */
    private boolean checkParams(Context context, GSGameRole role) {

        if (!GSConfig.getInstance().checkConfig()) {
            LogUtils.e("uninitialized");
            return false;
        }

        if (context == null) {
            LogUtils.e("context is null");
            return false;
        }

        if (TextUtils.isEmpty(role.getGameId())) {
            LogUtils.e("gameId is empty");
            return false;
        }

        if (TextUtils.isEmpty(role.getOpId())) {
            LogUtils.e("opId is empty");
            return false;
        }

        if (TextUtils.isEmpty(role.getUserId())) {
            LogUtils.e("userId is empty");
            return false;
        }

        if (TextUtils.isEmpty(role.getServerId())) {
            LogUtils.e("serverId is empty");
            return false;
        }

        if (TextUtils.isEmpty(role.getRoleId())) {
            LogUtils.e("roleId is empty");
            return false;
        }

        return true;
    }

    public String getVersion() {
        return "2.0.0";
    }

}
