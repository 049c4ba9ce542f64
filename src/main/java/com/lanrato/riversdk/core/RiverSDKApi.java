/*
 * Forwards the game's calls and activity lifecycle events to one delegate, which is fixed when
 * getInstance is first called, so SdkInformation must already hold SDK_API_CLASS by then. Only two
 * methods add behaviour of their own: sharing fills in the role from UserInformation, and onCreate
 * also shows the debug tip. Nothing here registers for activity events, so the game must call each
 * lifecycle method from the matching Activity callback.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.debug.DebugManager;
import com.lanrato.riversdk.factory.ComponentFactory;
import com.lanrato.riversdk.init.BaseSDKApi;

import java.util.ArrayList;

/**
 * The game's entry to the SDK. Each call goes to the BaseSDKApi implementation named by the SDK's
 * config (SDK_API_CLASS), made through ComponentFactory.
 */
public class RiverSDKApi {
    /**
     * volatile, so that double-checked locking never hands another thread a partly built instance.
     */
    private static volatile RiverSDKApi instance;
    /**
     * Set once in the constructor; every public method delegates to it.
     */
    private final BaseSDKApi sdkApi;

    private RiverSDKApi() {
        sdkApi = (BaseSDKApi) ComponentFactory.createInstance(
                SdkInformation.getInstance().getDataMap().getStringData("SDK_API_CLASS"));
    }

    public static RiverSDKApi getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from building two delegates.
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi();
                }
            }
        }
        return instance;
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKInit(activity, callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        sdkApi.sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKLogout(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKLogout(activity, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        sdkApi.sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        sdkApi.sqSDKReportServerCode(activity, params);
    }

    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        sdkApi.sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, params, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, ArrayList<String> productIds, SDKCallback callback) {
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, skuType, productIds, callback);
    }

    /** The role not given (serverId null) is the one last reported by sqSDKReportServerCode. */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String serverId,
                                      Uri imgUri, SDKCallback callback) {
        UserInformation user = UserInformation.getInstance();
        // An empty serverId is treated like null, so "" falls back to the stored server id; the
        // role id and role name always come from UserInformation, whatever server is passed.
        sdkApi.sqSDKShareToSocialAPP(activity, socialType, awardId, imgUri,
                StringUtils.isEmpty(serverId) ? user.getServerId() : serverId, user.getRoleId(), user.getRoleName(), callback);
    }

    public void onCreate(Activity activity) {
        // The delegate runs first, then the debug tip is shown; no other lifecycle method here
        // does anything beyond delegating.
        sdkApi.onCreate(activity);
        DebugManager.showDebugTip(activity);
    }

    public void onStart(Activity activity) {
        sdkApi.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdkApi.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }
}
