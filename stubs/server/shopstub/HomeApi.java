package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the main screen: the home feed of the landmark or shop the app is at, the overview of
 * shops when no shop serves it, the welcome ad, daily check-in, order-status messages and the last shop.
 * Everything is computed from seed/home.json (landmarks, shops, goods, floors, ads, coupons, orders).
 */
public final class HomeApi {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int PAGE_SIZE = 10;

    static void register(ShopServer s) {
        Store store = s.store();
        s.route("/landmark/homepage/selfAppHomePage", req -> homePage(store, req));
        s.route("/landmark/homepage/queryAppHomePageOverview", req -> overview(store, req));
        s.route("/content/page.jsonp", req -> welcomeAds(store, req));
        s.route("/kamember/api/user/sign.do", req -> sign(store, req));
        s.route("/kamember/api/user/mySign.do", req -> mySign(store, req));
        s.route("/lianhua/message/getOrderStatusMsgList", req -> orderMessages(store, req));
        s.route("/member/open/saveLastShopId.do", req -> {
            String user = req.user();
            if (user == null) {
                return Reply.notLoggedIn();
            }
            store.state("home").put("lastShop:" + user, req.param("shopId"));
            return null;
        });
    }

    /** Test-only: the last shop the app reported for a user. */
    public static Object lastShop(ShopServer s, String user) {
        return s.store().state("home").get("lastShop:" + user);
    }

    private static Object homePage(Store store, Req req) {
        JSONObject seed = store.seed("home");
        JSONObject landmark = null;
        String landmarkId = req.param("landmarkId");
        String shopId = req.param("shopIdStr");
        if (landmarkId != null) {
            landmark = find(seed.getJSONArray("landmarks"), "landmarkId", landmarkId);
        } else if (shopId != null) {
            JSONObject shop = find(seed.getJSONArray("shops"), "id", shopId);
            if (shop != null) {
                landmark = nearest(seed.getJSONArray("landmarks"), shop.getDoubleValue("lat"), shop.getDoubleValue("lng"));
            }
        } else if (req.param("lat") != null && req.param("lng") != null) {
            landmark = nearest(seed.getJSONArray("landmarks"), Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lng")));
        }
        if (landmark == null) {
            return Reply.fail(20001, "未找到定位地标");
        }
        double lat = landmark.getDoubleValue("lat");
        double lng = landmark.getDoubleValue("lng");
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : near(seed.getJSONArray("shops"), lat, lng)) {
            if (shop.getDoubleValue("dist") <= shop.getDoubleValue("radius")) {
                shops.add(shop);
            }
        }
        if (shopId != null) {
            shops.removeIf(shop -> !shopId.equals(shop.getString("id")));
        }
        JSONObject entry = new JSONObject(true);
        entry.put("landmarkVO", landmark);
        entry.put("cityname", landmark.getString("city"));
        entry.put("shopList", shops);
        entry.put("mallShopVOList", new JSONArray());
        JSONObject page = seed.getJSONObject("pages").getJSONObject(req.param("pageCode"));
        if (page != null && !shops.isEmpty()) {
            entry.put("adVO", adVO(seed, page, shops.get(0), landmark.getString("city")));
        }
        return entry;
    }

