/*
 * Reports each app launch to a server. The first launch is detected through a stored flag, and the
 * install time is saved then. A request is then built from the caller's bundle, with the bundle's
 * "url" taken out as the target address. The device and ad ids, model, brand, installed apps,
 * install and current times, and the first-launch mark are added to it. The reply is only logged.
 */
package com.lanrato.riversdk.adplugin;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

/**
 * Reports each app launch to the install-info URL ("url" of the request bundle), with the other
 * entries of the bundle, the device and ad ids, the install time and whether it is the first launch.
 */
public class AppLaunchHandler {
    private static final String FILE = "RIVERSDK_AD_SP_STORAGE";

    static void onAppLaunch(Context context, Bundle requestBundle) {
        String now = ActivityUtils.getTimeStamp();
        // The flag is missing only before the first launch is recorded, so firstLaunch is true
        // just once per install.
        boolean firstLaunch = !PrefUtils.getBoolean(context, FILE, AdPlugin.FIRST_RUN_FLAG, false);
        if (firstLaunch) {
            // The install time is written once, at the first launch, and then reused on every
            // later launch.
            PrefUtils.putString(context, FILE, AdPlugin.INSTALL_TIME, now);
            PrefUtils.putBoolean(context, FILE, AdPlugin.FIRST_RUN_FLAG, true);
        }
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        // remove takes "url" out of the entity, so the address is used as the target and is not
        // also sent as a parameter.
        String url = entity.remove("url");
        SdkInformation info = SdkInformation.getInstance();
        entity.put(AdDataKeys.APPS, AdPlugin.getInstance().getApps());
        entity.put(AdDataKeys.ANDROID_ID, info.getAndroidId());
        entity.put(AdDataKeys.DEVICE_TYPE, "android");
        entity.put(AdDataKeys.GP_ID, info.getGpId());
        entity.put(AdDataKeys.DEVICE_MODEL, Build.MODEL);
        entity.put(AdDataKeys.BRAND, Build.BRAND);
        // The stored install time is read back; now is used only as a fallback.
        entity.put(AdPlugin.INSTALL_TIME, PrefUtils.getString(context, FILE, AdPlugin.INSTALL_TIME, now));
        entity.put(AdPlugin.CURRENT_TIME, now);
        // Sent as the text "true" or "false".
        entity.put(AdPlugin.IS_FIRST_LAUNCH, String.valueOf(firstLaunch));
        HttpRequestManager.getInstance().request(context, url, entity, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(AdPlugin.TAG, "install info: " + result);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(AdPlugin.TAG, "install info not sent: " + msg);
            }
        });
    }
}
