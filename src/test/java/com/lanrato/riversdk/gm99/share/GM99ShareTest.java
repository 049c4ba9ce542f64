package com.lanrato.riversdk.gm99.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.gm99.init.HostInitTask;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void up() throws Exception {
        StubServer.useProxy();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        RiverSDKApplicationProxy.onCreate(app);
        SdkInformation.getInstance().init(app, "com.lanrato.riversdk.core.config.SDKConfig");
        new HostInitTask(app).execute();
        UserInformation.getInstance().init(app);
        UserInformation.getInstance().setLoginAccount("player1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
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

    private Uri image() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        file.createNewFile();
        return Uri.fromFile(file);
    }

    @Test
    public void aFacebookImageShareSucceedsAndAsksForTheAward() throws Exception {
        Uri image = image();
        share(SocialType.FACEBOOK_TYPE, image);
        assertEquals("1 ", results.get(0));
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals(image, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        List<Map<String, String>> awards = StubServer.state("shareAwards", ArrayList::new);
        Await.until(() -> awards.size() == 1); // the stand-in checked the share secret's sign
        assertEquals("award7", awards.get(0).get("awardId"));
        assertEquals("player1", awards.get(0).get("loginAccount"));
        assertEquals("FACEBOOK_TYPE", awards.get(0).get("socialType"));
    }

    @Test
    public void lineAndTwitterShareThroughTheirAppWhenItIsInstalled() throws Exception {
        shadowOf(app).checkActivities(true);
        share(SocialType.LINE_TYPE, image());
        assertEquals("0 jp.naver.line.android is not installed", results.get(0));

        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(line, filter);
        Uri image = image();
        share(SocialType.LINE_TYPE, image);
        assertEquals("1 ", results.get(0));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, StubServer.state("shareAwards", ArrayList::new).size()); // only Facebook earns one
    }

    @Test
    public void aMissingImageFailsTheShare() throws Exception {
        share(SocialType.TWITTER_TYPE, null);
        assertEquals("0 no image to share", results.get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The float menu's and the push's Facebook share: the reward request's outcome reaches the caller. */
    @Test
    public void aFacebookLinkShareAsksForTheRewardAndAnEmptyOneFails() throws Exception {
        List<String> out = new ArrayList<>();
        RequestCallback<JSONObject> callback = new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                out.add("success " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                out.add("failure " + code + " " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                out.add("error " + code + " " + msg);
            }
        };
        GM99SocialShareManager.INSTANCE.facebookShare(activity, "r1", "Hero", "10", "s1", "https://king.example/event", true, callback);
        Await.until(() -> !out.isEmpty());
        assertEquals("success 1", out.get(0));
        Map<String, String> reward = StubServer.<List<Map<String, String>>>state("shareRewards", ArrayList::new).get(0);
        assertEquals("1001", reward.get("game_id"));
        assertEquals("s1", new JSONObject(reward.get("params")).getString("sid"));

        out.clear();
        GM99SocialShareManager.INSTANCE.facebookShare(activity, "", "", "", "", null, false, callback);
        Await.until(() -> !out.isEmpty());
        assertEquals("error 0 The content has no link and no image", out.get(0));
    }
}
