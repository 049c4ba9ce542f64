/*
 * Drives MainActivity as Unity does, through its public methods. The results are checked at three
 * ends: messages captured in UnityPlayer.messages, the activities, dialogs and toasts Robolectric
 * records, and the requests the stub server keeps in its named state lists. start() opens a fresh
 * MainActivity per test and waits until the SDK's "sdk_init" event has reached the server. close()
 * lets pending replies land and then destroys every activity started. register() fills in the
 * SDK's own register dialog with a new account each time, and heard() waits until Unity received
 * an event before returning its code.
 */
package com.welrivio.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.push.PushRouter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.LoginStub;
import stubserver.StoreStub;
import stubserver.StubServer;

/** Unity's calls to MainActivity, each job to its end: what Unity hears back, what opens, what the servers get. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static so each register() call in the class gets a new name: king1, king2 and so on.
     */
    static int accounts;
    /**
     * Holds every controller built through started(), including a second activity in one test, so
     * close() can take each one down.
     */
    static final List<ActivityController<MainActivity>> games = new ArrayList<>();
    MainActivity game;

    @BeforeClass
    public static void server() throws Exception {
        // Sends the SDK's network traffic to the stub server for the whole class; down() stops it.
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void start() throws Exception {
        // Cleared so unity() only finds messages sent during this test.
        UnityPlayer.messages.clear();
        game = started();
    }

    /** The game closes, as the player leaves it (once the replies still on their way arrived). */
    @After
    public void close() throws Exception {
        // Fifty rounds of idling with 10 ms sleeps give background replies about half a second to
        // post back to the main looper before the activities are destroyed.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (ActivityController<MainActivity> c : games) c.pause().stop().destroy();
        games.clear();
    }

    /** MainActivity as Unity starts it, once the SDK's init ended (before Unity named its target). */
    static MainActivity started() throws Exception {
        // Cleared first so an "sdk_init" left by an earlier activity cannot end the wait below.
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        events.clear();
        // setup() takes the activity through create, start and resume, as a launch would.
        games.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity game = games.get(games.size() - 1).get();
        Await.until(() -> {
            synchronized (events) {
                return events.stream().anyMatch(e -> "sdk_init".equals(e.get("ext")));
            }
        });
        return game;
    }

    /** What Unity's SDKManager heard last for that event: {eventname, code, msg}, or null. */
    static JSONObject unity(String event) throws Exception {
        // Keeps the last match, so when an event is sent more than once the newest reply counts.
        // Each message is target, method and payload; only payloads sent to SDKManager whose JSON
        // text holds the event name match.
        JSONObject last = null;
        synchronized (UnityPlayer.class) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("SDKManager") && m[2].contains("\"eventname\":\"" + event + "\"")) last = new JSONObject(m[2]);
            }
        }
        return last;
    }

    static Object heard(String event) throws Exception {
        Await.until(() -> {
            try {
                return unity(event) != null;
            } catch (Exception e) {
                // The wait condition cannot throw checked exceptions, so a JSON parse failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        // Returns the code as the JSON holds it; assertEquals(1, heard(...)) compares objects, so
        // it passes only for an Integer 1, not the text "1".
        return unity(event).get("code");
    }

    /** The SDK screen the game opened last, as its activity shows it. */
    @SuppressWarnings("unchecked")
    Activity opened() throws Exception {
        // Peeks first so the wait does not consume the intent, then takes it off the queue.
        Await.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Builds the named screen with the very intent that started it, so it sees the same
        // extras; it is not added to games, so close() does not destroy it.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static <T extends android.view.View> T view(Object in, String id) {
        // Id names are resolved in the package of the dialog's own context, or of the activity
        // itself.
        Context cx = in instanceof Dialog ? ((Dialog) in).getContext() : (Activity) in;
        int res = cx.getResources().getIdentifier(id, "id", cx.getPackageName());
        return in instanceof Dialog ? ((Dialog) in).findViewById(res) : ((Activity) in).findViewById(res);
    }

    /** Unity asks for a login; the player registers a new account on the SDK's screen. */
    String login() throws Exception {
        String account = register();
        // Registering through the SDK's screen is expected to log the player in, reported to Unity
        // with code 1.
        assertEquals(1, heard("login"));
        return account;
    }

    String register() throws Exception {
        String account = "king" + (++accounts);
        // The Unity target is named first so the SDK's replies reach SDKManager.
        game.setGameObject("SDKManager", "OnSdkResult");
        game.invoke("SDKManager", "login", "");
        // The login screen opened by the call holds the register button; the register form then
        // shows as the newest dialog.
        view(opened(), "btnOpenRegister").performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((TextView) view(register, "etRegisterAccount")).setText(account);
        ((TextView) view(register, "etRegisterPassword")).setText("secret");
        ((TextView) view(register, "etConfirmPassword")).setText("secret");
        // Password and confirmation match, so the form can be submitted.
        view(register, "btnRegister").performClick();
        return account;
    }

    @Test
    public void initIsHeardOnceUnityNamesItsTargetAndSchedulesTheReportJob() throws Exception {
        // Before Unity names its target, no init message is expected yet; naming it releases the
        // reply.
        assertNull(unity("init"));
        game.setGameObject("SDKManager", "OnSdkResult");
        assertEquals(1, unity("init").getInt("code"));
        JSONObject init = new JSONObject(unity("init").getString("msg"));
        // The four fields are joined into one string so a failing check shows all of them at once.
        assertEquals("com.welrivio.king|1001|1|gm99", init.getString("packageName") + "|" + init.getString("gid") + "|"
                + init.getString("pid") + "|" + init.getString("ptCode"));
        assertTrue(init.getString("DEV").length() > 0);
        JobScheduler jobs = (JobScheduler) game.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits for the pending job with id 20001 to be scheduled.
        Await.until(() -> jobs.getPendingJob(20001) != null);
        // No dialog is expected at start, since the server does not report a newer SDK here.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRotationKeepsTheGameAndWhatUnityNamed() throws Exception {
        game.setGameObject("SDKManager", "OnSdkResult");
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation goes through the controller; assertSame then shows the same instance
        // survived, and the target named before it still receives the reply.
        games.get(0).configurationChange(turned);
        assertSame(game, games.get(0).get());
        game.invoke("SDKManager", "firebase", "");
        assertEquals(1, heard("firebaseback"));
    }

    @Test
    public void theUpdateDialogOpensTheStoreWhenTheServerHasANewerSdk() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, String> update = StubServer.state("sdkUpdate", HashMap::new);
        // The stub now reports versionCode 2, so the second activity started below should offer
        // the update.
        update.put("versionCode", "2");
        update.put("url", "https://store.example/king");
        MainActivity again = started();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Set back to 1 once the dialog shows, so activities started later in the run don't get
        // the offer.
        update.put("versionCode", "1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started activity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The store page is expected to be started from the second activity, with the URL given to
        // the stub.
        assertEquals("https://store.example/king", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginOnTheSdkScreenIsHeardByUnity() throws Exception {
        login();
        JSONObject user = new JSONObject(unity("login").getString("msg"));
        // A plain login carries an empty isLogout.
        assertEquals("NORMAL_TYPE|king|googlePlay|", user.getString("userType") + "|" + user.getString("gameCode") + "|"
                + user.getString("channelId") + "|" + user.getString("isLogout"));
        assertTrue(user.getString("userId").length() > 0 && user.getString("sign").length() > 0);
    }

    @Test
    public void anotherAccountLoggingInIsHeardByUnityAsASwitch() throws Exception {
        // Changing the password on the stub for the account just logged in makes the next auto
        // login fail; register() then creates a second account.
        LoginStub.accounts().get(login()).put("pwd", "changed elsewhere"); // the next auto login fails: the login screen opens
        register();
        assertEquals(1, heard("switchaccount"));
        JSONObject user = new JSONObject(unity("switchaccount").getString("msg"));
        assertEquals("1", user.getString("isLogout"));
        // The switch must report a different user id from the first login.
        assertTrue(!user.getString("userId").equals(new JSONObject(unity("login").getString("msg")).getString("userId")));
    }

    @Test
    public void webPagesOpenOnceLoggedIn() throws Exception {
        game.invoke("SDKManager", "centre", "");
        // Before login, centre only shows a toast.
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        login();
        game.invoke("SDKManager", "centre", "");
        // After login, centre opens the SDK's web view activity, while faq goes out through an
        // ACTION_VIEW intent.
        assertEquals("com.lanrato.riversdk.core.webveiew.WebViewActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.invoke("SDKManager", "faq", "");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        game.invoke("SDKManager", "link", "{\"url\":\"https://service.gamebrand.example/news\"}");
        String link = shadowOf(game).getNextStartedActivity().getStringExtra("URL");
        // The link call wraps the given address in the forward query parameter of the URL extra;
        // after decoding, it must start with that address followed by a query.
        assertTrue(link, Uri.decode(Uri.parse(link).getQueryParameter("forward")).startsWith("https://service.gamebrand.example/news?"));
    }

    @Test
    public void theReportedRoleAndGameEventsReachTheServers() throws Exception {
        String account = login();
        game.invoke("SDKManager", "report", "{\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Knight\",\"roleLevel\":\"10\"}");
        game.invoke("SDKManager", "event", "{\"eventName\":\"level\",\"eventKey\":\"level_up\",\"eventValue\":\"10\"}");
        List<Map<String, String>> servers = StubServer.state("servers", CopyOnWriteArrayList::new);
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        // Polls until the stub has stored both the role report, tied to the logged-in account, and
        // the game event.
        Await.until(() -> servers.stream().anyMatch(s -> account.equals(s.get("loginName")) && "r1".equals(s.get("roleId"))));
        Await.until(() -> events.stream().anyMatch(e -> "level".equals(e.get("id")) && "level_up".equals(e.get("ext"))));
    }

    @Test
    public void productsPurchaseAndLogoutAreHeardByUnity() throws Exception {
        login();
        // Two ids separated by a comma; the unknown one is expected to be dropped, leaving one
        // product at 990000 micros (0.99 × 1,000,000).
        game.sqRequestGoogleSkuDetail("king.gems.60,no.such.product");
        JSONArray products = new JSONArray(unity("googleSkuDetail").getString("msg"));
        assertEquals(1, products.length());
        assertEquals("990000", products.getJSONObject(0).getString("priceMicros"));

        // BillingClient.payment decides per product id whether a purchase succeeds; it is set back
        // to false in finally so later tests aren't affected.
        BillingClient.payment = productId -> true;
        try {
            game.pay("cp1", "r1", "Knight", "10", "s1", "king.gems.60", "gems60", "USD", "0.99", "60 gems", "");
            Activity store = opened();
            assertEquals(1, heard("pay"));
            // The stub's orders must hold one for cp1 that reached delivered.
            assertTrue(StoreStub.orders().values().stream().anyMatch(o -> "cp1|delivered".equals(o.get("cpOrderId") + "|" + o.get("status"))));
            // Both the store screen finishing and the product's absence from queryPurchases are
            // expected once the purchase is done.
            assertTrue(store.isFinishing() && new BillingClient(game, null).queryPurchases().stream().noneMatch(p -> p.getSku().equals("king.gems.60")));
        } finally {
            BillingClient.payment = productId -> false;
        }
        // After exit, faq again only toasts, showing the player is logged out.
        game.exit();
        assertEquals(1, heard("exit"));
        game.invoke("SDKManager", "faq", "");
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushClickWhileTheGameRunsOpensItsRoute() throws Exception {
        login();
        game.invoke("SDKManager", "report", "{\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Knight\",\"roleLevel\":\"10\"}");
        // The push action reaches the running activity through newIntent, carrying the page in
        // JUMP_URL.
        games.get(0).newIntent(new Intent(PushRouter.ACTION_OPEN_GAME_ACTIVITY).putExtra("JUMP_URL", "https://king.example/news"));
        Intent page;
        // Skips started intents until one carries the pushed page, since other screens may have
        // been started first.
        do page = shadowOf(game).getNextStartedActivity(); while (!"https://king.example/news".equals(page.getStringExtra("url")));
        assertTrue(page.getComponent().getClassName().endsWith("WebViewActivity"));
    }

    @Test
    public void aShareOfTheGamesImageCarriesTheReportedRole() throws Exception {
        login();
        game.invoke("SDKManager", "report", "{\"serverCode\":\"s2\",\"roleId\":\"r2\",\"roleName\":\"Mage\",\"roleLevel\":\"3\"}");
        File image = new File(game.getFilesDir(), "shot.png");
        // One byte is enough: only the file's path and URI are checked.
        Files.write(image.toPath(), new byte[]{1});
        game.sqShareImg("FACEBOOK_TYPE", "award7", image.getPath());
        assertEquals(1, heard("share"));
        Intent sheet = shadowOf(game).getNextStartedActivity();
        // The share sheet is a chooser whose EXTRA_INTENT carries the image's file URI as
        // EXTRA_STREAM.
        assertEquals(Uri.fromFile(image), ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        List<Map<String, String>> awards = StubServer.state("shareAwards", CopyOnWriteArrayList::new);
        // The share award must carry the role reported for s2 together with the award id passed to
        // sqShareImg.
        Await.until(() -> awards.stream().anyMatch(a -> "s2|r2|Mage|award7".equals(
                a.get("serverId") + "|" + a.get("roleId") + "|" + a.get("roleName") + "|" + a.get("awardId"))));
    }

    @Test
    public void firebaseTokenIsHeardByUnity() throws Exception {
        game.setGameObject("SDKManager", "OnSdkResult");
        game.invoke("SDKManager", "firebase", "");
        assertEquals(1, heard("firebaseback"));
        assertTrue(unity("firebaseback").getString("msg").length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceCallsAnswerUnity() throws Exception {
        game.SetBrightness(0.5f);
        // 0.5 set on the window is expected back from both getters unchanged.
        assertEquals(0.5f, game.GetActivityBrightness(), 0f);
        assertEquals(0.5f, game.GetBrightness(), 0f);
        game.RegisterUnityCall("Light", "OnBrightness");
        // The system brightness of 100 should come back normalized by 255, about 0.392. The change
        // notice should reach the observer named by RegisterUnityCall, which sends
        // "Light.OnBrightness 100", checked at the end.
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        game.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(100f / 255, game.GetSystemBrightnessNormalize(), 0.001f);
        assertTrue(new JSONObject(game.getWindowVisibleDisplayFrame()).getInt("width") > 0);
        assertTrue(game.getSysTotalSize() >= game.getSysAvailableSize());

        // The sticky battery broadcast gives level 45 on a scale of 50; the getters are expected
        // to return them raw, not as a percentage.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("45/50 " + BatteryManager.BATTERY_STATUS_CHARGING, game.getBatteryLevel() + "/" + game.getBatteryTotalLevel() + " " + game.getBatteryState());
        game.registerBatteryReceiver();
        // Once the receiver is registered, plugging in power should send
        // UGameManager.DevicePowerConnect.
        game.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainActivity.androidCallUnity("hello");

        File copy = new File(game.getFilesDir(), "events.json");
        game.CopyAssetsFile("event_types.json", copy.getPath(), "0");
        // The copy must equal the asset byte for byte.
        assertEquals(new String(game.getFromAssets("event_types.json")), new String(Files.readAllBytes(copy.toPath())));
        game.ShowImageInAlbum(new File("src/test/start/shot.png").getAbsolutePath());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(game.isSimulator());

        List<String> heard = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) heard.add(m[0] + "." + m[1] + " " + m[2]);
        // containsAll ignores order, since these messages can arrive in any order.
        assertTrue(heard.toString(), heard.containsAll(List.of("Light.OnBrightness 100", "UGameManager.DevicePowerConnect sucess",
                "UGameManager.DeviceCallUnity hello", "PhotoProcess.SaveImageToPhotosAlbumCallBackSucess sucess")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageSavedToTheAlbumIsHeardOnceAsSavedOrNot() throws Exception {
        game.ShowImageInAlbum(new File("src/test/start/shot.png").getAbsolutePath());
        // The first path exists and the second does not, so one success and one failure callback
        // are expected.
        game.ShowImageInAlbum(new File(game.getFilesDir(), "no-such.png").getPath());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> heard = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) if (m[0].equals("PhotoProcess")) heard.add(m[1]);
        // Sorted so the order in which the two saves finish doesn't matter; exactly one callback
        // each is expected.
        assertEquals(List.of("SaveImageToPhotosAlbumCallBackFailure", "SaveImageToPhotosAlbumCallBackSucess"), heard.stream().sorted().toList());
    }

    @Test
    public void theResourceDownloadHearsWhenTheGameExtracts() {
        game.setResExtracting(true);
        // Each read defaults to the opposite of the expected value, so a missing key fails the
        // check.
        assertTrue(game.getSharedPreferences("lebian", Context.MODE_PRIVATE).getBoolean("extracting", false));
        game.setResExtracting(false);
        assertFalse(game.getSharedPreferences("lebian", Context.MODE_PRIVATE).getBoolean("extracting", true));
    }

    @Test
    public void theFullResourcesDownloadAndReportTheirProgress() {
        game.openDownload();
        game.downloadFullRes();
        game.getDownloadProportion();
        // After the three calls, the newest message must be the progress callback reporting 100.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("LbSDKManager DownloadProportionCallback 100", String.join(" ", last));
    }
}
