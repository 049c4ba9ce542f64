/*
 * Fetches the SDK's resource list from the service host and keeps it, with its version, in
 * preferences. ResourceLoader is a Runnable that sends the game code and the kept version. Only a
 * reply with result 1 and a different version overwrites both stored values. init must run before
 * the loader, which reads the context through the singleton.
 */
package com.lanrato.riversdk.rsc;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.hostdr.HostDRManager;

import org.json.JSONObject;

/** The SDK's remote resource list, kept with its version in preferences. */
public class ResourceHelper {
    private static final String TAG = "ResourceHelper";
    private static final String FILE = "RIVERSDK_RESOURCE_SP_STORAGE";
    private static final ResourceHelper instance = new ResourceHelper();
    /**
     * Application context from init; the loader reads it through the static instance, so it is
     * null if init has not run.
     */
    private Context context;

    public static ResourceHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Asks the service host for the list; a version other than the one kept replaces it. */
    public static class ResourceLoader implements Runnable {
        @Override
        public void run() {
            final Context cx = instance.context;
            // Empty on the first run, so any successful reply whose version is not empty is
            // stored.
            final String version = PrefUtils.getString(cx, FILE, "PREF_RESOURCE_VERSION", "");
            RequestEntity entity = RequestEntity.obtain();
            entity.put("gameCode", SdkInformation.getInstance().getDataMap().getStringData("GAMECODE"));
            entity.put("version", version);
            HttpRequestManager.getInstance().request(cx, HostDRManager.getInstance().resolveUrl("service", "rsc/list"),
                    entity, new ResultCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject result) {
                            JSONObject data = result.optJSONObject("data");
                            // A result other than 1, missing data or an unchanged version leaves
                            // the stored list and version untouched.
                            if (result.optInt("result") == 1 && data != null && !version.equals(data.optString("version"))) {
                                // String.valueOf writes the text "null" when the reply has no list
                                // array; the version is still updated.
                                PrefUtils.putString(cx, FILE, "PREF_RESOURCE_LIST", String.valueOf(data.optJSONArray("list")));
                                PrefUtils.putString(cx, FILE, "PREF_RESOURCE_VERSION", data.optString("version"));
                            }
                        }

                        @Override
                        public void callbackError(String msg) {
                            // A failed request is only logged; the kept list and version stay as
                            // they were.
                            LogHelper.w(TAG, "resource list: " + msg);
                        }
                    });
        }
    }
}
