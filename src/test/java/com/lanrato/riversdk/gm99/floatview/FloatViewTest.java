/*
 * Tests the float view, a draggable logo with a circular menu, as shown on the activity's window
 * when a "refreshRiverSdk" trigger or the enter-server service hands it the server's "riverSdk"
 * menu config. Each test logs "player1" in before showing, and tearDown destroys the view and
 * clears the closed-until-next-open flag so no state leaks between tests. Touches are dispatched
 * as MotionEvents and the main looper is drained after each, since the view posts its work there.
 * Taps on the menu pick items by their position around the ring, and each item opens according to
 * its FUNCTION_TYPE and FUNCTION_OPEN; results are read from started intents, stored preferences
 * and the stub server's lists.
 */
package com.lanrato.riversdk.gm99.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.common.utils.PrefUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.CircleMenu;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.share.GM99SocialShareManager;
import com.lanrato.riversdk.gm99.tca.actions.FloatViewAction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest extends SdkTest {
    /**
     * The preference file where the logo's last x and y positions are stored.
     */
    private static final String PREFS = "RIVERSDK_FLOATVIEW_SP_STORAGE";
    /**
     * Four items, written with unquoted keys and single quotes, which org.json's JSONObject
     * accepts: Account opens a web view with config id 11 and a red point, Fans has only a type,
     * Help opens a browser, Share is a Facebook share.
     */
    private static final String MENU = "{result:1,data:{sdk_state:'1',function_lists:["
            + "{FUNCTION_NAME:'Account',FUNCTION_TYPE:'user_center',FUNCTION_OPEN:'webview',FORWARD_LINK:'https://www.gamebrand.example/center',FUNCTION_CONFIG_ID:'11',HAS_RED_POINT:'1'},"
            + "{FUNCTION_NAME:'Fans',FUNCTION_TYPE:'fb_social'},"
            + "{FUNCTION_NAME:'Help',FUNCTION_TYPE:'customer',FUNCTION_OPEN:'browser',FORWARD_LINK:'https://www.gamebrand.example/help',HAS_RED_POINT:'0'},"
            + "{FUNCTION_NAME:'Share',FUNCTION_TYPE:'fb_share',FORWARD_LINK:'https://www.gamebrand.example/event'}]}}";
    /**
     * A menu with the Help item alone, pointing to a different link, so a replaced menu can be
     * told from the first one.
     */
    private static final String HELP_ONLY = "{result:1,data:{sdk_state:'1',function_lists:["
            + "{FUNCTION_NAME:'Help',FUNCTION_TYPE:'customer',FUNCTION_OPEN:'browser',FORWARD_LINK:'https://www.gamebrand.example/help2',HAS_RED_POINT:'0'}]}}";
    private final Context cx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setLoginAccount("player1");
        GM99SocialShareManager.INSTANCE.initSocial(); // as OtherInitTask does
    }

    @After
    public void tearDown() {
        FloatViewManager.INSTANCE.destroy();
        // A test that drops the logo on the hidden bar sets this flag; left set, it would keep the
        // logo hidden in later tests.
        FloatViewManager.INSTANCE.setCloseUntilNextOpen(false);
    }

    /** The trigger action "refreshRiverSdk" with the server's "riverSdk" config, on entering a server. */
    private FloatView show() throws Exception {
        return show(MENU);
    }

    private FloatView show(String menu) throws Exception {
        FloatViewAction action = new FloatViewAction("refreshRiverSdk");
        // The menu goes in under "riverSdk", along with the role the menu is shown for.
        action.parseParams(2, new JSONObject().put("riverSdk", new JSONObject(menu)), new RoleData("s1", "r1", "Hero", "10"));
        action.init(activity);
        return shown();
    }

    private FloatView shown() {
        idle();
        ViewGroup container = activity.getWindow().getDecorView().findViewById(ResourceUtils.getResourceId(activity, "a1_floatview_contentview_id"));
        // Scans from the last child backwards so the topmost FloatView in the container is
        // returned; finding none fails the test.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof FloatView) return (FloatView) container.getChildAt(i);
        }
        throw new AssertionError("no float view");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times of 0 are enough here; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    private static void drag(View view, float toX, float toY) {
        // The drag starts at (5, 5), inside the logo, then moves and lifts at the target point.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void theTriggerConfigShowsTheLogoOnTheActivityWindow() throws Exception {
        FloatView view = show();
        assertTrue(view.isAttachedToWindow());
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup logo = (ViewGroup) view.getChildAt(0);
        // The logo's second child is the red point, shown because one item has HAS_RED_POINT "1".
        assertEquals(View.VISIBLE, logo.getChildAt(1).getVisibility()); // red point: an item has one
        // The container's third child is the circular menu, one entry for each of the four items.
        CircleMenu menu = (CircleMenu) ((ViewGroup) view.getParent()).getChildAt(2);
        assertEquals(4, menu.getMenuItemCount());

        // the game's screen stops (another screen over it) and comes back
        new GM99SDKApi().onStop(activity);
        idle();
        assertEquals(View.GONE, view.getVisibility());
        new GM99SDKApi().onResume(activity);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** A tap opens the ring; a tap on a sector opens that item by its FUNCTION_TYPE / FUNCTION_OPEN. */
    @Test
    public void aMenuTapIsDispatchedByItsFunctionType() throws Exception {
        FloatView view = show();
        CircleMenu menu = (CircleMenu) ((ViewGroup) view.getParent()).getChildAt(2);
        // A down and an up at the same spot count as a tap, which opens the ring.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // (mx, my) is taken as the ring's centre and r as 0.7 of its radius, so each tap lands
        // inside an item; the divisions are integer, e.g. a 600 by 400 ring with radius 100 gives
        // mx 100, my 200, r 70.
        float mx = menu.getMeasuredWidth() / 2 / 3, my = menu.getMeasuredHeight() / 2, r = menu.getMRadius() * 0.7f;
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);

        touch(menu, MotionEvent.ACTION_UP, mx + r, my); // right of the centre: "Help", a browser link
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent carries the item's link in its "forward" query parameter.
        assertTrue(browser.getData().getQueryParameter("forward").startsWith("https://www.gamebrand.example/help"));
        Await.until(() -> events.stream().anyMatch(e -> "customer".equals(e.get("e1")) && "Help".equals(e.get("e2"))));

        touch(menu, MotionEvent.ACTION_UP, mx, my - r); // above: "Account", a page in the SDK's web view
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lanrato.riversdk.core.webveiew.WebViewActivity", page.getComponent().getClassName());
        Set<String> cleared = StubServer.state("redPointsCleared", java.util.concurrent.ConcurrentHashMap::newKeySet);
        // Opening the item clears its red point on the server, recorded as account and config id
        // joined by "|".
        Await.until(() -> cleared.contains("player1|11"));
        // The stored menu is rewritten with the red point cleared as well.
        assertTrue(PrefUtils.getString(cx, "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME", "PREF_FLOAT_VIEW_FUN_INFO", "")
                .contains("\"HAS_RED_POINT\":\"0\""));

        touch(menu, MotionEvent.ACTION_UP, mx, my + r); // below: "Share", the Facebook share, then its reward for the role
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        List<Map<String, String>> rewards = StubServer.state("shareRewards", CopyOnWriteArrayList::new);
        // After the share, a reward request is sent for the role the menu was shown for.
        Await.until(() -> rewards.stream().anyMatch(e -> e.get("params").contains("\"role_id\":\"r1\"")));

        // r * 0.87 and r / 2 put the tap at distance r, 30 degrees above the horizontal to the
        // right, since cos 30 is about 0.87 and sin 30 is 0.5.
        touch(menu, MotionEvent.ACTION_UP, mx + r * 0.87f, my - r / 2); // up and right: "Fans", the social page; the logo hides
        assertEquals("com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, view.getVisibility());
    }

    /** Entering a server again brings a new menu: the logo shown has its items alone. */
    @Test
    public void aNewMenuReplacesTheShownOne() throws Exception {
        FloatView view = show();
        // Showing again reuses the same FloatView and replaces its menu rather than adding a
        // second logo.
        assertSame(view, show(HELP_ONLY));
        CircleMenu menu = (CircleMenu) ((ViewGroup) view.getParent()).getChildAt(2);
        assertEquals(1, menu.getMenuItemCount());
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        float mx = menu.getMeasuredWidth() / 2 / 3, my = menu.getMeasuredHeight() / 2, r = menu.getMRadius() * 0.7f;
        // With one item left, the top of the ring now opens Help.
        touch(menu, MotionEvent.ACTION_UP, mx, my - r); // above: the first item, now "Help"
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().getQueryParameter("forward").startsWith("https://www.gamebrand.example/help2"));
    }

    /** The enter-server service shows the float view with the menu of each reply, the later one last. */
    @Test
    public void theEnterServerServiceShowsTheMenuOfItsLatestReply() throws Exception {
        FloatViewBusinessService service = new FloatViewBusinessService();
        for (String menu : new String[]{MENU, HELP_ONLY}) {
            JSONObject reply = new JSONObject().put("result", 1).put("data", new JSONObject().put("riverSdk", new JSONObject(menu)));
            // The service only runs for a reply it reports as activated.
            assertTrue(service.isActivated(reply)); // as BaseService runs its services
            service.run(activity, reply, new RoleData("s1", "r1", "Hero", "10"));
        }
        FloatView view = shown();
        // The later reply's menu, with its one item, is the one shown.
        assertEquals(1, ((CircleMenu) ((ViewGroup) view.getParent()).getChildAt(2)).getMenuItemCount());
    }

    @Test
    public void aDraggedLogoSnapsToAnEdgeAndKeepsItsPlace() throws Exception {
        FloatView view = show();
        ViewGroup container = (ViewGroup) view.getParent();
        // Left alone for five seconds, the logo docks at the left edge and swaps to its
        // half-hidden drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // docks at the left edge: half the logo shows
        assertEquals(ResourceUtils.getDrawableId(cx, "a1_sdk_floatview_logo_hide_left"),
                shadowOf(((ImageView) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Dropped near the right side, the logo snaps to the right edge: its left margin becomes
        // the container's width minus the logo's width, e.g. 480 - 60 = 420.
        drag(view, container.getWidth() - 60, 150);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(container.getWidth() - view.getChildAt(0).getWidth(), lp.leftMargin);
        // The snapped position is saved; -1 as the default makes a missing value fail the check.
        assertEquals(lp.leftMargin, PrefUtils.getInt(cx, PREFS, "LAST_X_POSITION", -1));
        assertEquals(lp.topMargin, PrefUtils.getInt(cx, PREFS, "LAST_Y_POSITION", -1));
        // The drag has undocked the logo, so one tap opens the ring without a first tap to bring
        // it out.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5); // no longer docked: one tap opens the ring
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, container.getChildAt(2).getVisibility());

        new GM99SDKApi().sqSDKLogout(activity, new Game()); // the ring and the logo go; the next show builds them anew
        assertEquals(View.GONE, container.getChildAt(2).getVisibility());
        // Sets the logged-in user again before the next show.
        setUp();
        FloatView next = show();
        // The new logo is a new instance placed at the saved position.
        assertNotSame(view, next);
        ViewGroup.MarginLayoutParams again = (ViewGroup.MarginLayoutParams) next.getLayoutParams();
        assertEquals(lp.leftMargin, again.leftMargin);
        assertEquals(lp.topMargin, again.topMargin);
    }

    @Test
    public void aLogoDroppedOnTheHiddenBarStaysClosedUntilNextOpen() throws Exception {
        FloatView view = show();
        // A drop at the top middle of the container lands on the hidden bar, which hides the logo.
        drag(view, ((View) view.getParent()).getWidth() / 2f, 10);
        assertEquals(View.GONE, view.getVisibility());
        // Showing again does not bring back a logo closed this way.
        FloatViewManager.INSTANCE.show(activity);
        idle();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aMenuItemNeedsALoginAndARole() throws Exception {
        FloatView view = show();
        // Item 2 is Help, which needs no other screen to be set up first.
        MenuFunctionInfo item = view.getMFunctionInfo().getFunction_lists().get(2);
        FloatViewManager.INSTANCE.destroy();
        FloatViewPresenter presenter = new FloatViewPresenter();
        // After destroy, a click is refused while the player is logged in, with a toast asking to
        // choose a role; once logged out the toast asks for a login, and neither click starts an
        // activity.
        assertFalse(presenter.onItemClick(activity, view, view.getMFunctionInfo(), item));
        assertEquals(ResourceUtils.getString(activity, "a1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        UserInformation.getInstance().setLoginStatus(false);
        assertFalse(presenter.onItemClick(activity, view, view.getMFunctionInfo(), item));
        assertEquals(ResourceUtils.getString(activity, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
