/*
 * Shared base for platform purchase flows: it opens the store purchase screen, starts purchases
 * and pre-registration reward claims through PurchaseManager, and copies store purchase history
 * into PurchaseRecordManager. Subclasses supply purchase() and the view class path, while most
 * work goes to the PurchaseManager singleton after this object registers itself as its business
 * handler. Static state created at class initialisation holds the platforms whose history is
 * checked and a lifecycle listener that records the current SDK stage as an int. Errors can be
 * deferred: a webview dismiss listener registered here later takes the PURCHASE callback from
 * SDKCallbackInstance and reports to it.
 */
package com.lanrato.riversdk.purchase.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.SDKOrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UnackedPurchase;
import com.lanrato.riversdk.helper.PurchaseCallbackHelper;
import com.lanrato.riversdk.history.PurchaseHistoryListener;
import com.lanrato.riversdk.limit.OpenLimitedInfo;
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager;
import com.lanrato.riversdk.task.PurchaseTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the task and business listener interfaces itself, which is why invokePurchaseApi
 * passes this into several argument slots of startPurchase.
 */
public abstract class BasePurchaseBusiness implements PurchaseService, PurchaseTask.PurchaseTaskListener, PurchaseBusinessListener {
    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * One DAO per instance; it persists the pre-register reward record and the saved purchase
     * bundle through the Context handed to each call.
     */
    protected final PurchaseDao purchaseDao = new PurchaseDao();

    /**
     * Shared by all instances: -1 until the first lifecycle event, then 1 init, 2 login, 3 logout,
     * 4 enter server, 5 destroy, as set by lifecycleCallback.
     */
    private static int lifecycleStage = -1;
    protected OrderRequestUtils requestUtils;

    /**
     * Only platforms in this set have their history checked in checkPurchaseHistory; it is filled
     * in the static block.
     */
    private static final Set<PlatformInfo.Platform> SUPPORT_RESUPPLY_PLATFORMS = new HashSet<>();

    /**
     * 生命周期回调，监听用户的行为操作；
     */
    private static RiverSDKApplicationProxy.SDKLifecycleCallback lifecycleCallback = new RiverSDKApplicationProxy.SDKLifecycleCallback() {
        /**
         * 应用被销毁
         */
        @Override
        public void onDestroy() {
            setCurrLifecycleStage(5);
        }

        /**
         * 角色进入游戏
         */
        @Override
        public void onEnterServer() {
            setCurrLifecycleStage(4);
        }

        /**
         * sdk初始化
         */
        @Override
        public void onInit() {
            setCurrLifecycleStage(1);
        }

        /**
         * 用户登录成功
         */
        @Override
        public void onLogin() {
            setCurrLifecycleStage(2);
        }

        /**
         * 用户登出
         */
        @Override
        public void onLogout() {
            setCurrLifecycleStage(3);
        }
    };

