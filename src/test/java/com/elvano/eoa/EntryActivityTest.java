/*
 * Starts WXEntryActivity with wx_command and wx_ext_info extras and checks two commands. "show"
 * displays the ext info as a toast, and "get" starts the game's MainActivity.
 */
package com.elvano.eoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvano.eoa.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    static Intent wx(String command) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_command", command).putExtra("wx_ext_info", "room=42");
    }

    @Test
    public void weChatShowMessageToastsItsExtInfoAndGetMessageOpensTheGame() {
        Robolectric.buildActivity(WXEntryActivity.class, wx("show")).setup();
        assertEquals("room=42", ShadowToast.getTextOfLatestToast());
        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class, wx("get")).setup().get();
        // getNextStartedActivity reads the intent the activity launched, so this checks the target
        // class without running MainActivity.
        assertEquals("com.welrivio.king.MainActivity", shadowOf(get).getNextStartedActivity().getComponent().getClassName());
    }
}
