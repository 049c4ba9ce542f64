/*
 * Drives one store purchase screen. The constructor takes the purchase and platform from the
 * intent extras, and purchase() hands them to the business from PurchaseManager. Its callback
 * routes the outcome to the game's PURCHASE callback before the activity finishes. That callback
 * is unregistered as it is used, so each outcome reaches the game at most once. Back presses,
 * activity results and destruction go to the same business, which runs the store's own flow.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.util.ErrorDialogUtils;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.helper.PurchaseCallbackHelper;
import com.lanrato.riversdk.purchase.base.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase.base.PurchaseManager;
import com.lanrato.riversdk.purchase.base.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The store purchase screen (extras PURCHASE_PLATFORM, PURCHASEINFO): runs the purchase through the
 * business that opened it, tells the game (its PURCHASE callback) how it ended, then closes; a
 * failure is shown first (ErrorDialogUtils).
 */
public class PurchaseView extends IView {
    /**
     * Fetched once when the view is built; the same object runs the purchase, serves as the error
     * dialog's customer-service handler and receives every lifecycle call.
     */
    private final BasePurchaseBusiness business = PurchaseManager.getInstance().getPurchaseBusiness();
    private final PlatformInfo.Platform platform;
    private final PurchaseInfo purchaseInfo;

    public PurchaseView(Activity activity, Bundle extra) {
        super(activity);
        PurchaseInfo info = (PurchaseInfo) extra.getSerializable("PURCHASEINFO");
        // A missing purchase extra falls back to the purchase cached by PurchaseUtils, and a
        // missing platform extra falls back to the one captured inside that purchase.
        purchaseInfo = info != null ? info : PurchaseUtils.getCachedPurchaseInfo();
        PlatformInfo.Platform p = (PlatformInfo.Platform) extra.getSerializable("PURCHASE_PLATFORM");
        platform = p != null ? p : purchaseInfo.getPlatform();
    }

    public void purchase(final Activity activity) {
        business.invokePurchaseApi(activity, platform, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Copies each Bundle entry as a string; an entry that is not a String comes
                // through as null, since Bundle.getString returns null for other types.
                Map<String, String> data = new HashMap<>();
                for (String key : result.keySet()) {
                    data.put(key, result.getString(key));
                }
                // Unregistering while taking the callback means a later outcome finds none, so the
                // game is told only once.
                SDKCallback game = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
                if (game != null) {
                    game.onResult(1, data);
                }
                ActivityUtils.finishActivity(activity);
            }

            @Override
            public void onCancel() {
                // Cancel reports code -1 with a localized message and closes without a dialog;
                // failures and errors keep the store's code and message and try to show the error
                // dialog, and the extras of an error are dropped.
                end(activity, -1, ResourceUtils.getString(activity, "r1_user_cancel"), false);
            }

            @Override
            public void onFailure(int code, String msg) {
                end(activity, code, msg, true);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                end(activity, code, msg, true);
            }
        });
    }

    private void end(final Activity activity, int code, String msg, boolean showError) {
        PurchaseCallbackHelper.sendErrorCallback(purchaseInfo, code, msg, null,
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
        // The dialog finishes the activity when it is dismissed; when it is hidden or the activity
        // is not alive, showErrorDialog returns false and the activity is finished here instead.
        if (!showError || !ErrorDialogUtils.showErrorDialog(activity, msg, business, d -> ActivityUtils.finishActivity(activity))) {
            ActivityUtils.finishActivity(activity);
        }
    }

    /** The loading image turns while the purchase runs. */
    public void showAnim(ImageView imageView) {
        // One full turn about the image's centre every 1000 ms, linear so the speed stays even,
        // repeated until the animation is cleared.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(turn);
    }

    @Override
    public void onBackPressed() {
        business.onBackPressed();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        business.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        business.onDestroy(activity);
    }
}
