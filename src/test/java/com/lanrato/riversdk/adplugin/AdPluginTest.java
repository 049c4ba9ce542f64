package com.lanrato.riversdk.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.init.HostInitTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** What the init graph's ad task does: the ad platforms get the SDK config and the install-info URL. */
    @Before
    public void setUp() {
        RiverSDKApplicationProxy.onCreate(app);
        SdkInformation.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        new HostInitTask(app).execute();
        Bundle request = new Bundle();
        request.putString("url", GM99URLConstant.INSTANCE.getInstallInfoUrl());
        request.putString("gameCode", "king");
        AdPlugin.getInstance().init(app, SdkInformation.getInstance().getDataMap(), request);
        AdPlugin.getInstance().initialize(app);
    }

    @Test
    public void conversionDataReachesTheAdChannelCallbackAndTheLaunchIsReported() throws Exception {
        List<Map<String, String>> channel = new ArrayList<>();
        AdPlatformManager.getInstance().setAttributionCallback(new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                channel.add(data);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        AdPlugin.getInstance().onAppLaunch(Robolectric.buildActivity(Activity.class).setup().get());
        Await.until(() -> !channel.isEmpty());
        assertEquals("Organic", channel.get(0).get("af_status"));
        assertEquals("true", channel.get(0).get("is_first_launch"));

        List<Map<String, String>> installs = StubServer.state("installs", ArrayList::new);
        Await.until(() -> installs.size() == 1);
        assertEquals("king", installs.get(0).get("gameCode"));
        assertEquals("true", installs.get(0).get("is_first_launch"));
        assertEquals(AdPlugin.getInstance().getApps(), installs.get(0).get("apps"));
        assertFalse(installs.get(0).get("apps").isEmpty());
    }

    @Test
    public void trackedEventsGoToAdjustWithTheirTokenFromEventTypesJson() throws Exception {
        TrackEventHandler handler = new TrackEventHandler(app);
        handler.trackGameEvent("game", "level_up", "5");
        handler.trackEvent("sdk_login", "login_success", null);
        Await.until(() -> ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.startsWith("event ")).count() == 2);
        List<String> sent = new ArrayList<>();
        ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.startsWith("event ")).forEach(l -> sent.add(l.msg));
        assertTrue(sent.get(0), sent.get(0).startsWith("event gamevt {eventValue=5} {apps="));
        assertTrue(sent.get(1), sent.get(1).startsWith("event sdkevt {} {apps="));
    }
}
