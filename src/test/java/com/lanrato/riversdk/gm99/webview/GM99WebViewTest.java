/*
 * Robolectric tests for the GM99 web pages. SDK calls and GM99WebViewUtils start WebViewActivity;
 * open() builds that activity from the started intent and extracts its SDKWebView, and loaded()
 * reads the last URL the view loaded. The tests check several things: pages go through a
 * direct-login URL whose token is signed over the account and the timestamp; the sdkCtrl bridge
 * object opens browsers and pages, shares, tracks events and closes the screen; and the toolbar
 * buttons reload, close and upload the log. The ShowViewCallback records show and dismiss, in
 * order, into shown.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.utils.GM99WebParamsWrapper;
import com.lanrato.riversdk.gm99.webview.utils.GM99WebViewUtils;
import com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99WebViewTest extends SdkTest {
    private final List<String> shown = new ArrayList<>();
    /**
     * Appends to shown in the order the view reports, so the user center test can check for one
     * show and then one dismiss.
     */
    private final ShowViewCallback callback = new ShowViewCallback() {
        public void onViewShow() {
            shown.add("show");
        }

        public void onViewDismiss() {
            shown.add("dismiss");
        }
    };

    /** u1 (uid 7) logged in on server s1. */
    @Before
    public void loggedIn() {
        UserInformation user = UserInformation.getInstance();
        user.setLoginAccount("u1");
        user.setUserId("7");
        user.setServerId("s1");
        user.setLoginStatus(true);
        // Social share is initialised because the fbShare bridge call goes through it.
        GM99SocialShareManager.INSTANCE.initSocial();
    }

    /** Opens the SDK's web page screen that from started; returns its web view. */
    public static SDKWebView open(Activity from, List<ActivityController<WebViewActivity>> keep) {
        // The next started intent must target WebViewActivity, or the test fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle so the screen builds its views; the controller is handed back
        // through keep only when the caller wants to destroy the screen later.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        if (keep != null) keep.add(c);
        // The web view is the first child of the content view's first child.
        return (SDKWebView) ((ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    public static Uri loaded(SDKWebView web) {
        // Parses the last URL passed to loadUrl so tests can read its query parameters.
        return Uri.parse(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theUserCenterOpensSignedInTheSessionWithTheBridgeAndToolbar() {
        new GM99SDKApi().sqSDKPresentUserCenterView(activity, callback);
        List<ActivityController<WebViewActivity>> screens = new ArrayList<>();
        SDKWebView web = open(activity, screens);

        Uri url = loaded(web);
        assertEquals("https://passport.gamebrand.example/login/dirLogin", url.buildUpon().clearQuery().toString());
        // The token must be SignUtils.sign over account, the URL's own timeStamp and
        // "king-passport-key", concatenated in that order.
        assertEquals(SignUtils.sign("u1" + url.getQueryParameter("timeStamp") + "king-passport-key"), url.getQueryParameter("token"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("https://passport.gamebrand.example/center/mobile", forward.buildUpon().clearQuery().toString());
        // The forward URL carries params as account*1001*server joined with asterisks.
        assertEquals("u1*1001*s1", forward.getQueryParameter("params"));
        assertTrue(web instanceof GM99SDKWebview);
        assertTrue(shadowOf(web).getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);
        assertTrue(web.getExtendView() instanceof GM99WebviewToolBar);
        // Destroying the screen must report dismiss after show.
        screens.get(0).destroy();
        assertEquals("[show, dismiss]", shown.toString());
    }

    @Test
    public void bridgeCallsOpenPagesShareAndCloseTheScreen() throws Exception {
        GM99WebViewUtils.INSTANCE.openWebView(activity, "https://www.gamebrand.example/news", null);
        SDKWebView web = open(activity, null);
        Activity screen = web.getActivity();
        GM99JSMethod page = (GM99JSMethod) shadowOf(web).getJavascriptInterface("sdkCtrl");

        // Bridge arguments are lenient JSON strings with single quotes; openBrowser starts an
        // ACTION_VIEW intent from the web screen.
        page.openBrowser("{url:'https://www.gamebrand.example/a'}");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.gamebrand.example/a", browser.getDataString());

        // With loginDir the new page goes through direct login as well, and appendParams adds
        // loginAccount to its forward URL.
        page.openWebView("{url:'https://www.gamebrand.example/b',appendParams:1,loginDir:1}");
        Uri inApp = loaded(open(screen, null));
        assertEquals("https://passport.gamebrand.example/login/dirLogin", inApp.buildUpon().clearQuery().toString());
        Uri b = Uri.parse(inApp.getQueryParameter("forward"));
        assertEquals("https://www.gamebrand.example/b", b.buildUpon().clearQuery().toString());
        assertEquals("u1", b.getQueryParameter("loginAccount"));

        // The FAQ opens in the browser, with its forward URL signed as mtoken over account and
        // mtimestamp.
        page.openFaqInBrowser();
        Uri faq = Uri.parse(Uri.parse(shadowOf(screen).getNextStartedActivity().getDataString()).getQueryParameter("forward"));
        assertEquals("https://msupport.gamebrand.example/SupportOrder/create", faq.buildUpon().clearQuery().toString());
        assertEquals(SignUtils.sign("u1" + faq.getQueryParameter("mtimestamp") + "king-passport-key"), faq.getQueryParameter("mtoken"));

        // VIP chat also opens in the browser, and its forward URL carries domain 4.
        page.openVIPChatInBrowser("1001", "s1");
        Uri vip = Uri.parse(Uri.parse(shadowOf(screen).getNextStartedActivity().getDataString()).getQueryParameter("forward"));
        assertEquals("4", vip.getQueryParameter("domain"));

        // fbShare answers through the JavaScript function named in callback, with a result of "1",
        // and shows a toast.
        page.fbShare("{link:'https://www.gamebrand.example/event',callback:'shared'}");
        Await.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("shared(\"{\\\"result\\\":\\\"1\\\""));
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());

        // closeWebview finishes the web screen.
        page.closeWebview();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chatOpensInTheBrowserAndALinkInThePageWithTheSession() {
        new GM99SDKApi().sqSDKPresentOnlineChatView(activity);
        // Online chat opens in the browser, signed in the same way as the FAQ page.
        Uri chat = Uri.parse(Uri.parse(shadowOf(activity).getNextStartedActivity().getDataString()).getQueryParameter("forward"));
        assertEquals("https://mchatkf.portal.example/v2/", chat.buildUpon().clearQuery().toString());
        assertEquals(SignUtils.sign("u1" + chat.getQueryParameter("mtimestamp") + "king-passport-key"), chat.getQueryParameter("mtoken"));

        // A link opened in the page gets serverId added to its forward URL.
        new GM99SDKApi().sqSDKOpenLink(activity, "https://www.gamebrand.example/event", callback);
        Uri link = Uri.parse(loaded(open(activity, null)).getQueryParameter("forward"));
        assertEquals("https://www.gamebrand.example/event", link.buildUpon().clearQuery().toString());
        assertEquals("s1", link.getQueryParameter("serverId"));
    }

    @Test
    public void theRechargePageIsSignedOverTheTimeItSends() {
        // The recharge URL's sign covers "king", the server id, the user id and the timeStamp it
        // sends, in that order.
        Uri url = Uri.parse(GM99WebParamsWrapper.INSTANCE.getUrl(WebViewUtil.WebType.RECHARGE, null));
        String time = url.getQueryParameter("timeStamp");
        assertNotNull(time);
        assertEquals(SignUtils.sign("king" + "s1" + "7" + time), url.getQueryParameter("sign"));
    }

    @Test
    public void bridgeEventsAreTracked() throws Exception {
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        GM99WebViewUtils.INSTANCE.openWebView(activity, "https://www.gamebrand.example/news", null);
        List<ActivityController<WebViewActivity>> screens = new ArrayList<>();
        GM99JSMethod page = (GM99JSMethod) shadowOf(open(activity, screens)).getJavascriptInterface("sdkCtrl");
        // Cleared after the page opens, so only the bridge calls below are matched.
        events.clear();

        page.trackEvent("{eventName:'web_click',eventKey:'banner',eventValue:{pos:'1'}}");
        page.trackLoadTime("{loadTime:'320'}");
        page.pushOpStack("{op:'bind'}");
        page.changeStoreStatus("{status:'paid'}");
        screens.get(0).destroy();
        Map<String, String> byName = new java.util.HashMap<>();
        Await.until(() -> {
            // Re-indexes every event on each poll as id/ext mapped to e2, until all four expected
            // pairs are present.
            for (Map<String, String> e : events) byName.put(e.get("id") + "/" + e.get("ext"), e.get("e2"));
            return byName.keySet().containsAll(List.of("web_click/banner", "sdk_web/web_load_time",
                    "web_operation/operations", "web_operation/third_part_pay_result"));
        });
        assertEquals("{\"pos\":\"1\"}", byName.get("web_click/banner"));
        // The load-time event carries the page URL with its slashes JSON-escaped.
        assertTrue(byName.get("sdk_web/web_load_time").contains("www.gamebrand.example\\/news"));
        assertTrue(byName.get("web_operation/operations").contains("bind"));
        assertTrue(byName.get("web_operation/third_part_pay_result").contains("paid"));
    }

    @Test
    public void toolbarButtonsDriveThePageAndFiveForwardTapsSendTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChunkManager.init(app);
        LogHelper.init(app, "RiverSDK", 1);
        LogHelper.i("T", "a line to send");
        List<Map<String, String>> files = StubServer.state("logFiles", CopyOnWriteArrayList::new);
        // Cleared so the wait below can only be met by an upload from this test.
        files.clear();
        GM99WebViewUtils.INSTANCE.openWebView(activity, "https://www.gamebrand.example/news", null);
        SDKWebView web = open(activity, null);
        GM99WebviewToolBar bar = (GM99WebviewToolBar) web.getExtendView();

        bar.findViewById(id("iv_reload")).performClick();
        // The shadow counts reload calls; exactly one tap means one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Five taps on the forward button upload the log without closing the screen.
        for (int i = 0; i < 5; i++) bar.findViewById(id("iv_gofoward")).performClick();
        Await.until(() -> files.stream().anyMatch(f -> f.get("text").contains("a line to send")));
        assertFalse(web.getActivity().isFinishing());
        // The close button finishes the web screen.
        bar.findViewById(id("iv_close")).performClick();
        assertTrue(web.getActivity().isFinishing());
    }

    /**
     * Looks up a view id by its resource name in the app's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
