package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap settings screens, in the legacy shape
 * {"Root": {"System": [{"Status": ..}], "Data": [..]}}: the signed-in user's settings list and a
 * change of one setting (snap.user.setting.getlist / .update, by the setting ids the screens send),
 * the block list (snap.user.blacklist.getlist, paged), the bio (or.user.setinfo), a help and
 * feedback message (or.other.contactus) and dropping the legacy token and the device's push token
 * at logout (or.auth.user.droptoken). The caller is the user of the legacy auth_token. State:
 * snap_settings (user name -> setting id -> "1"/"0"), snap_contact_messages (list of the messages
 * sent), and the tables of SnapApi (snap_users, snap_legacy_tokens, snap_device_tokens) and
 * SnapSr2Api (snap_blacklists).
 */
public final class SnapSettingApi {
    /** Setting id -> group and key of the settings list; notifications start on, the rest off. */
    private static final String[][] SETTINGS = {
            {"110", "Notification", "IsNotifyPhotoBeingLiked"},
            {"140", "Notification", "IsNotifyPhotoBeingCommented"},
            {"150", "Notification", "IsNotifyUserBeingFollowed"},
            {"170", "Notification", "IsNotifyUserBeingTagged"},
            {"180", "Notification", "IsNotifyPhotoCommentedBySomeone"},
            {"190", "Notification", "IsNotifyMarketPromotion"},
            {"200", "Notification", "IsNotifyCommentTaggedBySomeone"},
            {"201", "Notification", "IsNotifyPhotoBookmarkedBySomeone"},
            {"1", "Sharing", "IsFacebookEnabled"},
            {"5", "Sharing", "IsWeiboEnabled"},
            {"7", "Sharing", "IsTwitterEnabled"},
            {"51", "Sharing", "IsPostWhenPostPhoto"},
            {"55", "Sharing", "IsPostWhenLikePhoto"},
            {"70", "Sharing", "IsPostWhenFollowOtherUser"},
            {"501", "Privacy", "IsNeedApprovalBeforeBeingTagged"},
    };

    private SnapSettingApi() {
    }

    static void register(StubServer server) {
        server.route("*", "/api/OtherContactUsApi.htm", r -> contactUs(server, r));
        server.route("*", "/api/UserDropTokenApi.htm", r -> dropToken(server, r));
    }

    /** The legacy calls of the settings screens by their "method" parameter; null for others. */
    static Reply legacyMethod(StubServer server, Request r, String method) {
        switch (method) {
            case "snap.user.setting.getlist":
                return settingList(server, r);
            case "snap.user.setting.update":
                return updateSetting(server, r);
            case "snap.user.blacklist.getlist":
                return blackList(server, r);
            case "or.user.setinfo":
                return setInfo(server, r);
            default:
                return null;
        }
    }

    /** A user's value of a setting: the stored one, else on for notifications and off otherwise. */
    @SuppressWarnings("unchecked")
    public static String setting(StubServer server, String user, String id) {
        Map<String, Object> mine = (Map<String, Object>) server.table("snap_settings").get(user);
        for (String[] s : SETTINGS) {
            if (s[0].equals(id)) {
                Object stored = mine == null ? null : mine.get(id);
                return stored != null ? (String) stored : "Notification".equals(s[1]) ? "1" : "0";
            }
        }
        return null;
    }

    private static String caller(StubServer server, Request r) {
        String token = r.param("auth_token");
        return token == null ? null : (String) server.table("snap_legacy_tokens").get(token);
    }

