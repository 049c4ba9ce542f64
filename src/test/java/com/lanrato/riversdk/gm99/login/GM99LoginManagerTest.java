/*
 * Drives the login manager against the stub login server through register, auto-login, logout,
 * guest, Facebook, refused and banned logins. Each action reports to a Result that the test
 * awaits, then asserts its code, data or message. Calls flagged as coming from the game instead
 * show a toast or restart the login view, which the helper reads from the activity's started
 * intents. Stub account records are edited directly to simulate binding and bans between calls.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.login.dao.GM99LoginDao;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.LoginStub;

@RunWith(RobolectricTestRunner.class)
public class GM99LoginManagerTest extends SdkTest {
    static final GM99LoginManager login = GM99LoginManager.INSTANCE;

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one start of the
     * login view, named by the IVIEW_CLASS_PATH extra.
     */
    private Intent loginViewOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lanrato.riversdk.gm99.login.view.GM99LoginView", intent.getStringExtra("IVIEW_CLASS_PATH"));
        return intent;
    }

    @Test
    public void aRegisteredAccountIsSavedAndLogsInAgainByItselfUntilLogout() throws Exception {
        Result<Map<String, String>> reg = new Result<>();
        login.doRegisterAction(activity, "ann", "pw1", reg);
        assertEquals(1, (int) reg.await().code);
        assertEquals("ann", reg.data.get("loginAccount"));
        assertEquals("NORMAL_TYPE", reg.data.get("userType"));
        assertFalse(reg.data.get("sign").isEmpty());
        // the password is kept encrypted, in the account list too
        String stored = PrefUtils.getString(activity, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_PWD", "");
        // The saved password must be non-empty yet differ from the plain one, and the account list
        // must not contain the plain password either.
        assertNotEquals("pw1", stored);
        assertFalse(stored.isEmpty());
        assertFalse(PrefUtils.getString(activity, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_ACCOUNTS", "").contains("pw1"));

        // Drops only the in-memory session, so the auto-login below has to use what was stored at
        // registration, and it must bring back the same user id.
        UserInformation.getInstance().clearLoginData();
        Result<Map<String, String>> auto = new Result<>();
        login.doAutoLoginAction(activity, true, auto);
        assertEquals(1, (int) auto.await().code);
        assertEquals(reg.data.get("userId"), auto.data.get("userId"));
        assertTrue(UserInformation.getInstance().isLoggedIn());

        Result<Map<String, String>> out = new Result<>();
        login.logout(activity, out);
        // Logout reports at once, with no waiting, and afterwards auto-login is no longer
        // possible.
        assertEquals(1, (int) out.code);
        assertFalse(UserInformation.getInstance().isLoggedIn());
        assertFalse(login.canAutoLogin(activity));
        // With nothing left to log in with, auto-login falls back to opening the login view.
        login.doAutoLoginAction(activity, true, new Result<>());
        loginViewOpened();
    }

    @Test
    public void aRefusedLoginReachesTheCallerOrReopensTheLoginView() throws Exception {
        Result<Map<String, String>> first = new Result<>();
        login.doRegisterAction(activity, "bob", "right", first);
        first.await();
        Result<Map<String, String>> again = new Result<>();
        login.doRegisterAction(activity, "bob", "other", again);
        // Registering an existing name is refused with code 0 and a message, whatever the
        // password.
        assertEquals(0, (int) again.await().code);
        assertEquals("The account already exists", again.msg);

        Result<Map<String, String>> wrong = new Result<>();
        // Passing false as the second argument sends the refusal to the Result. With true, as
        // below, the manager toasts the message and reopens the login view instead.
        login.doLoginAction(activity, false, UserType.NORMAL_TYPE, "bob", "wrong", wrong);
        assertEquals(0, (int) wrong.await().code);
        assertEquals("Wrong account or password", wrong.msg);

        // asked by the game: the message as a toast, then the login screen
        login.doLoginAction(activity, true, UserType.NORMAL_TYPE, "bob", "wrong", new Result<>());
        // The toast appears only after the stub replies, so the test polls for it.
        Await.until(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        loginViewOpened();
    }

    @Test
    public void aGuestLogsInByDeviceAndIsUnboundUntilItsAccountIsBound() throws Exception {
        // The device id is filled in asynchronously and the guest account name is built from it,
        // so the test waits until it is set.
        Await.until(() -> !SdkInformation.getInstance().getGpId().isEmpty());
        String account = "guest_" + SdkInformation.getInstance().getGpId();
        Result<Map<String, String>> guest = new Result<>();
        login.doLoginAction(activity, true, UserType.ANYNOMOUS_TYPE, guest);
        assertEquals(1, (int) guest.await().code);
        assertEquals(account, guest.data.get("loginAccount"));
        assertEquals("ANYNOMOUS_TYPE", guest.data.get("userType"));

        Result<JSONObject> bind = new Result<>();
        login.getUserBindStatus(activity, bind);
        // 90001 is expected while the guest has no bound account. Once the stub record gains a
        // BINDING_USER, the same call returns 90000 and UserInformation carries the bound name.
        assertEquals(90001, (int) bind.await().code);
        assertFalse(UserInformation.getInstance().isBound());

        LoginStub.accounts().get(account).put("BINDING_USER", "carl");
        bind = new Result<>();
        login.getUserBindStatus(activity, bind);
        assertEquals(90000, (int) bind.await().code);
        assertTrue(UserInformation.getInstance().isBound());
        assertEquals("carl", UserInformation.getInstance().getBindingUser());
    }

    @Test
    public void facebookLoginUsesTheSignInAndLogoutSignsOut() throws Exception {
        Result<Map<String, String>> fb = new Result<>();
        login.doLoginAction(activity, true, UserType.FACEBOOK_TYPE, fb);
        assertEquals(1, (int) fb.await().code);
        // Facebook accounts come back with an fb_ prefix, and logout must also clear the Facebook
        // access token.
        assertTrue(fb.data.get("loginAccount").startsWith("fb_"));
        assertEquals("FACEBOOK_TYPE", fb.data.get("userType"));

        login.logout(activity, new Result<>());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void aBannedAccountIsRefusedAndABanToComeIsWarnedOf() throws Exception {
        Result<Map<String, String>> first = new Result<>();
        login.doRegisterAction(activity, "dan", "pw", first);
        first.await();
        // A ban start date in the past makes login fail with -50002 and a message that is itself a
        // JSON object holding the ban fields.
        LoginStub.accounts().get("dan").put("BAN_START_DATE", "2020-01-01");
        LoginStub.accounts().get("dan").put("BAN_REASON", "cheating");
        Result<Map<String, String>> banned = new Result<>();
        login.doLoginAction(activity, false, UserType.NORMAL_TYPE, "dan", "pw", banned);
        assertEquals(-50002, (int) banned.await().code);
        assertEquals("cheating", new JSONObject(banned.msg).getString("BAN_REASON"));
        // asked by the game: the login screen tells of the ban
        login.doLoginAction(activity, true, UserType.NORMAL_TYPE, "dan", "pw", new Result<>());
        // Peek rather than take, so loginViewOpened still receives the intent and can read its ban
        // extra.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(loginViewOpened().getStringExtra("ACCOUNT_BAN_INFO").contains("2020-01-01"));

        // A start date far in the future lets the login succeed, but the returned data leads
        // showBanAccountDialogIfNeed to show a warning dialog.
        LoginStub.accounts().get("dan").put("BAN_START_DATE", "2999-01-01");
        Result<Map<String, String>> warned = new Result<>();
        login.doLoginAction(activity, false, UserType.NORMAL_TYPE, "dan", "pw", warned);
        assertEquals(1, (int) warned.await().code);
        login.showBanAccountDialogIfNeed(activity, warned.data);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountWarnDialog);
    }

    @Test
    public void firstPlayMatchesWholeAccountNames() {
        GM99LoginDao dao = GM99LoginDao.INSTANCE;
        dao.addFirstPlayLoginAccount(activity, "ann");
        // A stored name that merely begins with the asked one does not count; only whole names
        // match.
        assertFalse(dao.loginAccountHasPlayed(activity, "an"));
    }
}
