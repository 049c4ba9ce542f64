// Stand-in for the SDK's servers on *.gamebrand.example (collect-data, log upload, resource list):
// keeps what arrives in the states "events", "logParts" and "logFiles" and answers {result, code, msg, data}
// as the SDK's HttpRequestManager callers read it. Served configs come from riversdk.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every reply goes through reply(). A log file arrives as init, then numbered parts, then finish,
 * all tied together by the uploadId.
 */
public class RiverSdkStub implements StubServer.Module {

    @Override
    public void register() {
        StubServer.on("collectdata.*", "/ps.gif", RiverSdkStub::collect);
        StubServer.on("collectdata.*", "/log/upload", RiverSdkStub::logUpload);
        StubServer.on("service.*", "/rsc/list", RiverSdkStub::resources);
    }

    /** The SDK's reply: result 1 is success; code and msg tell why not. */
    public static Map<String, Object> reply(boolean ok, String msg, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", ok ? 1 : 0);
        out.put("code", ok ? 0 : 1);
        out.put("msg", msg);
        if (data != null) out.put("data", data);
        return out;
    }

    /** A section of riversdk.json. */
    public static JsonObject config(String section) {
        return new Gson().fromJson(StubServer.data("riversdk.json"), JsonObject.class).getAsJsonObject(section);
    }

    static boolean missing(StubServer.Req req, String... names) {
        for (String n : names) if (req.param(n) == null || req.param(n).isEmpty()) return true;
        return false;
    }

    static Object collect(StubServer.Req req) {
        if (missing(req, "gid")) return reply(false, "gid is required", null);
        List<Map<String, String>> events = StubServer.state("events", CopyOnWriteArrayList::new);
        synchronized (events) {
            events.add(new LinkedHashMap<>(req.params));
        }
        return reply(true, "ok", null);
    }

    /** action init → uploadId and token; part → Base64 bytes of part n; finish → the file is kept. */
    static Object logUpload(StubServer.Req req) {
        // The lock covers the whole action, so the token check, the storing of a part and the join
        // at finish never interleave.
        Map<String, Map<String, Object>> uploads = StubServer.state("uploads", HashMap::new);
        synchronized (uploads) {
            String action = String.valueOf(req.param("action"));
            if (action.equals("init")) {
                if (missing(req, "gid", "fileName")) return reply(false, "gid and fileName are required", null);
                Map<String, Object> up = new HashMap<>(req.params);
                up.put("token", UUID.randomUUID().toString());
                up.put("parts", new TreeMap<Integer, byte[]>());
                String id = UUID.randomUUID().toString();
                uploads.put(id, up);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("uploadId", id);
                data.put("token", (String) up.get("token"));
                return reply(true, "ok", data);
            }
            Map<String, Object> up = uploads.get(req.param("uploadId"));
            // A part or finish is accepted only with the token that init issued for that uploadId.
            if (up == null || !up.get("token").equals(req.param("token"))) return reply(false, "unknown upload", null);
            @SuppressWarnings("unchecked")
            TreeMap<Integer, byte[]> parts = (TreeMap<Integer, byte[]>) up.get("parts");
            if (action.equals("part")) {
                parts.put(Integer.parseInt(req.param("part")), Base64.getDecoder().decode(req.param("data")));
                List<String> sent = StubServer.state("logParts", CopyOnWriteArrayList::new);
                sent.add(req.param("uploadId") + " " + req.param("part"));
                return reply(true, "ok", null);
            }
            if (action.equals("finish")) {
                StringBuilder text = new StringBuilder();
                // The TreeMap keeps parts in number order, so parts that arrive out of order are
                // still joined in order. Sending the same part number again replaces the earlier
                // bytes.
                parts.values().forEach(b -> text.append(new String(b, java.nio.charset.StandardCharsets.UTF_8)));
                Map<String, String> file = new LinkedHashMap<>();
                file.put("fileName", (String) up.get("fileName"));
                file.put("text", text.toString());
                file.put("uploadId", req.param("uploadId"));
                List<Map<String, String>> files = StubServer.state("logFiles", CopyOnWriteArrayList::new);
                files.add(file);
                // Once an upload is removed, a later part or finish for the same uploadId gets
                // "unknown upload".
                uploads.remove(req.param("uploadId"));
                return reply(true, "ok", null);
            }
            return reply(false, "unknown action " + action, null);
        }
    }

    static Object resources(StubServer.Req req) {
        if (missing(req, "gameCode")) return reply(false, "gameCode is required", null);
        return reply(true, "ok", config("resources"));
    }
}
