/*
 * Checks against the stub server, reached through the proxy set up once for the class, that
 * HostInitTask's resource list request goes out once NetRequestManager starts. The reply is
 * expected to be saved in the resource shared preferences, both its version and a list containing
 * a known resource name.
 */
package com.lanrato.riversdk.rsc;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.gm99.init.HostInitTask;
import com.lanrato.riversdk.net.NetRequestManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** HostInitTask queues the resource list; it is fetched once the requests start (InitSDKParamsTask). */
    @Test
    public void theResourceListIsFetchedWhenRequestsStart() throws Exception {
        Context cx = RuntimeEnvironment.getApplication();
        new HostInitTask(cx).execute();
        // Taken before the requests start, so the wait below polls the same preferences the reply
        // is written to.
        SharedPreferences sp = cx.getSharedPreferences("RIVERSDK_RESOURCE_SP_STORAGE", 0);
        NetRequestManager.getInstance().start();
        // Polls until version "2" is stored; the list is checked only after that, so it is not
        // read before the reply is saved.
        Await.until(() -> "2".equals(sp.getString("PREF_RESOURCE_VERSION", null)));
        assertTrue(sp.getString("PREF_RESOURCE_LIST", "").contains("a1_sdk_floatview_user"));
    }
}
