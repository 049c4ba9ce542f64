/*
 * Robolectric tests that drive the GM99 in-app purchase path end to end. Each test starts by
 * registering a fresh user. It then has the game call sqSDKInAppPurchase with fixed role, server,
 * product and order parameters, and checks three things: what the game's callback receives, which
 * screen or dialog opens, and the order and purchase state held by StoreStub and BillingClient.
 * Three switches change how the store and server behave: BillingClient.payment, the
 * store.thirdPayment system property and StubServer's deliveryDown flag. The @After method resets
 * all three so one test cannot leak its setup into the next. The delivery and pre-register tests
 * also call checkPurchaseHistory, syncRecords and the pre-register lookup directly, which
 * exercises recovery outside the store screen.
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.SdkTest;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.LoginStub;
import stubserver.StoreStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99PurchaseTest extends SdkTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own API object, and
     * its purchase business serves both pay() and the later history checks.
     */
    final GM99SDKApi api = new GM99SDKApi();
    /**
     * pay() replaces this with a fresh Game, so code and data only ever hold the callback of the
     * latest purchase.
     */
    Game game;

    @Before
    public void logInAPayer() throws Exception {
        PurchaseRecordManager.getInstance().init(activity);
        // Registering a new normal account means every test starts as a payer rather than a guest;
        // the guest test switches type itself.
        logIn(UserType.NORMAL_TYPE);
    }

    @After
    public void unpaidAndServerAsFirst() {
        // The default store refuses payment for every product, which the unpaid-purchase test
        // relies on without setting it.
        BillingClient.payment = productId -> false;
        System.clearProperty("store.thirdPayment");
        // Delivery is switched back on here so a test that took it down cannot affect the next
        // one.
        StubServer.state("deliveryDown", AtomicBoolean::new).set(false);
    }

    /**
     * A normal user is registered under a name made unique by System.nanoTime(), so repeated
     * registrations never reuse an account. Other types go through doLoginAction. In both cases
     * the callback must report code 1, or the test stops here.
     */
    private void logIn(UserType type) throws Exception {
        Result<Map<String, String>> r = new Result<>();
        if (type == UserType.NORMAL_TYPE) {
            GM99LoginManager.INSTANCE.doRegisterAction(activity, "payer" + System.nanoTime(), "pw", r);
        } else {
            GM99LoginManager.INSTANCE.doLoginAction(activity, false, type, r);
        }
        assertEquals(1, (int) r.await().code);
    }

    /** The game pays for a product; returns the store screen's intent, if one opened. */
    private Intent pay(String productId) {
        // A new Game discards any earlier result, so the wait in store() only ends on this
        // purchase's callback.
        game = new Game();
        Bundle params = new Bundle();
        params.putString("roleId", "r1");
        params.putString("serverId", "s1");
        params.putString("productId", productId);
        params.putString("cpOrderId", "cp-1");
        api.sqSDKInAppPurchase(activity, params, game);
        // getNextStartedActivity removes the intent from the queue and gives null when nothing was
        // started, which the guest test checks.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The store screen as the SDK opens it, until the game hears the end. */
    private Activity store(Intent intent) throws Exception {
        // setup() takes the activity through its lifecycle so it acts on the intent's extras
        // before the wait below.
        Activity screen = Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup().get();
        Await.until(() -> game.code != null);
        return screen;
    }

    /** Whether the store holds a purchase of that product not yet consumed. */
    private boolean owned(String productId) {
        // This client is used only to query, hence the null listener; a product counts as owned
        // while an unconsumed purchase of it is listed.
        return new BillingClient(activity, null).queryPurchases().stream().anyMatch(p -> p.getSku().equals(productId));
    }

    /**
     * Picks the order recorded for the current login account; get() throws when no order was
     * created, so a missing order fails the test too.
     */
    private Map<String, String> order() {
        return StoreStub.orders().values().stream().filter(o -> o.get("loginAccount").equals(
                UserInformation.getInstance().getLoginAccount2())).findFirst().get();
    }

    @Test
    public void theStoreRefusesAnUnpaidPurchase() throws Exception {
        // With payment refused by default, the screen reports code 20006 and an alert, and the
        // order never moves past created.
        store(pay("king.gems.60"));
        assertEquals(20006, (int) game.code);
        assertEquals("The payment was not made", game.data.get("msg"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("created", order().get("status"));
    }

    @Test
    public void aGuestMustUpgradeBeforePaying() throws Exception {
        // As a guest, pay() shows an upgrade dialog instead of starting the store screen, hence
        // the null intent.
        logIn(UserType.ANYNOMOUS_TYPE);
        assertEquals(null, pay("king.gems.60"));
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the upgrade with the negative button ends the purchase with -1 and "Cancel".
        Await.until(() -> game.code != null);
        assertEquals(-1, (int) game.code);
        assertEquals("Cancel", game.data.get("msg"));

        // Once LoginStub marks the guest account as bound, the next attempt passes the guest check
        // and starts the purchase view named in IVIEW_CLASS_PATH.
        LoginStub.accounts().get("guest_" + SdkInformation.getInstance().getGpId()).put("BINDING_USER", "bound1");
        pay("king.gems.60");
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView",
                shadowOf(activity).getNextStartedActivity().getStringExtra("IVIEW_CLASS_PATH"));
    }

    @Test
    public void theServerCanOfferOtherPaymentMethods() throws Exception {
        // The first pay() lets the server report third-party payment, and the test waits until
        // PurchaseDao has saved it; only the second pay() meets the choice dialog.
        System.setProperty("store.thirdPayment", "true");
        pay("king.gems.60");
        Await.until(() -> new PurchaseDao().isThirdPaymentEnabled(activity));
        pay("king.gems.60");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof GM99ThirdPaymentDialog);
        // Picking the Google Play row starts the store screen with a PurchaseInfo whose channel
        // source is thirdPage.
        choice.findViewById(activity.getResources().getIdentifier("layout_google_play", "id", activity.getPackageName())).performClick();
        PurchaseInfo chosen = (PurchaseInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("PURCHASEINFO");
        assertEquals("thirdPage", chosen.getChannelSource());
    }

    @Test
    public void aPurchaseNotDeliveredIsKeptAndDeliveredBySync() throws Exception {
        // The payment succeeds but delivery is down, so the purchase must stay unconsumed and
        // still be owned after the callback.
        BillingClient.payment = productId -> true;
        StubServer.state("deliveryDown", AtomicBoolean::new).set(true);
        store(pay("king.gems.330"));
        assertEquals("Delivery is unavailable", game.data.get("msg"));
        assertTrue(owned("king.gems.330"));

        // With delivery restored, a history check plus a record sync must mark the order delivered
        // and consume the purchase; both are awaited because they finish later.
        StubServer.state("deliveryDown", AtomicBoolean::new).set(false);
        api.getPurchaseBusiness().checkPurchaseHistory(activity);
        PurchaseRecordManager.getInstance().syncRecords(activity);
        Await.until(() -> "delivered".equals(order().get("status")));
        Await.until(() -> !owned("king.gems.330"));
    }

    /**
     * Puts a pre-register product id and the Google Play platform into the SDK's data bundle for
     * the two pre-register tests.
     */
    private void preRegisterRewardOnGooglePlay() {
        Bundle config = new Bundle();
        config.putString("RiverSDK.PreRegisterProductId", "king.preregister");
        config.putString("RiverSDK.PublishPlatform", "googlePlay");
        SdkInformation.getInstance().getDataBundle().putBundle(config);
    }

    @Test
    public void noPreRegisterRewardInTheStoreIsNotLookedForAgain() {
        preRegisterRewardOnGooglePlay();
        // With no pre-register purchase in the store, the lookup still marks the reward as got, so
        // it is not searched for again.
        api.getPurchaseBusiness().getGooglePreRegisterRewardIfNeed(activity, "s1", "r1", "Rolf", api.createPurchaseBusiness("1"));
        assertTrue(new PurchaseDao().hasGotPreRegisterReward(activity));
    }

    @Test
    public void thePreRegisterRewardIsDeliveredAndMarkedAsGot() throws Exception {
        preRegisterRewardOnGooglePlay();
        BillingClient.payment = productId -> true;
        // Buys the pre-register product straight through BillingClient, outside the SDK; the empty
        // listener ignores the store's reply.
        BillingClient playStore = new BillingClient(activity, (result, purchases) -> { });
        playStore.launchBillingFlow(activity, playStore.querySkuDetails(List.of("king.preregister")).get(0), "");
        api.getPurchaseBusiness().checkPurchaseHistory(activity);
        api.getPurchaseBusiness().getGooglePreRegisterRewardIfNeed(activity, "s1", "r1", "Rolf", api.createPurchaseBusiness("1"));
        // Delivering the reward both sets the got flag and consumes the purchase, so it is no
        // longer owned.
        Await.until(() -> new PurchaseDao().hasGotPreRegisterReward(activity));
        assertFalse(owned("king.preregister"));
    }
}
