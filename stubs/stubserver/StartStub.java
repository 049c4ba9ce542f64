// Stand-in for the game's SDK version check (mabpassportsdk.* /startup_login_cv): says an update is
// needed while the SDK version sent is below the latest one (state "sdkUpdate", from the "update"
// section of riversdk.json), with the page to update from.
package stubserver;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StartStub implements StubServer.Module {

    @Override
    public void register() {
        StubServer.on("mabpassportsdk.*", "/startup_login_cv", req -> {
            if (RiverSdkStub.missing(req, "gameCode", "sdkVersion")) return RiverSdkStub.reply(false, "gameCode and sdkVersion are required", null);
            @SuppressWarnings("unchecked")
            Map<String, String> latest = StubServer.state("sdkUpdate",
                    () -> new Gson().fromJson(RiverSdkStub.config("update"), HashMap.class));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("needUpdate", Integer.parseInt(req.param("sdkVersion")) < Integer.parseInt(latest.get("versionCode")) ? 1 : 0);
            data.put("url", latest.get("url"));
            return RiverSdkStub.reply(true, "ok", data);
        });
    }
}
