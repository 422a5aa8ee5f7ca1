package shopstub;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints of location and shop selection: the open cities, landmarks near a point or found by keyword (the latter
 * with the map's places that are no landmark yet), adding a landmark, the user's address book near a landmark, the
 * shops covering a landmark and the other shops by distance, and shop search by city and keyword with its history.
 * Landmarks and shops are those of seed/home.json (a new landmark joins them); cities, places and address books are
 * in seed/locate.json.
 */
public final class LocateApi {
    private static final int OTHER_SHOPS_PAGE = 20;
    private static final int SEARCH_PAGE = 10;

    static void register(ShopServer s) {
        Store store = s.store();
        s.route("/shop/city/getOpenCity", req -> store.seed("locate").getJSONArray("openCities"));
        s.route("/landmark/landmark/queryNearLandmark", req -> nearLandmarks(store, req));
        s.route("/landmark/landmark/queryLandmarkByKey", req -> landmarksByKey(store, req));
        s.route("/api/rest/addLandmark.do", req -> addLandmark(store, req));
        s.route("/member/getAddressBookByPosition.do", req -> addressBook(store, req));
        s.route("/member/useAddress.do", req -> {
            String user = req.user();
            if (user == null) {
                return Reply.notLoggedIn();
            }
            store.state("locate").put("usedAddress:" + user, req.param("addressId"));
            return null;
        });
        s.route("/landmark/homepage/queryMiniAppShop", req -> coverShops(store, req));
        s.route("/landmark/homepage/queryNotOverrideShop", req -> otherShops(store, req));
        s.route("/landmark/homepage/queryMiniAppShopListByKey", req -> searchShops(store, req));
        s.route("/member/open/queryHistorySearchedShops.do", req -> {
            List<JSONObject> history = history(store, req.user());
            return history.subList(0, Math.min(history.size(), Integer.parseInt(req.param("itemCount"))));
        });
        s.route("/member/open/saveKaUserNewSearchedShop.do", req -> saveSearchedShop(store, req));
    }

    private static Object nearLandmarks(Store store, Req req) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject landmark : HomeApi.near(landmarks(store), number(req, "lat"), number(req, "lng"))) {
            JSONObject location = location(store, landmark, landmark.getLongValue("landmarkId"));
            location.put("distance", Math.round(landmark.getDoubleValue("dist") * 1000));
            result.add(location);
        }
        return result.subList(0, Math.min(result.size(), Integer.parseInt(req.param("count"))));
    }

    /** Landmarks, then places that are no landmark yet, in the city whose name or address holds the key. */
    private static Object landmarksByKey(Store store, Req req) {
        String key = req.param("key");
        String city = req.param("city");
        List<JSONObject> result = new ArrayList<>();
        if (key == null || key.trim().isEmpty()) {
            return result;
        }
        JSONArray landmarks = landmarks(store);
        List<String> landmarkNames = new ArrayList<>();
        for (int i = 0; i < landmarks.size(); i++) {
            JSONObject landmark = landmarks.getJSONObject(i);
            landmarkNames.add(landmark.getString("name"));
            if (matches(landmark, city, key)) {
                result.add(location(store, landmark, landmark.getLongValue("landmarkId")));
            }
        }
        JSONArray places = store.seed("locate").getJSONArray("places");
        for (int i = 0; i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (!landmarkNames.contains(place.getString("name")) && matches(place, city, key)) {
                result.add(location(store, place, 0));
            }
        }
        return result.subList(0, Math.min(result.size(), Integer.parseInt(req.param("count"))));
    }

    /**
     * Adds a place as a landmark (or finds the landmark it already is) and answers its id as data.parentID. The
     * body carries sn, the app's signature of lng, lat, address, name and ak in that order, the last three
     * url-encoded as sent.
     */
    private static Object addLandmark(Store store, Req req) throws Exception {
        String lng = String.valueOf(number(req, "lng"));
        String lat = String.valueOf(number(req, "lat"));
        String signed = "lng=" + lng + "&lat=" + lat + "&address=" + req.param("address") + "&name=" + req.param("name")
                + "&ak=" + req.param("ak");
        Object safe = Class.forName("com.raldavik.security.Safe").getMethod("getInstance").invoke(null);
        Object sn = safe.getClass().getMethod("getParamSN", Context.class, String.class).invoke(safe, null, signed);
        if (req.param("sn") == null || !Req.decode(req.param("sn")).equals(sn)) {
            return Reply.fail(Signature.BAD_SIGN, "签名错误");
        }
        String name = Req.decode(req.param("name"));
        String address = Req.decode(req.param("address"));
        JSONArray landmarks = landmarks(store);
        synchronized (landmarks) {
            long id = 0;
            for (int i = 0; i < landmarks.size(); i++) {
                JSONObject landmark = landmarks.getJSONObject(i);
                if (name.equals(landmark.getString("name")) && address.equals(landmark.getString("address"))) {
                    return addedLandmark(landmark.getLongValue("landmarkId"));
                }
                id = Math.max(id, landmark.getLongValue("landmarkId"));
            }
            JSONObject nearest = HomeApi.near(landmarks, Double.parseDouble(lat), Double.parseDouble(lng)).get(0);
            JSONObject landmark = new JSONObject(true);
            landmark.put("landmarkId", String.valueOf(id + 1));
            landmark.put("name", name);
            landmark.put("lat", lat);
            landmark.put("lng", lng);
            landmark.put("city", nearest.getString("city"));
            landmark.put("cityName", nearest.getString("cityName"));
            landmark.put("address", address);
            landmark.put("radius", 1);
            landmarks.add(landmark);
            return addedLandmark(id + 1);
        }
    }

    private static Reply addedLandmark(long id) {
        JSONObject data = new JSONObject();
        data.put("parentID", id);
        JSONObject whole = new JSONObject(true);
        whole.put("status", true);
        whole.put("message", "");
        whole.put("responseCode", 0);
        whole.put("data", data);
        return Reply.json(whole);
    }

    /** The user's addresses, nearest to the landmark first, each with the landmark it lies in (0: none). */
    private static Object addressBook(Store store, Req req) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JSONObject landmark = find(landmarks(store), "landmarkId", req.param("landmarkid"));
        Object used = store.state("locate").get("usedAddress:" + user);
        JSONArray addresses = store.seed("locate").getJSONArray("addresses");
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            if (!user.equals(addresses.getJSONObject(i).getString("userId"))) {
                continue;
            }
            JSONObject address = new JSONObject(true);
            address.putAll(addresses.getJSONObject(i));
            address.remove("userId");
            double lat = address.getDoubleValue("lat");
            double lng = address.getDoubleValue("lng");
            JSONObject nearest = HomeApi.near(landmarks(store), lat, lng).get(0);
            address.put("bdll_corrected_id", nearest.getDoubleValue("dist") <= nearest.getDoubleValue("radius") ? nearest.getLongValue("landmarkId") : 0);
            address.put("distance", landmark == null ? 0 : Math.round(1000 * HomeApi.distance(lat, lng, landmark.getDoubleValue("lat"), landmark.getDoubleValue("lng"))));
            address.put("latest", address.getString("id").equals(used));
            result.add(address);
        }
        result.sort(Comparator.comparingLong(address -> address.getLongValue("distance")));
        return result;
    }

    /** The shops whose delivery radius reaches the landmark, nearest first. */
    private static Object coverShops(Store store, Req req) {
        JSONObject landmark = find(landmarks(store), "landmarkId", req.param("landmarkId"));
        List<JSONObject> shops = new ArrayList<>();
        if (landmark != null) {
            for (JSONObject shop : shopsNear(store, req, landmark.getDoubleValue("lat"), landmark.getDoubleValue("lng"))) {
                if (shop.getDoubleValue("dist") <= shop.getDoubleValue("radius")) {
                    shops.add(shop);
                }
            }
        }
        JSONObject entry = new JSONObject(true);
        entry.put("shopVOList", shops);
        return entry;
    }

    /** The shops that don't reach the landmark, nearest first and paged; the home page's shop among them comes apart. */
    private static Object otherShops(Store store, Req req) {
        JSONObject landmark = find(landmarks(store), "landmarkId", req.param("landmarkId"));
        List<JSONObject> shops = new ArrayList<>();
        JSONObject homepageShop = null;
        if (landmark != null) {
            for (JSONObject shop : shopsNear(store, req, landmark.getDoubleValue("lat"), landmark.getDoubleValue("lng"))) {
                if (shop.getString("id").equals(req.param("homepageShopId"))) {
                    homepageShop = shop;
                } else if (shop.getDoubleValue("dist") > shop.getDoubleValue("radius")) {
                    shops.add(shop);
                }
            }
        }
        if (homepageShop != null && homepageShop.getDoubleValue("dist") <= homepageShop.getDoubleValue("radius")) {
            homepageShop = null;
        }
        JSONObject entry = new JSONObject(true);
        entry.put("total", shops.size());
        entry.put("homepageShop", homepageShop);
        entry.put("shopVOList", page(shops, req, OTHER_SHOPS_PAGE));
        return entry;
    }

    /** The shops of the city whose name or address holds the key, nearest to the given point first, paged. */
    private static Object searchShops(Store store, Req req) {
        String city = null;
        JSONArray cities = store.seed("locate").getJSONArray("openCities");
        for (int i = 0; i < cities.size(); i++) {
            if (cities.getJSONObject(i).getString("code").equals(req.param("cityCode"))) {
                city = cities.getJSONObject(i).getString("name");
            }
        }
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : shopsNear(store, req, number(req, "lat"), number(req, "lng"))) {
            if (matches(shop, city, req.param("key"))) {
                shops.add(shop);
            }
        }
        return page(shops, req, SEARCH_PAGE);
    }

    private static Object saveSearchedShop(Store store, Req req) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JSONObject shop = find(store.seed("home").getJSONArray("shops"), "id", req.param("shopId"));
        if (shop == null) {
            return Reply.fail(20002, "门店不存在");
        }
        JSONObject searched = new JSONObject(true);
        searched.put("shopId", shop.get("id"));
        searched.put("shopName", shop.get("name"));
        searched.put("shopAddress", shop.get("address"));
        List<JSONObject> history = history(store, user);
        synchronized (history) {
            history.removeIf(item -> item.getString("shopId").equals(req.param("shopId")));
            history.add(0, searched);
        }
        return null;
    }

    /** The shops the user picked from searches, latest first (none without a login). */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> history(Store store, String user) {
        if (user == null) {
            return new ArrayList<>();
        }
        return (List<JSONObject>) store.state("locate").computeIfAbsent("history:" + user, key -> new ArrayList<JSONObject>());
    }

    private static JSONArray landmarks(Store store) {
        return store.seed("home").getJSONArray("landmarks");
    }

    /** Shops nearest first, each marked lastSelect when it is the user's last shop. */
    private static List<JSONObject> shopsNear(Store store, Req req, double lat, double lng) {
        Object lastShop = req.user() == null ? null : store.state("home").get("lastShop:" + req.user());
        List<JSONObject> shops = HomeApi.near(store.seed("home").getJSONArray("shops"), lat, lng);
        for (JSONObject shop : shops) {
            shop.put("lastSelect", shop.getString("id").equals(lastShop));
        }
        return shops;
    }

    /** A landmark or place as the app's LocationInfor: a landmark (origin 1) has its id, a place (origin 2) none. */
    private static JSONObject location(Store store, JSONObject place, long landmarkId) {
        JSONObject location = new JSONObject(true);
        location.put("landmarkId", landmarkId);
        location.put("id", String.valueOf(landmarkId));
        location.put("name", place.getString("name"));
        location.put("address", place.getString("address"));
        location.put("lat", place.getDoubleValue("lat"));
        location.put("lng", place.getDoubleValue("lng"));
        location.put("origin", landmarkId > 0 ? 1 : 2);
        // Cities are reported by their full name, as the open cities and the app's city picker name them.
        String city = place.getString("city");
        JSONArray cities = store.seed("locate").getJSONArray("openCities");
        for (int i = 0; i < cities.size(); i++) {
            if (cities.getJSONObject(i).getString("name").contains(city)) {
                city = cities.getJSONObject(i).getString("name");
            }
        }
        location.put("city", city);
        return location;
    }

    private static boolean matches(JSONObject place, String city, String key) {
        String placeCity = place.getString("city");
        return city != null && placeCity != null && (city.contains(placeCity) || placeCity.contains(city))
                && key != null && (place.getString("name").contains(key) || place.getString("address").contains(key));
    }

    private static List<JSONObject> page(List<JSONObject> list, Req req, int size) {
        int from = Math.min((Integer.parseInt(req.param("pageIndex")) - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    private static double number(Req req, String name) {
        return Double.parseDouble(req.param(name));
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; value != null && i < list.size(); i++) {
            if (value.equals(list.getJSONObject(i).getString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
