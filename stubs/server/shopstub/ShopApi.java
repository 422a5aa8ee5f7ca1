/*
 * Serves every shop endpoint from the seed JSON held by Store, with the carts in
 * store.state("shop") under "cart:" plus the user, so they last across requests. Each call
 * rebuilds the goods list in items(): the home goods are cloned and given a catId from
 * goodsCategory, then the shop goods are built from the itemFields/items rows, and the list is cut
 * to the shops asked for. findCat and catIds walk the category tree to collect a category and
 * everything under it. itemPage then filters by those ids, sorts (1 sales high first, 2 price high
 * first, 3 price low first, otherwise seed order) and slices from offset. For example,
 * page_new.jsonp with pageBegin 3 and pageSize 35 asks for offset 70.
 */
package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of shopping: the shop sign of the delivery home, the category tree with its goods (filtered by
 * category, sorted, paged), category banners, the add-to-cart limit check, the user's cart kept on the server and
 * the mall pages. Shops and their first goods come from seed/home.json, categories, more goods and the mall from
 * seed/shop.json.
 */
public final class ShopApi {
    private static final int PAGE_SIZE = 35;

    static void register(ShopServer s) {
        Store store = s.store();
        s.route("/shop/open/shop/queryShop", req -> queryShop(store, req));
        s.route("/ib/buyer/category/item/init", req -> categoryInit(store, req.param("shopIds"), PAGE_SIZE));
        s.route("/ib/buyer/category/item/page", req -> page(store, req.param("shopIds"), req.param("parentCatId"),
                req.param("childCatIds"), req.param("sortBy"), intParam(req, "offset", 0), intParam(req, "pageSize", PAGE_SIZE)));
        s.route("/itemcenter/buyer/open/item/categoryItem/init_new.jsonp",
                req -> categoryInit(store, req.param("shopIds"), intParam(req, "pageSize", PAGE_SIZE)));
        s.route("/itemcenter/buyer/open/item/categoryItem/page_new.jsonp", req -> {
            int pageSize = intParam(req, "pageSize", PAGE_SIZE);
            return page(store, req.param("shopIds"), req.param("frontCatId"), null, null,
                    (intParam(req, "pageBegin", 1) - 1) * pageSize, pageSize);
        });
        s.route("/shop/shop/homepageItem", req -> page(store, req.param("shopId"), req.param("parentCatId"),
                "0".equals(req.param("childCatIds")) ? null : req.param("childCatIds"), req.param("sortBy"),
                intParam(req, "offset", 0), intParam(req, "pageSize", PAGE_SIZE)));
        s.route("/content/delivery/open/categorybanner/search", req -> banners(store, req));
        s.route("/market/api/item_limit/judge.jsonp", req -> judge(store, req));
        s.route("/shopcart/sync/login", req -> syncCart(store, req, true));
        s.route("/shopcart/sync/location", req -> syncCart(store, req, false));
        s.route("/content/page.jsonp", req -> "lianhuaMallHomepage".equals(req.param("pageCode"))
                ? mallPage(store, req) : HomeApi.welcomeAds(store, req));
        s.route("/market/api/specialprice/activityPage.jsonp", req -> activityPage(store, req));
    }

    /** Test-only: the cart the server keeps for a user, item id to {count, shop_id}. */
    public static JSONObject cart(ShopServer s, String user) {
        return cartOf(s.store(), user);
    }

    private static Object queryShop(Store store, Req req) {
        JSONObject shop = byId(store.seed("home").getJSONArray("shops"), req.param("shopId"));
        if (shop == null) {
            return Reply.fail(-4, "店铺不存在");
        }
        JSONObject entry = new JSONObject(true);
        entry.put("shopName", shop.getString("name"));
        entry.put("logoPic", shop.getString("logoPicUrl"));
        entry.put("shopDescription", shop.getString("address"));
        return entry;
    }

    /** The category tree with each node's item count for the shops, and the first page of the first category. */
    private static Object categoryInit(Store store, String shopIds, int pageSize) {
        List<JSONObject> items = items(store, shopIds);
        JSONArray cats = new JSONArray();
        JSONArray seedCats = store.seed("shop").getJSONArray("categories");
        for (int i = 0; i < seedCats.size(); i++) {
            cats.add(catNode(seedCats.getJSONObject(i), 0, i, items));
        }
        JSONObject entry = new JSONObject(true);
        entry.put("cats", cats);
        if (!seedCats.isEmpty()) {
            entry.put("itemPage", itemPage(store, items, seedCats.getJSONObject(0).getString("id"), null, null, 0, pageSize));
        }
        return entry;
    }

