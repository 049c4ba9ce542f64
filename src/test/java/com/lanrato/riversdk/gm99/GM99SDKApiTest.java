/*
 * Drives the GM99SDKApi implementation, created by class name as the SDK does, through login,
 * account switching, guest login, ad-platform reporting and Firebase token delivery. setUp
 * registers the ad channel callback before sqSDKInit and onCreate so the channel data of the
 * launch at init reaches it, then waits for the init callback; close calls onDestroy after each
 * test. The Game objects record each callback's code and data, and tests poll them with Await. The
 * activity, Game and Result come from SdkTest.
 */
package com.lanrato.riversdk.gm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.adplugin.AdPlatformManager;
import com.lanrato.riversdk.adplugin.AdPlugin;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.factory.ComponentFactory;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The SDK's calls a game may make beyond MainActivity's, on the implementation the SDK makes by name. */
@RunWith(RobolectricTestRunner.class)
public class GM99SDKApiTest extends SdkTest {
    GM99SDKApi api;
    /**
     * Kept as a field so tests can wait for the channel data that the launch at init delivers.
     */
    Game adChannel = new Game();

    @Before
    public void setUp() throws Exception {
        api = (GM99SDKApi) ComponentFactory.createInstance("com.lanrato.riversdk.gm99.GM99SDKApi");
        api.sqSDKSetAdChannelDataCallback(activity, adChannel);
        Game init = new Game();
        api.sqSDKInit(activity, init);
        api.onCreate(activity);
        // sqSDKInit reports back asynchronously, so tests start only once its code has been set.
        Await.until(() -> init.code != null);
    }

    @After
    public void close() {
        api.onDestroy(activity);
    }

    /** The login screen the SDK opened: a new account registers there. */
    private void register(String account) throws Exception {
        // The intent the SDK used to open its login screen; building SDKLoginActivity from it
        // reproduces what the game would show.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        // View ids are looked up by name at runtime, so they resolve through getIdentifier in the
        // screen's package.
        screen.findViewById(screen.getResources().getIdentifier("btnOpenRegister", "id", screen.getPackageName())).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The account field gets the given name; the password and its confirmation both get
        // "secret" so the two match.
        for (String field : new String[]{"etRegisterAccount", "etRegisterPassword", "etConfirmPassword"}) {
            ((TextView) dialog.findViewById(screen.getResources().getIdentifier(field, "id", screen.getPackageName())))
                    .setText(field.equals("etRegisterAccount") ? account : "secret");
        }
        dialog.findViewById(screen.getResources().getIdentifier("btnRegister", "id", screen.getPackageName())).performClick();
    }

    @Test
    public void anotherAccountLoggingInOnTheLoginScreenIsAnAccountSwitch() throws Exception {
        Game login = new Game(), again = new Game(), switched = new Game();
        // Without a switch callback registered, the second login would have nowhere else to be
        // reported.
        api.sqSDKSetSwitchAccountCallback(switched);
        api.sqSDKPresentLoginView(activity, login);
        register("first");
        Await.until(() -> login.code != null);
        // A different account registering on a second login screen counts as a switch: the switch
        // callback gets it, with isLogout "1", and the callback passed here is never called.
        api.sqSDKPresentLoginView(activity, again);
        register("second");
        Await.until(() -> switched.code != null);
        assertEquals("second|1", switched.data.get("loginAccount") + "|" + switched.data.get("isLogout"));
        assertNull(again.code);
    }

    @Test
    public void aGuestLogsInByTypeAndReachesTheLoggedInCalls() throws Exception {
        // Before any login the chat view only shows a toast asking the player to log in.
        api.sqSDKPresentOnlineChatView(activity);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        Game login = new Game();
        api.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, login);
        Await.until(() -> login.code != null);
        // The guest login reports its user type by the constant's name.
        assertEquals("ANYNOMOUS_TYPE", login.data.get("userType"));

        api.sqSDKPresentOnlineChatView(activity);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r9", "Rogue");
        assertEquals("com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The web float view opens whatever URL has been saved in the login DAO, so it is set
        // first.
        GM99LoginDao.INSTANCE.setWebFloatViewUrl(activity, "https://service.gamebrand.example/float");
        api.sqSDKOpenWebFloatView(activity, "s1", "r9", "Rogue");
        assertEquals("https://service.gamebrand.example/float", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /** At the game's start the ad platforms hear of it: the game gets the install's channel data, the install server the launch. */
    @Test
    public void theAdChannelDataReachesTheGameAndTheLaunchIsReported() throws Exception {
        // Channel data from the launch at init reaches the callback registered in setUp.
        Await.until(() -> adChannel.code != null);
        assertEquals("Organic|true", adChannel.data.get("af_status") + "|" + adChannel.data.get("is_first_launch"));
        List<Map<String, String>> installs = StubServer.state("installs", CopyOnWriteArrayList::new);
        // The app list the plugin reports must be non-empty and must match the "apps" field of the
        // install record the server received for this game code.
        String apps = AdPlugin.getInstance().getApps();
        Await.until(() -> installs.stream().anyMatch(i -> "king|true".equals(i.get("gameCode") + "|" + i.get("is_first_launch"))
                && !apps.isEmpty() && apps.equals(i.get("apps"))));
    }

    /** The game's and the SDK's events go to Adjust, each with its token from event_types.json. */
    @Test
    public void eventsGoToAdjustWithTheirTokens() throws Exception {
        api.sqSDKTrackGameEvent("role", "level_up", "5");
        api.sqSDKPresentLoginView(activity, new Game()); // the SDK tracks login_start
        // Each event is logged under the "Adjust" tag as "event", its token, its values and then
        // the apps list; only that prefix is compared.
        Await.until(() -> adjust("event gamevt {eventValue=5} {apps=") && adjust("event sdkevt {} {apps="));
    }

    private static boolean adjust(String sent) {
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.startsWith(sent));
    }

    /** At init, once Firebase is ready, the device's Firebase token goes to the ad platforms (uninstall tracking). */
    @Test
    public void theFirebaseTokenReachesTheAdPlatforms() throws Exception {
        // The token is the one Firebase gives for the instance; it must reach Adjust as a push
        // token and AppsFlyer as an uninstall token.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Await.until(() -> adjust("push token " + token)
                && ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.equals("uninstall token " + token)));
    }

    /** When the ad platform can't get the install's data, the conversion callback hears of it. */
    @Test
    public void aConversionFailureReachesTheConversionCallback() throws Exception {
        // Waiting here lets the conversion of the launch at init arrive before the callback is
        // replaced, so the new callback hears only the failure.
        Await.until(() -> adChannel.code != null); // the launch at init has been heard
        Result<Map<String, String>> conversion = new Result<>();
        AdPlatformManager.getInstance().setConversionCallback(conversion);
        // Set on AppsFlyerLib to make the next conversion fail with this message; the finally
        // block clears it so other tests get normal conversions.
        AppsFlyerLib.conversionFailure = "no install data";
        try {
            AdPlugin.getInstance().onAppLaunch(activity);
            conversion.await();
        } finally {
            AppsFlyerLib.conversionFailure = null;
        }
        // A failure arrives with code 0 and the message unchanged.
        assertEquals("0 no install data", conversion.code + " " + conversion.msg);
    }
}
