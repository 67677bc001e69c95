package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's part for the Snap app's endpoints (SnapApiClient, NorviTixApiClient, SnapUserApi:
 * ServerConfig.ApiEndpoint), in the JSON shapes the app's lib/** models and pojos read: the app
 * config (version check, list checksums), the living cities, Snap session start (guest and user),
 * and the legacy account calls (logon for a token, user info, register, forgotten password, living
 * city). State lives in the server's tables:
 * snap_config (minAppVersion, latestAppVer, updateUrl), snap_countries (country id -> country with
 * its cities), snap_users (user name -> user), snap_legacy_tokens (legacy auth token -> user name),
 * snap_sessions (session token -> user name or "guest"), snap_guest_cities (session token -> city),
 * snap_living_cities (user name, "guest:" + session token, or "guest" -> city), snap_password_mails (email -> time sent).
 */
public final class SnapApi {
    static final String GUEST = "guest";

    private SnapApi() {
    }

    static void register(StubServer server) {
        seedCountries(server);
        server.table("snap_config").put("minAppVersion", "0");
        server.table("snap_config").put("latestAppVer", "0");
        server.table("snap_config").put("updateUrl", "");

        server.route("GET", "/api/v3/setting/appConfig", r -> appConfig(server, r));
        server.route("GET", "/api/v3.1/explore/livingCities", r -> Reply.ok(livingCities(server)));
        server.route("POST", "/api/v3/session/start/guest", r -> guestSession(server, r));
        server.route("POST", "/api/v3/session/start", r -> userSession(server, r));
        server.route("POST", "/api/UserGetTokenApi.htm", r -> legacyLogon(server, r));
        server.route("GET", "/api/UserGetInfoApi.htm", r -> legacyUserInfo(server, r));
        server.route("POST", "/api/UserRegisterApi.htm", r -> legacyRegister(server, r));
        // Several legacy calls share a path and are told apart by their "method" parameter.
        server.route("*", "/api/(api\\.htm|UnmappedGolden5)", r -> legacyMethod(server, r));
    }

    /** A user that the legacy logon accepts; its ids are numbered in the order users are added. */
    public static Map<String, Object> addUser(StubServer server, String username, String password, String registerCountry) {
        int n = server.table("snap_users").size() + 1;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", username);
        user.put("password", password);
        user.put("orUserId", 5000 + n);
        user.put("snapUserId", 9000 + n);
        user.put("ssoUserId", "snap-sso-" + username);
        user.put("email", username + "@example.com");
        user.put("registerCountry", registerCountry);
        user.put("bio", "");
        user.put("photoIcon", "/avatar/" + username + ".png");
        user.put("coverPhoto", "");
        server.table("snap_users").put(username, user);
        return user;
    }

    // --- app start ---