    /** The floors of a page: their styles in order, each floor's cells, plus the promo and coupon popups. */
    private static JSONObject adVO(JSONObject seed, JSONObject page, JSONObject shop, String city) {
        JSONObject adVO = new JSONObject(true);
        JSONObject styles = new JSONObject(true);
        JSONArray floors = page.getJSONArray("floors");
        for (int i = 0; i < floors.size(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            JSONObject style = new JSONObject(true);
            style.put("layoutName", floor.getString("layoutName"));
            style.put("layoutStyle", floor.getString("layoutStyle"));
            style.put("titleName", floor.getString("titleName"));
            style.put("subTitle", floor.getString("subTitle"));
            style.put("titleBar", String.valueOf(floor.containsKey("titleName")));
            style.put("divider", "false");
            styles.put(String.valueOf(i + 1), style);
            Object cells = floor.get("cells");
            if ("shopGoods".equals(cells)) {
                cells = goodsRows(seed, shop);
            }
            adVO.put(floor.getString("layoutName"), cells);
        }
        adVO.put(page.getString("styleKey"), styles);
        JSONObject promo = current(seed.getJSONArray("promos"), city);
        if (promo != null) {
            adVO.put("focusPage", numbered(Collections.singletonList(promo)));
        }
        adVO.put("lianhuaLayerPromotionCard", numbered(currentAll(seed.getJSONArray("coupons"), city)));
        return adVO;
    }

    /** One recommendation row holding the goods the shop sells, as the home floor's item cells. */
    private static JSONObject goodsRows(JSONObject seed, JSONObject shop) {
        JSONArray items = new JSONArray();
        JSONArray goods = seed.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject good = goods.getJSONObject(i);
            if (good.getIntValue("shopId") == shop.getIntValue("id")) {
                JSONObject item = new JSONObject(true);
                item.put("itemId", good.get("id"));
                item.put("itemName", good.get("name"));
                item.put("itemBrand", good.get("brand"));
                item.put("property", good.get("property"));
                item.put("itemPrice", good.get("price"));
                item.put("itemPromotionPrice", ShopApi.sellingPrice(good));
                item.put("shopId", shop.get("id"));
                item.put("stock", good.get("stock"));
                item.put("imgUrl", "http://img.shop.example/goods/" + good.get("id") + ".png");
                item.put("contentUrl", "http://daily.m.shop.example/item/detail?itemId=" + good.get("id"));
                items.add(item);
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("itemList", items);
        row.put("contentUrl", "http://daily.m.shop.example/shop/home?shopId=" + shop.get("id"));
        JSONObject rows = new JSONObject(true);
        if (!items.isEmpty()) {
            rows.put("1", row);
        }
        return rows;
    }

    private static Object overview(Store store, Req req) {
        JSONObject seed = store.seed("home");
        double lat = Double.parseDouble(req.param("lat"));
        double lng = Double.parseDouble(req.param("lng"));
        int pageIndex = req.param("pageIndex") == null ? 1 : Integer.parseInt(req.param("pageIndex"));
        List<JSONObject> shops = near(seed.getJSONArray("shops"), lat, lng);
        if (lat == -1 && lng == -1) {
            shops.sort(Comparator.comparing(shop -> shop.getIntValue("id")));
        }
        int from = Math.min((pageIndex - 1) * PAGE_SIZE, shops.size());
        List<JSONObject> page = shops.subList(from, Math.min(from + PAGE_SIZE, shops.size()));
        for (JSONObject shop : page) {
            // A shop of the overview is picked by its landmark, the one nearest to it.
            JSONObject landmark = near(seed.getJSONArray("landmarks"), shop.getDoubleValue("lat"), shop.getDoubleValue("lng")).get(0);
            shop.put("landmarkId", landmark.getString("landmarkId"));
            shop.put("landmarkName", landmark.getString("name"));
            shop.put("landmarkAddress", landmark.getString("address"));
        }
        JSONObject entry = new JSONObject(true);
        entry.put("shopList", page);
        entry.put("mallShopList", new JSONArray());
        entry.put("total", shops.size());
        return entry;
    }

    static Object welcomeAds(Store store, Req req) {
        if (!"startPage".equals(req.param("pageCode"))) {
            return Reply.fail(404, "no such page");
        }
        JSONObject ads = new JSONObject(true);
        JSONArray seedAds = store.seed("home").getJSONArray("welcomeAds");
        String shopIds = req.param("shopIds");
        Set<String> shops = new HashSet<>(Arrays.asList(shopIds == null ? new String[0] : shopIds.split(",")));
        Date now = new Date();
        for (int i = 0; i < seedAds.size(); i++) {
            JSONObject ad = seedAds.getJSONObject(i);
            JSONArray adShops = ad.getJSONArray("shopIds");
            boolean forShop = adShops == null;
            for (int j = 0; !forShop && j < adShops.size(); j++) {
                forShop = shops.contains(adShops.getString(j));
            }
            if (forShop && within(ad, now)) {
                JSONObject shown = new JSONObject(true);
                shown.putAll(ad);
                shown.remove("shopIds");
                ads.put("0", shown);
                break;
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("start_page", ads);
        return entry;
    }

    /** Signs the user in for today: responseCode "100" the first time a day, status true with "101" after. */
    private static Object sign(Store store, Req req) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Map<String, Object> days = signDays(store, user);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (days.put(today, Boolean.TRUE) == null) {
            return Reply.json(envelope(100, "签到成功"));
        }
        return Reply.json(envelope(101, "今日已签到"));
    }

    private static Object mySign(Store store, Req req) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int signed = signDays(store, user).size();
        JSONObject entry = new JSONObject(true);
        entry.put("signModuleEnabled", true);
        entry.put("signDays", signed);
        entry.put("coverTip", signed == 0 ? "今日未签到" : "已签到" + signed + "天");
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> signDays(Store store, String user) {
        return (Map<String, Object>) store.state("home").computeIfAbsent("sign:" + user, key -> new ConcurrentHashMap<String, Object>());
    }

    /** The user's orders that are still under way, newest first, as ticker items. */
    private static Object orderMessages(Store store, Req req) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JSONObject seed = store.seed("home");
        JSONObject statusTitles = seed.getJSONObject("orderStatusTitles");
        JSONArray orders = seed.getJSONArray("orders");
        JSONArray messages = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            String title = statusTitles.getString(order.getString("status"));
            if (user.equals(order.getString("userId")) && title != null) {
                JSONObject message = new JSONObject(true);
                message.put("msgFlag", title);
                message.put("title", order.getString("shopName") + "的订单" + order.getString("orderId") + title);
                message.put("url", "http://daily.m.shop.example/order/detail?orderId=" + order.getString("orderId"));
                messages.add(message);
            }
        }
        return messages;
    }

    private static JSONObject envelope(int responseCode, String message) {
        JSONObject whole = new JSONObject(true);
        whole.put("status", true);
        whole.put("message", message);
        whole.put("responseCode", String.valueOf(responseCode));
        return whole;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getJSONObject(i).getString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The landmark nearest to a point, if one lies within its own reach (km). */
    private static JSONObject nearest(JSONArray landmarks, double lat, double lng) {
        List<JSONObject> sorted = near(landmarks, lat, lng);
        if (sorted.isEmpty() || sorted.get(0).getDoubleValue("dist") > sorted.get(0).getDoubleValue("radius")) {
            return null;
        }
        JSONObject landmark = sorted.get(0);
        landmark.remove("dist");
        landmark.remove("distDesc");
        return landmark;
    }

    /** Copies of the places with their distance to the point (km, "dist" and "distDesc"), nearest first. */
    static List<JSONObject> near(JSONArray places, double lat, double lng) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            JSONObject place = new JSONObject(true);
            place.putAll(places.getJSONObject(i));
            double dist = distance(lat, lng, place.getDoubleValue("lat"), place.getDoubleValue("lng"));
            place.put("dist", Math.round(dist * 100) / 100.0);
            place.put("distDesc", dist < 1 ? Math.round(dist * 1000) + "m" : String.format("%.1fkm", dist));
            result.add(place);
        }
        result.sort(Comparator.comparingDouble(place -> place.getDoubleValue("dist")));
        return result;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean within(JSONObject item, Date now) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME);
            return !now.before(format.parse(item.getString("startTime"))) && !now.after(format.parse(item.getString("endTime")));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> currentAll(JSONArray items, String city) {
        List<JSONObject> result = new ArrayList<>();
        Date now = new Date();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (within(item, now) && (!item.containsKey("city") || item.getString("city").equals(city))) {
                JSONObject shown = new JSONObject(true);
                shown.putAll(item);
                shown.remove("city");
                result.add(shown);
            }
        }
        return result;
    }

    private static JSONObject current(JSONArray items, String city) {
        List<JSONObject> all = currentAll(items, city);
        return all.isEmpty() ? null : all.get(0);
    }

    /** A list as the map keyed "1", "2"... that the app's floor parsers read. */
    private static JSONObject numbered(List<JSONObject> cells) {
        JSONObject map = new JSONObject(true);
        for (int i = 0; i < cells.size(); i++) {
            map.put(String.valueOf(i + 1), cells.get(i));
        }
        return map;
    }
}
