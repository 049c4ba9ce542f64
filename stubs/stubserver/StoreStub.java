// Stand-in for the game's store server (mstore.*): Google Play orders (google_play/submit) and their
// delivery (google_play/callback: the store purchase must match its order and carry the billing
// stand-in's signature), and the third-party payment switch (isMobileOpen2, off unless
// -Dstore.thirdPayment=true). States: "orders" (orderId -> fields, status created/delivered);
// "deliveryDown" (a test may set it true: deliveries are refused as during an outage).
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreStub implements StubServer.Module {

    @Override
    public void register() {
        StubServer.on("mstore.*", "/google_play/submit", StoreStub::submit);
        StubServer.on("mstore.*", "/google_play/callback", StoreStub::deliver);
        StubServer.on("mstore.*", "/isMobileOpen2", req -> Boolean.getBoolean("store.thirdPayment")
                ? RiverSdkStub.reply(true, "ok", new LinkedHashMap<>()) : RiverSdkStub.reply(false, "Other payment methods are closed", null));
    }

    public static Map<String, Map<String, String>> orders() {
        return StubServer.state("orders", ConcurrentHashMap::new);
    }

    static Object submit(StubServer.Req req) {
        Map<String, String> p = req.params;
        String sign = LoginStub.md5(LoginStub.SECRET_KEY + p.get("gameId") + p.get("serverId") + p.get("loginAccount")
                + p.get("productId") + p.get("cpOrderId") + p.get("localMoney") + p.get("localCurrency") + p.get("timeStamp"));
        if (!sign.equals(p.get("sign"))) return RiverSdkStub.reply(false, "sign error", null);
        if (!LoginStub.accounts().containsKey(String.valueOf(p.get("loginAccount")))) return RiverSdkStub.reply(false, "Please log in first", null);
        synchronized (StoreStub.class) {
            String orderId = "K" + (1000 + orders().size());
            Map<String, String> order = new ConcurrentHashMap<>(p);
            order.remove("sign");
            order.put("status", "created");
            orders().put(orderId, order);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("orderId", orderId);
            return RiverSdkStub.reply(true, "ok", data);
        }
    }

    static Object deliver(StubServer.Req req) throws Exception {
        if (StubServer.state("deliveryDown", AtomicBoolean::new).get()) return RiverSdkStub.reply(false, "Delivery is unavailable", null);
        Map<String, String> p = req.params;
        String purchaseData = String.valueOf(p.get("purchaseData"));
        String sign = LoginStub.md5(LoginStub.SECRET_KEY + purchaseData + p.get("dataSignature") + p.get("orderId") + p.get("timeStamp"));
        // The dataSignature accepted here is a Base64 SHA-256 digest of purchaseData, unlike
        // Google Play, whose dataSignature is an RSA signature made with Google's key and checked
        // with the app's public key.
        String storeSign = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(p.get("sign")) || !storeSign.equals(p.get("dataSignature"))) return RiverSdkStub.reply(false, "sign error", null);
        JSONObject purchase = new JSONObject(purchaseData);
        Map<String, String> order = orders().get(String.valueOf(p.get("orderId")));
        boolean reward = "2".equals(p.get("isReward"));
        if (!reward && (order == null || !order.get("productId").equals(purchase.optString("productId"))
                || !purchase.optString("obfuscatedAccountId").equals(p.get("orderId")))) {
            return RiverSdkStub.reply(false, "The purchase does not match an order", null);
        }
        if (order != null) order.put("status", "delivered");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("orderId", String.valueOf(p.get("orderId")));
        data.put("productId", purchase.optString("productId"));
        return RiverSdkStub.reply(true, "ok", data);
    }
}
