package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server's part for the Snap app's photo upload (UploadManager and
 * AzureStorageHelperService): an upload is started for a task and gets a session and a blob URL
 * with a signature; the photo's blocks are put to that URL, then the block list commits them into
 * the blob (in the order listed); publishing the upload with its details (photoData JSON) makes a
 * photo in snap_photos (author from the legacy auth token, else "guest"; restaurant, city, dish,
 * caption and kind (photoSubType: food, environment, selfie) from the details), and the status
 * call answers that photo's id; the publish page's restaurant search answers from snap_pois. State: snap_uploads (upload id -> task id, signature,
 * staged blocks, committed blob, details, photo id).
 */
public final class SnapUploadApi {
    private static final int BLOCK_SIZE = 16 * 1024;
    private static final Pattern LATEST = Pattern.compile("<Latest>([^<]*)</Latest>");

    private SnapUploadApi() {
    }

    static void register(StubServer server) {
        server.route("POST", "/api/v3/photo/upload/start", r -> start(server, r));
        server.route("POST", "/api/v3/photo/upload/renew", r -> renew(server, r));
        server.route("POST", "/api/v3/photo/upload/complete", r -> complete(server, r));
        server.route("POST", "/api/v3/photo/upload/status", r -> status(server, r));
        server.route("PUT", "/blob/([0-9a-f]+)", r -> putBlob(server, r));
        server.route("GET", "/api/v3/explore/search/tips/poi", r -> restaurantTips(server, r));
        server.route("GET", "/api/v3/user/([^/]+)/unverifiedPoi/(\\d+)/photos", r -> unverifiedPoiPhotos(server, r));
        // campaign tags of the publish page
        seedCampaigns(server);
        server.route("GET", "/api/v3/explore/popularCampaign", r -> campaigns(server, r));
    }

    // --- campaign tags ---

    /**
     * The campaigns that a city's uploads can be tagged with, numbered in order (snap_campaigns:
     * id -> campaign of a city); the app puts the picked ones into the photo's caption as #tags.
     */
    private static void seedCampaigns(StubServer server) {
        Object[][] rows = {
                // city id, name
                {1, "Dim Sum Week"}, {1, "Egg Tart Fest"}, {704, "Night Market Month"},
        };
        for (Object[] row : rows) {
            Map<String, Object> campaign = new LinkedHashMap<>();
            int id = server.table("snap_campaigns").size() + 11;
            campaign.put("id", id);
            campaign.put("cityId", row[0]);
            campaign.put("name", row[1]);
            server.table("snap_campaigns").put(String.valueOf(id), campaign);
        }
    }

