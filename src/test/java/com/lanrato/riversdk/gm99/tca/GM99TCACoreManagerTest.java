/*
 * Robolectric tests for the triggers in GM99TCACoreManager. updateTriggers, given a stage number
 * and role data, applies the server's trigger and popup config. After that, game events tracked
 * through RiverDataMonitor or GM99SDKApi can open popups, show the review dialog or upload the
 * log. enterServer treats the preload of the expected popup into the shared popup web view as the
 * sign that the config is in place. Outcomes are read from started intents, the latest
 * AlertDialog, and the tcaRuns and logFiles state in StubServer. The float view is destroyed after
 * each test.
 */
package com.lanrato.riversdk.gm99.tca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.GM99SDKApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.TcaStub;

@RunWith(RobolectricTestRunner.class)
public class GM99TCACoreManagerTest extends SdkTest {
    private Application app;

    /** u1 (uid 7) logged in. */
    @Before
    public void loggedIn() {
        // Login state is set directly on UserInformation, with no login call.
        app = activity.getApplication();
        UserInformation.getInstance().setLoginAccount("u1");
        UserInformation.getInstance().setUserId("7");
        UserInformation.getInstance().setLoginStatus(true);
    }

    @After
    public void tearDown() {
        // Entering a server shows the float view, so it is removed here to keep it out of the next
        // test.
        FloatViewManager.INSTANCE.destroy();
    }

    /** Enters server s1 and waits for the reply's popup config (its first popup is preloaded). */
    private void enterServer(String preloadedPopup) throws Exception {
        // Loading about:blank first resets the last loaded URL, so the wait below cannot be
        // satisfied by a popup from an earlier test.
        SDKWebViewManager.getInstance().getWebView(app, "TAG_POPUP_WBVIEW").loadUrl("about:blank"); // kept across classes
        // The popup URL is matched as popup%2F because it sits encoded inside another URL.
        GM99TCACoreManager.INSTANCE.updateTriggers(app, 2, new RoleData("s1", "r1", "Hero", "10", "2", "100", "5"), null);
        Await.until(() -> String.valueOf(shadowOf(SDKWebViewManager.getInstance().getWebView(app, "TAG_POPUP_WBVIEW"))
                .getLastLoadedUrl()).contains("popup%2F" + preloadedPopup));
    }

    private Intent started() throws Exception {
        // peek leaves the intent queued while waiting; get then takes it off the queue.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void enterServerTriggersRunTheirActionsOnTheirEvents() throws Exception {
        enterServer("101");
        ViewGroup box = activity.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(activity, "a1_floatview_contentview_id"));
        boolean floatView = false;
        // Scans the float view container for any FloatView child.
        for (int i = 0; i < box.getChildCount(); i++) floatView |= box.getChildAt(i) instanceof FloatView;
        assertTrue(floatView);

        // A level_up event must start the popup screen, whose forward parameter points at popup
        // 101.
        RiverDataMonitor.getInstance().trackGameEvent("role", "level_up", "10");
        String popup = Uri.parse(started().getStringExtra("URL")).getQueryParameter("forward");
        assertTrue(popup, popup.startsWith("https://events.gamebrand.example/popup/101?"));

        // pay_success shows the review dialog; its positive button opens the score page, compared
        // here with the query stripped.
        RiverDataMonitor.getInstance().trackGameEvent("pay", "pay_success", "");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Uri rate = Uri.parse(started().getData().getQueryParameter("forward"));
        assertEquals("https://www.gamebrand.example/score", rate.buildUpon().clearQuery().toString());

        // A second level_up must also be counted, bringing the run count under "u1|11" to 2.
        RiverDataMonitor.getInstance().trackGameEvent("role", "level_up", "10");
        Map<String, Integer> runs = StubServer.state("tcaRuns", ConcurrentHashMap::new);
        Await.until(() -> Integer.valueOf(2).equals(runs.get("u1|11")));
    }

    @Test
    public void withoutTriggersTheirOwnEventRulesOpenPopupAndReview() throws Exception {
        // Config without triggers: a preloaded popup bound to add_server, and an app score rule on
        // level_up with value 20.
        TcaStub.config().add("enterServer", JsonParser.parseString("{sdkPopup:{popups:[{popupId:'151',"
                + "popupLink:'https://events.gamebrand.example/popup/151',popupEvent:'add_server',preload:1}]},"
                + "appScore:{eventName:'level_up',eventValue:'20',link:'https://www.gamebrand.example/score'}}"));
        enterServer("151");
        // The game event finish_add_server is enough to open the popup bound to add_server.
        new GM99SDKApi().sqSDKTrackGameEvent("role", "finish_add_server", "");
        assertTrue(Uri.parse(started().getStringExtra("URL")).getQueryParameter("forward").startsWith("https://events.gamebrand.example/popup/151?"));

        // Value 19 does not match the rule's 20, so idling the main looper yields no dialog; value
        // 20 then shows one.
        new GM99SDKApi().sqSDKTrackGameEvent("role", "level_up", "19");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        new GM99SDKApi().sqSDKTrackGameEvent("role", "level_up", "20");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void theInitTriggerUploadsTheLog() throws Exception {
        // ChunkManager and LogHelper are set up so the logged line can later be found in an
        // uploaded file.
        ChunkManager.init(app);
        LogHelper.init(app, "RiverSDK", 1);
        LogHelper.i("T", "asked for by the server");
        List<Map<String, String>> files = StubServer.state("logFiles", CopyOnWriteArrayList::new);
        Map<String, Integer> runs = StubServer.state("tcaRuns", ConcurrentHashMap::new);
        GM99TCACoreManager.INSTANCE.updateTriggers(app, 1, null, null);
        // The upload_log event is tracked again on each poll until a run under "u1|31" is
        // recorded, so the wait does not depend on when the trigger becomes active.
        Await.until(() -> {
            if (!runs.containsKey("u1|31")) RiverDataMonitor.getInstance().trackEvent("", "upload_log");
            return runs.containsKey("u1|31");
        });
        Await.until(() -> files.stream().anyMatch(f -> f.get("text").contains("asked for by the server")));
    }
}
