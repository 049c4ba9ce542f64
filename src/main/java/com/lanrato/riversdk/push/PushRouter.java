/*
 * Base class for push-notification clicks and the notification-permission prompt; subclasses
 * supply the routing, token upload, dialog and click reporting. A click that starts the activity
 * is cached as JSON in FirebaseDao by onCreate. That cached click is replayed by
 * onReportServerCode once role data arrives, while onNewIntent routes at once. handleRoute routes
 * only with role data and a logged-in user, and clears the cache either way. The permission prompt
 * is rate-limited by a shown count and last-shown time kept in FirebaseDao.
 */
package com.lanrato.riversdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.NotificationSettingUtil;
import com.lanrato.riversdk.firebase.FirebaseDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public abstract class PushRouter {
    protected static final String TAG = "FirebaseManager";
    public static final String SEND_ID = "SEND_ID";
    public static final String ACTION_OPEN_GAME_ACTIVITY = "ACTION_OPEN_GAME_ACTIVITY";

    public static final String OPEN_WINDOW = "open_window";
    public static final String OPEN_WINDOW_STR = "打开浮层";
    public static final String OPEN_BROWSER = "browser";
    public static final String OPEN_WEBVIEW = "webview";
    public static final String FB_SOCIAL = "fb_social";
    public static final String FB_SHARE = "fb_share";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String HIDE_WINDOW_STR = "隐藏浮层";

    /**
     * Shared store for cached notification data and for the permission-prompt count and time.
     */
    public FirebaseDao mFirebaseDao = FirebaseDao.getInstance();
    protected Gson mGson = GsonHolder.getGson();
    /**
     * Null until onReportServerCode sets it; while it is null, handleRoute skips routing but still
     * clears the cache.
     */
    protected RoleData roleData;

    public void onCreate(Context context, Intent intent) {
        LogHelper.d(TAG, "onCreate");
        // Only intents with the ACTION_OPEN_GAME_ACTIVITY action are treated as notification
        // clicks.
        if (!ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction())) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }

        // 通知点击打开的页面，缓存通知数据并走点击处理逻辑
        Bundle extra = intent.getExtras();
        Map<String, String> dataMap = new HashMap<>();
        for (String key : extra.keySet()) {
            Object value = extra.get(key);
            LogHelper.d(TAG, "onCreate intent key:" + key + ",value:" + value);
            // Only String extras are kept; extras of any other type are logged but dropped from
            // the cached JSON.
            if (value instanceof String) {
                dataMap.put(key, (String) value);
            }
        }
        String data = null;
        try {
            data = mGson.toJson(dataMap);
            LogHelper.d(TAG, "onCreate notification data=" + data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // An empty map still serialises to {}, so data is non-empty whenever toJson succeeds. A
        // thrown exception leaves data null, and then nothing is cached or reported.
        if (StringUtils.isNotEmpty(data)) {
            mFirebaseDao.saveNotificationData(context, data);
            // onCreate caches the click and reports it, but does not route; routing waits for
            // onReportServerCode.
            onNotificationClick(context, extra.getString(SEND_ID, ""));
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        String action = (intent == null) ? "null" : intent.getAction();
        LogHelper.d(TAG, "onNewIntent action:" + action);
        if (intent == null || !ACTION_OPEN_GAME_ACTIVITY.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }

        Bundle extra = intent.getExtras();
        // A click that arrives while the activity is already running is routed at once instead of
        // cached, though handleRoute still needs role data to act.
        onNotificationClick(activity, extra.getString(SEND_ID, ""));
        handleRoute(activity, extra);
    }

    public void onReportServerCode(Activity activity, RoleData roleData) {
        setRoleData(roleData);
        // Reads what onCreate cached; an empty string means handleRoute has already consumed it.
        String data = mFirebaseDao.getNotificationData(activity.getApplicationContext());
        LogHelper.d(TAG, "onReportServerCode:data=" + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Map<String, String> dataMap = null;
        try {
            dataMap = mGson.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure leaves dataMap null, so nothing is routed and the cache is kept.
        if (dataMap != null) {
            Bundle bundle = new Bundle();
            for (String key : dataMap.keySet()) {
                bundle.putString(key, dataMap.get(key));
            }
            handleRoute(activity, bundle);
        }
    }

    protected void handleRoute(Activity activity, Bundle data) {
        if (data == null) {
            return;
        }
        // If either condition fails, the route is dropped for good, because the cache is cleared
        // below regardless.
        if (roleData != null && UserInformation.getInstance().isLoggedIn()) {
            executeRoute(activity, data);
        }
        // 清除通知缓存
        mFirebaseDao.saveNotificationData(activity.getApplicationContext(), "");
    }

    /**
     * 执行内容跳转逻辑
     * @param activity 游戏上下文
     * @param data 包含跳转数据的Bundle
     */
    protected abstract void executeRoute(Activity activity, Bundle data);

    /**
     * 获取firebase token并上传到服务器
     * @param activity 游戏Activity
     */
    public abstract void uploadFirebaseTokenToServer(final Activity activity);

    /**
     * 显示系统权限弹窗
     */
    public abstract void showPermissionDialog(Activity activity);

    // 点击推送通知打开APP时的处理
    protected abstract void onNotificationClick(Context context, String sendId);

    public void checkPermissionStatusInterGame(Activity activity) {
        // 游戏不需要显示 APP推送权限 提示框
        boolean isHide = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideNoticeDialog", false);
        if (isHide) {
            return;
        }

        if (!ActivityUtils.isActivityValid(activity)) {
            LogHelper.e(TAG, "checkPermissionStatusInterGame activity[" + activity + "] is invaild!!");
            return;
        }
        LogHelper.d(TAG, "checkPermissionStatusInterGame");

        // check permission
        if (!NotificationSettingUtil.isNotificationEnabled(activity.getApplicationContext())) {
            long now = System.currentTimeMillis();
            long lastPermissionTime = mFirebaseDao.getLastPermissionTime(activity.getApplicationContext());
            int permissionDialogCount = mFirebaseDao.getPermissionDialogCount(activity.getApplicationContext());
            // Count 0 shows the prompt at once, counts 1 to 3 need more than 7 days since the last
            // prompt, and counts above 3 need more than 30 days. For example, with count 2 and the
            // last prompt 8 days ago, it shows and the count becomes 3.
            if (permissionDialogCount == 0) { // 第1次进入游戏，就直接显示
                handleShowPermissionDialog(activity);
            } else if (permissionDialogCount > 3) {
                // 超过3次后，每30天内最多显示一次
                if ((now - lastPermissionTime) > 30 * 24 * 60 * 60 * 1000L) {
                    // The L on the last factor makes the final multiply long, giving 2,592,000,000
                    // ms, which is above Integer.MAX_VALUE.
                    handleShowPermissionDialog(activity);
                }
            } else {
                //前3次，每7天内最多显示一次
                if ((now - lastPermissionTime) > (24 * 60 * 60 * 1000L) * 7) {
                    // Seven days here is 604,800,000 ms.
                    handleShowPermissionDialog(activity);
                }
            }
        } else {
            // Once notifications are enabled, the count resets to 0, so a later disable prompts
            // again on the very next check.
            mFirebaseDao.savePermissionDialogCount(activity.getApplicationContext(), 0);
        }
    }

    private void handleShowPermissionDialog(Activity activity) {
        // The stored time and count are updated right after showPermissionDialog returns, whatever
        // the user then does.
        showPermissionDialog(activity);

        long now = System.currentTimeMillis();
        mFirebaseDao.saveLastPermissionTime(activity.getApplicationContext(), now);
        int permissionDialogCount = mFirebaseDao.getPermissionDialogCount(activity.getApplicationContext());
        mFirebaseDao.savePermissionDialogCount(activity.getApplicationContext(), ++permissionDialogCount);
    }

    private void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }
}
