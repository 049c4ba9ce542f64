/*
 * Checks RiverDataMonitor's two reporting paths. The first runs HostInitTask and tracks a game
 * event, then waits until StubServer's "events" state holds it. It checks how the name, key and
 * value and the game's ids map to fields. The second replaces trackEvent with a recorder and feeds
 * WebOperationTrackManager a mix of URLs and an operation. It expects one report that includes the
 * SDK-site page and the operation but not the other site.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.gm99.init.HostInitTask;
import com.lanrato.riversdk.internal.url.SdkUrlManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RiverDataMonitorTest {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Test
    public void aGameEventArrivesAtTheCollectEndpoint() throws Exception {
        Context cx = RuntimeEnvironment.getApplication();
        new HostInitTask(cx).execute();
        RiverDataMonitor.getInstance().init(cx, new TrackEventHandler(cx));
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        // The events list persists across tests in the class, so it is emptied before tracking.
        events.clear();
        RiverDataMonitor.getInstance().trackGameEvent("level_up", "level", "12");
        Await.until(() -> events.stream().anyMatch(e -> "level_up".equals(e.get("id"))));
        Map<String, String> event = events.stream().filter(e -> "level_up".equals(e.get("id"))).findFirst().get();
        // The second and third arguments of trackGameEvent arrive as ext and e1. gid and gameCode
        // are filled in by the SDK, not by this call.
        assertEquals("level", event.get("ext"));
        assertEquals("12", event.get("e1"));
        assertEquals("1001", event.get("gid"));
        assertEquals("king", event.get("gameCode"));
    }

    /** Pages of the SDK's own site and the operations pages push are reported once, together. */
    @Test
    public void webOperationsAreReportedOnce() {
        Context cx = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.onCreate(RuntimeEnvironment.getApplication());
        List<String> tracked = new ArrayList<>();
        RiverDataMonitor.getInstance().init(cx, new TrackEventHandler(cx) {
            @Override
            public void trackEvent(String eventType, String eventName, Map<String, Object> data) {
                tracked.add(eventType + " " + data);
            }
        });

        WebOperationTrackManager tracker = WebOperationTrackManager.getInstance();
        // The SDK base URL decides which intercepted pages count as the SDK's own, which is why
        // the other.example page is not recorded.
        tracker.setSDKBaseUrl(SdkUrlManager.getInstance().getSdkBaseUrl());
        tracker.interceptUrl("https://passport.gamebrand.example/center/mobile");
        tracker.interceptUrl("https://www.other.example/page");
        tracker.addOperation("{op:'bind'}");
        tracker.reportOperations();
        // Coming after reportOperations, this finds nothing left to send, so only one report is
        // recorded.
        tracker.reportExistedOperations();
        assertEquals(1, tracked.size());
        String operations = tracked.get(0);
        assertTrue(operations.startsWith("web_operation") && operations.contains("passport.gamebrand.example") && operations.contains("bind"));
        assertFalse(operations.contains("other.example"));
    }
}