    private static JSONObject catNode(JSONObject seedCat, long parentId, int sort, List<JSONObject> items) {
        JSONObject cat = new JSONObject(true);
        cat.put("id", seedCat.getLong("id"));
        cat.put("parentId", parentId);
        cat.put("sort", sort);
        cat.put("name", seedCat.getString("name"));
        cat.put("iconUrl", "http://img.shop.example/cat/" + seedCat.get("id") + ".png");
        cat.put("isShow", 1);
        Set<Long> ids = catIds(seedCat, new HashSet<>());
        cat.put("itemCount", items.stream().filter(item -> ids.contains(item.getLong("catId"))).count());
        JSONObject node = new JSONObject(true);
        node.put("cat", cat);
        JSONArray children = new JSONArray();
        JSONArray seedChildren = seedCat.getJSONArray("children");
        for (int i = 0; seedChildren != null && i < seedChildren.size(); i++) {
            children.add(catNode(seedChildren.getJSONObject(i), seedCat.getLongValue("id"), i, items));
        }
        node.put("children", children);
        node.put("itemList", new JSONArray());
        return node;
    }

    private static Object page(Store store, String shopIds, String parentCatId, String childCatIds, String sortBy, int offset, int pageSize) {
        return Arrays.asList(itemPage(store, items(store, shopIds), parentCatId, childCatIds, sortBy, offset, pageSize));
    }

