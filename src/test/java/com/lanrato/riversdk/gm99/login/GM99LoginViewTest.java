package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.login.view.AccountBanDialog;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;
import com.lanrato.riversdk.gm99.login.view.GM99RegisterDialog;
import com.lanrato.riversdk.gm99.login.view.SafetyCertDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99LoginViewTest {
    Activity activity;
    Game game;

    /** The game's login callback. */
    static class Game extends SDKCallback {
        Integer code;
        Map<String, String> data;

        public void onResult(int code, Map<String, String> data) {
            this.data = data;
            this.code = code;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        GM99LoginManagerTest.setUpSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, game);
    }

    private GM99LoginView open(Bundle extras) {
        GM99LoginView view = new GM99LoginView(activity, extras);
        activity.setContentView(view);
        view.onCreate(activity);
        return view;
    }

    private static <T extends View> T find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static <T extends View> T find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void registerOnTheScreenThenTheRememberedAccountLogsIn() throws Exception {
        GM99LoginView view = open(null);
        find(view, "btnOpenRegister").performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof GM99RegisterDialog);
        ((EditText) find(register, "etRegisterAccount")).setText("eve");
        ((EditText) find(register, "etRegisterPassword")).setText("pw");
        ((EditText) find(register, "etConfirmPassword")).setText("pq");
        find(register, "btnRegister").performClick();
        assertEquals("The two passwords are not the same", ShadowToast.getTextOfLatestToast());
        ((EditText) find(register, "etConfirmPassword")).setText("pw");
        find(register, "btnRegister").performClick();
        Await.until(() -> game.code != null);
        assertEquals(1, (int) game.code);
        assertTrue(activity.isFinishing());

        setUp();
        view = open(null);
        assertEquals("eve", ((EditText) find(view, "etAccount")).getText().toString());
        ((EditText) find(view, "etPassword")).setText("bad");
        find(view, "btnLogin").performClick();
        Await.until(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.code);
        ((EditText) find(view, "etPassword")).setText("pw");
        find(view, "btnLogin").performClick();
        Await.until(() -> game.code != null);
        assertEquals("eve", game.data.get("loginAccount"));
    }

    @Test
    public void closingTheScreenCancelsTheLogin() {
        find(open(null), "ivClose").performClick();
        assertEquals(-1, (int) game.code);
        assertEquals("Cancelled by the user", game.data.get("msg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenShowsThePrivacyAndBanDialogsAndLoginWelcomes() {
        GM99LoginDao.INSTANCE.setIsShowPrivacy(activity, true);
        Bundle extras = new Bundle();
        extras.putString("ACCOUNT_BAN_INFO", "{BAN_START_DATE:'2020-01-01',BAN_REASON:'cheating',LOGIN_ACCOUNT:'dan'}");
        open(extras);
        Dialog ban = ShadowDialog.getLatestDialog();
        assertTrue(ban instanceof AccountBanDialog);
        assertEquals("Reason：cheating", ((TextView) find(ban, "tv_reason")).getText().toString());
        SafetyCertDialog privacy = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SafetyCertDialog) privacy = (SafetyCertDialog) d;
        find(privacy, "btnCancel").performClick();
        assertEquals(-1, (int) game.code);
        assertFalse(privacy.isShowing());

        GM99LoginManager.INSTANCE.showWelcomeToast(activity, "eve");
        assertEquals("eve", ((TextView) find(ShadowToast.getLatestToast().getView(), "tvAccount")).getText().toString());
    }

    @Test
    public void theHistoryListFillsInAnAccountAndDeletesOne() {
        GM99LoginDao.INSTANCE.addAccountInfo(activity, "ann", "1");
        GM99LoginDao.INSTANCE.addAccountInfo(activity, "bob", "2");
        GM99LoginView view = open(null);
        find(view, "ivAccountList").performClick();
        ListView list = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "lvAccountList");
        View bob = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) find(bob, "tvAccount")).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("ann", ((EditText) find(view, "etAccount")).getText().toString());
        assertEquals("1", ((EditText) find(view, "etPassword")).getText().toString());
        find(bob, "ivDelete").performClick();
        assertEquals(1, GM99LoginDao.INSTANCE.getAllAccountInfo(activity).size());
    }
}
