package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap app's profile, bookmarks and notifications endpoints: a
 * user's restaurant album, latest, selfie and home cooking photos, followed restaurants,
 * followers and followings; the bookmarked restaurants, photos, editor picks and offers of the
 * session's user, of another user, or of a guest (by the ids the app keeps); the session's user's
 * activities and the approval of a photo tag. In the JSON shapes SearchRestaurantApiModel,
 * SearchPhotoApiModel, FollowerApiModel/FollowingApiModel, TopicListApiModel, OfferSnapListModel
 * and UserActivityListModel read; the upload of a new avatar or cover (snap_user_images: URL ->
 * picture). A user in a path is named by its snap or SSO user id.
 * State: SnapApi's tables (snap_users, snap_photos with an optional "kind" such as "selfie"; a
 * photo at no restaurant nor typed place is home cooking), snap_follows, snap_poi_follows,
 * snap_poi_bookmarks, snap_topic_bookmarks, snap_coupon_bookmarks, snap_offers, snap_activities,
 * snap_news).
 */
public final class SnapProfileApi {
    private SnapProfileApi() {
    }

    static void register(StubServer server) {
        server.route("GET", "/api/v3/user/([^/]+)/restaurantphotos", r -> SnapApi.restaurantsOfPhotos(server, r, photosOf(server, r, null), null));
        server.route("GET", "/api/v3/user/([^/]+)/latestphotos", r -> SnapApi.photoPage(server, r, photosOf(server, r, null)));
        server.route("GET", "/api/v3/user/([^/]+)/(selfie|homecooking)photos", r -> SnapApi.photoPage(server, r, photosOf(server, r, r.groups.get(1))));
        server.route("GET", "/api/v3/user/([^/]+)/followedpois", r -> restaurants(server, r, ids(owner(server, r, 0), server, "snap_poi_follows")));
        server.route("GET", "/api/v3/user/([^/]+)/(followers|followings)", r -> people(server, r));
        server.route("GET", "/api/v3/user/guest/poi", r -> restaurants(server, r, itemIds(r)));
        server.route("GET", "/api/v3/user/(?:([^/]+)/)?bookmarkedpois", r -> restaurants(server, r, ids(owner(server, r, 0), server, "snap_poi_bookmarks")));
        server.route("GET", "/api/v3\\.2/user/guest/photos", r -> SnapApi.photoPage(server, r, photos(server, itemIds(r))));
        server.route("GET", "/api/v3\\.2/user/(?:([^/]+)/)?bookmarkedphotos", r -> SnapApi.photoPage(server, r, bookmarkedPhotos(server, owner(server, r, 0))));
        server.route("GET", "/api/v3/user/guest/trendingtopic", r -> topics(server, r, itemIds(r)));
        server.route("GET", "/api/v3/user/(?:([^/]+)/)?trendingtopic", r -> topics(server, r, ids(owner(server, r, 0), server, "snap_topic_bookmarks")));
        server.route("GET", "/api/v3/user/(?:([^/]+)/)?coupons", r -> offers(server, r));
        server.route("GET", "/api/v3\\.2/user/activities", r -> activities(server, r));
    }

    // --- who ---

    /** The user named by path group i (snap or SSO user id), or without one the session's user. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> owner(StubServer server, Request r, int i) {
        String id = r.groups.size() > i ? r.groups.get(i) : null;
        if (id == null) {
            return SnapApi.user(server, String.valueOf(SnapApi.sessionOwner(server, r)));
        }
        for (Object u : server.table("snap_users").values()) {
            Map<String, Object> user = (Map<String, Object>) u;
            if (id.equals(String.valueOf(user.get("snapUserId"))) || id.equals(user.get("ssoUserId"))) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Map<String, Object> user, StubServer server, String table) {
        return user == null ? List.of() : (List<Object>) server.table(table).getOrDefault(user.get("username"), List.of());
    }

    /** The ids a guest keeps on the phone, sent as itemIds=1,2,3. */
    private static List<Object> itemIds(Request r) {
        List<Object> ids = new ArrayList<>();
        for (String id : String.valueOf(r.param("itemIds")).split(",")) {
            int n = SnapApi.parseInt(id, -1);
            if (n >= 0) {
                ids.add(n);
            }
        }
        return ids;
    }

    // --- profile ---

    /** The path user's photos (of one kind, when given), newest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photosOf(StubServer server, Request r, String kind) {
        Map<String, Object> user = owner(server, r, 0);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            if (user != null && user.get("username").equals(photo.get("author")) && (kind == null || isOfKind(server, photo, kind))) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return photos;
    }

    /** Whether a photo is in the album of a kind: "homecooking" by its place, others by its kind. */
    static boolean isOfKind(StubServer server, Map<String, Object> photo, String kind) {
        return "homecooking".equals(kind) ? SnapApi.placeType(server, photo) == 1 : kind.equals(photo.get("kind"));
    }

