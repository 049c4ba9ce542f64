/*
 * Runs the host setup task under Robolectric and checks that the URL constants and the host table
 * resolve to the default domain. It then checks that a host manager given second- and top-level
 * domain parts rewrites URLs to that domain, and that empty parts bring the default back.
 */
package com.lanrato.riversdk.gm99.init;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.net.host.GM99HostManager;
import com.lanrato.riversdk.hostdr.HostDRManager;
import com.lanrato.riversdk.net.NetRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostInitTaskTest {

    @Test
    public void installsTheGm99HostsAndUrlsResolveThroughThem() {
        // Must run before the asserts, because the URL getters read the hosts this task installs.
        new HostInitTask(RuntimeEnvironment.getApplication()).execute();
        assertEquals("https://mabpassportsdk.gamebrand.example/login", GM99URLConstant.INSTANCE.getNormalLoginUrl());
        assertEquals("https://collectdata.gamebrand.example/ps.gif", GM99URLConstant.INSTANCE.getCollectUrl());
        assertEquals("https://eventsapi.gamebrand.example/sdkInit/checkTca", GM99URLConstant.INSTANCE.getTCAInterceptedUrl());
        assertEquals("mfbapps.gamebrand.example", HostDRManager.getInstance().getHost(4));

        // RiverSDK.SLD / RiverSDK.TLD settings replace the brand domain
        NetRequestManager.getInstance().setHostManager(new GM99HostManager(), "kingbrand", "test");
        assertEquals("https://mstore.kingbrand.test/google_play/submit", GM99URLConstant.INSTANCE.getGoogleSubmitUrl());
        // Empty domain parts restore the default domain, so code that runs afterwards sees the
        // usual URLs again.
        NetRequestManager.getInstance().setHostManager(new GM99HostManager(), "", "");
        assertEquals("https://service.gamebrand.example/about/privacypolicy.html", GM99URLConstant.INSTANCE.getUserPrivacyUrl());
    }
}