    /** The goods under a category (or under the given child categories of it), sorted, from offset on. */
    private static JSONObject itemPage(Store store, List<JSONObject> items, String parentCatId, String childCatIds,
                                       String sortBy, int offset, int pageSize) {
        JSONArray seedCats = store.seed("shop").getJSONArray("categories");
        Set<Long> ids = new HashSet<>();
        if (childCatIds == null || childCatIds.isEmpty()) {
            catIds(findCat(seedCats, parentCatId), ids);
        } else {
            for (String child : childCatIds.split(",")) {
                catIds(findCat(seedCats, child), ids);
            }
        }
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject item : items) {
            if (ids.contains(item.getLong("catId"))) {
                selected.add(item);
            }
        }
        String sort = sortBy == null ? "0" : sortBy;
        if ("1".equals(sort)) {
            selected.sort(Comparator.comparingInt((JSONObject item) -> item.getIntValue("sales")).reversed());
        } else if ("2".equals(sort)) {
            selected.sort(Comparator.comparingLong((JSONObject item) -> item.getLongValue("price")).reversed());
        } else if ("3".equals(sort)) {
            selected.sort(Comparator.comparingLong(item -> item.getLongValue("price")));
        }
        JSONArray cells = new JSONArray();
        for (int i = Math.max(offset, 0); i < selected.size() && i < offset + pageSize; i++) {
            cells.add(cell(selected.get(i)));
        }
        JSONObject page = new JSONObject(true);
        page.put("frontCatId", parentCatId == null ? 0 : Long.parseLong(parentCatId));
        page.put("currentPageIndex", offset / pageSize + 1);
        page.put("shopItemCount", selected.size());
        page.put("hasNextPage", offset + pageSize < selected.size());
        page.put("catItemList", cells);
        return page;
    }

    /** A good as the category list shows it (prices in cents). */
    private static JSONObject cell(JSONObject item) {
        JSONObject cell = new JSONObject(true);
        cell.put("id", item.get("id"));
        cell.put("shopId", item.get("shopId"));
        cell.put("itemName", item.get("name"));
        cell.put("brand", item.get("brand"));
        cell.put("property", item.get("property"));
        cell.put("price", item.get("price"));
        cell.put("promotionPrice", item.getIntValue("promotionPrice"));
        cell.put("promotionStatus", item.getIntValue("promotionPrice") > 0 ? 1 : 0);
        cell.put("quantity", item.get("stock"));
        cell.put("buylimit", item.getIntValue("limit"));
        cell.put("bigPicUrl", "http://img.shop.example/goods/" + item.get("id") + ".png");
        cell.put("detailUrl", "http://daily.m.shop.example/item/detail?itemId=" + item.get("id"));
        return cell;
    }

    private static Object banners(Store store, Req req) {
        Set<Long> ids = catIds(findCat(store.seed("shop").getJSONArray("categories"), req.param("oneCategoryId")), new HashSet<>());
        JSONArray result = new JSONArray();
        JSONArray banners = store.seed("shop").getJSONArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            if (ids.contains(banners.getJSONObject(i).getLong("categoryId"))) {
                result.add(banners.getJSONObject(i));
            }
        }
        return result;
    }

    /** Whether one more of the item may go into the cart, given the counts of the cart ("id-count,..."). */
    private static Object judge(Store store, Req req) {
        String itemId = req.param("itemId");
        JSONObject item = byId(items(store, null), itemId);
        if (item == null) {
            return Reply.fail(20101, "商品已下架");
        }
        int inCart = 0;
        String cartItems = req.param("shopCartItemIds");
        for (String line : cartItems == null || cartItems.isEmpty() ? new String[0] : cartItems.split(",")) {
            String[] idCount = line.split("-");
            if (idCount[0].equals(itemId)) {
                inCart = Integer.parseInt(idCount[1]);
            }
        }
        int limit = item.getIntValue("limit");
        if (limit > 0 && inCart + 1 > limit) {
            return Reply.fail(20102, "该商品限购" + limit + "件");
        }
        if (inCart + 1 > item.getIntValue("stock")) {
            return Reply.fail(20103, "库存不足");
        }
        return new JSONObject();
    }

    /**
     * The app's cart against the user's cart on the server. On login the app's lines are added to the kept cart;
     * on leaving a shop or logging out the app's cart replaces the kept lines of its shops. The answer is the kept
     * cart of the shops the app is at now.
     */
    private static Object syncCart(Store store, Req req, boolean login) {
        String user = req.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        JSONObject body = req.json();
        JSONObject kept = cartOf(store, user);
        JSONObject items = body.getJSONObject("items");
        String current = body.getString("currentShopIds");
        if (!login && current != null) {
            Set<String> shops = new HashSet<>(Arrays.asList(current.split(",")));
            kept.values().removeIf(line -> shops.contains(((JSONObject) line).getString("shop_id")));
        }
        if (items != null) {
            kept.putAll(items);
        }
        String newShops = body.getString("newShopIds");
        Set<String> shops = new HashSet<>(Arrays.asList((newShops != null ? newShops : current == null ? "" : current).split(",")));
        JSONObject shown = new JSONObject(true);
        for (Map.Entry<String, Object> line : kept.entrySet()) {
            if (shops.contains(((JSONObject) line.getValue()).getString("shop_id"))) {
                shown.put(line.getKey(), line.getValue());
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("items", shown);
        return entry;
    }

    private static JSONObject cartOf(Store store, String user) {
        return (JSONObject) store.state("shop").computeIfAbsent("cart:" + user, key -> new JSONObject(true));
    }

    /** The mall home: style table, bricks (goods of the shops filled in), background. */
    private static Object mallPage(Store store, Req req) {
        JSONObject mall = store.seed("shop").getJSONObject("mall");
        List<JSONObject> items = items(store, req.param("shopIds"));
        JSONObject entry = new JSONObject(true);
        entry.put("mallContentStyleV1", mall.get("style"));
        for (Map.Entry<String, Object> brick : mall.getJSONObject("bricks").entrySet()) {
            JSONObject value = new JSONObject(true);
            for (Map.Entry<String, Object> cell : ((JSONObject) brick.getValue()).entrySet()) {
                JSONObject data = ((JSONObject) cell.getValue()).clone();
                JSONArray itemIds = (JSONArray) data.remove("itemIds");
                if (itemIds != null) {
                    JSONArray list = new JSONArray();
                    for (JSONObject item : pick(items, itemIds)) {
                        list.add(saleItem(item));
                    }
                    data.put("itemList", list);
                }
                value.put(cell.getKey(), data);
            }
            entry.put(brick.getKey(), value);
        }
        entry.put("mallHomeBackground", mall.get("background"));
        return entry;
    }

    private static JSONObject saleItem(JSONObject item) {
        JSONObject sale = new JSONObject(true);
        sale.put("itemId", item.get("id"));
        sale.put("itemName", item.get("name"));
        sale.put("itemDesc", item.get("brand"));
        sale.put("property", item.get("property"));
        sale.put("itemPrice", item.get("price"));
        sale.put("itemPromotionPrice", sellingPrice(item));
        sale.put("stock", item.get("stock"));
        sale.put("shopId", item.get("shopId"));
        sale.put("imgUrl", "http://img.shop.example/goods/" + item.get("id") + ".png");
        sale.put("contentUrl", "http://daily.m.shop.example/item/detail?itemId=" + item.get("id"));
        sale.put("spmContent", spm(item));
        return sale;
    }

    /**
     * The price a good sells at, which the home's and the mall's goods cells show as its promotion price: the regular
     * one when it has no promotion.
     */
    static Object sellingPrice(JSONObject item) {
        return item.getIntValue("promotionPrice") > 0 ? item.get("promotionPrice") : item.get("price");
    }

    /** The trace data the mall's cells bind to their views. */
    private static JSONObject spm(JSONObject item) {
        JSONObject spm = new JSONObject();
        spm.put("spm", "mall.item." + item.get("id"));
        return spm;
    }

    /** A special-price activity of a mall tab: its banner and its hot goods in the shops. */
    private static Object activityPage(Store store, Req req) {
        JSONObject set = store.seed("shop").getJSONObject("mall").getJSONObject("sets").getJSONObject(req.param("setId"));
        if (set == null) {
            return Reply.fail(20201, "活动不存在");
        }
        JSONObject activity = new JSONObject(true);
        activity.put("activityBigPic", set.get("activityBigPic"));
        activity.put("contentUrl", set.get("contentUrl"));
        JSONArray hot = new JSONArray();
        for (JSONObject item : pick(items(store, req.param("shopIds")), set.getJSONArray("itemIds"))) {
            JSONObject good = new JSONObject(true);
            good.put("id", item.get("id"));
            good.put("shopId", item.get("shopId"));
            good.put("name", item.get("name"));
            good.put("description", item.get("brand"));
            good.put("property", item.get("property"));
            good.put("price", item.get("price"));
            good.put("promotionPrice", sellingPrice(item));
            good.put("quantity", item.get("stock"));
            good.put("bigPicUrl", "http://img.shop.example/goods/" + item.get("id") + ".png");
            good.put("spmContent", spm(item));
            hot.add(good);
        }
        JSONObject entry = new JSONObject(true);
        entry.put("activityVo", activity);
        entry.put("hotItem", hot);
        return entry;
    }

    /** All goods (the home seed's, placed in categories, then the shop seed's) of the given shops (all when null). */
    private static List<JSONObject> items(Store store, String shopIds) {
        JSONObject seed = store.seed("shop");
        Set<String> shops = shopIds == null ? null : new HashSet<>(Arrays.asList(shopIds.split(",")));
        List<JSONObject> items = new ArrayList<>();
        JSONArray goods = store.seed("home").getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            JSONObject item = goods.getJSONObject(i).clone();
            item.put("catId", seed.getJSONObject("goodsCategory").get(item.getString("id")));
            items.add(item);
        }
        JSONArray fields = seed.getJSONArray("itemFields");
        JSONArray rows = seed.getJSONArray("items");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject item = new JSONObject(true);
            for (int f = 0; f < fields.size(); f++) {
                item.put(fields.getString(f), rows.getJSONArray(i).get(f));
            }
            items.add(item);
        }
        items.removeIf(item -> shops != null && !shops.contains(item.getString("shopId")));
        return items;
    }

    private static List<JSONObject> pick(List<JSONObject> items, JSONArray ids) {
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject item : items) {
            if (ids.contains(item.getInteger("id"))) {
                picked.add(item);
            }
        }
        return picked;
    }

    /** The ids of a category and all categories under it. */
    private static Set<Long> catIds(JSONObject cat, Set<Long> ids) {
        if (cat != null) {
            ids.add(cat.getLong("id"));
            JSONArray children = cat.getJSONArray("children");
            for (int i = 0; children != null && i < children.size(); i++) {
                catIds(children.getJSONObject(i), ids);
            }
        }
        return ids;
    }

    private static JSONObject findCat(JSONArray cats, String id) {
        for (int i = 0; cats != null && i < cats.size(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            JSONObject found = cat.getString("id").equals(id) ? cat : findCat(cat.getJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject byId(List<?> list, String id) {
        for (Object element : list) {
            if (((JSONObject) element).getString("id").equals(id)) {
                return (JSONObject) element;
            }
        }
        return null;
    }

    private static int intParam(Req req, String name, int fallback) {
        String value = req.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
