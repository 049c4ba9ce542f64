/*
 * Requests a server endpoint and, when the response's result is 1, runs each registered Service
 * whose position matches and that reports itself activated for that response. The registry is a
 * static set shared by all subclasses, so a service added once is visible to every BaseService.
 * Subclasses supply the log tag and the init and enter-server requests.
 */
package com.lanrato.riversdk.service;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService {
    /**
     * Because this is a HashSet, a service equal to one already present is not added twice. Run
     * order follows the set's iteration order; getPriority appears only in the log line.
     */
    protected static final Set<Service> allServices = new HashSet<>();
    public static void addService(Service service) {
        if(service != null) {
            allServices.add(service);
        }
    }

    public abstract String getTag();

    /**
     * 请求 init 接口的服务数据
     *
     * @param context 上下文
     */
    public abstract void requestInitApi(Context context);

    /**
     * 请求 enterServer 接口的服务数据
     *
     * @param context 上下文
     * @param data    - #{@link RoleData}
     */
    public abstract void requestEnterServerApi(Context context, RoleData data) throws JSONException;

    /**
     * A null service is ignored; otherwise run is posted to the main thread with the same
     * arguments.
     */
    private <T> void runServiceOnMainThread(final Context context, final Service service, final JSONObject data, final T transData) {
        if(service == null)return;

        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                service.run(context, data, transData);
            }
        });
    }

    private <T> void runServices(Context context, int position, JSONObject data, T transData) {
        if(allServices.size() == 0){
            return;
        }

        for (Service service : allServices) {
            // Only services for the requested position run, and each receives the whole response
            // JSON, not just its data part.
            if(service.getPosition() != position) continue;
            LogHelper.i(getTag(), "runServices name:" + service.getName() + " position:" + service.getPosition() + " priority:" + service.getPriority() + " runOnMainThread:" + service.runOnMainThread());
            if (service.isActivated(data)) {
                LogHelper.d(getTag(),"runServices name:" + service.getName() + " run!");
                // Services that ask for the main thread are posted there; the rest run directly on
                // the thread delivering this callback.
                if(service.runOnMainThread()) {
                    runServiceOnMainThread(context, service, data, transData);
                }else {
                    service.run(context, data, transData);
                }
            }else {
                LogHelper.d(getTag(),"runServices name:" + service.getName() + " inactivated!");
            }
        }
    }

    protected <T> void requestServer(final Context context, final int position, final T transData, final String url, final Bundle params) {
        LogHelper.d(getTag(), "requestServer url:" + StringUtils.valueOf(url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.valueOf(params));

        // params must be non-null. The isMerge flag is written into the caller's own bundle before
        // the request entity is built from it.
        params.putString("isMerge", "1");
        RequestEntity requestEntity = RequestEntity.obtain(params);

        HttpRequestManager.getInstance().request(context, url, requestEntity, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                int result = jsonObject.optInt("result");
                // Any result other than 1 is only logged, and a transport error below is also only
                // logged, so no service runs in either case.
                if (result == 1) {
                    runServices(context, position, jsonObject, transData);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + jsonObject);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }
}
