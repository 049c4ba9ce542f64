/*
 * Records how the app was opened from a link. It stores the raw intent data URI, then sets a
 * single source flag. It checks for an app-link target first, then a URI containing "google", then
 * one containing "line". The first match wins, and the later checks are skipped.
 */
package com.lanrato.riversdk.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class DeepLinkRouter {

    public static void route(Context context, Intent intent) {
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                UserInformation.getInstance().setDeeplinkUrl(context, uri.toString());
            }
        }
        // 1 - facebook, 2 - google, 3 - line
        if (targetUrl != null) {
            UserInformation.getInstance().setDeeplinkFlag(context, 1);
            return;
        }
        // Reached only when no app-link target was found, so a URL that also contains "google"
        // still gets flag 1.
        if (isGoogleLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 2);
            return;
        }
        // When no case matches, no flag is written and any earlier flag is left as it was.
        if (isLineLink(intent)) {
            UserInformation.getInstance().setDeeplinkFlag(context, 3);
        }
    }

    private static boolean isLineLink(Intent intent) {
        boolean isLineLink = false;
        final Uri intentData = intent.getData();
        if (intentData == null) {
            return isLineLink;
        }
        // This is a plain substring test on the whole URI string, so "line" anywhere in the host,
        // path or query counts as a match.
        if (intentData.toString().contains("line")) {
            isLineLink = true;
        }
        return isLineLink;
    }

    private static boolean isGoogleLink(Intent intent) {
        boolean isGoogleLink = false;
        final Uri intentData = intent.getData();
        if (intentData == null) {
            return isGoogleLink;
        }
        if (intentData.toString().contains("google")) {
            isGoogleLink = true;
        }
        return isGoogleLink;
    }
}
