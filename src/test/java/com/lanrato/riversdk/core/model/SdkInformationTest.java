/*
 * Checks what SdkInformation.init fills in after RiverSDKApplicationProxy.onCreate: device values
 * such as ANDROID_ID and brand, app values such as the package name, and platform and game values
 * read from the named config class. Also checks that the custom user id is generated once and kept
 * when init runs again.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInformationTest {

    @Test
    public void initGathersDeviceAppAndConfigValues() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // ANDROID_ID is set before onCreate and init, so the value they read is the one set here.
        RiverSDKApplicationProxy.onCreate(app);
        SdkInformation info = SdkInformation.getInstance();
        info.init(app, "com.lanrato.riversdk.core.config.SDKConfig");

        assertEquals("a1b2c3d4", info.getAndroidId());
        assertEquals(Build.BRAND, info.getDeviceBrandName());
        assertEquals(app.getPackageName(), info.getPackageName());
        assertEquals("gm99", info.getPlatformCode());
        assertEquals("king", info.getDataMap().getStringData("GAMECODE"));
        assertEquals("1", info.getPlatformVersionCode());
        assertEquals("1.0", info.getPlatformVersionName());
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, info.getPlatform());
        assertEquals(64, info.getDeviceHash().length());

        String userId = info.getCustomUserId();
        assertFalse(userId.isEmpty());
        info.init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        assertEquals(userId, info.getCustomUserId());
    }
}