    /**
     * The publish page's campaign tags (CampaignTagApiModel): the campaigns of the request's
     * city, by id; none for a city that has none.
     */
    @SuppressWarnings("unchecked")
    private static Reply campaigns(StubServer server, Request r) {
        List<Map<String, Object>> campaigns = new ArrayList<>();
        for (Object o : server.table("snap_campaigns").values()) {
            Map<String, Object> campaign = (Map<String, Object>) o;
            if (String.valueOf(campaign.get("cityId")).equals(r.param("cityId"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", campaign.get("id"));
                item.put("name", campaign.get("name"));
                campaigns.add(item);
            }
        }
        campaigns.sort((a, b) -> Integer.compare((Integer) a.get("id"), (Integer) b.get("id")));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("campaigns", campaigns);
        return Reply.ok(body);
    }

    /**
     * The publish page's restaurant chooser (SearchTipPoiModel): the city's restaurants
     * (snap_pois) whose name contains the keyword, in any case, from startAt, at most rows.
     */
    @SuppressWarnings("unchecked")
    private static Reply restaurantTips(StubServer server, Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
        int startAt = number(r.param("startAt"));
        int rows = r.param("rows") == null ? 20 : number(r.param("rows"));
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object o : server.table("snap_pois").values()) {
            Map<String, Object> poi = (Map<String, Object>) o;
            if (String.valueOf(poi.get("cityId")).equals(r.param("cityId"))
                    && String.valueOf(poi.get("displayName")).toLowerCase().contains(keyword)) {
                Map<String, Object> tip = new LinkedHashMap<>();
                tip.put("id", poi.get("id"));
                tip.put("orPoiId", poi.get("orPoiId"));
                tip.put("cityId", poi.get("cityId"));
                tip.put("name", poi.get("displayName"));
                pois.add(tip);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("pois", pois.subList(Math.min(startAt, pois.size()), Math.min(startAt + rows, pois.size())));
        return Reply.ok(body);
    }

    /** The bytes of an upload's committed blob, or null. */
    public static byte[] blob(StubServer server, String uploadId) {
        Map<String, Object> upload = upload(server, uploadId);
        return upload == null ? null : (byte[]) upload.get("blob");
    }

    private static Reply start(StubServer server, Request r) {
        String taskId = r.param("taskId");
        if (taskId == null || taskId.isEmpty()) {
            return error(400, "taskId is required");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("taskId", taskId);
        upload.put("fileName", r.param("fileName"));
        upload.put("batchId", r.param("batchId"));
        upload.put("owner", owner(server, r));
        upload.put("sig", UUID.randomUUID().toString());
        upload.put("blocks", new LinkedHashMap<String, byte[]>());
        server.table("snap_uploads").put(id, upload);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uploadId", id);
        body.put("url", blobUrl(r, id, upload));
        body.put("blockSize", BLOCK_SIZE);
        return Reply.ok(body);
    }

    /** A new signature: the blob URL handed out before is refused from now on (403). */
    private static Reply renew(StubServer server, Request r) {
        Map<String, Object> upload = upload(server, r.param("uploadId"));
        if (upload == null) {
            return error(404, "no such upload");
        }
        upload.put("sig", UUID.randomUUID().toString());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("url", blobUrl(r, r.param("uploadId"), upload));
        return Reply.ok(body);
    }

    @SuppressWarnings("unchecked")
    private static Reply putBlob(StubServer server, Request r) {
        Map<String, Object> upload = upload(server, r.groups.get(0));
        if (upload == null) {
            return new Reply(404, "application/xml", new byte[0]);
        }
        if (!String.valueOf(upload.get("sig")).equals(r.param("sig"))) {
            return new Reply(403, "application/xml", new byte[0]);
        }
        Map<String, byte[]> blocks = (Map<String, byte[]>) upload.get("blocks");
        if ("block".equals(r.param("comp")) && r.param("blockid") != null) {
            blocks.put(r.param("blockid"), r.body);
            return new Reply(201, "application/xml", new byte[0]);
        }
        if ("blocklist".equals(r.param("comp"))) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            Matcher m = LATEST.matcher(new String(r.body, StandardCharsets.UTF_8));
            while (m.find()) {
                byte[] block = blocks.get(m.group(1));
                if (block == null) {
                    return new Reply(400, "application/xml", new byte[0]);
                }
                blob.write(block, 0, block.length);
            }
            upload.put("blob", blob.toByteArray());
            return new Reply(201, "application/xml", new byte[0]);
        }
        return new Reply(400, "application/xml", new byte[0]);
    }

    /**
     * Publishes a committed blob as a photo; a second call for the same upload makes no second
     * photo.
     */
    private static Reply complete(StubServer server, Request r) {
        Map<String, Object> upload = upload(server, r.param("uploadId"));
        if (upload == null) {
            return error(404, "no such upload");
        }
        if (upload.get("blob") == null) {
            return error(409, "the blob has no committed blocks");
        }
        if (upload.get("photoId") == null) {
            Map<String, Object> details = StubServer.GSON.fromJson(r.param("photoData") == null ? "{}" : r.param("photoData"), Map.class);
            upload.put("details", details);
            int id = server.table("snap_photos").size() + 301;
            while (server.table("snap_photos").containsKey(String.valueOf(id))) {
                id++;
            }
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("id", id);
            photo.put("author", upload.get("owner"));
            photo.put("poiId", number(details.get("snapPoiId")));
            photo.put("cityId", number(details.get("cityId")));
            photo.put("dishName", details.get("dishName") == null ? "" : details.get("dishName"));
            photo.put("caption", details.get("photoCaption") == null ? "" : details.get("photoCaption"));
            photo.put("kind", details.get("photoSubType"));
            photo.put("likedBy", new ArrayList<String>());
            photo.put("bytes", ((byte[]) upload.get("blob")).length);
            keepUnofficialPoi(server, details, photo);
            server.table("snap_photos").put(String.valueOf(id), photo);
            upload.put("photoId", id);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        return Reply.ok(body);
    }

    private static Reply status(StubServer server, Request r) {
        Map<String, Object> upload = upload(server, r.param("uploadId"));
        Map<String, Object> body = new LinkedHashMap<>();
        if (upload == null) {
            body.put("status", "failed");
        } else if (upload.get("photoId") != null) {
            body.put("status", "done");
            body.put("photoId", upload.get("photoId"));
        } else {
            body.put("status", "processing");
            body.put("photoId", 0);
            body.put("retryAfter", 200);
        }
        return Reply.ok(body);
    }

    // --- unverified places (a place the user typed instead of choosing a restaurant) ---

    /**
     * A photo published to a typed place (photoPoiType "unofficialpoi" with unofficialPoiName):
     * the place goes into snap_unofficial_pois (id -> unofficialPoiId, name, cityId, owner,
     * createTime), one place for the same owner, city and name, and the photo keeps its id as
     * unofficialPoiId.
     */
    @SuppressWarnings("unchecked")
    private static void keepUnofficialPoi(StubServer server, Map<String, Object> details, Map<String, Object> photo) {
        String name = details.get("unofficialPoiName") == null ? "" : String.valueOf(details.get("unofficialPoiName")).trim();
        if (!"unofficialpoi".equals(details.get("photoPoiType")) || name.isEmpty()) {
            return;
        }
        Map<String, Object> place = null;
        for (Object o : server.table("snap_unofficial_pois").values()) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (p.get("owner").equals(photo.get("author")) && p.get("cityId").equals(photo.get("cityId"))
                    && name.equalsIgnoreCase(String.valueOf(p.get("name")))) {
                place = p;
            }
        }
        if (place == null) {
            int id = server.table("snap_unofficial_pois").size() + 1;
            place = new LinkedHashMap<>();
            place.put("unofficialPoiId", id);
            place.put("name", name);
            place.put("cityId", photo.get("cityId"));
            place.put("owner", photo.get("author"));
            place.put("createTime", LocalDateTime.now().withNano(0).toString());
            server.table("snap_unofficial_pois").put(String.valueOf(id), place);
        }
        photo.put("unofficialPoiId", place.get("unofficialPoiId"));
    }

    /**
     * Puts a photo's typed place into its JSON as the app reads it (unofficialPoiId,
     * unofficialPoi); false for a photo of none.
     */
    @SuppressWarnings("unchecked")
    static boolean addUnofficialPoi(StubServer server, Map<String, Object> photo, Map<String, Object> json) {
        Map<String, Object> place = (Map<String, Object>) server.table("snap_unofficial_pois").get(String.valueOf(photo.get("unofficialPoiId")));
        if (place == null) {
            return false;
        }
        json.put("unofficialPoiId", String.valueOf(place.get("unofficialPoiId")));
        json.put("unofficialPoi", Map.of("unofficialPoiId", place.get("unofficialPoiId"), "name", place.get("name"),
                "cityId", place.get("cityId"), "createTime", place.get("createTime")));
        return true;
    }

    /** A photo's typed place as an entry of a restaurant list: its name, unofficialPoiId and city (orRegionId). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> unofficialPoiItem(StubServer server, Map<String, Object> photo) {
        Map<String, Object> place = (Map<String, Object>) server.table("snap_unofficial_pois").get(String.valueOf(photo.get("unofficialPoiId")));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", place.get("name"));
        item.put("unofficialPoiId", place.get("unofficialPoiId"));
        item.put("orRegionId", String.valueOf(place.get("cityId")));
        return item;
    }

    /** A user's (by SSO id) photos at one of his typed places, newest first, from startAt, at most rows. */
    @SuppressWarnings("unchecked")
    private static Reply unverifiedPoiPhotos(StubServer server, Request r) {
        int placeId = number(r.groups.get(1));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object o : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) o;
            Map<String, Object> author = SnapApi.user(server, String.valueOf(photo.get("author")));
            if (Integer.valueOf(placeId).equals(photo.get("unofficialPoiId")) && author != null && r.groups.get(0).equals(author.get("ssoUserId"))) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return SnapApi.photoPage(server, r, photos);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> upload(StubServer server, String id) {
        return id == null ? null : (Map<String, Object>) server.table("snap_uploads").get(id);
    }

    private static String blobUrl(Request r, String id, Map<String, Object> upload) {
        return "http://" + r.header("host") + "/blob/" + id + "?sig=" + upload.get("sig");
    }

    private static Object owner(StubServer server, Request r) {
        String token = r.param("auth_token");
        Object owner = token == null ? null : server.table("snap_legacy_tokens").get(token);
        return owner != null ? owner : SnapApi.GUEST;
    }

    private static int number(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", message);
        return Reply.json(status, body);
    }
}
