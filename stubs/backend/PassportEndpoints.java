// Part of the stand-in for the SDK's back-end service (see BackendServer): passports under
// passport/... (register, login, getUserInfo, getAppUserInfo, PUT passport/<id>, earnAppCoin,
// consumeAppCoin, logout, appUser/link, appUser/unlink). Passports are stored in table "_Passport"
// with password, session token, coin balance and linked app user ("appUser"); a linked user gets
// "passport". Log-out issues a new token, so the old one stops working.
package backend;

import backend.ObjectEndpoints.Failure;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PassportEndpoints implements Endpoints {

    public static final String PASSPORTS = "_Passport";
    public static final int ERROR_FIELD_MISSING = 200;
    public static final int ERROR_NOT_ENOUGH_COINS = 600;

    private static final String[] SERVER_FIELDS = {"sessionToken", "isNew", "password", "coin", "appUser"};

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api() || !"passport".equals(call.segment(0))) {
            return false;
        }
        Map<String, JSONObject> passports = server.table(PASSPORTS);
        synchronized (passports) {
            JSONObject reply = run(call, server);
            if (reply == null) {
                return false;
            }
            call.reply(200, reply);
        }
        return true;
    }

    private JSONObject run(Exchange call, BackendServer server) throws Failure, JSONException {
        String token = call.header(UserEndpoints.SESSION_HEADER);
        JSONObject body = call.json();
        if (call.is("POST", "passport", "register")) {
            return withToken(register(server, body)).put("isNew", true);
        }
        if (call.is("POST", "passport", "login")) {
            return withToken(byCredentials(server, body));
        }
        if (call.is("POST", "passport", "appUser", "link")) {
            JSONObject user = UserEndpoints.userByToken(server, token);
            JSONObject passport = byCredentials(server, body);
            unlink(server, user);
            passport.put("appUser", user.getString("objectId"));
            user.put("passport", passport.getString("objectId"));
            return new JSONObject();
        }
        if (call.is("POST", "passport", "appUser", "unlink")) {
            unlink(server, UserEndpoints.userByToken(server, token));
            return new JSONObject();
        }
        JSONObject passport = byToken(server, token);
        if (call.is("GET", "passport", "getUserInfo")) {
            return UserEndpoints.plain(passport);
        }
        if (call.is("GET", "passport", "getAppUserInfo")) {
            JSONObject user = ObjectEndpoints.find(server, UserEndpoints.USERS, passport.optString("appUser"));
            return UserEndpoints.plain(user).put("sessionToken", user.getString("sessionToken"));
        }
        if (call.is("PUT", "passport", passport.getString("objectId"))) {
            ObjectEndpoints.apply(passport, fields(body));
            passport.put("updatedAt", BackendServer.now());
            return new JSONObject().put("updatedAt", passport.get("updatedAt"));
        }
        boolean earn = call.is("POST", "passport", "earnAppCoin");
        if (earn || call.is("POST", "passport", "consumeAppCoin")) {
            long coin = body.getLong("coin");
            long balance = passport.optLong("coin");
            if (coin <= 0 || !earn && coin > balance) {
                throw new Failure(400, ERROR_NOT_ENOUGH_COINS, coin <= 0 ? "Coin must be positive." : "Not enough coins.");
            }
            passport.put("coin", earn ? balance + coin : balance - coin);
            return new JSONObject().put("coin", passport.getLong("coin"));
        }
        if (call.is("GET", "passport", "logout")) {
            passport.put("sessionToken", "p:" + BackendServer.newId());
            return new JSONObject();
        }
        if (call.segments().size() == 2 && "PUT".equals(call.method())) {
            throw new Failure(400, UserEndpoints.ERROR_NOT_OWNER, "A session token of this passport is required.");
        }
        return null;
    }

    private static JSONObject register(BackendServer server, JSONObject body) throws Failure, JSONException {
        String username = body.optString("username");
        String email = body.optString("email");
        if (username.isEmpty() || email.isEmpty() || body.optString("password").isEmpty()) {
            throw new Failure(400, ERROR_FIELD_MISSING, "A username, password and email are required.");
        }
        if (find(server, "username", username) != null || find(server, "email", email) != null) {
            throw new Failure(400, UserEndpoints.ERROR_USERNAME_TAKEN, "Username or email is already taken.");
        }
        JSONObject passport = new JSONObject();
        ObjectEndpoints.apply(passport, fields(body));
        String now = BackendServer.now();
        passport.put("objectId", BackendServer.newId()).put("createdAt", now).put("updatedAt", now)
                .put("password", body.getString("password")).put("coin", 0)
                .put("sessionToken", "p:" + BackendServer.newId());
        server.table(PASSPORTS).put(passport.getString("objectId"), passport);
        return passport;
    }

    /** The passport whose username or email is loginid, when the password matches. */
    private static JSONObject byCredentials(BackendServer server, JSONObject body) throws Failure {
        String loginId = body.optString("loginid");
        JSONObject passport = find(server, "username", loginId);
        passport = passport != null ? passport : find(server, "email", loginId);
        if (passport == null || !body.optString("password").equals(passport.optString("password"))) {
            throw new Failure(404, UserEndpoints.ERROR_LOGIN, "Invalid login id or password.");
        }
        return passport;
    }

    private static JSONObject byToken(BackendServer server, String token) throws Failure {
        JSONObject passport = token == null ? null : find(server, "sessionToken", token);
        if (passport == null) {
            throw new Failure(400, UserEndpoints.ERROR_INVALID_SESSION, "Invalid passport session token.");
        }
        return passport;
    }

    private static void unlink(BackendServer server, JSONObject user) {
        Object id = user.remove("passport");
        JSONObject passport = id == null ? null : server.table(PASSPORTS).get(id);
        if (passport != null && user.optString("objectId").equals(passport.optString("appUser"))) {
            passport.remove("appUser");
        }
    }

    private static JSONObject fields(JSONObject body) throws JSONException {
        JSONObject fields = new JSONObject(body.toString());
        for (String key : SERVER_FIELDS) {
            fields.remove(key);
        }
        return fields;
    }

    private static JSONObject find(BackendServer server, String key, String value) {
        List<JSONObject> all;
        Map<String, JSONObject> passports = server.table(PASSPORTS);
        synchronized (passports) {
            all = new ArrayList<>(passports.values());
        }
        for (JSONObject passport : all) {
            if (value.equals(passport.optString(key, null))) {
                return passport;
            }
        }
        return null;
    }

    private static JSONObject withToken(JSONObject passport) throws JSONException {
        return UserEndpoints.plain(passport).put("sessionToken", passport.getString("sessionToken"));
    }
}
