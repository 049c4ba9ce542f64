// Stand-in for the game's share, push and install servers: the share award (mfbapps.* /share/award,
// signed with the share secret; state "shareAwards"), the Facebook social center page (mfbapps.*
// /social/center), the Facebook share reward (action "fb_share" of eventsapi.* /river_sdk/execute;
// state "shareRewards"), the push token and click reports (eventsapi.* /game_message/collect_token,
// /game_message/open_times; states "pushTokens", "pushClicks") and the app launches
// (mabpassportsdk.* /installInfo; state "installs").
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareStub implements StubServer.Module {
    static final String SHARE_KEY = "SHARE_SECRET_KEY_PLACEHOLDER";

    @Override
    public void register() {
        StubServer.on("mfbapps.*", "/share/award", req -> {
            if (!signed(req)) return RiverSdkStub.reply(false, "sign error", null);
            if (RiverSdkStub.missing(req, "loginAccount", "awardId")) return RiverSdkStub.reply(false, "loginAccount and awardId are required", null);
            return keep("shareAwards", req);
        });
        StubServer.on("mfbapps.*", "/social/center", req -> {
            req.contentType = "text/html; charset=utf-8";
            if (!signed(req)) return "<html><body>sign error</body></html>";
            return "<html><body><h1>Facebook social center</h1><p>" + req.param("roleName") + " (" + req.param("serverId") + ")</p></body></html>";
        });
        FloatViewStub.ACTIONS.put("fb_share", req -> {
            if (!FloatViewStub.params(req).has("role_id")) return RiverSdkStub.reply(false, "role_id is required", null);
            return keep("shareRewards", req);
        });
        StubServer.on("eventsapi.*", "/game_message/collect_token", req -> {
            if (RiverSdkStub.missing(req, "userId", "firebaseToken")) return RiverSdkStub.reply(false, "userId and firebaseToken are required", null);
            return keep("pushTokens", req);
        });
        StubServer.on("eventsapi.*", "/game_message/open_times", req -> {
            if (RiverSdkStub.missing(req, "SEND_ID")) return RiverSdkStub.reply(false, "SEND_ID is required", null);
            return keep("pushClicks", req);
        });
        StubServer.on("mabpassportsdk.*", "/installInfo", req -> keep("installs", req));
    }

    static Object keep(String state, StubServer.Req req) {
        List<Map<String, String>> list = StubServer.state(state, CopyOnWriteArrayList::new);
        synchronized (list) {
            list.add(new TreeMap<>(req.params));
        }
        return RiverSdkStub.reply(true, "ok", null);
    }

    /** sign = MD5 of "k=v&..." over the other fields in key order, then the share secret. */
    static boolean signed(StubServer.Req req) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(req.params).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return LoginStub.md5(text.append(SHARE_KEY).toString()).equals(req.param("sign"));
    }
}
