package com.lanrato.riversdk.core.firebase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/** Firebase is ready when the app carries its project values (google-services' gcm_defaultSenderId). */
public class FirebaseHelper {

    public static void runWhenReady(Context context, Runnable runnable) {
        if (ResourceUtils.getStringId(context, "gcm_defaultSenderId") == 0) {
            LogHelper.w("FirebaseHelper", "Firebase is not configured");
            return;
        }
        runnable.run();
    }
}
