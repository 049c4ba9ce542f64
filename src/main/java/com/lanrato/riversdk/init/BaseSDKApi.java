/*
 * Base of each flavour's SDK entry point: subclasses implement login, views, reporting and
 * sharing, and this class supplies the common steps. Purchases go through one
 * BasePurchaseBusiness, made lazily by createPurchaseBusiness and shared by sqSDKInAppPurchase,
 * onActivityResult and onDestroy. Product detail queries go to PurchaseManager instead. The init
 * helpers read the game's ids from SdkInformation and the data maps passed in. Of the lifecycle
 * hooks, only pause, destroy and activity result do anything here.
 */
package com.lanrato.riversdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.lanrato.riversdk.adplugin.AdPlugin;
import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.CallbackHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.util.ErrorDialogUtils;
import com.lanrato.riversdk.purchase.base.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase.base.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's calls for one flavour (made by name through ComponentFactory, RiverSDKApi hands them
 * on), with what every flavour shares: init helpers, purchase entry, lifecycle.
 */
public abstract class BaseSDKApi {
    /**
     * Created on the first getPurchaseBusiness call and reused for every later purchase, activity
     * result and destroy.
     */
    private BasePurchaseBusiness purchaseBusiness;
    /**
     * Stored for subclasses, which read it through getSwitchAccountCallback.
     */
    private SDKCallback switchAccountCallback;

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentOnlineChatView(Activity activity);

    public abstract void sqSDKReportServerCode(Activity activity, Bundle params);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri,
                                               String serverId, String roleId, String roleName, SDKCallback callback);

    public abstract void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    public abstract void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    public abstract BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);

    /**
     * A color resource id, which sqSDKInAppPurchase hands to ErrorDialogUtils before each
     * purchase.
     */
    public abstract int getPurchaseErrDialogThemeColorRes(Context context);

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        switchAccountCallback = callback;
    }

    protected SDKCallback getSwitchAccountCallback() {
        return switchAccountCallback;
    }

    /** Bundle keys as MainActivity.pay puts them; the result reaches the callback through the PURCHASE slot. */
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        // Missing string keys become "", and purchaseType defaults to 1 and is passed on as text,
        // so an absent purchaseType gives "1".
        PurchaseInfo info = new PurchaseInfo(params.getString("roleId", ""), params.getString("roleName", ""),
                params.getString("roleLevel", ""), params.getString("serverId", ""), params.getString("productId", ""),
                params.getString("cpOrderId", ""), params.getString("remark", ""), String.valueOf(params.getInt("purchaseType", 1)));
        info.setCpProductId(params.getString("cpProductId", ""));
        info.setTagCurrency(params.getString("tagCurrency", ""));
        info.setTagMoney(params.getString("tagMoney", ""));
        info.setProductDesc(params.getString("productDesc", ""));
        // The callback is registered in the PURCHASE slot and the error dialog color is set, so
        // both are in place before purchase runs.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        ErrorDialogUtils.setThemeColor(getPurchaseErrDialogThemeColorRes(activity));
        getPurchaseBusiness().purchase(activity, info, callback);
    }

    /** The store's details of the products, one JSON text a product id. */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, ArrayList<String> productIds, final SDKCallback callback) {
        PurchaseManager.getInstance().queryProductDetails(activity, productIds, new PurchaseCallback<List<PurchaseProductDetails>>() {
            @Override
            public void onSuccess(List<PurchaseProductDetails> details) {
                Map<String, String> result = new HashMap<>();
                // Results are keyed by product id, so a repeated id keeps only its last entry, and
                // an empty list still reports code 1 with an empty map.
                for (PurchaseProductDetails product : details) {
                    result.put(product.getProductId(), GsonHolder.getGson().toJson(product));
                }
                // Code 1 signals success, the same as in handleInit.
                callback.onResult(1, result);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with code -1 and the message "user cancel!".
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onFailure(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                // The extras of an error are dropped, so only the code and message reach the game.
                errorCallback(code, msg, callback);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one business object.
     */
    public synchronized BasePurchaseBusiness getPurchaseBusiness() {
        if (purchaseBusiness == null) {
            purchaseBusiness = createPurchaseBusiness("1");
        }
        return purchaseBusiness;
    }

    /**
     * An overridable hook whose default hands the code and message to CallbackHelper.
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        CallbackHelper.invokeCallback(code, msg, callback);
    }

    /** Init result: code 1 and the game's ids (manifest meta-data). */
    public void handleInit(Context context, DataBundle dataBundle, SDKCallback callback) {
        // Five entries: the app's package name, three ids from the DataBundle, and the device
        // brand from SdkInformation.
        Map<String, String> result = new HashMap<>();
        result.put("packageName", context.getPackageName());
        result.put("gid", dataBundle.getStringData("RiverSDK.GID"));
        result.put("pid", dataBundle.getStringData("RiverSDK.PID"));
        result.put("ptCode", dataBundle.getStringData("RiverSDK.PTCode"));
        result.put("device", SdkInformation.getInstance().getDeviceBrandName());
        callback.onResult(1, result);
    }

    public void initLogParams(Context context, String logTag) {
        new LogInitializer().initDebug(context, logTag);
    }

    public void initSDKLocale(Context context) {
        // Copies the SDK's language code into UserInformation as the app language.
        UserInformation.getInstance().setAppLanguage(SdkInformation.getInstance().getLanguageCode());
    }

    public void facebookInit(Context context) {
        // The app id is set before sdkInitialize, which receives the application context rather
        // than an activity.
        FacebookSdk.setApplicationId(SdkInformation.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID"));
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    /** The ad platforms, with the install-info URL and the game's ids for the launch report. */
    public void initAdSdk(String installInfoUrl, Context context, DataMap dataMap) {
        // The ad plugin gets one Bundle that maps the DataMap keys GAMECODE, PRODUCTID and PTCODE
        // to gameCode, gameId and ptCode, next to the install-info URL.
        Bundle request = new Bundle();
        request.putString("url", installInfoUrl);
        request.putString("gameCode", dataMap.getStringData("GAMECODE"));
        request.putString("gameId", dataMap.getStringData("PRODUCTID"));
        request.putString("ptCode", dataMap.getStringData("PTCODE"));
        AdPlugin.getInstance().init(context, dataMap, request);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
        // Pause is the only lifecycle step passed to the ad plugin here.
        AdPlugin.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Calling getPurchaseBusiness creates the business if no purchase ever ran. Its onDestroy
        // then runs before the SDK lifecycle callbacks are dispatched.
        getPurchaseBusiness().onDestroy(activity);
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(5);
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the purchase business, so a store flow that returns through
        // onActivityResult finishes there, and the business is created if needed.
        getPurchaseBusiness().onActivityResult(activity, requestCode, resultCode, data);
    }
}
