// Stand-in for the game's passport server (mabpassportsdk.*): accounts, guest and Facebook
// logins, register and bind status. Checks each request's sign with the game's secret key; keeps the
// accounts in the state "accounts" (LOGIN_ACCOUNT -> fields; a test may add BAN_START_DATE/BAN_REASON:
// a date passed refuses the login as banned, a date to come logs in with the ban warning). A run bans
// accounts from their next login with -Dpassport.banned=name,name.
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each endpoint answers through login() or RiverSdkStub.reply(). login() builds the reply for all
 * four login paths and records every LOGIN_TOKEN it issues against its account in the state
 * "loginTokens".
 */
public class LoginStub implements StubServer.Module {
    static final String GAME_CODE = "king", SECRET_KEY = "king-secret-key", PASSPORT_KEY = "king-passport-key";

    @Override
    public void register() {
        String host = "mabpassportsdk.*";
        StubServer.on(host, "/login", req -> {
            Map<String, String> a = accounts().get(String.valueOf(req.param("loginName")));
            if (!signed(req, "loginName", "loginPwd", "gameCode")) return RiverSdkStub.reply(false, "sign error", null);
            if (a == null || a.get("pwd").isEmpty() || !a.get("pwd").equals(req.param("loginPwd"))) return RiverSdkStub.reply(false, "Wrong account or password", null);
            if (Arrays.asList(System.getProperty("passport.banned", "").split(",")).contains(a.get("LOGIN_ACCOUNT"))) {
                // putIfAbsent keeps any earlier ban date. Today's date sorts at or before today,
                // so login() refuses this login at once.
                a.putIfAbsent("BAN_START_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            }
            return login(a);
        });
        StubServer.on(host, "/register", req -> {
            String name = req.param("loginName");
            if (!signed(req, "loginName", "loginPwd", "gameCode")) return RiverSdkStub.reply(false, "sign error", null);
            if (RiverSdkStub.missing(req, "loginName", "loginPwd")) return RiverSdkStub.reply(false, "Account and password are required", null);
            Map<String, String> a = account(name, "0", true);
            if (a == null) return RiverSdkStub.reply(false, "The account already exists", null);
            a.put("pwd", req.param("loginPwd"));
            return login(a);
        });
        StubServer.on(host, "/direct_login", req -> {
            if (!signed(req, "gpid", "gameCode")) return RiverSdkStub.reply(false, "sign error", null);
            if (RiverSdkStub.missing(req, "gpid")) return RiverSdkStub.reply(false, "gpid is required", null);
            return login(account("guest_" + req.param("gpid"), "1", false));
        });
        StubServer.on(host, "/facebook", req -> {
            if (!signed(req, "appId", "accessToken", "businessToken")) return RiverSdkStub.reply(false, "sign error", null);
            if (RiverSdkStub.missing(req, "accessToken")) return RiverSdkStub.reply(false, "accessToken is required", null);
            // For example, the token "abc.def" logs in the account "fb_abc".
            return login(account("fb_" + req.param("accessToken").split("\\.")[0], "1", false)); // the token's user
        });
        StubServer.on(host, "/check_bind", req -> {
            Map<String, String> a = accounts().get(String.valueOf(req.param("loginName")));
            if (!signed(req, "loginName", "gameCode")) return RiverSdkStub.reply(false, "sign error", null);
            if (a == null) return RiverSdkStub.reply(false, "No such account", null);
            Map<String, Object> data = new LinkedHashMap<>();
            boolean bound = "0".equals(a.get("USER_TYPE")) || a.containsKey("BINDING_USER");
            data.put("IS_BINDING", bound ? 1 : 0);
            data.put("BINDING_USER", a.getOrDefault("BINDING_USER", bound ? a.get("LOGIN_ACCOUNT") : ""));
            return RiverSdkStub.reply(true, "ok", data);
        });
    }

    public static Map<String, Map<String, String>> accounts() {
        return StubServer.state("accounts", ConcurrentHashMap::new);
    }

    /** The account of that name, made if absent (null when mustBeNew and it exists). */
    static synchronized Map<String, String> account(String name, String userType, boolean mustBeNew) {
        Map<String, String> a = accounts().get(name);
        if (a != null) return mustBeNew ? null : a;
        a = new ConcurrentHashMap<>();
        // The ID comes from the count of accounts, so the first account gets 100000 and the second
        // gets 100001.
        a.put("ID", String.valueOf(100000 + accounts().size()));
        a.put("LOGIN_ACCOUNT", name);
        a.put("USER_TYPE", userType);
        a.put("pwd", "");
        accounts().put(name, a);
        return a;
    }

    static Object login(Map<String, String> a) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String banDate = a.getOrDefault("BAN_START_DATE", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("LOGIN_ACCOUNT", a.get("LOGIN_ACCOUNT"));
        if (!banDate.isEmpty()) {
            data.put("ACCOUNT_BAN", "1");
            data.put("BAN_START_DATE", banDate);
            data.put("BAN_REASON", a.getOrDefault("BAN_REASON", ""));
            // Dates in yyyy-MM-dd form sort as text the same way as they do by date, so a ban that
            // starts today or earlier refuses the login.
            if (banDate.compareTo(today) <= 0) return RiverSdkStub.reply(false, "This account is banned", data);
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        data.put("ID", a.get("ID"));
        data.put("GAME_TOKEN", md5(a.get("ID") + GAME_CODE + ts + PASSPORT_KEY));
        data.put("LOGIN_TOKEN", UUID.randomUUID().toString());
        data.put("TIMESTAMP", ts);
        data.put("USER_TYPE", a.get("USER_TYPE"));
        data.put("IS_BINDING", a.containsKey("BINDING_USER") ? 1 : 0);
        data.put("BINDING_USER", a.getOrDefault("BINDING_USER", ""));
        StubServer.<Map<String, String>>state("loginTokens", ConcurrentHashMap::new).put((String) data.get("LOGIN_TOKEN"), a.get("LOGIN_ACCOUNT"));
        return RiverSdkStub.reply(true, "ok", data);
    }

    /** sign = MD5 of the named fields, then timeStamp and the secret key, joined. */
    static boolean signed(StubServer.Req req, String... fields) {
        // With loginName "a", loginPwd "b", gameCode "king" and timeStamp "10", the sign is the
        // MD5 of "abking10" followed by SECRET_KEY. A field that is absent adds nothing to the
        // text.
        StringBuilder text = new StringBuilder();
        for (String f : fields) text.append(req.params.getOrDefault(f, ""));
        text.append(req.params.getOrDefault("timeStamp", "")).append(SECRET_KEY);
        return md5(text.toString()).equals(req.param("sign"));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
