/*
 * Checks DeviceUtil values under Robolectric. The device id is built around the ANDROID_ID set
 * here, the operator falls back to "other", and the network helpers follow the shadow
 * ConnectivityManager's active network.
 */
package com.elvano.bcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    @Test
    public void valuesComeFromTheDeviceWithPlaceholdersForWhatIsDenied() {
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Only the middle part comes from the test; the 0 on each side surrounds the ANDROID_ID.
        assertEquals("0_a1b2_0", DeviceUtil.getDeviceId(ctx));
        assertEquals("a1b2", DeviceUtil.getNewDeviceID(ctx));
        assertEquals("other", DeviceUtil.getNetOperator(ctx));
        assertTrue(DeviceUtil.isNetworkConnected(ctx));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes isNetworkConnected false and makes the network type
        // report unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(DeviceUtil.isNetworkConnected(ctx));
        assertEquals("NETWORK UNAVAILABLE", DeviceUtil.getNetworkType(ctx));
    }
}