    /**
     * The path user's followers (those whose snap_follows list holds him) or followings (his
     * list), each marked followed or not by the session's user.
     */
    @SuppressWarnings("unchecked")
    private static Reply people(StubServer server, Request r) {
        Map<String, Object> user = owner(server, r, 0);
        if (user == null) {
            return SnapApi.error(404, "no such user " + r.groups.get(0));
        }
        Object name = user.get("username");
        List<Object> names = new ArrayList<>();
        if ("followers".equals(r.groups.get(1))) {
            server.table("snap_follows").forEach((k, v) -> {
                if (((List<Object>) v).contains(name)) {
                    names.add(k);
                }
            });
        } else {
            names.addAll((List<Object>) server.table("snap_follows").getOrDefault(name, List.of()));
        }
        List<Object> viewerFollows = (List<Object>) server.table("snap_follows")
                .getOrDefault(String.valueOf(SnapApi.sessionOwner(server, r)), List.of());
        int start = SnapApi.parseInt(r.param("startAt"), 0);
        int rows = SnapApi.parseInt(r.param("rows"), 20);
        List<Object> list = new ArrayList<>();
        for (Object n : names.subList(Math.min(start, names.size()), Math.min(start + rows, names.size()))) {
            Map<String, Object> person = SnapApi.person(SnapApi.user(server, (String) n));
            person.put("isFollowed", viewerFollows.contains(n));
            list.add(person);
        }
        return Reply.ok(Map.of(r.groups.get(1), list));
    }

    // --- bookmarks ---

