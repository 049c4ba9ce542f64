/*
 * Exercises GServerSDK's role calls against StubServer, which keeps uploaded roles in its shared
 * "roles" state. Before each test the app id, the key and the GSDBUtil singleton are reset, so
 * config and local storage start empty. Each test then calls init and drives createRole,
 * updateRole, enterGame, deleteRole or queryGameRoles. Await runs the main looper until the server
 * state, the local database or the results list shows the outcome.
 */
package com.elvano.gserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvano.gserver.entity.GSData;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.GSDBUtil;
import com.lanrato.riversdk.Await;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GServerSDKTest {
    static final String APP = "10001", KEY = "key-10001-stub";
    Context ctx;
    /**
     * Holds what the callbacks report, read by position: an Integer code on failure, a role list
     * on success, or an "ok code" string from deletes.
     */
    final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        GSConfig.getInstance().setAppId(null);
        GSConfig.getInstance().setAppKey(null);
        // Clearing the private singleton field forces the next getInstance to build a new instance
        // instead of reusing one from an earlier test.
        Field f = GSDBUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static GSGameRole role(String user, String server, String id, int level) {
        GSGameRole r = new GSGameRole();
        r.setGameId("g1");
        r.setOpId("op1");
        r.setUserId(user);
        r.setServerId(server);
        r.setRoleId(id);
        r.setRoleName("name-" + id);
        r.setRoleLevel(level);
        return r;
    }

    static List<Map<String, Object>> serverRoles() {
        // The tests and StubServer share this list, so adding a map to it puts a role on the
        // server side.
        return StubServer.state("roles", CopyOnWriteArrayList::new);
    }

    static Map<String, Object> serverRole(String roleId) {
        for (Map<String, Object> r : serverRoles()) if (roleId.equals(r.get("roleId"))) return r;
        return null;
    }

    GSRolesCallBack rolesBack() {
        return new GSRolesCallBack() {
            @Override
            public void onSuccess(List<GSGameRole> roles) {
                results.add(roles);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code);
            }
        };
    }

    @Test
    public void initRefusesEmptyIdOrKeyAndQueriesCheckConfigThenArguments() {
        // With no config, the first query fails with -615. After a valid init, an empty user id
        // and a null context both give -604, which shows config is checked before arguments.
        assertFalse(GServerSDK.getInstance().init("", KEY));
        assertFalse(GServerSDK.getInstance().init(APP, ""));
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "u0", rolesBack());
        assertTrue(GServerSDK.getInstance().init(APP, KEY));
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "", rolesBack());
        GServerSDK.getInstance().queryGameRoles(null, "g1", "op1", "u0", rolesBack());
        assertEquals(List.of(-615, -604, -604), results);
    }

    @Test
    public void createdRoleIsKeptLocallyAndUploaded() throws Exception {
        GServerSDK.getInstance().init(APP, KEY);
        GServerSDK.getInstance().createRole(ctx, 0, role("u1", "s1", "r1", 3));
        // createRole uploads in the background. The test waits for the server to hold r1, where
        // the level is stored as grade, and then for no local rows to be left awaiting update.
        Await.until(() -> serverRole("r1") != null);
        assertEquals(3L, ((Number) serverRole("r1").get("grade")).longValue());
        Await.until(() -> GSDBUtil.getInstance(ctx).queryUpdateData("g1", "op1").isEmpty());
        List<GSData> local = GSDBUtil.getInstance(ctx).queryAllData("g1", "op1", "u1", false);
        assertEquals(1, local.size());
        // The single local row is marked updated once its upload has succeeded.
        assertTrue(local.get(0).isUpdated());
    }

    @Test
    public void queryShowsLocalRolesThenMergesTheServersIntoTheLocalCopy() throws Exception {
        GServerSDK.getInstance().init(APP, KEY);
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "nobody", rolesBack());
        Await.until(() -> results.size() == 1);
        // When nothing exists locally or remotely, the callback gets ROLES_EMPTY instead of an
        // empty list.
        assertEquals(GSResultCode.ROLES_EMPTY, results.get(0));
        Map<String, Object> remote = new HashMap<>(Map.of("gameId", "g1", "opId", "op1", "userId", "u2",
                "serverId", "s9", "roleId", "r9", "roleName", "far", "grade", 7, "createTime", 100));
        serverRoles().add(remote);
        GServerSDK.getInstance().createRole(ctx, 0, role("u2", "s1", "r2", 1));
        Await.until(() -> serverRole("r2") != null);
        results.clear();
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "u2", rolesBack());
        // The first query answers at once with the one local role, r2. The server's r9 is merged
        // into the database afterwards, hence the wait for two rows.
        assertEquals(1, ((List<?>) results.get(0)).size());
        Await.until(() -> GSDBUtil.getInstance(ctx).queryAllData("g1", "op1", "u2", false).size() == 2);
        results.clear();
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "u2", rolesBack());
        List<?> both = (List<?>) results.get(0);
        assertEquals(2, both.size());
        // The order of the two roles is not fixed, so r9 is picked by id. Its level and name must
        // come from the server's grade and roleName.
        GSGameRole far = (GSGameRole) (((GSGameRole) both.get(0)).getRoleId().equals("r9") ? both.get(0) : both.get(1));
        assertEquals(7, far.getRoleLevel());
        assertEquals("far", far.getRoleName());
    }

    @Test
    public void updateAndEnterGameReachTheServer() throws Exception {
        GServerSDK.getInstance().init(APP, KEY);
        GServerSDK.getInstance().createRole(ctx, 0, role("u3", "s1", "r3", 1));
        Await.until(() -> serverRole("r3") != null);
        GServerSDK.getInstance().updateRole(ctx, role("u3", "s1", "r3", 5));
        Await.until(() -> ((Number) serverRole("r3").get("grade")).intValue() == 5);
        // updateRole writes the new level to the local row as well as to the server.
        assertEquals(5, GSDBUtil.getInstance(ctx).queryAllData("g1", "op1", "u3", false).get(0).getRoleLevel());
        GServerSDK.getInstance().enterGame(ctx, role("u3", "s1", "r3", 5));
        // enterGame appears on the server as a loginTime on the role.
        Await.until(() -> serverRole("r3").get("loginTime") != null);
    }

    @Test
    public void deleteRemovesTheRoleOnBothSidesAndAnswersTheCallback() throws Exception {
        GServerSDK.getInstance().init(APP, KEY);
        GServerSDK.getInstance().createRole(ctx, 0, role("u4", "s1", "r4", 1));
        Await.until(() -> serverRole("r4") != null);
        GServerSDK.getInstance().deleteRole(ctx, role("u4", "s1", "r4", 1),
                (ok, code, msg) -> results.add(ok + " " + code));
        Await.until(() -> results.size() == 1);
        assertEquals("true " + GSResultCode.SUCCESS, results.get(0));
        assertEquals(null, serverRole("r4"));
        assertTrue(GSDBUtil.getInstance(ctx).queryAllData("g1", "op1", "u4", false).isEmpty());
        // An empty role id is refused with -604 without waiting, so its answer is already in
        // results.
        GServerSDK.getInstance().deleteRole(ctx, role("u4", "s1", "", 1), (ok, code, msg) -> results.add(ok + " " + code));
        assertEquals("false -604", results.get(1));
    }

    @Test
    public void aWrongKeyIsRefusedByTheServerAsASignError() throws Exception {
        GServerSDK.getInstance().init(APP, "wrong");
        GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "u5", rolesBack());
        Await.until(() -> results.size() == 1);
        // The server checks the request signature made with the key, so a wrong key comes back as
        // REQ_SIGN_FAILURE.
        assertEquals(GSResultCode.REQ_SIGN_FAILURE, results.get(0));
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        GServerSDK.getInstance().init(APP, KEY);
        StubServer.stop();
        try {
            GServerSDK.getInstance().queryGameRoles(ctx, "g1", "op1", "u6", rolesBack());
            Await.until(() -> results.size() == 1);
        } finally {
            // The server is restarted in finally so later tests in the class still reach it, even
            // if the wait timed out.
            StubServer.useProxy();
        }
        assertEquals(GSResultCode.NETWORK_ERROR, results.get(0));
    }
}
