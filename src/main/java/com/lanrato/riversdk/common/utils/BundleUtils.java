/*
 * Copies the app's manifest meta-data into a new Bundle for callers to read.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BundleUtils {

    /** The application's manifest meta-data; empty without a context or meta-data. */
    public static Bundle buildBundle(Context context) {
        Bundle bundle = new Bundle();
        if (context == null) {
            return bundle;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Entries are copied into the fresh bundle, so changes to the returned bundle
                // don't reach the ApplicationInfo's own copy.
                bundle.putAll(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return bundle;
    }
}
