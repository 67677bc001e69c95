package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap app's restaurant page and photo viewer: a restaurant's
 * bookmark and follow status, its photos (explore search by OR restaurant id, photo subtype and
 * sort), its reviews, a photo's related photos, likers and comments (read and post), and the
 * legacy report calls (feedback types, send feedback, block list), bookmarking and following a
 * restaurant, and a user's photos of a restaurant. Uses SnapApi's tables
 * (snap_pois, snap_photos, snap_users, snap_poi_bookmarks) and its own: snap_poi_follows (user
 * name -> followed restaurant ids), snap_reviews (id -> review of a restaurant), snap_comments
 * (photo id -> comments), snap_feedback_types (id -> name), snap_feedback (id -> report),
 * snap_blacklists (user name -> blocked user names).
 */
final class SnapSr2Api {

    private SnapSr2Api() {
    }

    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        for (String[] type : new String[][] {{"1", "Spam or scam"}, {"2", "Nudity or violence"}, {"3", "Not food related"}}) {
            server.table("snap_feedback_types").put(type[0], type[1]);
        }
        server.route("GET", "/api/v3/orregion/(\\d+)/orpoi/(\\d+)/poiinfo", r -> poiStatus(server, r));
        server.route("GET", "/api/v3\\.2/explore/photo", r -> explorePhotos(server, r));
        server.route("GET", "/api/PoiGetReviewApi.htm", r -> reviews(server, r));
        server.route("GET", "/api/v3/photo/(\\d+)/related", r -> relatedPhotos(server, r));
        server.route("GET", "/api/v3/photo/(\\d+)/likedusers", r -> likedUsers(server, r));
        server.route("GET", "/api/v3\\.1/photo/(\\d+)/comments", r -> comments(server, r));
        server.route("POST", "/api/v3/photo/(\\d+)/comment", r -> postComment(server, r));
        server.route("*", "/api/api", r -> legacyMethod(server, r));
        server.route("*", "/api/v3/snappoi/(\\d+)/bookmark", r -> markPoi(server, r, "snap_poi_bookmarks",
                (Map<String, Object>) server.table("snap_pois").get(r.groups.get(0))));
        server.route("*", "/api/v3/orregion/(\\d+)/orpoi/(\\d+)/follow", r -> markPoi(server, r, "snap_poi_follows",
                poiByOrId(server, SnapApi.parseInt(r.groups.get(1), -1))));
        server.route("GET", "/api/v3/user/([^/]+)/restaurant/(\\d+)/photos", r -> userRestaurantPhotos(server, r));
        // shared photo albums (snap_albums)
        server.route("POST", "/api/v3\\.1/photo/album", r -> newAlbum(server, r));
        server.route("GET", "/api/v3\\.1/photo/album/(\\d+)", r -> albumPhotos(server, r));
    }

    /** The photos a user (by SSO id) took at a restaurant (by snap id), newest first, from startAt, at most rows. */
    private static Reply userRestaurantPhotos(StubServer server, Request r) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> photo : photosOf(server, SnapApi.parseInt(r.groups.get(1), -1))) {
            Map<String, Object> author = SnapApi.user(server, (String) photo.get("author"));
            if (author != null && r.groups.get(0).equals(author.get("ssoUserId"))) {
                photos.add(photo);
            }
        }
        photos.sort(Comparator.comparing(p -> -((Integer) p.get("id"))));
        return photoStream(server, r, photos);
    }

    /**
     * The session's user bookmarks or follows a restaurant: PUT puts its id on the user's list in
     * the table (snap_poi_bookmarks or snap_poi_follows), DELETE takes it off. An unknown
     * restaurant answers 404, a request without a signed-in user 401.
     */
    @SuppressWarnings("unchecked")
    private static Reply markPoi(StubServer server, Request r, String table, Map<String, Object> poi) {
        if (poi == null) {
            return SnapApi.error(404, "no such restaurant");
        }
        Object viewer = SnapApi.sessionOwner(server, r);
        if (viewer == null || SnapApi.GUEST.equals(viewer)) {
            return SnapApi.error(401, "no signed-in session");
        }
        if (!"PUT".equals(r.method) && !"DELETE".equals(r.method)) {
            return SnapApi.error(405, "PUT or DELETE");
        }
        List<Object> ids = (List<Object>) server.table(table).computeIfAbsent(String.valueOf(viewer), k -> new ArrayList<>());
        ids.remove(poi.get("id"));
        if ("PUT".equals(r.method)) {
            ids.add(poi.get("id"));
        }
        return Reply.ok(Map.of("success", true));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> poiByOrId(StubServer server, int orPoiId) {
        for (Object p : server.table("snap_pois").values()) {
            if (((Integer) ((Map<String, Object>) p).get("orPoiId")) == orPoiId) {
                return (Map<String, Object>) p;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(StubServer server, String table, Object key) {
        return key == null ? List.of() : (List<Object>) server.table(table).getOrDefault(String.valueOf(key), List.of());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photosOf(StubServer server, Object poiId) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            if (((Map<String, Object>) p).get("poiId").equals(poiId)) {
                photos.add((Map<String, Object>) p);
            }
        }
        return photos;
    }

    /**
     * The session's user's bookmark and follow state of an OR restaurant, with its photo, bookmark
     * (users who bookmarked it) and follower counts; an unknown restaurant answers 404.
     */
    @SuppressWarnings("unchecked")
    private static Reply poiStatus(StubServer server, Request r) {
        Map<String, Object> poi = poiByOrId(server, SnapApi.parseInt(r.groups.get(1), -1));
        if (poi == null) {
            return SnapApi.error(404, "no such restaurant " + r.groups.get(1));
        }
        Object viewer = SnapApi.sessionOwner(server, r);
        Object id = poi.get("id");
        int bookmarks = 0;
        for (Object list : server.table("snap_poi_bookmarks").values()) {
            bookmarks += ((List<Object>) list).contains(id) ? 1 : 0;
        }
        int follows = 0;
        for (Object list : server.table("snap_poi_follows").values()) {
            follows += ((List<Object>) list).contains(id) ? 1 : 0;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bookmarked", listOf(server, "snap_poi_bookmarks", viewer).contains(id));
        answer.put("followed", listOf(server, "snap_poi_follows", viewer).contains(id));
        answer.put("totalPhotoCount", photosOf(server, id).size());
        answer.put("bookmarkCount", bookmarks);
        answer.put("followCount", follows);
        answer.put("SnapPoiId", id);
        answer.put("OrPoiId", poi.get("orPoiId"));
        answer.put("Name", poi.get("displayName"));
        answer.put("cityId", poi.get("cityId"));
        answer.put("OrRegionId", r.groups.get(0));
        return Reply.ok(answer);
    }

    /** Average rating the users gave a photo (0 without ratings). */
    @SuppressWarnings("unchecked")
    private static double rating(Map<String, Object> photo) {
        Map<String, Object> ratings = (Map<String, Object>) photo.getOrDefault("ratings", Map.of());
        return ratings.values().stream().mapToInt(v -> ((Number) v).intValue()).average().orElse(0);
    }

    /**
     * Photos as an activity stream (items and the objects they refer to), from startAt, at most rows.
     */
    private static Reply photoStream(StubServer server, Request r, List<Map<String, Object>> photos) {
        int startAt = Math.max(0, SnapApi.parseInt(r.param("startAt") != null ? r.param("startAt") : r.param("StartAt"), 0));
        int rows = SnapApi.parseInt(r.param("rows") != null ? r.param("rows") : r.param("Rows"), 20);
        Object viewer = SnapApi.sessionOwner(server, r);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (int i = startAt; i < photos.size() && items.size() < rows; i++) {
            Map<String, Object> photo = photos.get(i);
            Map<String, Object> author = SnapApi.user(server, (String) photo.get("author"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("actor", Map.of("objectType", "person", "id", String.valueOf(author.get("snapUserId"))));
            item.put("object", Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
            item.put("published", "2026-01-01T12:00:00");
            item.put("seqNum", String.valueOf(photos.size() - i));
            items.add(item);
            SnapApi.addPhotoObjects(server, photo, viewer, objects);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("totalItemCount", photos.size());
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    /**
     * A shared album of the photos in snapPhotoIds (a JSON body): kept in snap_albums (album id ->
     * id, photoIds) and answered with its link, "/photo-album/{id}" in the form of the other
     * seoUrls. No photo, or one that snap_photos does not hold, answers 400.
     */
    private static Reply newAlbum(StubServer server, Request r) {
        List<Integer> photoIds = new ArrayList<>();
        if (r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("snapPhotoIds")) {
            for (var id : r.json.getAsJsonObject().getAsJsonArray("snapPhotoIds")) {
                if (!server.table("snap_photos").containsKey(id.getAsString())) {
                    return SnapApi.error(400, "no such photo " + id.getAsString());
                }
                photoIds.add(SnapApi.parseInt(id.getAsString(), -1));
            }
        }
        if (photoIds.isEmpty()) {
            return SnapApi.error(400, "snapPhotoIds is required");
        }
        int id = server.table("snap_albums").size() + 1;
        Map<String, Object> album = new LinkedHashMap<>();
        album.put("id", id);
        album.put("photoIds", photoIds);
        server.table("snap_albums").put(String.valueOf(id), album);
        return Reply.ok(Map.of("url", "/photo-album/" + id));
    }

    /** An album's photos (snap_albums) in its order, from StartAt, at most Rows; an unknown album answers 404. */
    @SuppressWarnings("unchecked")
    private static Reply albumPhotos(StubServer server, Request r) {
        Map<String, Object> album = (Map<String, Object>) server.table("snap_albums").get(r.groups.get(0));
        if (album == null) {
            return SnapApi.error(404, "no such album " + r.groups.get(0));
        }
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object id : (List<Object>) album.get("photoIds")) {
            Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(id));
            if (photo != null) {
                photos.add(photo);
            }
        }
        return photoStream(server, r, photos);
    }

    /**
     * Photo search: the photos of the OR restaurants in OrPoiIds (comma separated) or else of
     * cityId, of the PhotoSubtypes asked (a photo without one is a dish, 1), newest first, or by
     * rating with SortBy "Rating" (SortDirection "asc" or "desc"); a keyword (SearchVals) keeps the
     * photos SnapSearchApi.matchesKeyword finds, SnapSearchApi.matchesCriteria keeps those of the
     * district, cuisines and price asked, and GroupByRestaurant=true answers their restaurants.
     */
    @SuppressWarnings("unchecked")
    private static Reply explorePhotos(StubServer server, Request r) {
        List<Object> poiIds = new ArrayList<>();
        if (r.param("OrPoiIds") != null) {
            for (String orId : r.param("OrPoiIds").split(",")) {
                Map<String, Object> poi = poiByOrId(server, SnapApi.parseInt(orId, -1));
                if (poi != null) {
                    poiIds.add(poi.get("id"));
                }
            }
        }
        int cityId = SnapApi.parseInt(r.param("cityId"), -1);
        List<String> subtypes = r.param("PhotoSubtypes") == null ? null : List.of(r.param("PhotoSubtypes").split(","));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            boolean place = r.param("OrPoiIds") != null ? poiIds.contains(photo.get("poiId"))
                    : ((Integer) photo.get("cityId")) == cityId;
            if (place && (subtypes == null || subtypes.contains(String.valueOf(photo.getOrDefault("subtype", 1))))
                    && SnapSearchApi.matchesKeyword(server, photo, r.param("SearchVals")) && SnapSearchApi.matchesCriteria(server, photo, r)) {
                photos.add(photo);
            }
        }
        Comparator<Map<String, Object>> order = Comparator.comparing(p -> -((Integer) p.get("id")));
        if ("Rating".equals(r.param("SortBy"))) {
            Comparator<Map<String, Object>> byRating = Comparator.comparingDouble(SnapSr2Api::rating);
            order = ("asc".equals(r.param("SortDirection")) ? byRating : byRating.reversed()).thenComparing(order);
        }
        photos.sort(order);
        return "true".equals(r.param("GroupByRestaurant")) ? SnapApi.restaurantsOfPhotos(server, r, photos, null)
                : photoStream(server, r, photos);
    }

    /** The other photos of the photo's restaurant (none for a photo at no restaurant), newest first; an unknown photo answers 404. */
    @SuppressWarnings("unchecked")
    private static Reply relatedPhotos(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        if (photo == null) {
            return SnapApi.error(404, "no such photo " + r.groups.get(0));
        }
        List<Map<String, Object>> photos = SnapApi.placeType(server, photo) == 11 ? photosOf(server, photo.get("poiId")) : new ArrayList<>();
        photos.remove(photo);
        photos.sort(Comparator.comparing(p -> -((Integer) p.get("id"))));
        return photoStream(server, r, photos);
    }

    /** A user as the person object of the V3 answers; a name the server has no user for gets only its name. */
    private static Map<String, Object> personNamed(StubServer server, String name) {
        Map<String, Object> user = SnapApi.user(server, name);
        return user != null ? SnapApi.person(user) : Map.of("objectType", "person", "displayName", name);
    }

    /** The users who like a photo, in the order they liked it, from StartAt, at most Rows. */
    @SuppressWarnings("unchecked")
    private static Reply likedUsers(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        if (photo == null) {
            return SnapApi.error(404, "no such photo " + r.groups.get(0));
        }
        List<Object> likedBy = (List<Object>) photo.get("likedBy");
        int startAt = Math.max(0, SnapApi.parseInt(r.param("StartAt"), 0));
        int rows = SnapApi.parseInt(r.param("Rows"), 20);
        List<Object> users = new ArrayList<>();
        for (int i = startAt; i < likedBy.size() && users.size() < rows; i++) {
            users.add(personNamed(server, String.valueOf(likedBy.get(i))));
        }
        return Reply.ok(Map.of("users", users));
    }

    /**
     * A photo's comments, oldest first: timeStamp counts the comments of the photo from 1, so
     * RecsBeforeSeqNum gives the older ones and RecsAfterSeqNum the newer ones; at most Rows (the
     * newest of those before, the oldest of those after).
     */
    @SuppressWarnings("unchecked")
    private static Reply comments(StubServer server, Request r) {
        if (!server.table("snap_photos").containsKey(r.groups.get(0))) {
            return SnapApi.error(404, "no such photo " + r.groups.get(0));
        }
        List<Map<String, Object>> all = (List<Map<String, Object>>) server.table("snap_comments").getOrDefault(r.groups.get(0), List.of());
        int before = SnapApi.parseInt(r.param("RecsBeforeSeqNum"), Integer.MAX_VALUE);
        int after = SnapApi.parseInt(r.param("RecsAfterSeqNum"), 0);
        int rows = SnapApi.parseInt(r.param("Rows"), 20);
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> comment : all) {
            int seq = SnapApi.parseInt((String) comment.get("timeStamp"), 0);
            if (seq < before && seq > after) {
                picked.add(comment);
            }
        }
        if (picked.size() > rows) {
            picked = r.param("RecsAfterSeqNum") != null && !r.param("RecsAfterSeqNum").isEmpty()
                    ? picked.subList(0, rows) : picked.subList(picked.size() - rows, picked.size());
        }
        List<Object> answer = new ArrayList<>();
        for (Map<String, Object> comment : picked) {
            Map<String, Object> c = new LinkedHashMap<>(comment);
            c.put("user", personNamed(server, (String) comment.get("author")));
            c.remove("author");
            answer.add(c);
        }
        return Reply.ok(Map.of("comments", answer));
    }

    /** The session's user comments on a photo (JSON body with "body"); an empty body answers 400. */
    @SuppressWarnings("unchecked")
    private static Reply postComment(StubServer server, Request r) {
        String photoId = r.groups.get(0);
        Object viewer = SnapApi.sessionOwner(server, r);
        if (!server.table("snap_photos").containsKey(photoId)) {
            return SnapApi.error(404, "no such photo " + photoId);
        }
        if (viewer == null || SnapApi.GUEST.equals(viewer)) {
            return SnapApi.error(401, "no signed-in session");
        }
        String body = r.param("body");
        if (body == null || body.trim().isEmpty()) {
            return SnapApi.error(400, "body is required");
        }
        List<Map<String, Object>> list = (List<Map<String, Object>>) server.table("snap_comments")
                .computeIfAbsent(photoId, k -> new ArrayList<>());
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("photoCommentId", photoId + "-" + (list.size() + 1));
        comment.put("body", body);
        comment.put("status", "1");
        comment.put("submitTime", "2026-01-01T12:00:00");
        comment.put("timeStamp", String.valueOf(list.size() + 1));
        comment.put("author", String.valueOf(viewer));
        list.add(comment);
        return Reply.ok(Map.of("success", true));
    }

    /**
     * or.poi.getreviewforsnap: the reviews of OR restaurant poi_id (snap_reviews), page by page of
     * per_page; an unknown restaurant answers Status 404.
     */
    @SuppressWarnings("unchecked")
    private static Reply reviews(StubServer server, Request r) {
        Map<String, Object> poi = poiByOrId(server, SnapApi.parseInt(r.param("poi_id"), -1));
        Map<String, Object> root = new LinkedHashMap<>();
        if (poi == null) {
            root.put("System", List.of(Map.of("Status", 404)));
            return Reply.ok(Map.of("Root", root));
        }
        List<Object> reviews = new ArrayList<>();
        for (Object review : server.table("snap_reviews").values()) {
            if (((Map<String, Object>) review).get("poiId").equals(poi.get("id"))) {
                reviews.add(review);
            }
        }
        int perPage = Math.max(1, SnapApi.parseInt(r.param("per_page"), 20));
        int page = Math.max(1, SnapApi.parseInt(r.param("page"), 1));
        List<Object> shown = reviews.subList(Math.min(reviews.size(), (page - 1) * perPage), Math.min(reviews.size(), page * perPage));
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("total", String.valueOf(reviews.size()));
        list.put("page", String.valueOf(page));
        list.put("count", String.valueOf(shown.size()));
        list.put("name", poi.get("displayName"));
        list.put("Review", shown);
        root.put("System", List.of(Map.of("Status", 200)));
        root.put("Data", List.of(Map.of("Reviews", List.of(list))));
        return Reply.ok(Map.of("Root", root));
    }

    /** The user of the legacy auth_token, null without one. */
    private static Object legacyUser(StubServer server, Request r) {
        String token = r.param("auth_token");
        return token == null ? null : server.table("snap_legacy_tokens").get(token);
    }

    private static Reply legacyStatus(int status, Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /** The legacy report calls, by their "method" parameter. */
    private static Reply legacyMethod(StubServer server, Request r) {
        String method = String.valueOf(r.param("method"));
        switch (method) {
            case "snap.photo.feedback.gettypes":
                return feedbackTypes(server);
            case "snap.photo.sendfeedback":
                return sendFeedback(server, r);
            default:
                return SnapApi.error(404, "no such method: " + method);
        }
    }

    /** The report reasons (snap_feedback_types), one list for each language. */
    private static Reply feedbackTypes(StubServer server) {
        List<Object> types = new ArrayList<>();
        for (Map.Entry<String, Object> e : server.table("snap_feedback_types").entrySet()) {
            types.add(Map.of("Id", e.getKey(), "Name", e.getValue()));
        }
        List<Object> lists = new ArrayList<>();
        for (String lang : new String[] {"en", "zh-hk", "zh-tw", "zh-cn", "th", "id"}) {
            lists.add(Map.of("LangCode", lang, "Types", List.of(Map.of("Type", types))));
        }
        return legacyStatus(200, Map.of("FeedbackTypes", List.of(Map.of("FeedbackType", lists))));
    }

    /**
     * snap.photo.sendfeedback: the signed-in user reports photo_id for reason_id (with an optional
     * custom_reason); block_user "1" also puts the photo's author on the user's block list.
     * Status 401 without a user, 404 for an unknown photo or reason.
     */
    @SuppressWarnings("unchecked")
    private static Reply sendFeedback(StubServer server, Request r) {
        Object viewer = legacyUser(server, r);
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(r.param("photo_id")));
        if (viewer == null) {
            return legacyStatus(401, Map.of("Succeed", "0"));
        }
        if (photo == null || !server.table("snap_feedback_types").containsKey(String.valueOf(r.param("reason_id")))) {
            return legacyStatus(404, Map.of("Succeed", "0"));
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reporter", viewer);
        report.put("photoId", photo.get("id"));
        report.put("reasonId", r.param("reason_id"));
        report.put("customReason", r.param("custom_reason") == null ? "" : r.param("custom_reason"));
        server.table("snap_feedback").put(String.valueOf(server.table("snap_feedback").size() + 1), report);
        if ("1".equals(r.param("block_user"))) {
            block(server, String.valueOf(viewer), (String) photo.get("author"), true);
        }
        return legacyStatus(200, Map.of("Succeed", "1"));
    }

    @SuppressWarnings("unchecked")
    private static void block(StubServer server, String viewer, String who, boolean add) {
        List<Object> blocked = (List<Object>) server.table("snap_blacklists").computeIfAbsent(viewer, k -> new ArrayList<>());
        blocked.remove(who);
        if (add) {
            blocked.add(who);
        }
    }

    /**
     * snap.user.blacklist.update: the signed-in user adds ("add") or removes the users of
     * sso_user_ids (comma separated) to or from the block list; Status 401 without a user, 404 for
     * an unknown user.
     */
    @SuppressWarnings("unchecked")
    static Reply updateBlacklist(StubServer server, Request r) {
        Object viewer = legacyUser(server, r);
        if (viewer == null) {
            return legacyStatus(401, Map.of("Succeed", "0"));
        }
        List<String> names = new ArrayList<>();
        for (String sso : String.valueOf(r.param("sso_user_ids")).split(",")) {
            String name = null;
            for (Object u : server.table("snap_users").values()) {
                if (((Map<String, Object>) u).get("ssoUserId").equals(sso)) {
                    name = (String) ((Map<String, Object>) u).get("username");
                }
            }
            if (name == null) {
                return legacyStatus(404, Map.of("Succeed", "0"));
            }
            names.add(name);
        }
        for (String name : names) {
            block(server, String.valueOf(viewer), name, "add".equals(r.param("action_type")));
        }
        return legacyStatus(200, Map.of("Succeed", "1"));
    }
}
