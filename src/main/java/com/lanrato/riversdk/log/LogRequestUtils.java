package com.lanrato.riversdk.log;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONObject;

import java.util.Iterator;

public class LogRequestUtils {

    /** The server's log request (its SDK_LOG section) as the upload's parameters. */
    public static Bundle getUploadParams(JSONObject logInfo) {
        Bundle params = new Bundle();
        if (logInfo != null) {
            for (Iterator<String> keys = logInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, logInfo.optString(key));
            }
        }
        return params;
    }

    /** Sent with the init request: the log upload in flight, given or left unfinished. */
    public static Bundle getInitUploadParams(String uploadId) {
        Context context = RiverSDKApplicationProxy.getContext();
        if (StringUtils.isEmpty(uploadId) && context != null) {
            uploadId = PrefUtils.getString(context, "RIVERSDK_UPLOAD_SP_STORAGE", "PREF_UPLOAD_ID", "");
        }
        Bundle params = new Bundle();
        params.putString("logUploadId", uploadId);
        return params;
    }
}
