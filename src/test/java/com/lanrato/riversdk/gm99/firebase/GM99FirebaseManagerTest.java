/*
 * Tests GM99FirebaseManager on push clicks, token uploads and the notification permission dialog,
 * with a logged-in user "player1" (id u1) set up before each test. Clicks are built as intents for
 * PushRouter's open-game action; on a cold start onCreate keeps the push until onReportServerCode,
 * while route() delivers one through onNewIntent as the game would and returns the activity that
 * was started, or null. Server-side effects are read from the stub server's "pushClicks" and
 * "pushTokens" lists; local state is read through FirebaseDao. The dialog test moves the stored
 * last-shown time back by whole days to cross the 7- and 30-day limits.
 */
package com.lanrato.riversdk.gm99.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.firebase.FirebaseDao;
import com.lanrato.riversdk.push.PushRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99FirebaseManagerTest extends SdkTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, as a long so the multiples below
     * cannot overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final GM99FirebaseManager push = GM99FirebaseManager.INSTANCE;

    @Before
    public void setUp() {
        UserInformation user = UserInformation.getInstance();
        user.setLoginStatus(true);
        user.setLoginAccount("player1");
        user.setUserId("u1");
    }

    /**
     * Takes keys and values in alternating order; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Intent click(String... extras) {
        Intent intent = new Intent(PushRouter.ACTION_OPEN_GAME_ACTIVITY);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** As GM99SDKApi does: a click while the game runs (onNewIntent), once a role entered a server. */
    private Intent route(Intent intent) {
        push.onNewIntent(activity, intent);
        // Work the manager posts to the main looper must run before the started activity can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPushClickOpensItsRouteOnceARoleIsIn() throws Exception {
        // a click opens the game; a cold start keeps the push until a server is reported
        Intent opened = click(PushRouter.SEND_ID, "send1", "FUNCTION_TYPE", "fb_social");
        // The click intent must resolve to the game's main activity, so tapping the notification
        // opens the game.
        assertEquals("com.welrivio.king.MainActivity", app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // A cold start only keeps the push; nothing opens until a role has entered a server.
        push.onCreate(app, opened);
        push.onReportServerCode(activity, new RoleData("s1", "r1", "Hero", "10"));
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("r1", social.getBundleExtra("PARAMS_BUNDLE").getString("roleId"));
        // Once the kept push has been handled, its stored data is cleared to an empty string so it
        // cannot open again.
        assertEquals("", FirebaseDao.getInstance().getNotificationData(app));
        FacebookSocialActivity center = Robolectric.buildActivity(FacebookSocialActivity.class, social).setup().get();
        // The social center's WebView is the first child of the content view; its URL must carry
        // the role and a sign parameter.
        String page = shadowOf((WebView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://mfbapps.gamebrand.example/social/center?") && page.contains("roleId=r1") && page.contains("&sign="));

        Intent web = route(click("JUMP_URL", "https://king.example/news"));
        assertTrue(web.getComponent().getClassName().endsWith("WebViewActivity"));
        assertEquals("https://king.example/news", web.getStringExtra("url"));

        // A browser link is opened through an ACTION_VIEW whose data holds the target URL encoded.
        Intent browser = route(click("FUNCTION_OPEN", "browser", "FORWARD_LINK", "https://king.example/shop"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().contains(Uri.encode("https://king.example/shop")));

        // FUNCTION_TYPE goes before JUMP_URL; an unknown type and no FUNCTION_OPEN opens nothing
        assertNull(route(click("FUNCTION_TYPE", "other", "JUMP_URL", "https://king.example/news")));

        // each click is reported for the logged-in user; one without a SEND_ID is refused by the server
        List<Map<String, String>> clicks = StubServer.state("pushClicks", CopyOnWriteArrayList::new);
        // Only the first click had a SEND_ID, so the server keeps a single record.
        Await.until(() -> clicks.size() == 1);
        assertEquals("send1", clicks.get(0).get("SEND_ID"));
    }

    @Test
    public void theTokenIsUploadedAfterLoginOnlyWhenItChanged() throws Exception {
        push.uploadFirebaseTokenToServer(activity);
        List<Map<String, String>> tokens = StubServer.state("pushTokens", CopyOnWriteArrayList::new);
        Await.until(() -> tokens.size() == 1);
        // The server receives the device token as stored by Firebase, Base64-encoded without line
        // breaks.
        String token = Base64.encodeToString(
                app.getSharedPreferences("firebase_iid", 0).getString("token", "").getBytes(), Base64.NO_WRAP);
        assertEquals(token, tokens.get(0).get("firebaseToken"));
        assertEquals("u1", tokens.get(0).get("userId"));
        // After the upload the token is saved through FirebaseDao, which is what later uploads are
        // compared with.
        Await.until(() -> token.equals(FirebaseDao.getInstance().getFirebaseToken(app)));

        // The token has not changed, so no second upload should happen; after waiting and draining
        // the main looper the server still holds one record.
        push.uploadFirebaseTokenToServer(activity);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tokens.size());
    }

    @Test
    public void thePermissionDialogShowsAtFirstThenWeeklyThenMonthly() {
        // Notifications are turned off so that the manager has a reason to ask.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        FirebaseDao dao = FirebaseDao.getInstance();
        long now = System.currentTimeMillis();
        int shown = 0;
        // With no dialog count stored, the first check shows the dialog and sets the count to 1.
        push.checkPermissionStatusInterGame(activity); // the first time
        assertEquals(++shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, dao.getPermissionDialogCount(app));

        // Checks 6 days after the last showing do nothing; at 8 days a second dialog shows, so
        // shown goes from 1 to 2.
        push.checkPermissionStatusInterGame(activity); // within 7 days
        dao.saveLastPermissionTime(app, now - 6 * DAY);
        push.checkPermissionStatusInterGame(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        dao.saveLastPermissionTime(app, now - 8 * DAY);
        push.checkPermissionStatusInterGame(activity);
        assertEquals(++shown, ShadowDialog.getShownDialogs().size());

        // With the count at 4, 8 days is no longer enough; only at 31 days does the dialog show
        // again, taking shown to 3.
        dao.savePermissionDialogCount(app, 4); // after the 3rd, once in 30 days
        dao.saveLastPermissionTime(app, now - 8 * DAY);
        push.checkPermissionStatusInterGame(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        dao.saveLastPermissionTime(app, now - 31 * DAY);
        push.checkPermissionStatusInterGame(activity);
        assertEquals(++shown, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button sends the player to the app's notification settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once notifications are on, a check resets the stored dialog count to 0.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        push.checkPermissionStatusInterGame(activity);
        assertEquals(0, dao.getPermissionDialogCount(app));
    }
}
