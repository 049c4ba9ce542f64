/*
 * Hooks a flavour supplies to the purchase flow: the purchase screen's class path, a recharge-mode
 * chooser that reports through an SDKCallback, and the third-party payment check.
 */
package com.lanrato.riversdk.purchase.base;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/** A flavour's purchase screens and switches. */
public interface PurchaseBusinessListener {
    String getPurchaseViewClassPath();

    void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);
}
