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
 * The stub server's part for the NorviTix app's endpoints (its managers and Retrofit services):
 * OAuth tokens (guest, password, refresh), the metadata lists (regions, phone area codes), the
 * region of a location, the signed-in user's profile, the inbox with its checksum, verification
 * codes (with their cool-down, answered by HTTP 499) and their check, a forgotten password proved
 * by a Google or Facebook sign-in, and the log endpoint.
 * State lives in the server's tables: nx_users (user name -> user), nx_tokens (access token ->
 * user name or "guest"), nx_refresh (refresh token -> user name or "guest"), nx_regions, nx_inbox,
 * nx_code_sent, nx_workflows, nx_codes (workflow id -> code sent), nx_sns (sign-in token -> phone
 * number of its account), nx_logs, nx_sessions and
 * nx_headers (path -> headers of its last request). Every answer also hands out a session cookie
 * when the request has none.
 */
public final class NorviTixApi {
    static final String GUEST = "guest";

    private NorviTixApi() {
    }

    static void register(StubServer server) {
        seedRegions(server);
        server.route("POST", "/oauth2/token", r -> session(server, r, token(server, r)));
        server.route("GET", "/api/v3/metadata/countries", r -> session(server, r, countries(server, r)));
        server.route("GET", "/api/v3/metadata/phoneareacode", r -> session(server, r, phoneAreaCodes(server)));
        server.route("GET", "/api/v3/location/region", r -> session(server, r, regionAt(server, r)));
        server.route("GET", "/api/v3/user", r -> session(server, r, withUser(server, r, u -> Reply.ok(profile(u)))));
        server.route("GET", "/api/v3/user/ssoUserId/([^/]+)", r -> session(server, r, withUser(server, r,
                u -> {
                    Map<String, Object> other = userBySso(server, r.groups.get(0));
                    return other == null ? error(404, "no such user") : Reply.ok(profile(other));
                })));
        server.route("POST", "/api/v3/user/info", r -> session(server, r, withUser(server, r, u -> {
            // The edit form's fields, kept under the profile's names (title and age range are ids).
            String[][] fields = {{"bio", "about"}, {"fullname", "fullname"}, {"usertitle", "userTitle"}, {"bornyearrangeid", "ageId"}};
            for (String[] field : fields) {
                if (r.param(field[0]) != null) {
                    u.put(field[1], field[1].equals("userTitle") || field[1].equals("ageId") ? (Object) parseInt(r.param(field[0]), 0) : r.param(field[0]));
                }
            }
            return Reply.ok(profile(u));
        })));
        server.route("GET", "/api/v3/user/userpref/listpushnotificationsetting", r -> session(server, r, withUser(server, r,
                u -> Reply.ok(pushSettings(u)))));
        server.route("POST", "/api/v3/user/userpref/save", r -> session(server, r, withUser(server, r, u -> savePushSetting(u, r))));
        server.route("GET", "/api/v3/inbox/home", r -> session(server, r, withUser(server, r, u -> inbox(server, r, u))));
        server.route("POST", "/api/v3/user/send/phone/([^/]+)/confirmCode", r -> session(server, r, sendCode(server, r)));
        server.route("POST", "/api/v3/user/send/email/confirmCode", r -> session(server, r, sendEmailCodeOfAccount(server, r)));
        server.route("POST", "/api/v3/user/validate/email/confirmCode", r -> session(server, r, checkCode(server, r)));
        server.route("POST", "/api/v3/user/validate/phone/confirmCode", r -> session(server, r, checkCode(server, r)));
        server.route("PUT", "/api/v3/user/phone/setforgetpassword", r -> session(server, r, setForgottenPassword(server, r)));
        server.route("PUT", "/api/v3/user/email/setforgetpassword", r -> session(server, r, setForgottenPassword(server, r)));
        server.route("POST", "/api/v3/user/forgetpassword/validate/(google|facebook)", r -> session(server, r, validateSignIn(server, r)));
        server.route("GET", "/api/v1/corpjob/user/otp", r -> session(server, r, otp(server, r)));
        server.route("POST", "/api/v1/corpjob/user/register", r -> session(server, r, registerUser(server, r)));
        server.route("GET", "/captcha/([^/]+)", r -> captchaPage(server, r));
        server.route("GET", "/captcha/([^/]+)/solve", r -> solveCaptcha(server, r));
        server.route("POST", "/api/v1/corpjob/user/userdevice/update", r -> session(server, r, deviceToken(server, r)));
        server.route("POST", "/api/v3/log/response", r -> {
            server.table("nx_logs").put(String.valueOf(server.table("nx_logs").size()), new LinkedHashMap<>(r.params));
            return session(server, r, Reply.ok("{}"));
        });
        // Analytics records (a JSON list of screen views or events), kept one by one in
        // nx_orga_screenview / nx_orga_events.
        server.route("POST", "/orga/api/log/(screenview|events)", r -> {
            Map<String, Object> kept = server.table("nx_orga_" + r.groups.get(0));
            for (Object record : StubServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), List.class)) {
                kept.put(String.valueOf(kept.size()), record);
            }
            return session(server, r, Reply.ok("{}"));
        });
    }

    /**
     * Keeps a device's push registration (token, region, app version...) under its device id: a
     * device sending a new token replaces its old one. 400 without a token.
     */
    private static Reply deviceToken(StubServer server, Request r) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String token = r.param("DeviceToken");
        if (token == null || token.isEmpty()) {
            answer.put("success", false);
            answer.put("message", "DeviceToken is required");
            return Reply.json(400, answer);
        }
        server.table("nx_devices").put(String.valueOf(r.param("MacAddress")), new LinkedHashMap<>(r.params));
        answer.put("success", true);
        answer.put("message", "");
        return Reply.ok(answer);
    }

    /** A user that the password grant accepts (the stub has no registration screens yet). */
    public static Map<String, Object> addUser(StubServer server, String username, String password, int regionId) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", username);
        user.put("password", password);
        user.put("userId", server.table("nx_users").size() + 1001);
        user.put("ssoUserId", "sso-" + username);
        user.put("regionId", regionId);
        user.put("registerCountry", region(server, regionId) == null ? "HK" : region(server, regionId).get("countryCode"));
        user.put("email", username.contains("@") ? username : username + "@example.com");
        user.put("about", "");
        server.table("nx_users").put(username, user);
        return user;
    }

    /** A user's push notification settings: a list of {type, name, isEnabled}, empty at first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> pushSettings(Map<String, Object> user) {
        return (List<Map<String, Object>>) user.computeIfAbsent("pushSettings", k -> new ArrayList<>());
    }

    /** Switches the user's push setting of the form's type on or off; 404 for a type the user hasn't. */
    private static Reply savePushSetting(Map<String, Object> user, Request r) {
        for (Map<String, Object> setting : pushSettings(user)) {
            if (String.valueOf(setting.get("type")).equals(r.param("type"))) {
                setting.put("isEnabled", Boolean.parseBoolean(r.param("isenabled")));
                return Reply.ok("true");
            }
        }
        return error(404, "no such setting");
    }

    /** Puts a message into a user's inbox; the inbox checksum changes with it. */
    @SuppressWarnings("unchecked")
    public static void addMessage(StubServer server, String username, String title) {
        List<Object> messages = (List<Object>) server.table("nx_inbox").computeIfAbsent(username, k -> new ArrayList<>());
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", messages.size() + 1);
        message.put("title", title);
        messages.add(message);
    }

    // --- OAuth ---

    /**
     * The grant is told by the fields sent (the grant_type values are hidden in the app): a
     * refresh_token refreshes, username with password signs in, username alone (phone connect) or
     * code with ssouserid sign in the known user, nothing of these gives a guest token.
     */
    private static Reply token(StubServer server, Request r) {
        String refresh = r.param("refresh_token");
        String username = r.param("username");
        String owner;
        if (refresh != null) {
            Object known = server.table("nx_refresh").remove(refresh);
            if (known == null) {
                return error(401, "invalid refresh token");
            }
            owner = (String) known;
        } else if (username != null && r.param("password") != null) {
            Map<String, Object> user = user(server, username);
            if (user == null || !user.get("password").equals(r.param("password"))) {
                return error(401, "wrong user name or password");
            }
            owner = username;
        } else if (r.param("code") != null) {
            Map<String, Object> user = userBySso(server, r.param("ssouserid"));
            if (user == null) {
                return error(401, "unknown user");
            }
            // A one-time code sent by the OTP endpoint signs in once.
            Object sent = server.table("nx_codes").get("otp:" + r.param("ssouserid"));
            if (sent != null) {
                if (!sent.equals(r.param("code"))) {
                    return error(401, "wrong code");
                }
                server.table("nx_codes").remove("otp:" + r.param("ssouserid"));
            }
            owner = (String) user.get("username");
        } else if (username != null) {
            if (user(server, username) == null) {
                addUser(server, username, UUID.randomUUID().toString(), parseInt(r.param("regionid"), 0));
            }
            owner = username;
        } else {
            owner = GUEST;
        }
        String access = "at-" + UUID.randomUUID();
        String newRefresh = "rt-" + UUID.randomUUID();
        server.table("nx_tokens").put(access, owner);
        // A guest's token is refreshed as a user's is (the app refreshes every stored token).
        server.table("nx_refresh").put(newRefresh, owner);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", access);
        answer.put("refresh_token", newRefresh);
        answer.put("ssouserid", GUEST.equals(owner) ? null : user(server, owner).get("ssoUserId"));
        answer.put("username", GUEST.equals(owner) ? null : owner);
        answer.put("isNewUser", false);
        return Reply.ok(answer);
    }

    /** Runs the handler for the user of the Bearer token: 401 without a valid token, 403 for a guest. */
    private static Reply withUser(StubServer server, Request r, java.util.function.Function<Map<String, Object>, Reply> handler) {
        String auth = r.header("authorization");
        Object owner = auth == null || !auth.startsWith("Bearer ") ? null
                : server.table("nx_tokens").get(auth.substring("Bearer ".length()));
        if (owner == null) {
            return error(401, "token missing or expired");
        }
        if (GUEST.equals(owner)) {
            return error(403, "guest");
        }
        return handler.apply(user(server, (String) owner));
    }

    // --- verification codes ---

    static final int CODE_COOL_DOWN_SECONDS = 60;
    static final int REASON_TOAST = 3;

    /**
     * Sends a verification code to the phone or e-mail of the body (the body is opaque here: it
     * is the key). A second send for the same body within the cool-down is refused with HTTP 499,
     * a toast reason code and the time left; otherwise the answer holds a new workflow id.
     */
    private static Reply sendCode(StubServer server, Request r) {
        String key = (r.groups.isEmpty() ? "email" : r.groups.get(0)) + ":" + new String(r.body, StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();
        Object last = server.table("nx_code_sent").get(key);
        long left = last == null ? 0 : (Long) last + CODE_COOL_DOWN_SECONDS * 1000L - now;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (left > 0) {
            answer.put("reasonCode", REASON_TOAST);
            answer.put("message", "Please wait " + (left / 1000 + 1) + " s before asking for another code");
            answer.put("cooldownTime", left);
            answer.put("coolDownTimeInSeconds", (int) (left / 1000 + 1));
            return Reply.json(499, answer);
        }
        server.table("nx_code_sent").put(key, now);
        int workflow = server.table("nx_workflows").size() + 1;
        server.table("nx_workflows").put(String.valueOf(workflow), key);
        // The code the user would get by SMS or e-mail (tests read it from nx_codes).
        server.table("nx_codes").put(String.valueOf(workflow), String.format("%06d", new java.util.Random().nextInt(1000000)));
        answer.put("userWorkFlowId", workflow);
        answer.put("coolDownTimeInSeconds", CODE_COOL_DOWN_SECONDS);
        return Reply.ok(answer);
    }

    static final int REASON_PHONE_OWNER_CHANGED = 60002;

    /**
     * The e-mail code (a forgotten password): sent as sendCode does, unless the body names a
     * phone that isn't the phone of the e-mail's account (users are named by their phone): then
     * 417 with reason 60002, the phone has another owner now. A forgotten password's address is
     * checked first (forgottenPasswordEmailRefused).
     */
    @SuppressWarnings("unchecked")
    private static Reply sendEmailCodeOfAccount(StubServer server, Request r) {
        Map<String, Object> body = new com.google.gson.Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
        Map<String, Object> user = body == null || body.get("email") == null ? null : userByEmail(server, (String) body.get("email"));
        Reply refused = forgottenPasswordEmailRefused(body, user);
        if (refused != null) {
            return refused;
        }
        if (user != null && body.get("phone") != null && !body.get("phone").equals(user.get("username"))) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("reasonCode", REASON_PHONE_OWNER_CHANGED);
            answer.put("message", "The phone number belongs to another account now");
            return Reply.json(417, answer);
        }
        return sendCode(server, r);
    }

    static final int REASON_EMAIL_NOT_REGISTERED = 60001;

    /**
     * For the forgetPassword type of the e-mail code (other types are not checked here): 470 when
     * the address is not an e-mail address, 417 with a reason other than 60002 when no account has
     * it; null when the code may be sent.
     */
    private static Reply forgottenPasswordEmailRefused(Map<String, Object> body, Map<String, Object> user) {
        if (body == null || !"forgetPassword".equals(body.get("type"))) {
            return null;
        }
        Object email = body.get("email");
        if (email == null || !String.valueOf(email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(470, "not an e-mail address");
        }
        if (user == null) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("reasonCode", REASON_EMAIL_NOT_REGISTERED);
            answer.put("message", "No account uses " + email);
            return Reply.json(417, answer);
        }
        return null;
    }

    /** Checks a code against the one sent for its workflow: 200, or 400 with a dialog message. */
    private static Reply checkCode(StubServer server, Request r) {
        Object sent = server.table("nx_codes").get(String.valueOf(r.param("workFlowId")));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (sent == null || !sent.equals(r.param("confirmCode"))) {
            answer.put("reasonCode", 2);
            answer.put("message", sent == null ? "the code has expired" : "wrong code");
            return Reply.json(400, answer);
        }
        server.table("nx_codes").remove(String.valueOf(r.param("workFlowId")));
        // A checked code stays good for the step it unlocks (the new password).
        server.table("nx_checked").put(String.valueOf(r.param("workFlowId")), sent);
        answer.put("reasonCode", 0);
        return Reply.ok(answer);
    }

    /**
     * Sends a code as the phone send endpoint does, for the user of a phone number (as asked by
     * its forgot-password screen); returns the workflow id. The code is in nx_codes.
     */
    public static int sendPhoneCode(StubServer server, String phone) {
        Request r = new Request();
        r.groups.add("forgetpassword");
        r.body = ("{\"phone\":\"" + phone + "\"}").getBytes(StandardCharsets.UTF_8);
        return ((Number) ((Map<?, ?>) new com.google.gson.Gson().fromJson(new String(sendCode(server, r).body, StandardCharsets.UTF_8), Map.class))
                .get("userWorkFlowId")).intValue();
    }

    /**
     * Sends a code as the e-mail send endpoint does, for an address (as asked by the forgot-password
     * by e-mail screen); returns the workflow id. The code is in nx_codes.
     */
    public static int sendEmailCode(StubServer server, String email) {
        Request r = new Request();
        r.body = ("{\"email\":\"" + email + "\",\"type\":\"forgetPassword\"}").getBytes(StandardCharsets.UTF_8);
        return ((Number) ((Map<?, ?>) new com.google.gson.Gson().fromJson(new String(sendCode(server, r).body, StandardCharsets.UTF_8), Map.class))
                .get("userWorkFlowId")).intValue();
    }

    /**
     * Forgotten password by phone or e-mail: the workflow's code (sent, or sent and checked) must
     * match; the phone or e-mail of the workflow's request names the user, whose password becomes
     * the body's other field (the app hides that field's name). 487 for a wrong code, 475 for a
     * password under 6 characters.
     */
    @SuppressWarnings("unchecked")
    private static Reply setForgottenPassword(StubServer server, Request r) {
        String workflow = String.valueOf(r.param("workFlowId"));
        Object code = server.table("nx_codes").containsKey(workflow) ? server.table("nx_codes").get(workflow) : server.table("nx_checked").get(workflow);
        if (code == null || !code.equals(r.param("confirmCode"))) {
            return error(487, "wrong code");
        }
        String password = null;
        for (Map.Entry<String, String> field : r.params.entrySet()) {
            if (!field.getKey().equals("confirmCode") && !field.getKey().equals("workFlowId") && !field.getKey().equals("email")) {
                password = field.getValue();
            }
        }
        if (password == null || password.length() < 6) {
            return error(475, "password too weak");
        }
        String sent = (String) server.table("nx_workflows").get(workflow);
        Map<String, Object> body = new com.google.gson.Gson().fromJson(sent.substring(sent.indexOf(':') + 1), Map.class);
        Map<String, Object> user = body.containsKey("email") ? userByEmail(server, String.valueOf(body.get("email")))
                : user(server, String.valueOf(body.get("phone")));
        if (user == null) {
            return error(480, (body.containsKey("email") ? "e-mail address" : "phone number") + " not registered");
        }
        user.put("password", password);
        server.table("nx_codes").remove(workflow);
        server.table("nx_checked").remove(workflow);
        return Reply.ok(true);
    }

    /**
     * Forgotten password proved by a Google or Facebook sign-in: the sign-in's token (nx_sns:
     * token -> phone number of its account, kept for the sign-in that a test plays) must be of the
     * account of the body's phone number; the answer holds a new workflow id for the new password. 417 otherwise.
     */
    private static Reply validateSignIn(StubServer server, Request r) {
        Object owner = server.table("nx_sns").get(String.valueOf(r.param("thirdPartyToken")));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (owner == null || !owner.equals(r.param("phoneNum"))) {
            answer.put("reasonCode", 0);
            answer.put("message", "The sign-in is not of this account");
            return Reply.json(417, answer);
        }
        int workflow = server.table("nx_workflows").size() + 1;
        server.table("nx_workflows").put(String.valueOf(workflow), r.groups.get(0) + ":" + new String(r.body, StandardCharsets.UTF_8));
        answer.put("userWorkFlowId", workflow);
        return Reply.ok(answer);
    }

    // --- login by one-time code (OTP), behind a captcha ---

    static final int REASON_LOGIN_INVALID = 2;

    /**
     * The login OTP: Data is a phone number of 8 digits or an e-mail address of a known user.
     * Without a solved captcha the answer holds a captcha URL (nx_captchas: id -> solved); with
     * one, a 6-digit code is kept for the user (nx_codes "otp:" + ssoUserId, which tests read) and
     * the answer holds the user's ssoUserId, phone and e-mail.
     */
    private static Reply otp(StubServer server, Request r) {
        String data = r.param("Data") == null ? "" : r.param("Data");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!data.matches("\\d{8}") && !data.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            answer.put("reasonCode", REASON_LOGIN_INVALID);
            answer.put("errorMessage", "Enter a phone number or e-mail address");
            return Reply.ok(answer);
        }
        String captcha = r.param("captchaRequestId");
        if (captcha == null || !Boolean.TRUE.equals(server.table("nx_captchas").remove(captcha))) {
            String id = UUID.randomUUID().toString();
            server.table("nx_captchas").put(id, false);
            answer.put("reasonCode", 0);
            answer.put("captchaUrl", server.baseUrl() + "/captcha/" + id);
            return Reply.ok(answer);
        }
        Map<String, Object> user = data.contains("@") ? userByEmail(server, data) : user(server, data);
        if (user == null) {
            answer.put("reasonCode", REASON_LOGIN_INVALID);
            answer.put("errorMessage", "No account uses " + data);
            return Reply.ok(answer);
        }
        server.table("nx_codes").put("otp:" + user.get("ssoUserId"), String.format("%06d", new java.util.Random().nextInt(1000000)));
        answer.put("reasonCode", 0);
        answer.put("ssoUserId", user.get("ssoUserId"));
        // The account's phone (users are named by it), where the code goes, for an e-mail as well.
        answer.put("phone", user.get("username"));
        answer.put("email", user.get("email"));
        return Reply.ok(answer);
    }

    /**
     * Phone registration: a phone number of 8 digits and an e-mail address not used yet make a new
     * user (named by the phone number, signed in later by OTP); otherwise the reason code tells
     * which field is wrong or taken (4/5 invalid e-mail/phone, 6/7 e-mail/phone used).
     */
    @SuppressWarnings("unchecked")
    private static Reply registerUser(StubServer server, Request r) {
        String phone = r.param("phone") == null ? "" : r.param("phone");
        String email = r.param("email") == null ? "" : r.param("email");
        Map<String, Object> answer = new LinkedHashMap<>();
        int reason = 0;
        if (!phone.matches("\\d{8}")) {
            reason = 5;
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reason = 4;
        } else if (user(server, phone) != null) {
            reason = 7;
        } else {
            for (Object other : server.table("nx_users").values()) {
                if (email.equalsIgnoreCase((String) ((Map<String, Object>) other).get("email"))) {
                    reason = 6;
                }
            }
        }
        answer.put("reasonCode", reason);
        if (reason != 0) {
            answer.put("errorMessage", reason == 7 || reason == 6 ? "Already registered" : "Invalid " + (reason == 5 ? "phone" : "e-mail"));
            return Reply.ok(answer);
        }
        Map<String, Object> user = addUser(server, phone, UUID.randomUUID().toString(), parseInt(r.param("regionId"), 0));
        user.put("email", email);
        answer.put("ssoUserId", user.get("ssoUserId"));
        answer.put("phone", phone);
        answer.put("email", email);
        return Reply.ok(answer);
    }

    /** The captcha page at the captchaUrl the OTP answer gives: a plain page whose link solves it. */
    private static Reply captchaPage(StubServer server, Request r) {
        String id = r.groups.get(0);
        if (!server.table("nx_captchas").containsKey(id)) {
            return error(404, "unknown captcha");
        }
        String page = "<html><body><a id=\"solve\" href=\"/captcha/" + id + "/solve\">I am not a robot</a></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The captcha page's solve link: marks the captcha solved and leads (302) to the result URL the app reads. */
    private static Reply solveCaptcha(StubServer server, Request r) {
        String id = r.groups.get(0);
        if (!server.table("nx_captchas").containsKey(id)) {
            return error(404, "unknown captcha");
        }
        server.table("nx_captchas").put(id, true);
        Reply reply = new Reply(302, "text/plain", new byte[0]);
        reply.headers.put("Location", server.baseUrl() + "/captcha/done?captchaRequestId=" + id);
        return reply;
    }

    // --- metadata ---

    private static void seedRegions(StubServer server) {
        Object[][] rows = {
                // countryId, regionId, code, callName, status, phone area code, english name, chinese name, lat, lng
                {1, 0, "HK", "hongkong", 10, 852, "Hong Kong", "香港", 22.3, 114.2},
                {1, 1, "MO", "macau", 10, 853, "Macau", "澳門", 22.2, 113.5},
                {7, 300, "SG", "singapore", 10, 65, "Singapore", "新加坡", 1.35, 103.8},
                {10, 704, "TW", "taiwan", 10, 886, "Taiwan", "台灣", 25.0, 121.5},
                {12, 812, "JP", "japan", 0, 81, "Japan", "日本", 35.7, 139.7},
        };
        for (Object[] row : rows) {
            Map<String, Object> region = new LinkedHashMap<>();
            region.put("countryId", row[0]);
            region.put("regionId", row[1]);
            region.put("countryCode", row[2]);
            region.put("callName", row[3]);
            region.put("status", row[4]);
            region.put("phoneAreaCode", row[5]);
            region.put("en", row[6]);
            region.put("zh", row[7]);
            region.put("lat", row[8]);
            region.put("lng", row[9]);
            server.table("nx_regions").put(String.valueOf(row[1]), region);
        }
    }

    /** Regions grouped by country id, names under the language keys, in region id order. */
    private static Reply countries(StubServer server, Request r) {
        Map<Object, List<Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> region : regions(server)) {
            Map<String, Object> country = new LinkedHashMap<>();
            for (String key : new String[] {"countryId", "regionId", "countryCode", "callName", "status"}) {
                country.put(key, region.get(key));
            }
            Map<String, Object> names = new LinkedHashMap<>();
            names.put("en", region.get("en"));
            names.put("zh", region.get("zh"));
            country.put("nameLangDict", names);
            groups.computeIfAbsent(region.get("countryId"), k -> new ArrayList<>()).add(country);
        }
        return Reply.ok(new ArrayList<>(groups.values()));
    }

    private static Reply phoneAreaCodes(StubServer server) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> region : regions(server)) {
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("phoneAreaCodeId", list.size() + 1);
            area.put("phoneAreaCode", region.get("phoneAreaCode"));
            area.put("countryCode", region.get("countryCode"));
            area.put("isORActive", ((Integer) region.get("status")) >= 10);
            area.put("minLenPhone", 8);
            area.put("maxLenPhone", 8);
            list.add(area);
        }
        return Reply.ok(list);
    }

    /** The region nearest to "geo" (lat,lng); without it the region of regionId, else the first. */
    private static Reply regionAt(StubServer server, Request r) {
        List<Map<String, Object>> regions = regions(server);
        Map<String, Object> found = regions.get(0);
        String geo = r.param("geo");
        if (geo != null && geo.contains(",")) {
            double lat = Double.parseDouble(geo.split(",")[0].trim());
            double lng = Double.parseDouble(geo.split(",")[1].trim());
            double best = Double.MAX_VALUE;
            for (Map<String, Object> region : regions) {
                double d = Math.pow((Double) region.get("lat") - lat, 2) + Math.pow((Double) region.get("lng") - lng, 2);
                if (d < best) {
                    best = d;
                    found = region;
                }
            }
        } else if (r.param("regionId") != null && region(server, parseInt(r.param("regionId"), 0)) != null) {
            found = region(server, parseInt(r.param("regionId"), 0));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("regionId", found.get("regionId"));
        answer.put("callName", found.get("callName"));
        return Reply.ok(answer);
    }

    // --- user and inbox ---

    private static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> profile = new LinkedHashMap<>();
        for (String key : new String[] {"userId", "username", "ssoUserId", "regionId", "registerCountry", "email", "about", "fullname", "userTitle", "ageId"}) {
            profile.put(key, user.get(key));
        }
        profile.put("status", 1);
        return profile;
    }

    /** The inbox with an X-OR-Checksum of its content; 304 when the request already has it. */
    private static Reply inbox(StubServer server, Request r, Map<String, Object> user) {
        Object messages = server.table("nx_inbox").getOrDefault(user.get("username"), new ArrayList<>());
        String body = StubServer.GSON.toJson(messages);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder checksum = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            checksum.append(String.format("%02x", digest[i]));
        }
        Reply reply = checksum.toString().equals(r.header("x-or-checksum"))
                ? new Reply(304, "application/json; charset=utf-8", new byte[0]) : Reply.ok(body);
        reply.headers.put("X-OR-Checksum", checksum.toString());
        return reply;
    }

    // --- helpers ---

    /** Sets a session cookie on answers to requests that sent none; known sessions count requests. */
    private static Reply session(StubServer server, Request r, Reply reply) {
        server.table("nx_headers").put(r.path, new LinkedHashMap<>(r.headers));
        String cookie = r.header("cookie");
        String id = cookie != null && cookie.startsWith("sessionid=") ? cookie.substring("sessionid=".length()).split(";")[0] : null;
        if (id == null || !server.table("nx_sessions").containsKey(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            server.table("nx_sessions").put(id, 0);
            reply.headers.put("Set-Cookie", "sessionid=" + id + "; Path=/; HttpOnly");
        }
        server.table("nx_sessions").merge(id, 1, (a, b) -> (Integer) a + (Integer) b);
        return reply;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorMessage", message);
        return Reply.json(status, body);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(StubServer server, String username) {
        return username == null ? null : (Map<String, Object>) server.table("nx_users").get(username);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> userByEmail(StubServer server, String email) {
        for (Object user : server.table("nx_users").values()) {
            if (email.equalsIgnoreCase((String) ((Map<String, Object>) user).get("email"))) {
                return (Map<String, Object>) user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> userBySso(StubServer server, String ssoUserId) {
        for (Object user : server.table("nx_users").values()) {
            if (((Map<String, Object>) user).get("ssoUserId").equals(ssoUserId)) {
                return (Map<String, Object>) user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> regions(StubServer server) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object region : server.table("nx_regions").values()) {
            list.add((Map<String, Object>) region);
        }
        list.sort((a, b) -> Integer.compare((Integer) a.get("regionId"), (Integer) b.get("regionId")));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> region(StubServer server, int regionId) {
        return (Map<String, Object>) server.table("nx_regions").get(String.valueOf(regionId));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
