/*
 * Robolectric tests for the GM99 social share rules. share() calls ShareManager.shareToSocialApp
 * with a GM99AwardConfig and fixed award info, records each callback as "code msg", and waits for
 * the first one. The Line test runs the same share twice: first with no matching activity, then
 * after registering one in the package manager. It then checks the sent intent and that StubServer
 * recorded no share award. The Facebook test calls GM99SocialShareManager.facebookShare directly
 * and inspects the reward request that StubServer stored. Social sharing is initialised before
 * every test.
 */
package com.lanrato.riversdk.gm99.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The share rules beside the Facebook image share that MainActivityTest runs from the game. */
@RunWith(RobolectricTestRunner.class)
public class GM99ShareTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * share() clears this first, so get(0) is always the result of the latest share.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        GM99SocialShareManager.INSTANCE.initSocial();
    }

    /** As sqSDKShareToSocialAPP does: the game hears 1 or another code with "msg". */
    private void share(SocialType type, Uri image) throws Exception {
        results.clear();
        ShareManager.getInstance().shareToSocialApp(activity, new GM99AwardConfig(),
                new ShareAwardInfo("s1", "r1", "Hero", "award7"), type, image, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> params) {
                        results.add(code + " " + params.get("msg"));
                    }
                });
        Await.until(() -> !results.isEmpty());
    }

    @Test
    public void aLineShareGoesThroughItsAppWhenItIsInstalled() throws Exception {
        // An empty file in the cache dir is enough to give the share a file URI for its image.
        File file = new File(app.getCacheDir(), "shot.png");
        file.createNewFile();
        Uri image = Uri.fromFile(file);
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so the
        // first Line share reports the app as not installed.
        shadowOf(app).checkActivities(true);
        share(SocialType.LINE_TYPE, image);
        assertEquals("0 jp.naver.line.android is not installed", results.get(0));

        // Registers a Line activity that accepts ACTION_SEND with an image type, so the second
        // share resolves and succeeds with an empty message.
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(line, filter);
        share(SocialType.LINE_TYPE, image);
        assertEquals("1 ", results.get(0));
        // The started intent must target the Line package and carry the image as EXTRA_STREAM.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, StubServer.state("shareAwards", CopyOnWriteArrayList::new).size()); // only Facebook earns one
    }

    @Test
    public void aMissingImageFailsTheShare() throws Exception {
        // A null image fails the share with code 0 before any activity is started.
        share(SocialType.TWITTER_TYPE, null);
        assertEquals("0 no image to share", results.get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The float menu's and the push's Facebook share: the reward request's outcome reaches the caller. */
    @Test
    public void aFacebookLinkShareAsksForTheRewardAndAnEmptyOneFails() throws Exception {
        // A link share with rewards on must reach the caller with code 1; the reward request is
        // then found among StubServer's entries by role name.
        Result<Object> shared = new Result<>();
        GM99SocialShareManager.INSTANCE.facebookShare(activity, "r1", "Hero", "10", "s1", "https://king.example/event", true, shared);
        assertEquals(1, (int) shared.await().code);
        Map<String, String> reward = StubServer.<List<Map<String, String>>>state("shareRewards", CopyOnWriteArrayList::new).stream()
                .filter(r -> r.get("params").contains("\"role_name\":\"Hero\"")).findFirst().get();
        assertEquals("1001", reward.get("game_id"));
        // The params field is JSON, and its sid must be the server id passed in.
        assertEquals("s1", new JSONObject(reward.get("params")).getString("sid"));

        Result<Object> empty = new Result<>();
        // No link and no image fails with code 0 and the message checked below.
        GM99SocialShareManager.INSTANCE.facebookShare(activity, "", "", "", "", null, false, empty);
        assertEquals("0 The content has no link and no image", empty.await().code + " " + empty.msg);
    }
}
