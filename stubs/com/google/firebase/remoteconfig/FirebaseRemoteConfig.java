// Stand-in for Firebase Remote Config (a Google service): nothing is fetched; every parameter
// keeps its static default, as in an app that has never reached the service.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, null);
    }

    public String getString(String key) {
        return "";
    }
}
