/*
 * Shows the rating dialog at most once per install, using the JSON config the server sends. Events
 * reach checkShowReviewDialog, which matches them against the config's eventName and eventValue
 * unless triggerMode says TCA triggers drive the dialog. Those triggers call tcaShowReviewDialog
 * instead. Both paths meet in show(), which checks and sets a stored flag that
 * getSdkReviewConfigParams reports to the server.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.tcacore.TcaCoreManager;

import org.json.JSONObject;

/**
 * The app-score (review) dialog, configured by the server ("appScore": {eventName, eventValue,
 * title, content, link, triggerMode}). It shows once: on its event (unless TCA triggers drive it)
 * or when its TCA trigger fires; its rate button opens the link.
 */
public class GameReviewManager {
    private static final String FILE = "RIVERSDK_REVIEW_SP_STORAGE";
    private static final String KEY_SHOWN = "PREF_REVIEW_SHOWN";
    private static final GameReviewManager instance = new GameReviewManager();
    private JSONObject config;
    private ReviewDialogListener listener;

    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }

    public static GameReviewManager getInstance() {
        return instance;
    }

    public synchronized void setSDKReviewConfig(Context context, JSONObject reviewConfig) {
        config = reviewConfig;
    }

    public synchronized void setReviewDialogListener(ReviewDialogListener reviewDialogListener) {
        listener = reviewDialogListener;
    }

    /** Sent with the enter-server request: whether the dialog was shown already. */
    public Bundle getSdkReviewConfigParams() {
        Bundle bundle = new Bundle();
        Context context = RiverSDKApplicationProxy.getContext();
        // Reports "1" once the dialog has been shown and "0" otherwise, including when no
        // application context exists yet.
        bundle.putString("appScoreShown", context != null && PrefUtils.getBoolean(context, FILE, KEY_SHOWN, false) ? "1" : "0");
        return bundle;
    }

    public synchronized void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        if (config == null || config.optInt("triggerMode") == TcaCoreManager.TRIGGER_MODE_TCA
                || !config.optString("eventName").equals(eventName)) {
            return;
        }
        // Example: with eventName "level" and eventValue "10", ("level","10") shows the dialog and
        // ("level","9") does not; an empty eventValue lets any value of the named event through.
        String value = config.optString("eventValue");
        if (value.isEmpty() || value.equals(eventValue)) {
            show(activity);
        }
    }

    public synchronized void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        // Shows whenever a config is set; the event arguments are not compared here.
        if (config != null) {
            show(activity);
        }
    }

    private void show(final Activity activity) {
        if (!ActivityUtils.isActivityValid(activity) || PrefUtils.getBoolean(activity, FILE, KEY_SHOWN, false)) {
            return;
        }
        // The flag is stored before the dialog is built, so even a dialog that never appears
        // counts as shown and is not tried again.
        PrefUtils.putBoolean(activity, FILE, KEY_SHOWN, true);
        final String title = config.optString("title", ResourceUtils.getString(activity, "a1_sdk_review_title"));
        final String content = config.optString("content", ResourceUtils.getString(activity, "a1_sdk_review_content"));
        final String link = config.optString("link");
        // Copied under the caller's lock, so the rate button uses the listener set when the dialog
        // was requested; with none set, tapping it only closes the dialog.
        final ReviewDialogListener l = listener;
        // Posted to the main thread because show() may be reached from any caller thread; the
        // "later" button just dismisses the dialog.
        ThreadUtils.getInstance().runOnMainThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_review_rate"), (dialog, which) -> {
                    if (l != null) l.openBrowserWithSession(activity, link);
                })
                .setNegativeButton(ResourceUtils.getString(activity, "a1_sdk_review_later"), null)
                .show());
    }
}