    static {
        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.ONESTORE);
        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.GOOGLEPLAY);
        // Registration runs once, when the class is first initialised, so a single listener
        // updates lifecycleStage for every instance.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(lifecycleCallback);
    }

    private static void setCurrLifecycleStage(int stage) {
        lifecycleStage = stage;
        LogHelper.i(TAG, "SDKLifecycleCallback setCurrLifecycleStage lifecycleStage=" + lifecycleStage + " to "
                + lifecycleCallback);
    }

    private static int getCurrLifecycleStage() {
        LogHelper.i(TAG, "SDKLifecycleCallback getCurrLifecycleStage lifecycleStage=" + lifecycleStage + " to "
                + lifecycleCallback);
        return lifecycleStage;
    }

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);


    /**
     * Returns true only for DMM and HUAWEI purchases, and false for a null purchaseInfo;
     * getPlatform must not return null, because switching on a null enum throws
     * NullPointerException.
     */
    protected boolean forbidThirdRecharge(PurchaseInfo purchaseInfo) {
        if(purchaseInfo == null){
            return false;
        }
        PlatformInfo.Platform platform = purchaseInfo.getPlatform();
        switch (platform) {
            case DMM:
            case HUAWEI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Prefers the subclass-provided requestUtils when it is set, otherwise uses the static
     * PurchaseUtils builder; OrderInfoCallback.onSuccess also reaches this method.
     */
    @Override
    public SDKOrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {
        if (requestUtils != null) {
            return requestUtils.buildOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
        } else {
            return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, purchaseProductDetails);
        }
    }

    /**
     * Registers this object with PurchaseManager before the platform check, so it becomes the
     * current handler even on unsupported platforms. Only for ONESTORE or GOOGLEPLAY does it then
     * set store keys and query history with a blank PurchaseInfo; the results arrive through the
     * listener's three end methods, while the PurchaseCallback only logs.
     */
    public void checkPurchaseHistory(final Context context) {
        PurchaseManager.getInstance().setPurchaseBusiness(this);
        final Context applicationContext = context.getApplicationContext();
        PlatformInfo.Platform platform = PurchaseUtils.getCurrentPlatform();
        if (!SUPPORT_RESUPPLY_PLATFORMS.contains(platform)) {
            return;
        }
        // Store keys are set in PlatformInfo before queryPurchaseHistory is called, so they are in
        // place when the query runs.
        setPlatformParams(platform);
        PurchaseHistoryListener purchaseHistoryListener = new PurchaseHistoryListener() {
            private final static String CHECK_TAG = "CheckPurchaseHistory";

            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> acknowledgeList,
                                       Map<StorePurchaseData, UnackedPurchase> unacknowledgetList) {
                LogHelper.d(CHECK_TAG, "acknowledgeListEnd timestamp:" + ActivityUtils.getTimestamp());
                // Only code 1 with a non-empty list is saved; any other code or an empty list is
                // ignored apart from the log.
                if (code == 1 && acknowledgeList != null && acknowledgeList.size() > 0) {
                    PurchaseRecordManager.getInstance().saveRecords(acknowledgeList);
                }
            }

            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> consumeList,
                                   Map<StorePurchaseData, UnackedPurchase> unConsumeMap) {
                LogHelper.d(CHECK_TAG, "consumeEnd code=" + code + " msg=" + msg
                        + " consumeList=" + StringUtils.toDisplayString(consumeList));
                if (code == 1 && consumeList != null && consumeList.size() > 0) {
                    PurchaseRecordManager.getInstance().saveRecords(consumeList);
                }
            }

            @Override
            public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(CHECK_TAG, "queryPurchaseEnd code=" + code + " msg=" + msg
                        + " storePurchaseDatas=" + StringUtils.toDisplayString(storePurchaseDatas));
                if (code == 1) {
                    // Runs before the copy below because handlePreRegister removes the matching
                    // pre-register entry from storePurchaseDatas, so that entry never reaches
                    // insertRecords.
                    handlePreRegister(context, storePurchaseDatas);
                    List<StorePurchaseData> removeList = new ArrayList<>(storePurchaseDatas);
                    int removeSize = removeList.size();
                    if (removeSize == 0) {
                        return;
                    }
                    // 已消耗的消耗型商品不再重复记录
                    for (int index = removeSize - 1; index >= 0; index--) {
                        StorePurchaseData data = removeList.get(index);
                        if (data.getPurchaseType() == 2 && data.getConsumeStatus() == 1) {
                            removeList.remove(index);
                        }
                    }
                    PurchaseRecordManager.getInstance().insertRecords(PurchaseUtils.toPurchaseDataList(removeList), false);
                }
            }
        };
        PurchaseManager.getInstance().queryPurchaseHistory(applicationContext, new PurchaseInfo(), platform,
                purchaseHistoryListener, new PurchaseCallback<List<StorePurchaseData>>() {
                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkPurchaseHistory onCancel");
                    }

                    @Override
                    public void onError(int errcode, String msg, Map<String, Object> extras) {
                        String errorMsg = "[ code = " + errcode + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        String errorMsg = "[ code = " + errcode + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
                    }

                    @Override
                    public void onSuccess(List<StorePurchaseData> result) {
                        LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + (result == null ? "null" : result.toString()));
                    }
                });
    }

    private String getPreRegisterProductId(Context context) {
        return PurchaseUtils.getPreRegisterProductId(context);
    }

    /**
     * The error goes to the PURCHASE callback that unregisterCallback hands back from
     * SDKCallbackInstance, not to the sdkCallback argument.
     */
    protected void errorCallback(final PurchaseInfo purchaseInfo, final int errCode, final String errMsg, BaseCallback sdkCallback) {
        SDKCallback sdkCallbackInstance = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        PurchaseCallbackHelper.sendErrorCallback(purchaseInfo, errCode, errMsg, null, sdkCallbackInstance);
    }

    /**
     * Overload without purchase info; the error reported on dismiss then carries a null
     * PurchaseInfo.
     */
    protected void setWebviewCallback(final int errCode, final String errMsg, BaseCallback sdkCallback) {
        setWebviewCallback(null, errCode, errMsg, sdkCallback);
    }

    protected PurchaseInfo toPurchaseInfo(SDKOrderInfo orderInfo) {
        return PurchaseUtils.toPurchaseInfo(orderInfo);
    }

    /**
     * Defers the error: nothing is reported now. The listener registered under WEBVIEW calls
     * errorCallback only when the webview is dismissed, so the game receives the purchase error
     * after the page closes.
     */
    protected void setWebviewCallback(final PurchaseInfo purchaseInfo, final int errCode, final String errMsg, BaseCallback sdkCallback) {

        ShowViewCallback showViewCallback = new ShowViewCallback() {

            @Override
            public void onViewShow() {
                // NOTHING
            }

            @Override
            public void onViewDismiss() {
                errorCallback(purchaseInfo, errCode, errMsg, null);
            }
        };

        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    public void onDestroy(Activity activity) {
        PurchaseManager.getInstance().onDestroy(activity);
    }

    public void onBackPressed() {
        PurchaseManager.getInstance().onBackPressed();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PurchaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Claims the pre-registration reward only when validPreRegister passes, the user has no stored
     * purchase or came from pre-register, and the DAO shows no reward taken yet. It then starts a
     * GOOGLEPLAY pre-register purchase using the stored store data, with this object as the
     * business listener.
     */
    public void getGooglePreRegisterRewardIfNeed(final Activity activity, final String serverID, final String roleID, final String roleName,
                                                 final PurchaseService serverCallback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverID
                + " roleId=" + roleID + " roleName=" + roleName + " serverPurchaseAction=" + serverCallback);

        final Context appContext = activity.getApplicationContext();

        if (!validPreRegister(appContext)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }

        if (UserInformation.getInstance().hasNoStoredPurchase() || UserInformation.getInstance().isFromPreRegister()) {
            final String productId = getPreRegisterProductId(activity.getApplicationContext());
            LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);

            if (purchaseDao.hasGotPreRegisterReward(activity)) {
                LogHelper.i(TAG, "you had got the pre-register reward. id=" + productId);
                return;
            }

            // Builds the reward order from the role and server arguments and the pre-register
            // product id; the other fields are fixed literals.
            final PurchaseInfo purchaseInfo = new PurchaseInfo(roleID, roleName, "1", serverID, productId, "", "", "1");
            PurchaseUtils.cachePurchaseInfo(purchaseInfo);
            // The Google key is set directly here because this path always targets GOOGLEPLAY and
            // does not go through setPlatformParams.
            PlatformInfo.setGooglePublicKey(SdkInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY"));
            PurchaseManager.getInstance().startPreRegisterPurchase(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo,
                    UserInformation.getInstance().getStorePurchaseData(), serverCallback, this, new PurchaseCallback<Bundle>() {
                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "getPreRegisterReward onCancel");
                        }

                        @Override
                        public void onError(int code, String message, Map<String, Object> extras) {
                            // Errors take the same path as failures, so extras are dropped.
                            onFailure(code, message);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            String errorMsg = "[ code = " + code + " ] " + message;
                            LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + errorMsg);
                            // Code 20051 clears the stored pre-register data just as success does.
                            // Any other code is only reported to RiverDataMonitor and leaves that
                            // data in place.
                            if (code == 20051) {
                                removePreRegisterInfo(appContext);
                            } else {
                                RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, message);
                            }
                        }

                        @Override
                        public void onSuccess(Bundle params) {
                            LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                            removePreRegisterInfo(appContext);
                        }
                    });
        } else {
            LogHelper.d(TAG, "用户不是来自于预注册！");
        }
    }

    /**
     * Clears both the DAO record and the UserInformation purchase data, so neither store still
     * holds the pre-register entry.
     */
    private void removePreRegisterInfo(Context context) {
        purchaseDao.clearPreRegisterRecord(context);
        UserInformation.getInstance().clearPurchaseData();
    }

    /**
     * Requires the publish platform setting to equal exactly "googlePlay" (case-sensitive) and a
     * non-empty pre-register product id.
     */
    private boolean validPreRegister(Context context) {
        String platform = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
        if (!"googlePlay".equals(platform)) {
            return false;
        }

        return StringUtils.isNotEmpty(getPreRegisterProductId(context));
    }

    /**
     * When an entry's product id equals the configured id, stores that entry in UserInformation,
     * marks the user as from pre-register and removes it from the caller's list. If several
     * entries match, the last one is kept and only it is removed. A null or empty list sets the
     * flag to false, but a non-empty list with no match leaves the flag unchanged.
     */
    private void handlePreRegister(Context context, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + storePurchaseDatas);
        String preRegisterId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preRegisterId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }

        if (storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
            StorePurchaseData targetData = null;
            for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
                if (preRegisterId.equals(storePurchaseData.getProductId())) {
                    targetData = storePurchaseData;
                    RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward",
                            "from_pre_register");
                    UserInformation.getInstance().setStorePurchaseData(storePurchaseData);
                    UserInformation.getInstance().setFromPreRegister(true);
                }
            }

            if (targetData != null) {
                // Removing after the loop avoids changing the list while the for-each walks it,
                // which would throw ConcurrentModificationException.
                storePurchaseDatas.remove(targetData);
            }
        } else {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setFromPreRegister(false);
        }
    }

    /**
     * Copies store credentials for the platform from SDK configuration into PlatformInfo: DMM
     * reads no configuration values, ONESTORE gets its app id and key, and any platform not named
     * falls to the Google key.
     */
    private void setPlatformParams(PlatformInfo.Platform platform) {
        switch (platform) {
            case DMM:
                PlatformInfo.setDmmParams();
                break;
            case ONESTORE:
                // The ONESTORE API key is passed as the developerPayload argument of
                // setOneStoreParams.
                String developerPayload = SdkInformation.getInstance().getDataMap().getStringData("ONESTORE_API_KEY");
                String applicationId = SdkInformation.getInstance().getDataMap().getStringData("ONESTORE_APPID");
                PlatformInfo.setOneStoreParams(applicationId, developerPayload);
                break;
            case HUAWEI:
                String huaweiPublicKey = SdkInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setHuaweiPublicKey(huaweiPublicKey);
                break;
            default:
                String googlePublisKey = SdkInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGooglePublicKey(googlePublisKey);
                break;
        }
    }

    public void openPurchaseActivity(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        openPurchase(activity, getPurchaseViewClassPath(), purchaseInfo);
    }


    /**
     * Logs and returns when the view class path is empty or purchaseInfo is null. Otherwise it
     * caches the info, registers this object and sets platform keys, then launches
     * GooglePlayV3Activity with the platform, view class path and purchase info as extras. If the
     * activity is not alive, nothing is launched, but the caching and registration have already
     * happened.
     */
    public void openPurchase(final Activity activity, final String iViewClassPath, final PurchaseInfo purchaseInfo){
        if (StringUtils.isEmpty(iViewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        PurchaseUtils.cachePurchaseInfo(purchaseInfo);
        PurchaseManager.getInstance().setPurchaseBusiness(this);

        final PlatformInfo.Platform platform = purchaseInfo.getPlatform();
        setPlatformParams(platform);
        if (ActivityUtils.isActivityAlive(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform
                    + " purchaseInfo=" + StringUtils.toDisplayString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", iViewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);

            activity.startActivity(intent);
        }
    }

    /**
     * Creates an OpenLimitedInfo only for open-limited purchases and passes null otherwise;
     * purchaseInfo must be non-null because isOpenLimited is called on it directly.
     */
    public void invokePurchaseApi(final Activity activity, final PlatformInfo.Platform platform,
                                  final PurchaseInfo purchaseInfo, final PurchaseCallback<Bundle> purchaseCallback){
        OpenLimitedInfo openLimitedInfo = null;
        if (purchaseInfo.isOpenLimited()) {
            openLimitedInfo = new OpenLimitedInfo();
        }

        PurchaseManager.getInstance().startPurchase(activity, platform, purchaseInfo, this, this, openLimitedInfo, purchaseCallback, this);
    }

    /**
     * Writes the purchase fields under fixed PREF_ keys through the DAO with the application
     * context; readers must use the same keys.
     */
    public void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /**
     * Adapts a store RequestCallback into a PurchaseCallback: errors and failures pass straight
     * through, and success wraps the store data and its product id in a PurchaseResult. With a
     * null listener every event does nothing.
     */
    public class StorePurchaseCallback implements RequestCallback<StorePurchaseData> {

        private PurchaseCallback<PurchaseResult> listener;

        public StorePurchaseCallback(PurchaseCallback<PurchaseResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (listener != null) {
                // RequestCallback errors carry no extras, so null is passed for them.
                listener.onError(errorCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int failureCode, String failureMsg) {
            if (listener != null) {
                listener.onFailure(failureCode, failureMsg);
            }
        }

        @Override
        public void onSuccess(int successCode, StorePurchaseData result) {
            if (listener != null) {
                PurchaseResult mPurchaseResult = new PurchaseResult();
                // result is used without a null check, so a success must always carry store data.
                mPurchaseResult.setProductId(result.getProductId());
                mPurchaseResult.setStorePurchaseData(result);

                listener.onSuccess(mPurchaseResult);
            }
        }
    }


    /**
     * Turns the order id returned by a request into an SDKOrderInfo by calling the enclosing
     * instance's buildOrderInfo, so it must be a non-static inner class.
     */
    public class OrderInfoCallback implements RequestCallback<String> {

        private PurchaseCallback<SDKOrderInfo> listener;

        private PurchaseInfo purchaseInfo;

        private PurchaseProductDetails productDetails;

        public OrderInfoCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<SDKOrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }


        @Override
        public void onError(int errorCode, String errorMsg) {
            if (listener != null) {
                listener.onError(errorCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int failureCode, String failureMsg) {
            if (listener != null) {
                listener.onFailure(failureCode, failureMsg);
            }
        }

        @Override
        public void onSuccess(int successCode, String orderId) {
            if (listener != null) {
                // Uses the purchase info and product details given to the constructor together
                // with the order id from the response.
                SDKOrderInfo result = buildOrderInfo(orderId, purchaseInfo, productDetails);
                listener.onSuccess(result);
            }
        }
    }
}
