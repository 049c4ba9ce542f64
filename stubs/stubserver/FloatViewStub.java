// Stand-in for the game's float-view menu server: the menu of floatview.json with each user's red
// points (the "riverSdk" part of the trigger replies), and the actions of eventsapi.*
// /river_sdk/execute: clear_red_point (state "redPointsCleared": "user|configId") and those other
// modules add. Menu clicks go to RiverSdkStub's /ps.gif.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FloatViewStub implements StubServer.Module {
    /** More actions of the same endpoint (e.g. the share reward's "fb_share") are put here by their modules. */
    public static final Map<String, StubServer.Endpoint> ACTIONS = new ConcurrentHashMap<>();

    @Override
    public void register() {
        ACTIONS.put("clear_red_point", req -> {
            JsonObject p = params(req);
            if (!p.has("config_id") || !p.has("user")) return RiverSdkStub.reply(false, "config_id and user are required", null);
            cleared().add(p.get("user").getAsString() + "|" + p.get("config_id").getAsString());
            return RiverSdkStub.reply(true, "ok", null);
        });
        StubServer.on("eventsapi.*", "/river_sdk/execute", req -> {
            StubServer.Endpoint action = ACTIONS.get(String.valueOf(req.param("action")));
            return action != null ? action.handle(req) : RiverSdkStub.reply(false, "unknown action", null);
        });
    }

    /** The float view's config, the "riverSdk" part of the trigger replies: {result, code, msg, data: FunctionInfo}. */
    public static Map<String, Object> riverSdk(String user) {
        JsonObject info = new Gson().fromJson(StubServer.data("floatview.json"), JsonObject.class);
        for (JsonElement e : info.getAsJsonArray("function_lists")) {
            JsonObject item = e.getAsJsonObject();
            if (cleared().contains(user + "|" + item.get("FUNCTION_CONFIG_ID").getAsString())) item.addProperty("HAS_RED_POINT", "0");
        }
        return RiverSdkStub.reply(true, "ok", new Gson().fromJson(info, Map.class));
    }

    static Set<String> cleared() {
        return StubServer.state("redPointsCleared", ConcurrentHashMap::newKeySet);
    }

    static JsonObject params(StubServer.Req req) {
        String p = req.param("params");
        return p == null || p.isEmpty() ? new JsonObject() : new Gson().fromJson(p, JsonObject.class);
    }
}
