/*
 * Reports a role's server entry and character creation through GM99SDKApi to the stub server, and
 * fetches the audit state that sets the privacy prompt flag. Before each test user u1 with uid 7
 * is marked logged in on the shared UserInformation, because the reports carry the login name.
 * Results are read from lists the stub server fills ("servers", "characters", "events") and from
 * state stored locally, polled with Await because the requests finish on other threads. The float
 * view that entering a server shows is destroyed after each test.
 */
package com.lanrato.riversdk.gm99.enterserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.TcaStub;

@RunWith(RobolectricTestRunner.class)
public class EnterServerManagerTest extends SdkTest {
    private Application app;

    /** u1 (uid 7) logged in. */
    @Before
    public void loggedIn() {
        app = activity.getApplication();
        UserInformation.getInstance().setLoginAccount("u1");
        UserInformation.getInstance().setUserId("7");
        UserInformation.getInstance().setLoginStatus(true);
    }

    @After
    public void tearDown() {
        // Entering a server shows the float view, which would otherwise remain on screen into the
        // next test.
        FloatViewManager.INSTANCE.destroy();
    }

    @Test
    public void theRoleReportArrivesSignedWithAllSevenFields() throws Exception {
        List<Map<String, String>> servers = StubServer.state("servers", CopyOnWriteArrayList::new);
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        // The popup web view is fetched and loaded before the report so that the test can later
        // read the last URL loaded into this same view.
        SDKWebViewManager.getInstance().getWebView(app, "TAG_POPUP_WBVIEW").loadUrl("about:blank"); // kept across classes
        // A report without a role bundle must not reach the server: the checks below expect
        // exactly one server record, the one from the full bundle.
        new GM99SDKApi().sqSDKReportServerCode(activity, (Bundle) null);
        Bundle role = new Bundle();
        String[] keys = {"serverCode", "roleId", "roleName", "roleLevel", "vipLevel", "diamonds", "castleLevel"};
        String[] values = {"s1", "r1", "Hero", "10", "2", "100", "5"};
        // All seven fields go into the bundle in the order of keys, paired by index with values.
        for (int i = 0; i < keys.length; i++) role.putString(keys[i], values[i]);
        new GM99SDKApi().sqSDKReportServerCode(activity, role);
        Await.until(() -> servers.size() == 1 && events.stream().anyMatch(e -> "enter_server".equals(e.get("ext"))));
        // the enter-server triggers came too: the float view shows, the first popup is preloaded
        Await.until(() -> String.valueOf(shadowOf(SDKWebViewManager.getInstance().getWebView(app, "TAG_POPUP_WBVIEW"))
                .getLastLoadedUrl()).contains("popup%2F101"));
        assertEquals(1, servers.size());
        Map<String, String> sent = servers.get(0);
        // The record must carry each of the seven role fields under its server-side name plus the
        // logged-in account "u1" as loginName.
        assertEquals("s1 r1 Hero 10 2 100 5 u1", String.join(" ", sent.get("gameServerId"), sent.get("roleId"), sent.get("roleName"),
                sent.get("roleLevel"), sent.get("vipLevel"), sent.get("diamonds"), sent.get("castleLevel"), sent.get("loginName")));
        // A successful report also stores the server code on the user.
        assertEquals("s1", UserInformation.getInstance().getServerId());
    }

    @Test
    public void aRefusedCharacterReportIsTrackedAsFailed() throws Exception {
        List<Map<String, String>> characters = StubServer.state("characters", CopyOnWriteArrayList::new);
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        new GM99SDKApi().sqSDKReportCreateCharacterCode(activity, "s1", "r2", "Mage");
        // The empty role name is refused: only r2 is recorded, and r3 is tracked as
        // create_character_failed with code 10002 in the event's e2 JSON.
        new GM99SDKApi().sqSDKReportCreateCharacterCode(activity, "s1", "r3", "");
        Await.until(() -> characters.size() == 1 && events.stream().anyMatch(e -> "create_character_failed".equals(e.get("ext"))));
        assertEquals("r2", characters.get(0).get("roleId"));
        assertTrue(events.stream().anyMatch(e -> e.get("e2").contains("\"roleId\":\"r3\"") && e.get("e2").contains("\"code\":\"10002\"")));
    }

    /** The privacy prompt state comes from the audit request ("ZA"). */
    @Test
    public void thePrivacyStateFollowsTheServer() throws Exception {
        // With the stub's default config the audit reply turns the privacy prompt on.
        com.lanrato.riversdk.gm99.audit.SDKAuditManager.INSTANCE.getZAState(app);
        Await.until(() -> GM99LoginDao.INSTANCE.isShowPrivacy(app));
        // Once privacy is 0 in the stub's config, the next audit request turns the prompt off.
        TcaStub.config().addProperty("privacy", 0);
        com.lanrato.riversdk.gm99.audit.SDKAuditManager.INSTANCE.getZAState(app);
        Await.until(() -> !GM99LoginDao.INSTANCE.isShowPrivacy(app));
    }
}
