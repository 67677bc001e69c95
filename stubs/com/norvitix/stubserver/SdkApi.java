/*
 * Registers stub handlers on a StubServer for a mini-app container token refresh and for per-owner
 * records and multipart uploads, keeping their state in the server's named tables. The token
 * handler swaps a known refresh token from nx_refresh for a new access token, plus a new refresh
 * token unless the owner is the guest; with no "data" parameter it issues a guest token. The
 * record and upload handlers take the owner from the Authorization bearer token via nx_tokens, or
 * "anonymous".
 */
package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server's part for the mini-program SDK's endpoints. The SDK's OAuth grant and refresh
 * go to NorviTixApi's /oauth2/token (same tables); here: the mini-app container's token refresh
 * (/api/v1/corpjob/user/token, camel-case fields), and the resources the JS module's request and
 * upload reach: /mpsdk/records (a list per signed-in owner: GET lists, POST adds, PUT /{id}
 * replaces, DELETE /{id} removes) and /mpsdk/upload (multipart: stores each part's size and the
 * file's name). State: sdk_records (id -> record), sdk_uploads (id -> upload), and NorviTixApi's
 * nx_tokens / nx_refresh.
 */
final class SdkApi {
    private SdkApi() {
    }

    static void register(StubServer server) {
        server.route("POST", "/api/v1/corpjob/user/token", r -> containerToken(server, r));
        server.route("GET", "/mpsdk/records", r -> {
            List<Object> items = new ArrayList<>();
            for (Object record : server.table("sdk_records").values()) {
                if (owner(server, r).equals(((Map<?, ?>) record).get("owner"))) items.add(record);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("count", items.size());
            answer.put("items", items);
            return Reply.ok(answer);
        });
        server.route("POST", "/mpsdk/records", r -> save(server, r, String.valueOf(server.table("sdk_records").size() + 1)));
        server.route("PUT", "/mpsdk/records/(\\d+)", r -> server.table("sdk_records").containsKey(r.groups.get(0))
                ? save(server, r, r.groups.get(0)) : Reply.json(404, "{\"error\":\"no such record\"}"));
        server.route("DELETE", "/mpsdk/records/(\\d+)", r -> server.table("sdk_records").remove(r.groups.get(0)) == null
                ? Reply.json(404, "{\"error\":\"no such record\"}") : Reply.ok("{\"deleted\":" + r.groups.get(0) + "}"));
        server.route("POST", "/mpsdk/upload", r -> upload(server, r));
    }

    private static Reply containerToken(StubServer server, Request r) {
        String refresh = r.param("data");
        String owner = NorviTixApi.GUEST;
        if (refresh != null) {
            Object known = server.table("nx_refresh").remove(refresh);
            if (known == null) return Reply.json(401, "{\"error\":\"invalid refresh token\"}");
            owner = (String) known;
        }
        String access = "at-" + UUID.randomUUID();
        String newRefresh = "rt-" + UUID.randomUUID();
        server.table("nx_tokens").put(access, owner);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessToken", access);
        if (!NorviTixApi.GUEST.equals(owner)) {
            server.table("nx_refresh").put(newRefresh, owner);
            answer.put("refreshToken", newRefresh);
        }
        return Reply.ok(answer);
    }

    /** The signed-in owner of the request's bearer token, or "anonymous". */
    private static String owner(StubServer server, Request r) {
        String auth = r.header("Authorization");
        Object owner = auth == null ? null : server.table("nx_tokens").get(auth.replaceFirst("^Bearer ", ""));
        return owner == null ? "anonymous" : (String) owner;
    }

    private static Reply save(StubServer server, Request r, String id) {
        Map<String, Object> record = new LinkedHashMap<>(r.params);
        record.put("id", Integer.parseInt(id));
        record.put("owner", owner(server, r));
        server.table("sdk_records").put(id, record);
        return Reply.ok(record);
    }

    private static Reply upload(StubServer server, Request r) {
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(String.valueOf(r.header("content-type")));
        if (!boundary.find()) return Reply.json(400, "{\"error\":\"not multipart\"}");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<>();
        Map<String, Object> upload = new LinkedHashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) continue;
            String content = part.substring(split + 4, part.length() - 2);
            parts.put(name.group(1), name.group(3) != null ? content.length() : content);
            if (name.group(3) != null) upload.put("fileName", name.group(3));
        }
        upload.put("id", server.table("sdk_uploads").size() + 1);
        upload.put("parts", parts);
        server.table("sdk_uploads").put(String.valueOf(upload.get("id")), upload);
        return Reply.ok(upload);
    }
}
