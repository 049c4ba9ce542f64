/*
 * Computes the app's signing-key hash from the package signatures.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class AppUtils {

    /** Base64 SHA-1 of the app's signing certificate (the Facebook key hash); "" if none. */
    public static String getKeyHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // "SHA" names SHA-1 in the Java security providers.
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Only the first signature is hashed, even when there are several.
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