    /** Restaurants by their snap ids, each with its photos (a restaurant without photos too). */
    @SuppressWarnings("unchecked")
    private static Reply restaurants(StubServer server, Request r, List<Object> poiIds) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object id : poiIds) {
            for (Object p : server.table("snap_photos").values()) {
                if (id.equals(((Map<String, Object>) p).get("poiId"))) {
                    photos.add((Map<String, Object>) p);
                }
            }
        }
        return SnapApi.restaurantsOfPhotos(server, r, photos, null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photos(StubServer server, List<Object> ids) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object id : ids) {
            Object photo = server.table("snap_photos").get(String.valueOf(id));
            if (photo != null) {
                photos.add((Map<String, Object>) photo);
            }
        }
        return photos;
    }

    /** The photos a user bookmarked (their bookmarkedBy holds him), newest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> bookmarkedPhotos(StubServer server, Map<String, Object> user) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            if (user != null && ((List<Object>) photo.getOrDefault("bookmarkedBy", List.of())).contains(user.get("username"))) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return photos;
    }

    /** Editor picks and topics (snap_topics) by id, marked bookmarked by the session's user. */
    @SuppressWarnings("unchecked")
    private static Reply topics(StubServer server, Request r, List<Object> topicIds) {
        List<Object> mine = ids(SnapApi.user(server, String.valueOf(SnapApi.sessionOwner(server, r))), server, "snap_topic_bookmarks");
        List<Object> items = new ArrayList<>();
        for (Object id : topicIds) {
            Map<String, Object> topic = (Map<String, Object>) server.table("snap_topics").get(String.valueOf(id));
            if (topic != null) {
                Map<String, Object> item = new LinkedHashMap<>(topic);
                item.put("isBookmarked", mine.contains(topic.get("id")));
                items.add(item);
            }
        }
        return Reply.ok(Map.of("items", items));
    }

    /** The offers (snap_offers) the user bookmarked (snap_coupon_bookmarks), with their restaurants. */
    @SuppressWarnings("unchecked")
    private static Reply offers(StubServer server, Request r) {
        List<Object> bookmarked = ids(owner(server, r, 0), server, "snap_coupon_bookmarks");
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Object id : bookmarked) {
            Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(String.valueOf(id));
            if (offer == null) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[] {"couponId", "cityId", "title", "subTitle"}) {
                item.put(key, offer.get(key));
            }
            item.put("doorPhoto", Map.of("url", "/offers/" + id + ".jpg"));
            item.put("isBookmarked", true);
            item.put("snapPoiId", offer.get("poiId"));
            items.add(item);
            objects.put("poi" + offer.get("poiId"), SnapApi.offerPoiObject(
                    (Map<String, Object>) server.table("snap_pois").get(String.valueOf(offer.get("poiId")))));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    // --- notifications ---

    /** Someone (actor) tagged a user in a photo: an unread activity of type 2 waiting for approval. */
    public static void addTagActivity(StubServer server, String username, String actor, int photoId) {
        SnapApi.addActivity(server, username, actor + " tagged you");
        List<Map<String, Object>> list = activitiesOf(server, username);
        Map<String, Object> activity = list.get(list.size() - 1);
        activity.put("actionType", 2);
        activity.put("actor", actor);
        activity.put("photoId", photoId);
        activity.put("approved", false);
    }

    /** News of a city from a sender, numbered in the order added (snap_news): a message (TypeId 0). */
    public static void addNews(StubServer server, int cityId, String sender, String message) {
        addNews(server, cityId, sender, message, 0, 0);
    }

    /**
     * News of a city from a sender, numbered in the order added (snap_news): with a topicId, a
     * topic (TypeId 7, TopicId) of the city topicCityId (TrendingCityId) that a tap opens.
     */
    public static void addNews(StubServer server, int cityId, String sender, String message, int topicCityId, int topicId) {
        Map<String, Object> news = new LinkedHashMap<>();
        news.put("cityId", cityId);
        news.put("SenderName", sender);
        news.put("Message", message);
        news.put("PublishTime", "2026-01-01T12:00:00");
        news.put("TypeId", topicId == 0 ? 0 : 7);
        if (topicId != 0) {
            news.put("TrendingCityId", String.valueOf(topicCityId));
            news.put("TopicId", String.valueOf(topicId));
        }
        server.table("snap_news").put(String.valueOf(server.table("snap_news").size() + 1), news);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> activitiesOf(StubServer server, Object username) {
        return (List<Map<String, Object>>) server.table("snap_activities").getOrDefault(String.valueOf(username), List.of());
    }

    /**
     * The session's user's activities, newest first: those with an id (seqNum) below
     * recsBeforeSeqNum when given, at most rows; with their actors and photos as objects.
     */
    private static Reply activities(StubServer server, Request r) {
        Object viewer = SnapApi.sessionOwner(server, r);
        if (viewer == null || SnapApi.GUEST.equals(viewer)) {
            return SnapApi.error(401, "no signed-in session");
        }
        int before = SnapApi.parseInt(r.param("recsBeforeSeqNum"), Integer.MAX_VALUE);
        int rows = SnapApi.parseInt(r.param("rows"), 20);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>(activitiesOf(server, viewer));
        list.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        for (Map<String, Object> activity : list) {
            int id = (Integer) activity.get("id");
            if (id >= before || items.size() >= rows) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("actionType", activity.getOrDefault("actionType", 0));
            item.put("seqNum", String.valueOf(id));
            item.put("published", String.format("2026-01-01T12:%02d:00", id % 60));
            item.put("taggingApprovalStatus", Boolean.TRUE.equals(activity.get("approved")) ? 20 : 0);
            Map<String, Object> actor = SnapApi.user(server, (String) activity.get("actor"));
            if (actor != null) {
                item.put("actors", List.of(Map.of("objectType", "personRef", "id", String.valueOf(actor.get("snapUserId")))));
                objects.put("person" + actor.get("snapUserId"), SnapApi.person(actor));
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(activity.get("photoId")));
            if (photo != null) {
                item.put("object", Map.of("objectType", "photoRef", "id", String.valueOf(photo.get("id"))));
                SnapApi.addPhotoObjects(server, photo, viewer, objects);
            }
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    /**
     * or.user.setavatarphoto / or.user.setcoverphoto: the uploaded picture (avatar_photo or
     * cover_photo) of the caller (legacy auth_token) is kept in snap_user_images under a new URL,
     * which becomes his photoIcon or coverPhoto; no token answers Status 401, no picture 400.
     */
    static Reply setAvatarCover(StubServer server, Request r, boolean cover) {
        String token = r.param("auth_token");
        Map<String, Object> user = SnapApi.user(server, token == null ? null : (String) server.table("snap_legacy_tokens").get(token));
        byte[] picture = r.files.get(cover ? "cover_photo" : "avatar_photo");
        int status = user == null ? 401 : picture == null || picture.length == 0 ? 400 : 200;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Succeed", status == 200);
        if (status == 200) {
            String url = "/" + (cover ? "cover" : "avatar") + "/" + user.get("username") + "-" + (server.table("snap_user_images").size() + 1) + ".png";
            server.table("snap_user_images").put(url, picture);
            user.put(cover ? "coverPhoto" : "photoIcon", url);
            data.put("User", List.of(Map.of("PhotoIcon", user.get("photoIcon"), "CoverPhoto", user.get("coverPhoto"), "SSOUserId", user.get("ssoUserId"))));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * snap.photo.nametag.approve: the caller (legacy auth_token) approves his tag on photo_id; an
     * unknown token answers Status 401, a photo without a tag of his 404.
     */
    static Reply approveTag(StubServer server, Request r) {
        String token = r.param("auth_token");
        Object viewer = token == null ? null : server.table("snap_legacy_tokens").get(token);
        int status = viewer == null ? 401 : 404;
        for (Map<String, Object> activity : activitiesOf(server, viewer)) {
            if (Integer.valueOf(2).equals(activity.get("actionType")) && String.valueOf(activity.get("photoId")).equals(r.param("photo_id"))) {
                activity.put("approved", true);
                status = 200;
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(Map.of("Succeed", status == 200 ? "1" : "0")));
        return Reply.ok(Map.of("Root", root));
    }
}
