/*
 * Forwards each change of the system screen-brightness setting to Unity as a string message. Init
 * must run with an activity before register, unregister or any change, because all three use that
 * activity's content resolver. RegisterUnityCall supplies the target object and method, and
 * changes that arrive before it are dropped.
 */
package com.welrivio.king;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

/**
 * Watches the system screen brightness setting and sends each change to the Unity object and
 * method given by RegisterUnityCall.
 */
public class BrightnessObserver extends ContentObserver {
    private Activity activity;
    private String objectName;
    private String functionName;

    public BrightnessObserver(Handler handler) {
        super(handler);
    }

    public void Init(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, this);
    }

    public void unregister() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    public void RegisterUnityCall(String objectName, String functionName) {
        this.objectName = objectName;
        this.functionName = functionName;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (objectName == null) {
            return;
        }
        // If the setting cannot be read, 0 is sent, so the receiver cannot tell it apart from a
        // real brightness of zero.
        int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        UnityPlayer.UnitySendMessage(objectName, functionName, String.valueOf(brightness));
    }
}
