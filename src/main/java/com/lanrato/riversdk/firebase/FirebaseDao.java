/*
 * Keeps push-related values in one private SharedPreferences file that is reopened by name on each
 * call, so any Context of the app reads the same data. Saves use apply, which updates memory at
 * once and writes to disk in the background. Getters return "" or 0 when nothing was saved.
 */
package com.lanrato.riversdk.firebase;

import android.content.Context;
import android.content.SharedPreferences;

/** Push state kept on the device: the uploaded token, a clicked notification, the permission-dialog count and time. */
public class FirebaseDao {
    private static final FirebaseDao instance = new FirebaseDao();

    public static FirebaseDao getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("RIVERSDK_FIREBASE_SP_STORAGE", Context.MODE_PRIVATE);
    }

    public String getFirebaseToken(Context context) {
        return prefs(context).getString("PREF_FIREBASE_TOKEN", "");
    }

    public void saveToken(Context context, String token) {
        prefs(context).edit().putString("PREF_FIREBASE_TOKEN", token).apply();
    }

    public String getNotificationData(Context context) {
        return prefs(context).getString("PREF_NOTIFICATION_DATA", "");
    }

    public void saveNotificationData(Context context, String data) {
        prefs(context).edit().putString("PREF_NOTIFICATION_DATA", data).apply();
    }

    /**
     * The time is stored as a long, with 0 meaning it was never saved. Its unit is whatever the
     * caller passes.
     */
    public long getLastPermissionTime(Context context) {
        return prefs(context).getLong("PREF_PERMISSION_TIME", 0L);
    }

    public void saveLastPermissionTime(Context context, long time) {
        prefs(context).edit().putLong("PREF_PERMISSION_TIME", time).apply();
    }

    /**
     * Returns 0 until a count is saved, and each save replaces the stored number.
     */
    public int getPermissionDialogCount(Context context) {
        return prefs(context).getInt("PREF_PERMISSION_COUNT", 0);
    }

    public void savePermissionDialogCount(Context context, int count) {
        prefs(context).edit().putInt("PREF_PERMISSION_COUNT", count).apply();
    }
}
