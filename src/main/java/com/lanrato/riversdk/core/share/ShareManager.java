/*
 * Shares one image to a chosen social app and reports the outcome through the game's SDKCallback.
 * A provider registered for the SocialType is used first; with none, an ACTION_SEND intent goes
 * straight to that app's package. Both paths end in the same listener, which turns cancel and
 * error into failures and, on success, may also ask the award server for a share award.
 * registerProviders fills the provider map, and it is read under the same lock.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.ParamSigner;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.CallbackHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.sharecontent.ShareContent;
import com.lanrato.riversdk.sharelistener.ShareListener;
import com.lanrato.riversdk.shareprovider.FacebookShareProvider;
import com.lanrato.riversdk.sharesupport.ShareAwardConfig;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shares an image to a social app: through the provider registered for it (Facebook, Messenger),
 * else through the app's own share screen. The result reaches the callback as code 1, or 0 / -1
 * (cancelled) with "msg"; a share that earns an award also asks the award server for it.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    private static final ShareManager instance = new ShareManager();
    /**
     * EnumMap keyed by SocialType; a later registration for the same type replaces the earlier
     * provider.
     */
    private final Map<SocialType, Object> shareProviders = new EnumMap<>(SocialType.class);

    public static ShareManager getInstance() {
        return instance;
    }

    public synchronized void registerProviders(Map<SocialType, Object> shareProviders, Map<SocialType, Object> viewProviders) {
        this.shareProviders.putAll(shareProviders);
    }

    public synchronized FacebookShareProvider getProvider(SocialType socialType) {
        return (FacebookShareProvider) shareProviders.get(socialType);
    }

    public void shareToSocialApp(final Activity activity, final ShareAwardConfig awardConfig, final ShareAwardInfo awardInfo,
                                 final SocialType socialType, Uri imageUri, final SDKCallback callback) {
        if (imageUri == null) {
            // Without an image nothing is attempted and the callback gets code 0.
            CallbackHelper.invokeCallback(0, "no image to share", callback);
            return;
        }
        ShareListener<Bundle> listener = new ShareListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The award request is only started here; the game's callback receives 1 whatever
                // the award server answers.
                if (awardConfig.isSupportShareAward(socialType)) {
                    requestAward(activity.getApplicationContext(), awardConfig, awardInfo, socialType);
                }
                CallbackHelper.invokeCallback(1, "", callback);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(TAG, socialType + " share failed: " + code + " " + message);
                CallbackHelper.invokeCallback(code, message, callback);
            }

            @Override
            public void onCancel() {
                // Cancel is reported as code -1 with the message "user cancel!", and errors become
                // plain failures with their extras dropped, so the game sees only a code and a
                // message.
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int code, String message, Map<?, ?> extra) {
                onFailure(code, message);
            }
        };
        FacebookShareProvider provider = getProvider(socialType);
        if (provider != null) {
            ShareContent content = new ShareContent();
            content.setImageUri(imageUri);
            provider.share(activity, content, listener);
            return;
        }
        // Used when no provider is registered: the intent names the app's package, so only that
        // app can take it.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(socialType.packageName)
                .setType("image/*").putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A target app that is not installed is reported as code 0 with its package name.
            listener.onFailure(0, socialType.packageName + " is not installed");
            return;
        }
        // Success is reported as soon as the app's share screen starts, not when the user finishes
        // sharing there.
        listener.onSuccess(new Bundle());
    }

    private void requestAward(Context context, ShareAwardConfig config, ShareAwardInfo info, SocialType socialType) {
        RequestEntity entity = RequestEntity.obtain();
        entity.put("gameId", SdkInformation.getInstance().getDataMap().getStringData("PRODUCTID"));
        entity.put("loginAccount", UserInformation.getInstance().getLoginAccount2());
        entity.put("uid", UserInformation.getInstance().getUserId2());
        entity.put("serverId", info.serverId);
        entity.put("roleId", info.roleId);
        entity.put("roleName", info.roleName);
        entity.put("awardId", info.awardId);
        entity.put("socialType", socialType.name());
        entity.put("timeStamp", ActivityUtils.getTimeStamp());
        // The signature is computed with the config's secret key over the entity as filled so far,
        // then added as the last field.
        entity.put("sign", ParamSigner.sign(entity, config.getSecretKey()));
        // The award host comes from the config and the request goes over HTTPS; both outcomes are
        // only logged.
        HttpRequestManager.getInstance().request(context, "https://" + config.getAwardHost() + "/share/award", entity,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "share award: " + result);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "share award not sent: " + msg);
                    }
                });
    }
}
