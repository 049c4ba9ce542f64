// Stand-in for the game's role server (com.elvano.gserver's /gameRole/*): checks each request's
// app sign against roles.json, keeps roles per game, channel (opId) and user in memory, and
// answers {"retCode", "retMsg", "data": [role, ...]} as GSResponse reads it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * handle() checks the sign and its age, then acts according to the last path segment. Roles are
 * matched on the five KEY fields, and a list reply holds only the SHOWN fields.
 */
public class RoleServerStub implements StubServer.Module {
    static final String[] KEY = {"gameId", "opId", "userId", "serverId", "roleId"};
    static final String[] SHOWN = {"serverId", "roleId", "roleName", "grade", "vipGrade", "createTime", "extend"};

    @Override
    public void register() {
        StubServer.on("*.gamevendor.example", "/gameRole/*", RoleServerStub::handle);
        StubServer.on("*.roles.example", "/gameRole/*", RoleServerStub::handle);
    }

    static Object handle(StubServer.Req req) throws Exception {
        Map<String, String> p = req.params;
        Map<String, Map<String, String>> conf = new Gson().fromJson(StubServer.data("roles.json"),
                new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        String key = conf.get("apps").get(p.get("appId"));
        List<String> signed = new ArrayList<>();
        // With appId=x and ts=5, the sorted pieces "&appId=x" and "&ts=5" are joined, and
        // substring(1) drops the leading '&' to give "appId=x&ts=5", with the app's key appended.
        p.forEach((k, v) -> { if (!k.equals("sign")) signed.add("&" + k + "=" + v); });
        Collections.sort(signed);
        if (key == null || signed.isEmpty() || !md5(String.join("", signed).substring(1) + key).equals(p.get("sign")))
            return reply(900, "sign error", null);
        // ts must lie within 300 seconds of the current time, whether earlier or later.
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("ts"))) > 300) return reply(901, "sign expired", null);
        List<Map<String, Object>> roles = StubServer.state("roles", CopyOnWriteArrayList::new);
        synchronized (roles) {
            String op = req.path.substring(req.path.lastIndexOf('/') + 1);
            if (op.equals("batchUpdateGameRoles")) {
                if (RiverSdkStub.missing(req, "gameId", "opId", "data")) return reply(200, "gameId, opId and data are required", null);
                List<Map<String, Object>> in = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(p.get("data"))),
                        new TypeToken<List<Map<String, Object>>>() {}.getType());
                for (Map<String, Object> r : in) {
                    r.put("gameId", p.get("gameId"));
                    r.put("opId", p.get("opId"));
                    Map<String, Object> old = find(roles, r);
                    // A role with the same five key fields is updated in place; any other role is
                    // appended.
                    if (old != null) old.putAll(r);
                    else roles.add(r);
                }
                return reply(0, "success", null);
            }
            if (RiverSdkStub.missing(req, "gameId", "opId", "userId")) return reply(200, "gameId, opId and userId are required", null);
            if (op.equals("queryGameRoleList")) {
                List<Object> list = userRoles(roles, p);
                return list.isEmpty() ? reply(401, "no roles", null) : reply(0, "success", list);
            }
            if (RiverSdkStub.missing(req, "serverId", "roleId")) return reply(200, "serverId and roleId are required", null);
            Map<String, Object> found = find(roles, new HashMap<>(p));
            if (found == null) return reply(401, "no such role", null);
            if (op.equals("deleteGameRole")) {
                roles.remove(found);
                return reply(0, "success", userRoles(roles, p));
            }
            if (op.equals("updateGameRoleLoginTime")) {
                found.put("loginTime", Long.parseLong(p.get("loginTime")));
                return reply(0, "success", null);
            }
        }
        req.status = 404;
        return reply(404, "unknown", null);
    }

    /** The user's roles of the game, of its opId unless isMix is "1", in the fields the client reads. */
    static List<Object> userRoles(List<Map<String, Object>> roles, Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : roles) {
            if (!p.get("gameId").equals(r.get("gameId")) || !p.get("userId").equals(r.get("userId"))) continue;
            if (!"1".equals(p.get("isMix")) && !p.get("opId").equals(r.get("opId"))) continue;
            Map<String, Object> shown = new LinkedHashMap<>();
            for (String f : SHOWN) {
                Object v = r.get(f);
                // Gson reads JSON numbers into an Object map as Double, so a grade of 3.0 is sent
                // back as 3.
                shown.put(f, v instanceof Number ? (Object) ((Number) v).longValue() : v);
            }
            out.add(shown);
        }
        return out;
    }

    static Map<String, Object> find(List<Map<String, Object>> roles, Map<String, ?> key) {
        for (Map<String, Object> r : roles) {
            boolean same = true;
            // Both sides go through String.valueOf, so a missing field matches only another
            // missing field.
            for (String k : KEY) same &= String.valueOf(key.get(k)).equals(String.valueOf(r.get(k)));
            if (same) return r;
        }
        return null;
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", code);
        m.put("retMsg", msg);
        if (data != null) m.put("data", data);
        return m;
    }
}
