// Stand-in for the log collector of com.elvano.sdk.log: keeps each uploaded event's fields in the
// state "logs" (with "_url", its host and path) and answers as LogHandler reads it: {"code","msg"}
// on /report and /cmdReport, "code|msg" text on the /log endpoints.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogCollectorStub implements StubServer.Module {

    @Override
    public void register() {
        StubServer.on("sdkstat.gamevendor.example", "/report", LogCollectorStub::report);
        StubServer.on("sdkstat.gamevendor.example", "/cmdReport", LogCollectorStub::report);
        StubServer.on("stat.gameportal.example", "/report", LogCollectorStub::report);
        StubServer.on("dxecosdk.gamevendor.example", "/log", LogCollectorStub::text);
        StubServer.on("websdk.gamevendor.example", "/log", LogCollectorStub::text);
    }

    static Object report(StubServer.Req req) {
        Map<String, Object> out = new LinkedHashMap<>();
        boolean ok = !RiverSdkStub.missing(req, "event_id", "event_type", "device_id");
        if (ok) keep(req);
        out.put("code", ok ? 0 : 1);
        out.put("msg", ok ? "ok" : "event_id, event_type and device_id are required");
        return out;
    }

    static Object text(StubServer.Req req) {
        req.contentType = "text/plain; charset=utf-8";
        if (req.params.isEmpty()) return "1|no fields";
        keep(req);
        return "0|ok";
    }

    static void keep(StubServer.Req req) {
        List<Map<String, String>> logs = StubServer.state("logs", CopyOnWriteArrayList::new);
        Map<String, String> log = new LinkedHashMap<>(req.params);
        log.put("_url", req.host + req.path);
        synchronized (logs) {
            logs.add(log);
        }
    }
}
