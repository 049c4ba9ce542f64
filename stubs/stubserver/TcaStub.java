// Stand-in for the game's SDK config and report servers: the init and enter-server replies (TCA
// triggers, popup, app-score and float-view configs from tca.json, live in state "tca"), the
// trigger check (each trigger runs up to its "limit" times an account), the role reports addServer and
// create_character (states "servers", "characters") and the privacy state (startup_login_ci).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcaStub implements StubServer.Module {

    @Override
    public void register() {
        StubServer.on("eventsapi.*", "/sdkInit/checkTca", TcaStub::checkTca);
        StubServer.on("eventsapi.*", "/sdkInit/enterServer", req -> stage(req, "enterServer"));
        StubServer.on("eventsapi.*", "/sdkInit", req -> stage(req, "init"));
        StubServer.on("mabpassportsdk.*", "/addServer", req -> role(req, "servers",
                LoginStub.md5(req.param("loginName") + req.param("gameCode") + req.param("timeStamp"))));
        StubServer.on("mabpassportsdk.*", "/create_character", req -> role(req, "characters", LoginStub.md5(req.param("loginName")
                + req.param("uid") + req.param("gameCode") + req.param("timeStamp") + LoginStub.SECRET_KEY)));
        StubServer.on("mabpassportsdk.*", "/startup_login_ci", req -> {
            if (!LoginStub.md5(req.param("gameId") + req.param("gameCode") + req.param("timeStamp") + LoginStub.SECRET_KEY).equals(req.param("sign"))) {
                return RiverSdkStub.reply(false, "sign error", null);
            }
            byte[] b64 = Base64.getEncoder().encode(config().get("privacy").getAsString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : b64) hex.append(String.format("%02x", b));
            return RiverSdkStub.reply(true, "ok", Map.of("token_z", hex.toString()));
        });
    }

    /** The live config (tests may change it). */
    public static JsonObject config() {
        return StubServer.state("tca", () -> new Gson().fromJson(StubServer.data("tca.json"), JsonObject.class));
    }

    static Object stage(StubServer.Req req, String stage) {
        if (RiverSdkStub.missing(req, "gameId", "gameCode")) return RiverSdkStub.reply(false, "gameId and gameCode are required", null);
        Map<String, Object> data = new Gson().fromJson(config().get(stage), Map.class);
        if (stage.equals("enterServer")) data.put("riverSdk", FloatViewStub.riverSdk(String.valueOf(req.param("loginAccount"))));
        return RiverSdkStub.reply(true, "ok", data);
    }

    static Object checkTca(StubServer.Req req) {
        if (RiverSdkStub.missing(req, "tcaActionId")) return RiverSdkStub.reply(false, "tcaActionId is required", null);
        int limit = 0;
        for (String stage : new String[]{"init", "enterServer"}) {
            JsonArray triggers = config().getAsJsonObject(stage).getAsJsonArray("tca");
            for (JsonElement t : triggers == null ? new JsonArray() : triggers) {
                JsonObject trigger = t.getAsJsonObject();
                if (trigger.get("tcaActionId").getAsString().equals(req.param("tcaActionId"))) {
                    limit = trigger.has("limit") ? trigger.get("limit").getAsInt() : 1;
                }
            }
        }
        Map<String, Integer> runs = StubServer.state("tcaRuns", ConcurrentHashMap::new);
        int done = runs.merge(req.param("loginAccount") + "|" + req.param("tcaActionId"), 1, Integer::sum);
        return done <= limit ? RiverSdkStub.reply(true, "ok", null) : RiverSdkStub.reply(false, "trigger limit reached", null);
    }

    static Object role(StubServer.Req req, String state, String sign) {
        if (!sign.equals(req.param("sign"))) return RiverSdkStub.reply(false, "sign error", null);
        if (RiverSdkStub.missing(req, "gameServerId", "roleId", "roleName")) {
            return RiverSdkStub.reply(false, "gameServerId, roleId and roleName are required", null);
        }
        List<Map<String, String>> roles = StubServer.state(state, CopyOnWriteArrayList::new);
        synchronized (roles) {
            roles.add(new LinkedHashMap<>(req.params));
        }
        return RiverSdkStub.reply(true, "ok", null);
    }
}
