/*
 * Opens the login screen as the SDK does and works it by clicking and typing into views found by
 * resource name. The tests check what reaches the game's login callback, which toasts and dialogs
 * appear and which pages are started. Each test registers a fresh Game listener, so a null code
 * means the game has not been told anything yet. Covered are registering, remembered and refused
 * logins, cancelling, a lifecycle restart, linked pages, privacy and ban dialogs, the welcome
 * toast and the account history list.
 */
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
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.login.view.AccountBanDialog;
import com.lanrato.riversdk.gm99.login.view.GM99RegisterDialog;
import com.lanrato.riversdk.gm99.login.view.SafetyCertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LoginStub;

@RunWith(RobolectricTestRunner.class)
public class GM99LoginViewTest extends SdkTest {
    Game game;

    @Before
    public void listen() {
        game = new Game();
        // Runs before each test. It is called again mid-test to get a null code before a second
        // login.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, game);
    }

    /** The login screen as the SDK opens it. */
    private Activity open(Bundle extras) {
        // presentLoginView only starts an intent, so the test builds the activity from it and
        // takes it through create, start and resume itself.
        GM99LoginManager.INSTANCE.presentLoginView(activity, extras);
        return Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static <T extends View> T find(View root, String id) {
        // Looks up the id by name at run time in the app's package. The generic return is an
        // unchecked cast, so the caller's target type must match the view.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static <T extends View> T find(Activity screen, String id) {
        return find(screen.getWindow().getDecorView(), id);
    }

    private static <T extends View> T find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    @Test
    public void registerOnTheScreenThenTheRememberedAccountLogsIn() throws Exception {
        Activity screen = open(null);
        find(screen, "btnOpenRegister").performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        assertTrue(register instanceof GM99RegisterDialog);
        ((EditText) find(register, "etRegisterAccount")).setText("eve");
        ((EditText) find(register, "etRegisterPassword")).setText("pw");
        ((EditText) find(register, "etConfirmPassword")).setText("pq");
        // A mismatched confirmation is refused on the spot with a toast, and the dialog stays
        // open.
        find(register, "btnRegister").performClick();
        assertEquals("The two passwords are not the same", ShadowToast.getTextOfLatestToast());
        ((EditText) find(register, "etConfirmPassword")).setText("pw");
        find(register, "btnRegister").performClick();
        Await.until(() -> game.code != null);
        assertEquals(1, (int) game.code);
        // A successful register logs in, reports code 1 and closes the screen.
        assertTrue(screen.isFinishing());

        listen();
        screen = open(null);
        // The account just registered is filled in when the screen opens again.
        assertEquals("eve", ((EditText) find(screen, "etAccount")).getText().toString());
        ((EditText) find(screen, "etPassword")).setText("bad");
        find(screen, "btnLogin").performClick();
        Await.until(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password only shows a toast; the screen stays open and the game hears nothing.
        assertNull(game.code);
        ((EditText) find(screen, "etPassword")).setText("pw");
        find(screen, "btnLogin").performClick();
        Await.until(() -> game.code != null);
        assertEquals("eve", game.data.get("loginAccount"));
    }

    @Test
    public void closingTheScreenCancelsTheLogin() {
        Activity screen = open(null);
        find(screen, "ivClose").performClick();
        // Closing reports code -1 with the cancel message at once and finishes the screen.
        assertEquals(-1, (int) game.code);
        assertEquals("Cancelled by the user", game.data.get("msg"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLoginButtonFollowsTheFieldsWhenTheScreenComesBack() {
        GM99LoginManager.INSTANCE.presentLoginView(activity);
        // Taking the screen through pause, stop, restart and resume before typing checks that the
        // fields still enable the login button afterwards.
        ActivityController<SDKLoginActivity> screen = Robolectric.buildActivity(SDKLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().pause().stop().restart().start().resume();
        ((EditText) find(screen.get(), "etAccount")).setText("ann");
        ((EditText) find(screen.get(), "etPassword")).setText("pw");
        assertTrue(find(screen.get(), "btnLogin").isEnabled());
    }

    @Test
    public void theForgottenPasswordAndTermsPagesOpen() {
        Activity screen = open(null);
        find(screen, "ivQuestion").performClick();
        // The question icon opens the forgotten-password page, and the register dialog's service
        // link opens the terms page. Both are started activities carrying a URL extra.
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("URL").contains("center/m_forgot_pwd"));
        find(screen, "btnOpenRegister").performClick();
        find(ShadowDialog.getLatestDialog(), "tvService").performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("URL").contains("About/termsofuse"));
    }

    @Test
    public void theScreenShowsThePrivacyAndBanDialogsAndLoginWelcomes() {
        // With the privacy flag set and ban info in the extras, the screen shows both dialogs. The
        // ban dialog is the latest, so the privacy one is picked out of all shown dialogs.
        GM99LoginDao.INSTANCE.setIsShowPrivacy(activity, true);
        Bundle extras = new Bundle();
        extras.putString("ACCOUNT_BAN_INFO", "{BAN_START_DATE:'2020-01-01',BAN_REASON:'cheating',LOGIN_ACCOUNT:'dan'}");
        open(extras);
        Dialog ban = ShadowDialog.getLatestDialog();
        assertTrue(ban instanceof AccountBanDialog);
        // The expected text uses a full-width colon and must match exactly.
        assertEquals("Reason：cheating", ((TextView) find(ban, "tv_reason")).getText().toString());
        SafetyCertDialog privacy = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SafetyCertDialog) privacy = (SafetyCertDialog) d;
        // Declining the privacy dialog cancels the login with code -1 and dismisses the dialog.
        find(privacy, "btnCancel").performClick();
        assertEquals(-1, (int) game.code);
        assertFalse(privacy.isShowing());

        GM99LoginManager.INSTANCE.showWelcomeToast(activity, "eve");
        // The welcome toast uses a custom view whose tvAccount shows the name.
        assertEquals("eve", ((TextView) find(ShadowToast.getLatestToast().getView(), "tvAccount")).getText().toString());
    }

    @Test
    public void aBannedAccountLoggingInOnTheScreenSeesTheBanDialog() throws Exception {
        // The account is put straight into the stub with a past ban, so logging in on the screen
        // shows the ban dialog and never calls the game.
        LoginStub.accounts().put("dan", new java.util.HashMap<>(java.util.Map.of("LOGIN_ACCOUNT", "dan", "pwd", "pw",
                "BAN_START_DATE", "2020-01-01", "BAN_REASON", "cheating")));
        Activity screen = open(null);
        ((EditText) find(screen, "etAccount")).setText("dan");
        ((EditText) find(screen, "etPassword")).setText("pw");
        find(screen, "btnLogin").performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AccountBanDialog);
        assertEquals("Reason：cheating", ((TextView) find(ShadowDialog.getLatestDialog(), "tv_reason")).getText().toString());
        assertNull(game.code);
    }

    @Test
    public void theHistoryListFillsInAnAccountAndDeletesOne() {
        GM99LoginDao.INSTANCE.addAccountInfo(activity, "ann", "1-2");
        GM99LoginDao.INSTANCE.addAccountInfo(activity, "bob", "2");
        Activity screen = open(null);
        find(screen, "ivAccountList").performClick();
        ListView list = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "lvAccountList");
        // The most recently added account is listed first, so bob is at position 0 and ann at 1.
        View bob = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) find(bob, "tvAccount")).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("ann", ((EditText) find(screen, "etAccount")).getText().toString());
        // Picking a history entry fills in both the account and its saved password.
        assertEquals("1-2", ((EditText) find(screen, "etPassword")).getText().toString());
        // The delete icon on a row removes that account from storage, leaving one.
        find(bob, "ivDelete").performClick();
        assertEquals(1, GM99LoginDao.INSTANCE.getAllAccountInfo(activity).size());
    }
}
