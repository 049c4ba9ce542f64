/*
 * Shows the purchase error message with a confirm button and a customer-service button, unless
 * hiding has been switched on or the activity is gone. The boolean result tells the caller whether
 * it must close the screen itself, since only a shown dialog calls the dismiss listener.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.task.PurchaseTask;

/** The SDK's purchase error dialog, unless the game hides it (manifest RiverSDK.HideErrorDialog). */
public class ErrorDialogUtils {
    /**
     * Volatile so a value set on one thread is seen by the UI thread that shows the dialog; a null
     * theme colour keeps the default button colours.
     */
    private static volatile boolean hideErrorDialog;
    private static volatile Integer themeColor;

    public static void setHideErrorDialog(boolean hide) {
        hideErrorDialog = hide;
    }

    /** The flavour's colour for the dialog's buttons (BaseSDKApi.getPurchaseErrDialogThemeColorRes). */
    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /** The message, with a way to customer service; false when nothing is shown. */
    public static boolean showErrorDialog(final Activity activity, String msg, final PurchaseTask.PurchaseTaskListener service,
                                          DialogInterface.OnDismissListener onDismiss) {
        if (hideErrorDialog || !ActivityUtils.isActivityAlive(activity)) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_confirm"), null)
                .setNeutralButton(ResourceUtils.getString(activity, "a1_sdk_contact_service"), (d, which) -> service.contactCS(activity))
                .setOnDismissListener(onDismiss)
                .show();
        // The buttons are recoloured after show() because AlertDialog creates them only when the
        // dialog is shown.
        if (themeColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(themeColor);
        }
        return true;
    }
}