    /**
     * The version check compares the app's appVersion with snap_config: below minAppVersion it is
     * not compatible (forced update); below latestAppVer a reminder message comes with it. The
     * checksums change whenever the tables they stand for change.
     */
    private static Reply appConfig(StubServer server, Request r) {
        String version = r.param("appVersion");
        if (version == null || r.param("appType") == null) {
            return error(400, "appType and appVersion are required");
        }
        Map<String, Object> config = server.table("snap_config");
        String latest = (String) config.get("latestAppVer");
        boolean compatible = compareVersions(version, (String) config.get("minAppVersion")) >= 0;
        boolean outdated = compareVersions(version, latest) < 0;

        Map<String, Object> check = new LinkedHashMap<>();
        check.put("isAppVerCompat", compatible);
        check.put("promptIntervalDays", outdated ? "1" : "");
        check.put("latestAppVer", latest);
        check.put("url", config.get("updateUrl"));
        check.put("msg", outdated ? "Version " + latest + " is available (you have " + version + ")" : "");
        Map<String, Object> checksums = new LinkedHashMap<>();
        checksums.put("codeLivingCityList", md5(StubServer.GSON.toJson(livingCities(server))));
        checksums.put("photoFeedbackTypesList", md5(StubServer.GSON.toJson(server.table("snap_feedback_types"))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("versionCheck", check);
        answer.put("checksums", checksums);
        answer.put("promoPageUrl", "");
        return Reply.ok(answer);
    }

    private static Map<String, Object> livingCities(StubServer server) {
        List<Object> countries = new ArrayList<>();
        server.table("snap_countries").entrySet().stream()
                .sorted((a, b) -> Integer.compare(Integer.parseInt(a.getKey()), Integer.parseInt(b.getKey())))
                .forEach(e -> countries.add(e.getValue()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("countries", countries);
        return answer;
    }

    private static void seedCountries(StubServer server) {
        Object[][] rows = {
                // country id, country name, site id, then per city: city id, OR region id, name
                {1, "Hong Kong", "hk", new Object[][] {{1, 0, "Hong Kong"}, {2, 1, "Macau"}}},
                {7, "Singapore", "sg", new Object[][] {{300, 300, "Singapore"}}},
                {10, "Taiwan", "tw", new Object[][] {{704, 704, "Taipei"}, {705, 705, "Taichung"}}},
        };
        for (Object[] row : rows) {
            Map<String, Object> country = new LinkedHashMap<>();
            country.put("id", row[0]);
            country.put("names", names((String) row[1]));
            country.put("siteId", row[2]);
            country.put("termOfServiceUrl", "/" + row[2] + "/terms");
            country.put("privacyPolicyUrl", "/" + row[2] + "/privacy");
            List<Object> cities = new ArrayList<>();
            for (Object[] c : (Object[][]) row[3]) {
                Map<String, Object> city = new LinkedHashMap<>();
                city.put("id", c[0]);
                city.put("orRegionId", c[1]);
                city.put("isPopular", cities.isEmpty());
                city.put("names", names((String) c[2]));
                cities.add(city);
            }
            country.put("cities", cities);
            server.table("snap_countries").put(String.valueOf(row[0]), country);
        }
    }

    private static Map<String, Object> names(String en) {
        Map<String, Object> names = new LinkedHashMap<>();
        for (String lang : new String[] {"en", "id", "sc", "tc", "th", "ja"}) {
            names.put(lang, en);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static boolean cityExists(StubServer server, int cityId) {
        for (Object country : server.table("snap_countries").values()) {
            for (Object city : (List<Object>) ((Map<String, Object>) country).get("cities")) {
                if (((Number) ((Map<String, Object>) city).get("id")).intValue() == cityId) {
                    return true;
                }
            }
        }
        return false;
    }

    // --- Snap sessions ---

    /** A guest session for a living city: a new session token, no user. */
    private static Reply guestSession(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown cityId " + r.param("cityId"));
        }
        String token = "snap-" + UUID.randomUUID();
        server.table("snap_sessions").put(token, GUEST);
        server.table("snap_guest_cities").put(token, cityId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("authToken", token);
        answer.put("username", "");
        answer.put("ssoUserId", "");
        answer.put("orUserId", 0);
        answer.put("snapUserId", 0);
        return Reply.ok(answer);
    }

    /**
     * A user session: the legacy token of a logon names the user. The bookmark ids sent along are
     * added to the user's bookmarks.
     */
    @SuppressWarnings("unchecked")
    private static Reply userSession(StubServer server, Request r) {
        Object owner = r.param("authToken") == null ? null : server.table("snap_legacy_tokens").get(r.param("authToken"));
        if (owner == null) {
            return error(403, "authToken missing or unknown");
        }
        Map<String, Object> user = user(server, (String) owner);
        if (r.json != null && r.json.isJsonObject()) {
            List<Object> bookmarks = (List<Object>) user.computeIfAbsent("bookmarkSnapPoiIds", k -> new ArrayList<>());
            if (r.json.getAsJsonObject().has("bookmarkSnapPoiIds")) {
                r.json.getAsJsonObject().getAsJsonArray("bookmarkSnapPoiIds").forEach(id -> {
                    if (!bookmarks.contains(id.getAsLong())) {
                        bookmarks.add(id.getAsLong());
                    }
                });
            }
        }
        String token = "snap-" + UUID.randomUUID();
        server.table("snap_sessions").put(token, owner);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("authToken", token);
        answer.put("username", user.get("username"));
        answer.put("ssoUserId", user.get("ssoUserId"));
        answer.put("orUserId", user.get("orUserId"));
        answer.put("snapUserId", user.get("snapUserId"));
        answer.put("registerCountry", user.get("registerCountry"));
        return Reply.ok(answer);
    }

    // --- legacy account calls: {"Root": {"System": .., "Data": ..}} ---

    /**
     * or.auth.user.gettoken: user_name and user_pwd of a known user give a new legacy token and the
     * user; otherwise Status 401 with the error id. The answer's lists are arrays, as UserTokenPojo
     * reads them.
     */
    private static Reply legacyLogon(StubServer server, Request r) {
        if (!"or.auth.user.gettoken".equals(r.param("method"))) {
            return error(400, "method must be or.auth.user.gettoken");
        }
        Map<String, Object> user = user(server, r.param("user_name"));
        Map<String, Object> data = new LinkedHashMap<>();
        String status;
        if (user == null || !user.get("password").equals(r.param("user_pwd"))) {
            status = "401";
            data.put("Errors", List.of(Map.of("Error", List.of(Map.of("Id", "InvalidUserNameOrPassword",
                    "ErrorDescription", "wrong user name or password")))));
        } else {
            status = "200";
            String token = "legacy-" + UUID.randomUUID();
            server.table("snap_legacy_tokens").put(token, user.get("username"));
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Name", user.get("username"));
            u.put("Email", user.get("email"));
            u.put("SSOUserId", user.get("ssoUserId"));
            u.put("RegisterCountry", user.get("registerCountry"));
            u.put("Id", String.valueOf(user.get("orUserId")));
            u.put("FacebookId", "");
            data.put("Auth", List.of(Map.of("Token", token, "User", List.of(u))));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * or.user.getinfo: the user of sso_user_id, when auth_token is a legacy token of that user;
     * otherwise Status 401 and no data.
     */
    private static Reply legacyUserInfo(StubServer server, Request r) {
        Object owner = r.param("auth_token") == null ? null : server.table("snap_legacy_tokens").get(r.param("auth_token"));
        Map<String, Object> user = owner == null ? null : user(server, (String) owner);
        Map<String, Object> root = new LinkedHashMap<>();
        if (user == null || !user.get("ssoUserId").equals(r.param("sso_user_id"))) {
            root.put("System", Map.of("Status", 401));
            return Reply.ok(Map.of("Root", root));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Username", user.get("username"));
        info.put("Bio", user.get("bio"));
        info.put("PhotoIcon", user.get("photoIcon"));
        info.put("CoverPhoto", user.get("coverPhoto"));
        info.put("HasCoverPhoto", ((String) user.get("coverPhoto")).isEmpty() ? "0" : "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UserInfo", info);
        root.put("System", Map.of("Status", 200));
        root.put("Data", data);
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * or.auth.user.register: a new user name with email and password makes the user and signs it in
     * (Succeed "1", a legacy token); a taken name answers Status 409, missing fields 400.
     */
    private static Reply legacyRegister(StubServer server, Request r) {
        String name = r.param("user_name");
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        int status;
        if (name == null || name.isEmpty() || r.param("password") == null || r.param("email") == null) {
            status = 400;
        } else if (user(server, name) != null) {
            status = 409;
        } else {
            status = 200;
            int regionId = parseInt(r.param("region_id"), 0);
            Map<String, Object> user = addUser(server, name, r.param("password"), regionId >= 700 && regionId < 800 ? "TW"
                    : regionId >= 300 && regionId < 400 ? "SG" : "HK");
            user.put("email", r.param("email"));
            String token = "legacy-" + UUID.randomUUID();
            server.table("snap_legacy_tokens").put(token, name);
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Name", name);
            u.put("Email", user.get("email"));
            u.put("SSOUserId", user.get("ssoUserId"));
            u.put("RegisterCountry", user.get("registerCountry"));
            u.put("Id", String.valueOf(user.get("orUserId")));
            data.put("Succeed", "1");
            data.put("Auth", Map.of("Token", token, "User", u));
        }
        root.put("System", Map.of("Status", status));
        root.put("Data", data);
        return Reply.ok(Map.of("Root", root));
    }

    /** The legacy calls that share a path, by their "method" parameter. */
    private static Reply legacyMethod(StubServer server, Request r) {
        String method = String.valueOf(r.param("method"));
        switch (method) {
            case "or.auth.user.forgetpassword":
                return forgetPassword(server, r);
            case "snap.user.livingcity.set":
                return setLivingCity(server, r);
            default:
                return error(404, "no such method: " + method);
        }
    }

    /** A known email gets the "password sent" message (Status 200); an unknown one Status 404. */
    private static Reply forgetPassword(StubServer server, Request r) {
        String email = r.param("email");
        boolean known = email != null && server.table("snap_users").values().stream()
                .anyMatch(u -> email.equalsIgnoreCase((String) ((Map<?, ?>) u).get("email")));
        Map<String, Object> data = new LinkedHashMap<>();
        if (known) {
            String message = "A new password has been sent to " + email;
            for (String lang : new String[] {"EN", "TC", "SC", "TH", "ID", "JP"}) {
                data.put("MessageLang" + lang, message);
            }
            server.table("snap_password_mails").put(email.toLowerCase(), System.currentTimeMillis());
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", known ? 200 : 404)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * The living city of the caller: the user of the legacy auth_token, or the device without one.
     * An unknown city answers Status 400 with Succeed "0".
     */
    private static Reply setLivingCity(StubServer server, Request r) {
        int cityId = parseInt(r.param("city_id"), -1);
        boolean ok = cityExists(server, cityId);
        if (ok) {
            String token = r.param("auth_token");
            Object owner = token == null ? null : server.table("snap_legacy_tokens").get(token);
            if (owner == null && token != null && server.table("snap_sessions").containsKey(token)) {
                owner = GUEST + ":" + token;
            }
            server.table("snap_living_cities").put(owner == null ? GUEST : (String) owner, cityId);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", ok ? 200 : 400)));
        root.put("Data", List.of(Map.of("Succeed", ok ? "1" : "0")));
        return Reply.ok(Map.of("Root", root));
    }

    // --- helpers ---

    @SuppressWarnings("unchecked")
    static Map<String, Object> user(StubServer server, String username) {
        return username == null ? null : (Map<String, Object>) server.table("snap_users").get(username);
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i], 0) : 0, i < y.length ? parseInt(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", message);
        return Reply.json(status, body);
    }
}
