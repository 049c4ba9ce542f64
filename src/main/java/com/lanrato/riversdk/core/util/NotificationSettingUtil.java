/*
 * Reads the app-wide notification switch from NotificationManager and opens the system page where
 * the user can change it for this app's package.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** Whether the app may show notifications, and the system screen that changes it. */
public class NotificationSettingUtil {

    public static boolean isNotificationEnabled(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Activity activity) {
        // The package extra opens this app's own page rather than the general notification list.
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }
}
