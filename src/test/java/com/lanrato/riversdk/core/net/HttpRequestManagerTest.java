/*
 * Tests HttpRequestManager end to end against a stub server that the class routes requests to
 * through a proxy set up once before all tests and stopped after them. Before each test
 * HostInitTask runs again and the server's shared "events" list is emptied, so every assertion
 * sees only what that test caused. Every request reports to the one callback, which appends a
 * parsed JSON reply or an "error ..." string to heard; tests then poll with Await until the
 * expected number of entries has arrived.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.gm99.init.HostInitTask;
import com.lanrato.riversdk.login2.LoginNetCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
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
public class HttpRequestManagerTest {
    private final Context cx = RuntimeEnvironment.getApplication();
    /**
     * Filled from whatever thread the callback runs on and read by the Await polls, in arrival
     * order, so with two requests in flight the order of the entries is not fixed.
     */
    private final List<Object> heard = new ArrayList<>();
    private final ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
        @Override
        public void callbackSuccess(JSONObject result) {
            // A successful reply must be handed back on the main thread; the assertion fails the
            // test otherwise.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            heard.add(result);
        }

        @Override
        public void callbackError(String msg) {
            heard.add("error " + msg);
        }
    };

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void hosts() {
        new HostInitTask(cx).execute();
        // Events tracked by earlier tests would otherwise satisfy this test's anyMatch checks.
        events().clear();
    }

    private static List<Map<String, String>> events() {
        // The list the stub server records tracked events into; as a CopyOnWriteArrayList it can
        // be streamed here while the server thread is still appending.
        return StubServer.state("events", CopyOnWriteArrayList::new);
    }

    @Test
    public void theServersReplyComesBackParsed() throws Exception {
        RequestEntity entity = RequestEntity.obtain();
        entity.put("gid", "1001");
        // A non-ASCII letter and an ampersand check that the value reaches the server unchanged by
        // the request's encoding.
        entity.put("ext", "café & co");
        String url = "https://collectdata.gamebrand.example/ps.gif";
        HttpRequestManager.getInstance().request(cx, url, entity, callback);
        // The second request carries no gid, so the server answers with result 0 and a message
        // instead of result 1.
        HttpRequestManager.getInstance().request(cx, url, RequestEntity.obtain(), callback);
        Await.until(() -> heard.size() == 2);

        assertTrue(events().stream().anyMatch(e -> "café & co".equals(e.get("ext"))));
        // The two replies can arrive in either order, so ok becomes the index of the accepted one:
        // if heard[0] has result 1 then ok is 0 and the refused reply is at 1 - ok = 1, otherwise
        // the indices swap.
        int ok = ((JSONObject) heard.get(0)).optInt("result") == 1 ? 0 : 1;
        assertEquals(1, ((JSONObject) heard.get(ok)).optInt("result"));
        JSONObject refused = (JSONObject) heard.get(1 - ok);
        assertEquals(0, refused.optInt("result"));
        assertEquals("gid is required", refused.optString("msg"));
    }

    @Test
    public void anUnreachableServerIsTheCallersErrorPath() throws Exception {
        // The monitor must be initialised with a tracking handler for LoginNetCallback's failure
        // events to reach the stub server.
        RiverDataMonitor.getInstance().init(cx, new TrackEventHandler(cx));
        // Port 1 on localhost is expected to refuse the connection, which must come back through
        // the callback's error path.
        HttpRequestManager.getInstance().sendRequest(cx, "http://localhost:1/login", RequestEntity.obtain(), true,
                new LoginNetCallback(UserType.NORMAL_TYPE, callback));
        // LoginNetCallback tracks the failed login, twice (with and without its step)
        Await.until(() -> heard.size() == 1 && events().stream()
                .filter(e -> "login_failed".equals(e.get("ext")) && e.get("e2").contains("NORMAL_TYPE")).count() >= 2);

        // The error path hands over "error " followed by the exception's text, so the message
        // begins with the exception class.
        assertTrue(String.valueOf(heard.get(0)).startsWith("error java.net.ConnectException"));
    }
}
