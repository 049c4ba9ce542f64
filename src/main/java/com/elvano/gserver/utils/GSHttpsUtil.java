/*
 * Sends signed POST requests to a game-role service to list and batch-update a user's roles,
 * delete one role and record a role's login time. Each public method builds its own RequestParams
 * with the business fields and passes them to GSTools.completeRequest, which adds appId, a
 * timestamp and the sign. A new HttpUtils then sends them asynchronously. The response is parsed
 * as GSResponse, and success or failure is forwarded unchanged to the caller's HBack. The class
 * holds no request state; the shared instance only gives callers one access point.
 */
package com.elvano.gserver.utils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSData;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSResponse;

import java.util.List;

public class GSHttpsUtil {

    /**
     * Lazily created by getInstance; null until the first call.
     */
    private static GSHttpsUtil instance;

    private GSHttpsUtil() {

    }

    /**
     * Synchronized so that concurrent first calls build a single instance; every later call
     * returns that same object.
     */
    public static synchronized GSHttpsUtil getInstance() {
        if (instance == null) {
            instance = new GSHttpsUtil();
        }
        return instance;
    }

    /**
     * Lists the roles of one user. isMix is sent as "1" or "0". All requests here keep
     * the same order: business fields first, then completeRequest. The sign covers only the body
     * fields present when completeRequest runs.
     */
    public void queryRolesForUid(String gameID, String uid, String channel, boolean isMix,
                                 final HBack backs) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gameID);
        params.addBodyParameter("userId", uid);
        params.addBodyParameter("opId", channel);
        params.addBodyParameter("isMix", isMix ? "1" : "0");

        GSTools.completeRequest(params);

        // Logs the endpoint with the params' string form appended, before the request goes out.
        LogUtils.e("https://grmc.gamevendor.example/gameRole/queryGameRoleList" + params);
        // A fresh HttpUtils for each call; nothing is reused between requests.
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://grmc.gamevendor.example/gameRole/queryGameRoleList", params,
                new RequestCallBack<GSResponse>() {
                    @Override
                    public void onSuccess(GSResponse resp) {
                        LogUtils.e("list:回调success");
                        // The superclass handler runs first, then the caller's HBack receives the
                        // parsed response as is.
                        super.onSuccess(resp);
                        backs.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(e, msg);
                        // The library's HttpException reaches HBack as the broader Exception it
                        // declares, together with the library's message.
                        backs.onFailure(e, msg);
                    }
                });
    }

    /**
     * Replaces a batch of roles in one request. The roles travel in a single field, data, which
     * holds the Base64 JSON array from GSTools.completeRoles; a null or empty list gives a null
     * value for data.
     */
    public void updateRoles(String gameID, String channel, boolean isMix, List<GSData> roles,
                            final HBack backs) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", gameID);
        params.addBodyParameter("opId", channel);
        params.addBodyParameter("isMix", isMix ? "1" : "0");
        params.addBodyParameter("data", GSTools.completeRoles(roles));
        GSTools.completeRequest(params);
        LogUtils.e("https://grmc.gamevendor.example/gameRole/batchUpdateGameRoles" + params);
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://grmc.gamevendor.example/gameRole/batchUpdateGameRoles", params,
                new RequestCallBack<GSResponse>() {
                    @Override
                    public void onSuccess(GSResponse resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        backs.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(e, msg);
                        backs.onFailure(e, msg);
                    }
                });
    }

    /**
     * Deletes one role, identified by the target's game, user, channel, server and role ids;
     * target must be non-null because its getters are called directly.
     */
    public void deleteRole(GSGameRole target, boolean isMix, final HBack backs) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", target.getGameId());
        params.addBodyParameter("userId", target.getUserId());
        params.addBodyParameter("opId", target.getOpId());
        params.addBodyParameter("serverId", target.getServerId());
        params.addBodyParameter("roleId", target.getRoleId());
        params.addBodyParameter("isMix", isMix ? "1" : "0");
        GSTools.completeRequest(params);
        LogUtils.e("https://grmc.gamevendor.example/gameRole/deleteGameRole" + params);
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://grmc.gamevendor.example/gameRole/deleteGameRole", params,
                new RequestCallBack<GSResponse>() {
                    @Override
                    public void onSuccess(GSResponse resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        backs.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(e, msg);
                        backs.onFailure(e, msg);
                    }
                });
    }

    /**
     * Records a role's login time. loginTime is sent as its decimal text, e.g. 12345 becomes
     * "12345", and is not converted to any other unit.
     */
    public void updateLoginTime(GSGameRole target, boolean isMix, long loginTime,
                                final HBack backs) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("gameId", target.getGameId());
        params.addBodyParameter("userId", target.getUserId());
        params.addBodyParameter("opId", target.getOpId());
        params.addBodyParameter("serverId", target.getServerId());
        params.addBodyParameter("roleId", target.getRoleId());
        params.addBodyParameter("isMix", isMix ? "1" : "0");
        params.addBodyParameter("loginTime", loginTime + "");
        GSTools.completeRequest(params);
        LogUtils.e("https://grmc.gamevendor.example/gameRole/updateGameRoleLoginTime" + params);
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://grmc.gamevendor.example/gameRole/updateGameRoleLoginTime", params,
                new RequestCallBack<GSResponse>() {
                    @Override
                    public void onSuccess(GSResponse resp) {
                        LogUtils.e("list:回调success");
                        super.onSuccess(resp);
                        backs.onSuccess(resp);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("list:回调failure");
                        super.onFailure(e, msg);
                        backs.onFailure(e, msg);
                    }
                });
    }

    /**
     * Result listener supplied by the caller; each request method forwards the library's success
     * and failure callbacks to it one to one.
     */
    public interface HBack {
        void onSuccess(GSResponse resp);

        /**
         * Receives the library's HttpException as a plain Exception, together with its message.
         */
        void onFailure(Exception e, String msg);
    }
}
