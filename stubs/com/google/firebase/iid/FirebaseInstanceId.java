// Stand-in for Firebase's FirebaseInstanceId (a Google service): makes an instance id token once
// and keeps it on the device; without an application the task fails.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return new Task<>(null, new IllegalStateException("no application"));
        }
        SharedPreferences prefs = app.getSharedPreferences("firebase_iid", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
