/*
 * Posts the game's codes and this SDK's version to the given URL. Only when the server says an
 * update is needed does it show a dialog that cannot be cancelled, whose button opens the server's
 * download URL. The title, message and button text come from the caller.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.HttpRequestManager;

import org.json.JSONObject;

/** Asks the version check URL whether this SDK version must be updated; if so, shows the update dialog. */
public class UpdateDialogUtils {
    private static final String TAG = "UpdateDialogUtils";

    public static void showUpdateDialog(final Activity activity, String url, final String title, final String message,
                                        final String btnText) {
        DataMap config = SdkInformation.getInstance().getDataMap();
        RequestEntity entity = RequestEntity.obtain();
        entity.put("gameCode", config.getStringData("GAMECODE"));
        entity.put("gameId", config.getStringData("PRODUCTID"));
        entity.put("ptCode", config.getStringData("PTCODE"));
        entity.put("sdkVersion", SdkInformation.getInstance().getPlatformVersionCode());
        HttpRequestManager.getInstance().request(activity, url, entity, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                final JSONObject data = result.optJSONObject("data");
                // The dialog appears only when result is 1, data is present, needUpdate is 1 and
                // the activity is still valid; any other reply does nothing.
                if (result.optInt("result") != 1 || data == null || data.optInt("needUpdate") != 1
                        || !ActivityUtils.isActivityValid(activity)) {
                    return;
                }
                // Not cancellable, so back and outside taps don't close it; its button opens
                // data's "url" with ACTION_VIEW and, like any AlertDialog button, closes the
                // dialog.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton(btnText, (dialog, which) -> activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")))))
                        .show();
            }

            @Override
            public void callbackError(String msg) {
                // A failed check is only logged and no dialog is shown.
                LogHelper.e(TAG, "version check failed: " + msg);
            }
        });
    }
}
