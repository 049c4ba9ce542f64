package com.lanrato.riversdk.gm99.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.gm99.webview.GM99WebViewTest;
import com.lanrato.riversdk.gm99.webview.js.GM99JSMethod;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GM99PopupManagerTest {
    private Activity game;

    @Before
    public void loggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        SdkInformation.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().setLoginAccount("u1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String popup(String id, String event, String more) {
        return "{popupId:'" + id + "',popupLink:'https://events.gamebrand.example/popup/" + id + "',popupEvent:'" + event + "'" + more + "}";
    }

    private static String forward(SDKWebView web) {
        return GM99WebViewTest.loaded(web).getQueryParameter("forward");
    }

    @Test
    public void popupsOfAnEventOpenOneAfterAnotherAndTheFirstIsPreloaded() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(game, new JSONObject("{triggerMode:1,popups:["
                + popup("201", "add_server", ",preload:1") + "," + popup("202", "add_server", "") + "]}"));
        SDKWebView preloaded = SDKWebViewManager.getInstance().getWebView(game, "TAG_POPUP_WBVIEW");
        assertTrue(forward(preloaded).startsWith("https://events.gamebrand.example/popup/201?"));
        assertTrue(shadowOf(preloaded).getJavascriptInterface("sdkCtrl") instanceof GM99JSMethod);

        GM99PopupManager.INSTANCE.popupWindowByEvent(game, "add_server");
        SDKWebView first = GM99WebViewTest.open(game, null);
        assertTrue(forward(first).startsWith("https://events.gamebrand.example/popup/201?"));
        GM99JSMethod page = (GM99JSMethod) shadowOf(first).getJavascriptInterface("sdkCtrl");
        page.initPopupInfo("{callback:'showPopup'}");
        assertTrue(shadowOf(first).getLastEvaluatedJavascript().startsWith("showPopup(\"{\\\"popupId\\\":\\\"201\\\""));
        page.notifyVisit("{visits:3}");
        assertEquals("{visits:3}", GM99PopupManager.INSTANCE.getPopupConfigParams().getString("popupVisit"));

        page.onPopupWindowFinished("{}");
        assertTrue(first.getActivity().isFinishing());
        assertTrue(forward(GM99WebViewTest.open(game, null)).startsWith("https://events.gamebrand.example/popup/202?"));
        GM99PopupManager.INSTANCE.popupWindowByEvent(game, "add_server");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aPopupHiddenForDaysStaysShutTillUnchecked() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(game, new JSONObject("{triggerMode:1,popups:[" + popup("301", "level_up", "") + "]}"));
        GM99PopupManager.INSTANCE.setHide(game, true, 3, "", "level_up");
        GM99PopupManager.INSTANCE.popupWindowByEvent(game, "level_up");
        assertNull(shadowOf(game).getNextStartedActivity());

        GM99PopupManager.INSTANCE.setHide(game, false, 0, "301", "");
        GM99PopupManager.INSTANCE.popupWindowByEvent(game, "level_up");
        Uri url = GM99WebViewTest.loaded(GM99WebViewTest.open(game, null));
        assertTrue(url.getQueryParameter("forward").startsWith("https://events.gamebrand.example/popup/301?"));
    }

    @Test
    public void withTcaTriggersOnlyTheActionIdOpensAPopup() throws Exception {
        GM99PopupManager.INSTANCE.setPopupConfig(game, new JSONObject("{triggerMode:2,popups:[" + popup("401", "vip_up", ",actionId:'41'") + "]}"));
        GM99PopupManager.INSTANCE.popupWindowByEvent(game, "vip_up");
        assertNull(shadowOf(game).getNextStartedActivity());
        GM99PopupManager.INSTANCE.tcaPopupWindowByActionId(game, "41", "vip_up", "");
        assertTrue(forward(GM99WebViewTest.open(game, null)).startsWith("https://events.gamebrand.example/popup/401?"));
    }
}
