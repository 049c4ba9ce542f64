/*
 * Singleton that reaches Firebase through two task-based calls. Each reports its result through a
 * callback registered on the task's completion.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** The SDK's way to Firebase: the instance id token and the remote config. Callbacks come on the main thread. */
public class FirebaseWrapper {
    private static final FirebaseWrapper instance = new FirebaseWrapper();

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);
    }

    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig config);
    }

    public static FirebaseWrapper getInstance() {
        return instance;
    }

    public void getInstanceId(Context context, final Callback<String> callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callback.onSuccess(task.getResult().getToken());
            } else {
                // Failures report code -1 with the exception's text, or "null" when the task
                // carries no exception.
                callback.onFailed(-1, String.valueOf(task.getException()));
            }
        });
    }

    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // onComplete runs whether fetchAndActivate succeeds or fails, so the callback always gets
        // the config object. After a failure it still holds the values activated before.
        config.fetchAndActivate().addOnCompleteListener(task -> callback.onComplete(config));
    }
}
