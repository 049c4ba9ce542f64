package com.welrivio.king;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/** The game's Application: hands the start to the SDK. */
public class KingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RiverSDKApplicationProxy.onCreate(this);
    }
}
