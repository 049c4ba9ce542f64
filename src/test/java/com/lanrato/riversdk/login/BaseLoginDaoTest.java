/*
 * Checks what BaseLoginDao stores for a login and how UserInformation reads it back: the reply's
 * ids and tokens, the binding user of a bound account, and logout. It also checks the saved
 * account history of name and password pairs. login() stores a reply and then blanks the in-memory
 * fields, so every getter that still returns a value must have read the stored copy.
 */
package com.lanrato.riversdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseLoginDaoTest {
    private final BaseLoginDao dao = new BaseLoginDao();

    private UserInformation login(String json) throws Exception {
        UserInformation user = UserInformation.getInstance();
        user.init(RuntimeEnvironment.getApplication());
        // The JSON uses unquoted keys and single quotes, which org.json's parser accepts.
        dao.updateUserProfileInApps(user.getContext(), UserType.NORMAL_TYPE, new JSONObject(json));
        // memory cleared: the getters read what the dao stored
        user.setLoginAccount("");
        user.setGameToken("");
        user.setLoginToken("");
        user.setUserId("");
        user.setUserType(null);
        return user;
    }

    @Test
    public void loginStateIsStoredAndReadBack() throws Exception {
        // USER_TYPE 1 is expected to come back as NORMAL_TYPE, and IS_BINDING 0 as not bound.
        UserInformation user = login("{ID:'42',LOGIN_ACCOUNT:'ann',GAME_TOKEN:'g1',LOGIN_TOKEN:'l1',"
                + "TIMESTAMP:'100',IS_BINDING:0,USER_TYPE:1}");
        assertEquals("ann", user.getLoginAccount2());
        assertEquals("g1", user.getGameToken());
        assertEquals("l1", user.getLoginToken());
        assertEquals("42", user.getUserId2());
        assertEquals(UserType.NORMAL_TYPE, user.getUserType());
        assertTrue(user.isLoggedIn());
        assertFalse(user.isBound());

        user.clearLoginData();
        assertFalse(user.isLoggedIn());
        assertEquals("", user.getLoginAccount2());
        // After clearLoginData the dao is expected to report NULL_TYPE rather than the type stored
        // at login.
        assertEquals(UserType.NULL_TYPE, dao.getCurUserType(user.getContext()));
    }

    @Test
    public void aBoundAccountLogsInAsItsBindingUser() throws Exception {
        UserInformation user = login("{ID:'7',LOGIN_ACCOUNT:'guest7',BINDING_USER:'bob',GAME_TOKEN:'g',"
                + "LOGIN_TOKEN:'l',TIMESTAMP:'1',IS_BINDING:1}");
        // With IS_BINDING 1, the account read back is BINDING_USER "bob", not LOGIN_ACCOUNT
        // "guest7".
        assertEquals("bob", user.getLoginAccount2());
        assertTrue(user.isBound());
    }

    @Test
    public void accountHistoryKeepsTheLastThreeNewestFirstAndDeletesByExactName() {
        Context cx = RuntimeEnvironment.getApplication();
        // Five adds, one repeating "ann" with a new password, then a delete of "bo". The expected
        // result keeps "bob2", so deleting "bo" must not remove a name that merely starts with it.
        dao.addAccountInfo(cx, "ann", "1");
        dao.addAccountInfo(cx, "bob", "2");
        dao.addAccountInfo(cx, "ann", "9");
        dao.addAccountInfo(cx, "bo", "3");
        dao.addAccountInfo(cx, "dan", "4");
        dao.deleteAccountInfo(cx, "bo");
        StringBuilder sb = new StringBuilder();
        for (com.lanrato.riversdk.core.login.model.UserInfo u : dao.getAllAccountInfo(cx)) {
            // Each entry is written as name, password and a space, so two entries read "dan4 bob2
            // ".
            sb.append(u.getUsername()).append(u.getPwd()).append(' ');
        }
        assertEquals("dan4 bob2 ", sb.toString());
    }

    @Test
    public void anAccountNameWithADashIsOneEntry() {
        Context cx = RuntimeEnvironment.getApplication();
        // Both the name and the second password contain a dash; re-adding the same name must leave
        // one entry, holding the newer password "2-3", and deleting that name must empty the list.
        dao.addAccountInfo(cx, "ann-lee@mail.example", "1");
        dao.addAccountInfo(cx, "ann-lee@mail.example", "2-3");
        assertEquals(1, dao.getAllAccountInfo(cx).size());
        assertEquals("ann-lee@mail.example", dao.getAllAccountInfo(cx).get(0).getUsername());
        assertEquals("2-3", dao.getAllAccountInfo(cx).get(0).getPwd());
        dao.deleteAccountInfo(cx, "ann-lee@mail.example");
        assertTrue(dao.getAllAccountInfo(cx).isEmpty());
    }

    @Test
    public void aLoginWithNoUserTypeIsStoredToo() throws Exception {
        Context cx = RuntimeEnvironment.getApplication();
        UserInformation.getInstance().init(cx);
        // Both the user type and the token, timestamp and binding fields are missing, yet the id
        // and the logged-in status are expected to be stored.
        dao.updateUserProfileInApps(cx, null, new JSONObject("{ID:'5',LOGIN_ACCOUNT:'cat',GAME_TOKEN:'g5'}"));
        assertEquals("5", dao.getUserId(cx));
        assertTrue(dao.getLoginStatus(cx));
    }
}
