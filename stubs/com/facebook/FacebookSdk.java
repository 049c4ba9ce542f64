// Stand-in for the Facebook SDK's FacebookSdk: keeps the app id it is started with; as the real
// one, it refuses to start without one.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A Facebook app id must be set before the SDK is started");
        }
    }
}
