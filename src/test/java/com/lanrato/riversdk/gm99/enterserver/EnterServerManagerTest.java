package com.lanrato.riversdk.gm99.enterserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.gm99.init.HostInitTask;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.TcaStub;

@RunWith(RobolectricTestRunner.class)
public class EnterServerManagerTest {
    private Application app;
    private Activity game;

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() throws Exception {
        Thread.sleep(300); // requests still in flight end first
        StubServer.stop();
    }

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.onCreate(app);
        new HostInitTask(app).execute();
        SdkInformation.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        RiverDataMonitor.getInstance().init(app, new TrackEventHandler(app));
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().setLoginAccount("u1");
        UserInformation.getInstance().setUserId("7");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theRoleReportArrivesSignedWithAllSevenFields() throws Exception {
        List<Map<String, String>> servers = StubServer.state("servers", ArrayList::new);
        EnterServerManager.INSTANCE.reportServerCodeAndRoleInfo(game, new RoleData("s1", "r1", "Hero", "10", "2", "100", "5"));
        Await.until(() -> servers.size() == 1);
        Map<String, String> role = servers.get(0);
        assertEquals("s1 r1 Hero 10 2 100 5 u1", String.join(" ", role.get("gameServerId"), role.get("roleId"), role.get("roleName"),
                role.get("roleLevel"), role.get("vipLevel"), role.get("diamonds"), role.get("castleLevel"), role.get("loginName")));
        assertEquals("s1", UserInformation.getInstance().getServerId2());
    }

    @Test
    public void aRefusedCharacterReportIsTrackedAsFailed() throws Exception {
        List<Map<String, String>> characters = StubServer.state("characters", ArrayList::new);
        List<Map<String, String>> events = StubServer.state("events", ArrayList::new);
        EnterServerManager.INSTANCE.reportCreateCharacter(game, new RoleData("s1", "r2", "Mage"));
        EnterServerManager.INSTANCE.reportCreateCharacter(game, new RoleData("s1", "r3", ""));
        Await.until(() -> characters.size() == 1 && events.size() == 1);
        assertEquals("r2", characters.get(0).get("roleId"));
        assertEquals("create_character_failed", events.get(0).get("ext"));
        assertTrue(events.get(0).get("e2").contains("\"code\":\"10002\""));
    }

    /** The privacy prompt state comes from the audit request ("ZA"). */
    @Test
    public void thePrivacyStateFollowsTheServer() throws Exception {
        com.lanrato.riversdk.gm99.audit.SDKAuditManager.INSTANCE.getZAState(app);
        Await.until(() -> GM99LoginDao.INSTANCE.isShowPrivacy(app));
        TcaStub.config().addProperty("privacy", 0);
        com.lanrato.riversdk.gm99.audit.SDKAuditManager.INSTANCE.getZAState(app);
        Await.until(() -> !GM99LoginDao.INSTANCE.isShowPrivacy(app));
    }
}
