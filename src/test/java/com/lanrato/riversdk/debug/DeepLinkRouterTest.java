/*
 * Routes three view intents through DeepLinkRouter and reads back the URL and source flag it
 * stores on the shared UserInformation. The checks show how the source is chosen: a LINE host
 * gives 3, a Facebook App Link extra gives 1 whatever the URL's host, and a plain link with
 * neither gives 2.
 */
package com.lanrato.riversdk.debug;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    /** The link that opened the game is kept with its source: 1 Facebook App Link, 2 Google, 3 LINE. */
    @Test
    public void theOpeningLinkIsKeptWithItsSourceFlag() {
        Application app = RuntimeEnvironment.getApplication();
        UserInformation user = UserInformation.getInstance();
        // UserInformation must be initialised with the application before the router can store the
        // link on it.
        user.init(app);
        DeepLinkRouter.route(app, new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/king")));
        assertEquals(3, user.getDeeplinkFlag());
        assertEquals("https://line.me/R/king", user.getDeeplinkUrl());

        // The URL alone would be flagged 2; the "al_applink_data" bundle added below is what makes
        // the router flag it 1.
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://google.example/king"));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://king.example/event");
        facebook.putExtra("al_applink_data", appLink);
        DeepLinkRouter.route(app, facebook);
        assertEquals(1, user.getDeeplinkFlag());

        // The same URL without the App Link bundle, so the flag falls back to 2.
        DeepLinkRouter.route(app, new Intent(Intent.ACTION_VIEW, Uri.parse("https://google.example/king")));
        assertEquals(2, user.getDeeplinkFlag());
    }
}
