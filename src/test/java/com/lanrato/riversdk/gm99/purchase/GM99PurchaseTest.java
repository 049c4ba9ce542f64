package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.Await;
import com.lanrato.riversdk.callback.PurchaseCallback;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.gm99.login.GM99LoginManagerTest;
import com.lanrato.riversdk.gm99.login.manager.GM99LoginManager;
import com.lanrato.riversdk.gm99.purchase.manager.sync.GM99PurchaseBusinessImpl;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.purchase.base.PurchaseManager;
import com.lanrato.riversdk.purchaserecord.PurchaseRecordManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.LoginStub;
import stubserver.StoreStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GM99PurchaseTest {
    Activity activity;
    Game game;
    GM99PurchaseBusinessImpl business;

    /** The game's purchase callback. */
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
    public void setUp() throws Exception {
        GM99LoginManagerTest.setUpSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        business = new GM99PurchaseBusinessImpl();
        logIn(UserType.NORMAL_TYPE);
    }

    @After
    public void unpaidAndServerAsFirst() {
        BillingClient.payment = productId -> false;
        StubServer.state("thirdPaymentOpen", AtomicBoolean::new).set(false);
        StubServer.state("deliveryDown", AtomicBoolean::new).set(false);
    }

    private void logIn(UserType type) throws Exception {
        GM99LoginManagerTest.Result<Map<String, String>> r = new GM99LoginManagerTest.Result<>();
        if (type == UserType.NORMAL_TYPE) {
            GM99LoginManager.INSTANCE.doRegisterAction(activity, "payer" + System.nanoTime(), "pw", r);
        } else {
            GM99LoginManager.INSTANCE.doLoginAction(activity, false, type, r);
        }
        assertEquals(1, (int) r.await().code);
    }

    /** The game pays for a product; returns the store screen's intent, if one opened. */
    private Intent pay(String productId) {
        game = new Game();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, game);
        business.purchase(activity, new PurchaseInfo("r1", "Rolf", "5", "s1", productId, "cp-1", "", "1"), game);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The store screen as its activity shows it, until the game hears the end. */
    private Activity store(Intent intent) throws Exception {
        assertEquals("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView", intent.getStringExtra("IVIEW_CLASS_PATH"));
        Activity screen = Robolectric.buildActivity(Activity.class, intent).setup().get();
        GM99PurchaseView view = new GM99PurchaseView(screen, intent.getExtras());
        screen.setContentView(view);
        view.onCreate(screen);
        Await.until(() -> game.code != null);
        return screen;
    }

    private Map<String, String> order() {
        return StoreStub.orders().values().stream().filter(o -> o.get("loginAccount").equals(
                com.lanrato.riversdk.core.model.UserInformation.getInstance().getLoginAccount2())).findFirst().get();
    }

    @Test
    public void aPaidPurchaseIsOrderedPaidDeliveredAndConsumed() throws Exception {
        BillingClient.payment = productId -> true;
        Activity screen = store(pay("king.gems.60"));
        assertEquals(1, (int) game.code);
        assertEquals("king.gems.60", game.data.get("productId"));
        assertEquals("delivered", StoreStub.orders().get(game.data.get("orderId")).get("status"));
        assertEquals("cp-1", order().get("cpOrderId"));
        assertTrue(screen.isFinishing());
        assertTrue(new BillingClient(activity, null).queryPurchases().isEmpty());
    }

    @Test
    public void theStoreRefusesAnUnpaidPurchase() throws Exception {
        store(pay("king.gems.60"));
        assertEquals(20006, (int) game.code);
        assertEquals("The payment was not made", game.data.get("msg"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("created", order().get("status"));
    }

    @Test
    public void aGuestMustUpgradeBeforePaying() throws Exception {
        logIn(UserType.ANYNOMOUS_TYPE);
        assertEquals(null, pay("king.gems.60"));
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Await.until(() -> game.code != null);
        assertEquals(-1, (int) game.code);
        assertEquals("Cancel", game.data.get("msg"));

        LoginStub.accounts().get("guest_" + SdkInformation.getInstance().getGpId()).put("BINDING_USER", "bound1");
        pay("king.gems.60");
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView",
                shadowOf(activity).getNextStartedActivity().getStringExtra("IVIEW_CLASS_PATH"));
    }

    @Test
    public void theServerCanOfferOtherPaymentMethods() throws Exception {
        StubServer.state("thirdPaymentOpen", AtomicBoolean::new).set(true);
        pay("king.gems.60");
        Await.until(() -> new PurchaseDao().isThirdPaymentEnabled(activity));
        pay("king.gems.60");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof GM99ThirdPaymentDialog);
        choice.findViewById(activity.getResources().getIdentifier("layout_google_play", "id", activity.getPackageName())).performClick();
        PurchaseInfo chosen = (PurchaseInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("PURCHASEINFO");
        assertEquals("thirdPage", chosen.getChannelSource());
    }

    @Test
    public void productDetailsLeaveUnknownProductsOut() {
        final List<PurchaseProductDetails> found = new java.util.ArrayList<>();
        PurchaseManager.getInstance().queryProductDetails(activity, Arrays.asList("king.gems.60", "no.such", "king.gems.330"),
                new PurchaseCallback<List<PurchaseProductDetails>>() {
                    public void onSuccess(List<PurchaseProductDetails> result) {
                        found.addAll(result);
                    }

                    public void onCancel() {
                    }

                    public void onFailure(int code, String msg) {
                    }

                    public void onError(int code, String msg, Map<String, Object> extras) {
                    }
                });
        assertEquals(2, found.size());
        String json = GsonHolder.getGson().toJson(found.get(0));
        assertTrue(json, json.contains("\"productId\":\"king.gems.60\"") && json.contains("\"priceMicros\":\"990000\"")
                && json.contains("\"currencyCode\":\"USD\"") && json.contains("\"title\":\"60 Gems\""));
    }

    @Test
    public void aPurchaseNotDeliveredIsKeptAndDeliveredBySync() throws Exception {
        BillingClient.payment = productId -> true;
        StubServer.state("deliveryDown", AtomicBoolean::new).set(true);
        store(pay("king.gems.330"));
        assertEquals("Delivery is unavailable", game.data.get("msg"));
        assertEquals(1, new BillingClient(activity, null).queryPurchases().size());

        StubServer.state("deliveryDown", AtomicBoolean::new).set(false);
        business.checkPurchaseHistory(activity);
        PurchaseRecordManager.getInstance().syncRecords(activity);
        Await.until(() -> "delivered".equals(order().get("status")));
        Await.until(() -> new BillingClient(activity, null).queryPurchases().isEmpty());
    }

    @Test
    public void thePreRegisterRewardIsLookedForOnce() {
        Bundle config = new Bundle();
        config.putString("RiverSDK.PreRegisterProductId", "king.preregister");
        config.putString("RiverSDK.PublishPlatform", "googlePlay");
        SdkInformation.getInstance().getDataBundle().putBundle(config);
        business.getGooglePreRegisterRewardIfNeed(activity, "s1", "r1", "Rolf", business);
        assertTrue(new PurchaseDao().hasGotPreRegisterReward(activity));
    }
}
