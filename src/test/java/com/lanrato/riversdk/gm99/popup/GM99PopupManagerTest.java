/*
 * Feeds popup configurations to the popup manager and follows the web screens it starts, reading
 * each popup link from the forward query parameter of the loaded URL. The tests cover an event's
 * popups shown in order with the first preloaded, and the page bridge calls that pass popup data,
 * record visits, finish a popup and hide an event's popups for some days. They also cover a
 * trigger mode where only a matching action id opens a popup. A logged-in account is set before
 * each test.
 */
package com.lanrato.riversdk.gm99.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.gm99.webview.GM99WebViewTest;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GM99PopupManagerTest extends SdkTest {
    @Before
    public void loggedIn() {
        UserInformation.getInstance().setLoginAccount("u1");
    }

    private static String popup(String id, String event, String more) {
        // Builds one popup entry. The extra text is appended raw inside the object, so it must
        // start with a comma or be empty.
        return "{popupId:'" + id + "',popupLink:'https://events.gamebrand.example/popup/" + id + "',popupEvent:'" + event + "'" + more + "}";
    }

    private static String forward(SDKWebView web) {
        return GM99WebViewTest.loaded(web).getQueryParameter("forward");
    }

    @Test
    public void popupsOfAnEventOpenOneAfterAnotherAndTheFirstIsPreloaded() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(activity, new JSONObject("{triggerMode:1,popups:["
                + popup("201", "add_server", ",preload:1") + "," + popup("202", "add_server", "") + "]}"));
        // A popup marked preload gets a tagged web view, with the sdkCtrl bridge attached, loading
        // its link as soon as the config is set.
        SDKWebView preloaded = SDKWebViewManager.getInstance().getWebView(activity, "TAG_POPUP_WBVIEW");
        assertTrue(forward(preloaded).startsWith("https://events.gamebrand.example/popup/201?"));
        assertTrue(shadowOf(preloaded).getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);

        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "add_server");
        SDKWebView first = GM99WebViewTest.open(activity, null);
        assertTrue(forward(first).startsWith("https://events.gamebrand.example/popup/201?"));
        GM99JSMethod page = (GM99JSMethod) shadowOf(first).getJavascriptInterface("sdkCtrl");
        page.initPopupInfo("{callback:'showPopup'}");
        // The page's callback is evaluated with the popup's JSON passed as a quoted, escaped
        // string.
        assertTrue(shadowOf(first).getLastEvaluatedJavascript().startsWith("showPopup(\"{\\\"popupId\\\":\\\"201\\\""));
        page.notifyVisit("{visits:3}");
        assertEquals("{visits:3}", GM99PopupManager.INSTANCE.getPopupConfigParams().getString("popupVisit"));

        page.onPopupWindowFinished("{}");
        // Finishing a popup closes its screen and opens the event's next popup. Once all have
        // shown, the same event opens nothing more.
        assertTrue(first.getActivity().isFinishing());
        assertTrue(forward(GM99WebViewTest.open(activity, null)).startsWith("https://events.gamebrand.example/popup/202?"));
        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "add_server");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPopupPageHidesAnEventsPopupsForDaysTillUnchecked() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(activity, new JSONObject("{triggerMode:1,popups:["
                + popup("301", "level_up", "") + "," + popup("302", "vip_up", "") + "]}"));
        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "level_up");
        GM99JSMethod page = (GM99JSMethod) shadowOf(GM99WebViewTest.open(activity, null)).getJavascriptInterface("sdkCtrl");
        // checked:1 hides the named event's popups for the given days, even when another event's
        // page asks. checked:0 with popup ids lifts the hiding for those ids.
        page.hideWindowWithinDays("{checked:1,days:3,popupEvent:'vip_up'}");
        page.onPopupWindowFinished("{}");
        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "vip_up");
        assertNull(shadowOf(activity).getNextStartedActivity());

        page.hideWindowWithinDays("{checked:0,popupIds:'302'}");
        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "vip_up");
        assertTrue(forward(GM99WebViewTest.open(activity, null)).startsWith("https://events.gamebrand.example/popup/302?"));
    }

    @Test
    public void withTcaTriggersOnlyTheActionIdOpensAPopup() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(activity, new JSONObject("{triggerMode:2,popups:[" + popup("401", "vip_up", ",actionId:'41'") + "]}"));
        GM99PopupManager.INSTANCE.popupWindowByEvent(activity, "vip_up");
        // In trigger mode 2 the event alone opens nothing; only the TCA call with the popup's
        // action id does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        GM99PopupManager.INSTANCE.tcaPopupWindowByActionId(activity, "41", "vip_up", "");
        assertTrue(forward(GM99WebViewTest.open(activity, null)).startsWith("https://events.gamebrand.example/popup/401?"));
    }
}