    private static Reply legacy(int status, Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    @SuppressWarnings("unchecked")
    private static Reply settingList(StubServer server, Request r) {
        String name = caller(server, r);
        if (name == null) {
            return legacy(401, Map.of());
        }
        Map<String, Object> groups = new LinkedHashMap<>();
        for (String[] s : SETTINGS) {
            Map<String, Object> group = (Map<String, Object>) groups.computeIfAbsent(s[1], k -> new LinkedHashMap<>());
            group.put(s[2], Integer.parseInt(setting(server, name, s[0])));
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        groups.forEach((group, values) -> settings.put(group, List.of(values)));
        Map<String, Object> user = SnapApi.user(server, name);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("Username", name);
        u.put("SSOUserId", user.get("ssoUserId"));
        u.put("SnapUserId", String.valueOf(user.get("snapUserId")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("User", List.of(u));
        data.put("UserSettings", List.of(settings));
        return legacy(200, data);
    }

    /** Sets one setting of the caller to "1" or "0"; an unknown id or value answers Status 400. */
    @SuppressWarnings("unchecked")
    private static Reply updateSetting(StubServer server, Request r) {
        String name = caller(server, r);
        if (name == null) {
            return legacy(401, Map.of("Succeed", "0"));
        }
        String id = String.valueOf(r.param("setting_id"));
        String value = r.param("value");
        if (setting(server, name, id) == null || !("1".equals(value) || "0".equals(value))) {
            return legacy(400, Map.of("Succeed", "0"));
        }
        ((Map<String, Object>) server.table("snap_settings").computeIfAbsent(name, k -> new LinkedHashMap<>())).put(id, value);
        return legacy(200, Map.of("Succeed", "1"));
    }

    /** The caller's blocked users, page (1-based) of per_page, newest block last. */
    @SuppressWarnings("unchecked")
    private static Reply blackList(StubServer server, Request r) {
        String name = caller(server, r);
        if (name == null) {
            return legacy(401, Map.of());
        }
        List<Object> blocked = (List<Object>) server.table("snap_blacklists").getOrDefault(name, new ArrayList<>());
        int page = Math.max(1, SnapApi.parseInt(r.param("page"), 1));
        int perPage = Math.max(1, SnapApi.parseInt(r.param("per_page"), 20));
        List<Object> users = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(blocked.size(), page * perPage); i++) {
            Map<String, Object> user = SnapApi.user(server, (String) blocked.get(i));
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Username", user.get("username"));
            u.put("SSOUserId", user.get("ssoUserId"));
            u.put("SnapUserId", String.valueOf(user.get("snapUserId")));
            u.put("PhotoIcon", user.get("photoIcon"));
            users.add(u);
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("count", String.valueOf(users.size()));
        list.put("page", String.valueOf(page));
        list.put("total", String.valueOf(blocked.size()));
        list.put("User", users);
        return legacy(200, Map.of("Users", List.of(list)));
    }

    /** The caller's bio, as the bio screen saves it. */
    private static Reply setInfo(StubServer server, Request r) {
        String name = caller(server, r);
        if (name == null || r.param("bio") == null) {
            return legacy(name == null ? 401 : 400, Map.of("Succeed", "0"));
        }
        Map<String, Object> user = SnapApi.user(server, name);
        user.put("bio", r.param("bio"));
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("Id", String.valueOf(user.get("snapUserId")));
        u.put("Bio", user.get("bio"));
        return legacy(200, Map.of("Succeed", "1", "User", List.of(u)));
    }

    /** A help and feedback message is kept; it needs an email, an enquiry type and content. */
    @SuppressWarnings("unchecked")
    private static Reply contactUs(StubServer server, Request r) {
        boolean ok = r.param("email") != null && !r.param("email").isEmpty()
                && r.param("type") != null && r.param("content") != null && !r.param("content").isEmpty();
        if (ok) {
            Map<String, Object> message = new LinkedHashMap<>();
            for (String key : new String[] {"name", "email", "type", "content", "region", "regionId", "language"}) {
                message.put(key, r.param(key));
            }
            ((List<Object>) server.table("snap_contact_messages").computeIfAbsent("all", k -> new ArrayList<>())).add(message);
        }
        return legacy(ok ? 200 : 400, Map.of("Succeed", ok ? "1" : "0"));
    }

    /** Logout: the legacy token no longer names its user, nor is the push token device_token registered. */
    private static Reply dropToken(StubServer server, Request r) {
        boolean known = r.param("auth_token") != null && server.table("snap_legacy_tokens").remove(r.param("auth_token")) != null;
        server.table("snap_device_tokens").values().removeIf(e -> ((Map<?, ?>) e).get("token").equals(r.param("device_token")));
        return legacy(200, Map.of("Succeed", known ? "1" : "0"));
    }
}
