package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap app's search ("Explore") endpoints: popular search tips,
 * keyword tips and the districts, landmarks and cuisines of a city, in the JSON shapes
 * SearchPopularApiModel, SearchTipsApiModel, DistrictsApiModel, LandmarkApiModel and
 * CuisinesApiModel read; matchesKeyword and matchesCriteria pick the search results that
 * SnapSr2Api's photo search answers, and the search's map their restaurants; the legacy list of a
 * chain's or an offer's restaurants (ChainPoiApiModel). Landmarks and cuisines are made from the
 * city's districts (one landmark per district, and the same cuisines with the city's ids in every
 * city).
 * State: snap_districts (city id -> its districts, each with its own districts, seeded),
 * snap_chains (chain id -> name); restaurants (snap_pois) gain cuisineIds and chainId, photos a
 * price; the popular tips of a city are its districts, as district tips.
 */
public final class SnapSearchApi {
    private SnapSearchApi() {
    }

    static void register(StubServer server) {
        seedDistricts(server);
        seedRestaurants(server);
        server.route("*", "/api/Sr1ForSnapApi\\.htm", r -> chainPois(server, r));
        server.route("GET", "/api/v3/explore/search/popular/country/(\\d+)/city/(\\d+)",
                r -> popularTips(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/districts",
                r -> districts(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/search/tips", r -> keywordTips(server, r));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/landmarks",
                r -> landmarks(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/cuisines",
                r -> cuisines(Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/pois/map", r -> restaurantsOnMap(server, r));
    }

    /**
     * A search's restaurants on the map: those of cityId whose photos the keyword (SearchVals)
     * finds, as the photo search does (with SearchBys "Poi", SearchVals is the OR restaurant id),
     * newest photo first; bookmarkedOnly=true keeps the session user's bookmarked restaurants.
     */
    @SuppressWarnings("unchecked")
    private static Reply restaurantsOnMap(StubServer server, Request r) {
        int cityId = SnapApi.parseInt(r.param("cityId"), -1);
        boolean byPoi = "Poi".equals(r.param("SearchBys"));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(photo.get("poiId")));
            if (((Integer) photo.get("cityId")) == cityId && (byPoi ? poi != null && String.valueOf(poi.get("orPoiId")).equals(r.param("SearchVals"))
                    : matchesKeyword(server, photo, r.param("SearchVals"))) && matchesCriteria(server, photo, r)) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return SnapApi.restaurantsOnMap(server, r, SnapApi.keepBookmarked(server, r, photos));
    }

    /**
     * Whether a photo is a search result for the typed keyword (SearchVals): its dish name or its
     * restaurant's name contains it, in any case; without a keyword every photo is.
     */
    @SuppressWarnings("unchecked")
    static boolean matchesKeyword(StubServer server, Map<String, Object> photo, String keyword) {
        Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(photo.get("poiId")));
        String text = (photo.get("dishName") + " " + (poi == null ? "" : poi.get("displayName"))).toLowerCase();
        return keyword == null || text.contains(keyword.toLowerCase());
    }

    /**
     * Whether a photo passes a search's criteria beside its keyword: its restaurant lies in a
     * district of SnapDistrictIds (inDistrict), serves one of the CuisineIds (its cuisineIds), and
     * the photo's price lies within Price ("min,max"); a criterion the request leaves out keeps
     * every photo.
     */
    @SuppressWarnings("unchecked")
    static boolean matchesCriteria(StubServer server, Map<String, Object> photo, Request r) {
        Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(photo.get("poiId")));
        List<String> districts = r.values("SnapDistrictIds");
        if (!districts.isEmpty() && (poi == null || districts.stream().noneMatch(d -> inDistrict(server, poi, d)))) {
            return false;
        }
        List<String> cuisines = r.values("CuisineIds");
        if (!cuisines.isEmpty() && (poi == null || ((List<Object>) poi.getOrDefault("cuisineIds", List.of())).stream()
                .noneMatch(c -> cuisines.contains(String.valueOf(c))))) {
            return false;
        }
        if (r.param("Price") != null) {
            String[] range = r.param("Price").split(",");
            Object price = photo.get("price");
            return price instanceof Number && range.length == 2 && ((Number) price).doubleValue() >= Double.parseDouble(range[0])
                    && ((Number) price).doubleValue() <= Double.parseDouble(range[1]);
        }
        return true;
    }

    /**
     * The restaurants' cuisines (cuisineIds, of cuisines()), the dishes' prices, and a chain
     * (snap_chains: chain id -> name) of two Taipei restaurants, its second branch added here.
     */
    @SuppressWarnings("unchecked")
    private static void seedRestaurants(StubServer server) {
        Map<String, Object> branch = new LinkedHashMap<>((Map<String, Object>) server.table("snap_pois").get("3"));
        branch.put("id", 4);
        branch.put("orPoiId", 70004);
        branch.put("displayName", "Yong Kang Beef Noodles (Da'an)");
        branch.put("districtId", 7042);
        branch.put("openSince", "2025-12-01");
        server.table("snap_pois").put("4", branch);
        server.table("snap_chains").put("901", "Yong Kang");
        // restaurant id, chain id (0: none), then its cuisine ids
        int[][] rows = {{1, 0, 4, 6}, {2, 0, 4}, {3, 901, 5}, {4, 901, 5}};
        for (int[] row : rows) {
            Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(row[0]));
            if (row[1] != 0) {
                poi.put("chainId", row[1]);
            }
            List<Integer> cuisines = new ArrayList<>();
            for (int i = 2; i < row.length; i++) {
                cuisines.add(row[i]);
            }
            poi.put("cuisineIds", cuisines);
        }
        int[][] prices = {{301, 38}, {302, 120}, {303, 12}, {304, 250}};
        for (int[] row : prices) {
            ((Map<String, Object>) server.table("snap_photos").get(String.valueOf(row[0]))).put("price", row[1]);
        }
    }

    /**
     * The legacy restaurant list (GetChainPoi) of a chain (chain_id: the restaurants with that
     * chainId) or of an offer (coupon_id: the offer's restaurant), by OR id, page by page (page
     * from 1, per_page a page), in the Root.Data[0].Pois[0].Poi shape ChainPoiApiModel reads.
     */
    @SuppressWarnings("unchecked")
    private static Reply chainPois(StubServer server, Request r) {
        if (r.param("chain_id") == null && r.param("coupon_id") == null) {
            return Reply.json(400, Map.of("error", "chain_id or coupon_id is required"));
        }
        List<Map<String, Object>> pois = new ArrayList<>();
        Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(String.valueOf(r.param("coupon_id")));
        for (Object o : server.table("snap_pois").values()) {
            Map<String, Object> poi = (Map<String, Object>) o;
            if (r.param("chain_id") != null ? r.param("chain_id").equals(String.valueOf(poi.get("chainId")))
                    : offer != null && poi.get("id").equals(offer.get("poiId"))) {
                pois.add(poi);
            }
        }
        pois.sort((a, b) -> Integer.compare((Integer) a.get("orPoiId"), (Integer) b.get("orPoiId")));
        int perPage = SnapApi.parseInt(r.param("per_page"), 20);
        int from = Math.max(0, (SnapApi.parseInt(r.param("page"), 1) - 1) * perPage);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> poi : pois.subList(Math.min(from, pois.size()), Math.min(from + perPage, pois.size()))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("Id", poi.get("orPoiId"));
            entry.put("Name", poi.get("displayName"));
            entry.put("Address", String.valueOf(poi.getOrDefault("address", "")));
            entry.put("RegionId", orRegionOf(server, (Integer) poi.get("cityId")));
            page.add(entry);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", 200)));
        root.put("Data", List.of(Map.of("Pois", List.of(Map.of("Poi", page)))));
        return Reply.ok(Map.of("Root", root));
    }

    private static void seedDistricts(StubServer server) {
        Object[][] rows = {
                // city id, then its districts: id, name and the district's own districts (id, name)
                {1, new Object[][] {{10, "Hong Kong Island", new Object[][] {{11, "Central"}, {13, "Causeway Bay"}}},
                        {20, "Kowloon", new Object[][] {{12, "Mong Kok"}}}}},
                {300, new Object[][] {{3000, "Central Region", new Object[][] {{3001, "Orchard"}, {3002, "Bugis"}}}}},
                {704, new Object[][] {{7040, "Taipei City", new Object[][] {{7041, "Xinyi"}, {7042, "Da'an"}}}}},
        };
        for (Object[] row : rows) {
            List<Object> list = new ArrayList<>();
            for (Object[] d : (Object[][]) row[1]) {
                Map<String, Object> district = district(row[0], d, list.isEmpty());
                List<Object> subDistricts = new ArrayList<>();
                for (Object[] sub : (Object[][]) d[2]) {
                    subDistricts.add(district(row[0], sub, subDistricts.isEmpty()));
                }
                district.put("subDistricts", subDistricts);
                list.add(district);
            }
            server.table("snap_districts").put(String.valueOf(row[0]), list);
        }
    }

    private static Map<String, Object> district(Object cityId, Object[] row, boolean popular) {
        Map<String, Object> district = new LinkedHashMap<>();
        district.put("objectType", "District");
        district.put("cityId", cityId);
        district.put("id", row[0]);
        district.put("orDistrictId", row[0]);
        district.put("name", row[1]);
        district.put("isPopular", popular);
        district.put("tags", new ArrayList<>());
        return district;
    }

    /** The city's districts and their own districts, in one list. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> allDistricts(StubServer server, int cityId) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, 0, cityId)) {
            all.add(d);
            all.addAll((List<Map<String, Object>>) d.get("subDistricts"));
        }
        return all;
    }

    /**
     * Whether a restaurant lies in the district with the given id: its districtId is that
     * district, or one of that district's own districts.
     */
    @SuppressWarnings("unchecked")
    static boolean inDistrict(StubServer server, Map<String, Object> poi, String districtId) {
        for (Map<String, Object> d : allDistricts(server, (Integer) poi.get("cityId"))) {
            if (String.valueOf(d.get("id")).equals(districtId)) {
                if (d.get("id").equals(poi.get("districtId"))) {
                    return true;
                }
                for (Map<String, Object> sub : (List<Map<String, Object>>) d.getOrDefault("subDistricts", List.of())) {
                    if (sub.get("id").equals(poi.get("districtId"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cityDistricts(StubServer server, int countryId, int cityId) {
        Object list = server.table("snap_districts").get(String.valueOf(cityId));
        List<Map<String, Object>> answer = new ArrayList<>();
        if (list != null) {
            for (Object o : (List<Object>) list) {
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
                d.put("countryId", countryId);
                answer.add(d);
            }
        }
        return answer;
    }

    private static Reply districts(StubServer server, int countryId, int cityId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("districts", cityDistricts(server, countryId, cityId));
        return Reply.ok(answer);
    }

    /** District tips (typeId 1) of the city; a city without districts gets an empty list. */
    private static Reply popularTips(StubServer server, int countryId, int cityId) {
        List<Object> tips = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, countryId, cityId)) {
            Map<String, Object> tip = new LinkedHashMap<>();
            tip.put("countryId", countryId);
            tip.put("itemId", d.get("id"));
            tip.put("keyword", d.get("name"));
            tip.put("name", d.get("name"));
            tip.put("typeId", 1);
            tips.add(tip);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("searchPopular", tips);
        return Reply.ok(answer);
    }

    /**
     * Tips for a typed keyword in the city (CityId): the districts whose name contains it, in one
     * "District" group, the city's restaurants whose name contains it ("Restaurant", typeId 10),
     * the chains of those restaurants ("Chain", typeId 11), then the keyword itself as a
     * free-text tip (typeId 13).
     */
    @SuppressWarnings("unchecked")
    private static Reply keywordTips(StubServer server, Request r) {
        String keyword = r.param("Keyword");
        String city = r.param("CityId");
        if (keyword == null || city == null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "Keyword and CityId are required");
            return Reply.json(400, error);
        }
        List<Object> districts = new ArrayList<>();
        for (Map<String, Object> d : allDistricts(server, Integer.parseInt(city))) {
            if (((String) d.get("name")).toLowerCase().contains(keyword.toLowerCase())) {
                districts.add(tip(d.get("id"), (String) d.get("name"), 1));
            }
        }
        List<Object> pois = new ArrayList<>();
        Map<Object, Object> chains = new LinkedHashMap<>();
        for (Object o : server.table("snap_pois").values()) {
            Map<String, Object> poi = (Map<String, Object>) o;
            if (String.valueOf(poi.get("cityId")).equals(city)
                    && String.valueOf(poi.get("displayName")).toLowerCase().contains(keyword.toLowerCase())) {
                Map<String, Object> tip = tip(poi.get("id"), (String) poi.get("displayName"), 10);
                tip.put("orPoiId", poi.get("orPoiId"));
                tip.put("orRegionId", orRegionOf(server, (Integer) poi.get("cityId")));
                pois.add(tip);
                Object chain = poi.get("chainId");
                if (chain != null) {
                    Map<String, Object> chainTip = tip(chain, (String) server.table("snap_chains").get(String.valueOf(chain)), 11);
                    chainTip.put("orRegionId", orRegionOf(server, (Integer) poi.get("cityId")));
                    chains.put(chain, chainTip);
                }
            }
        }
        List<Object> groups = new ArrayList<>();
        if (!districts.isEmpty()) {
            groups.add(group(1, "District", districts));
        }
        if (!pois.isEmpty()) {
            groups.add(group(10, "Restaurant", pois));
        }
        if (!chains.isEmpty()) {
            groups.add(group(11, "Chain", new ArrayList<>(chains.values())));
        }
        List<Object> freeText = new ArrayList<>();
        freeText.add(tip(0, keyword, 13));
        groups.add(group(13, "FreeTextTag", freeText));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("searchTips", groups);
        return Reply.ok(answer);
    }

    /** The OR region of a city (snap_countries), -1 for a city the server doesn't know. */
    @SuppressWarnings("unchecked")
    private static Object orRegionOf(StubServer server, int cityId) {
        for (Object country : server.table("snap_countries").values()) {
            for (Object c : (List<Object>) ((Map<String, Object>) country).get("cities")) {
                if (((Map<String, Object>) c).get("id").equals(cityId)) {
                    return ((Map<String, Object>) c).get("orRegionId");
                }
            }
        }
        return -1;
    }

    private static Map<String, Object> tip(Object id, String name, int typeId) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("itemId", id);
        tip.put("keyword", name);
        tip.put("name", name);
        tip.put("typeId", typeId);
        return tip;
    }

    private static Map<String, Object> group(int typeId, String typeName, List<Object> items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("typeId", typeId);
        group.put("typeName", typeName);
        group.put("items", items);
        return group;
    }

    private static Reply landmarks(StubServer server, int countryId, int cityId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, countryId, cityId)) {
            Map<String, Object> landmark = new LinkedHashMap<>();
            landmark.put("objectType", "Landmark");
            landmark.put("countryId", countryId);
            landmark.put("id", ((Integer) d.get("id")) * 10);
            landmark.put("orLandmarkId", ((Integer) d.get("id")) * 10);
            landmark.put("name", d.get("name") + " Station");
            landmark.put("tags", new ArrayList<>());
            list.add(landmark);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("landmarks", list);
        return Reply.ok(answer);
    }

    private static Reply cuisines(int countryId, int cityId) {
        String[][] rows = {{"Asian", "Japanese", "Thai", "Cantonese", "Taiwanese", "Dim Sum"}, {"Western", "Italian", "French"}};
        List<Object> list = new ArrayList<>();
        int id = 1;
        for (String[] row : rows) {
            Map<String, Object> cuisine = cuisine(id++, row[0], countryId, cityId);
            List<Object> subs = new ArrayList<>();
            for (int i = 1; i < row.length; i++) {
                subs.add(cuisine(id++, row[i], countryId, cityId));
            }
            cuisine.put("subCuisines", subs);
            list.add(cuisine);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cuisines", list);
        return Reply.ok(answer);
    }

    private static Map<String, Object> cuisine(int id, String name, int countryId, int cityId) {
        Map<String, Object> cuisine = new LinkedHashMap<>();
        cuisine.put("cuisineId", id);
        cuisine.put("name", name);
        cuisine.put("countryId", countryId);
        cuisine.put("cityId", cityId);
        cuisine.put("tags", new ArrayList<>());
        return cuisine;
    }
}
