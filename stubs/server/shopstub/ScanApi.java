/*
 * Keeps scan-and-buy carts in memory under both the owner key (user or guest at a shop id) and the
 * cart id, reprices the cart from the seed items on each cart call, and never completes a payment.
 */
package shopstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Endpoints of scan-and-buy (lianhua/smg): nearest shop, what a scanned code is, the member cart of a shop computed
 * from the seed items (scan.json), pay types and balance, coupons, submit, and the third-party pay, which answers
 * unpaid as no pay channel is rebuilt.
 */
public final class ScanApi {
    private static final String SMG = "/lianhua/smg/";
    /** Shops farther than this (in degrees, about 5 km) are not near. */
    private static final double NEAR = 0.05;

    private ScanApi() {
    }

    /** What an endpoint does with the cart named by the request. */
    private interface CartAction {
        Object run(JSONObject cart) throws Exception;
    }

    static void register(ShopServer s) {
        Store store = s.store();
        s.route(SMG + "shop/locate", req -> {
            double lat = Double.parseDouble(req.param("latitude"));
            double lng = Double.parseDouble(req.param("longitude"));
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject shop : list(store, "shops")) {
                // Distance is measured straight on degrees of latitude and longitude; a shop 0.03
                // north and 0.04 east of the caller lies exactly 0.05 away and is left out, since
                // only distances below NEAR count.
                if (Math.hypot(shop.getDoubleValue("lat") - lat, shop.getDoubleValue("lng") - lng) < NEAR) {
                    near.add(shop);
                }
            }
            near.sort(Comparator.comparingDouble(shop -> Math.hypot(shop.getDoubleValue("lat") - lat, shop.getDoubleValue("lng") - lng)));
            List<JSONObject> infos = new ArrayList<>();
            for (JSONObject shop : near) {
                infos.add(shopInfo(shop));
            }
            return infos;
        });
        s.route(SMG + "shop/checkShopOrItem", req -> {
            String code = req.param("code");
            JSONObject entry = new JSONObject(true);
            entry.put("code", code);
            entry.put("codeType", item(store, code) != null ? "ITEMCODE" : "OTHER");
            for (JSONObject shop : list(store, "shops")) {
                if (shop.getString("code").equals(code)) {
                    entry.put("codeType", "SHOPCODE");
                    entry.put("shopId", shop.getLongValue("id"));
                    entry.put("shop", shopInfo(shop));
                }
            }
            return entry;
        });
        s.route(SMG + "cart/getMemberCart", req -> withCart(store, req, ScanApi::priced));
        s.route(SMG + "cart/item/add", req -> withCart(store, req, cart -> {
            JSONObject item = item(store, req.param("code"));
            if (item == null) {
                return Reply.fail(20001, "该商品暂不支持扫码购");
            }
            JSONObject line = line(cart, item.getString("barcode"));
            if (line == null) {
                line = new JSONObject(true);
                line.putAll(item);
                line.put("uuid", UUID.randomUUID().toString());
                line.put("inputCode", item.getString("barcode"));
                line.put("lineNo", cart.getJSONArray("lines").size() + 1);
                line.put("qty", 0);
                cart.getJSONArray("lines").add(line);
            }
            // Each scan adds the item's weight when the seed gives one, else 1, so a line of
            // weight 0.5 scanned twice holds 1.0.
            line.put("qty", line.getDoubleValue("qty") + (item.containsKey("weight") ? item.getDoubleValue("weight") : 1));
            return priced(cart);
        }));
        s.route(SMG + "cart/item/update", req -> withCart(store, req, cart -> {
            JSONObject line = line(cart, req.param("code"));
            if (line == null) {
                return Reply.fail(20002, "购物车中没有该商品");
            }
            line.put("qty", Integer.parseInt(req.param("qty")));
            return priced(cart);
        }));
        s.route(SMG + "cart/item/delete", req -> withCart(store, req, cart -> {
            remove(cart, line(cart, req.param("code")));
            return priced(cart);
        }));
        s.route(SMG + "cart/clean", req -> withCart(store, req, cart -> {
            for (JSONObject line : objects(cart.getJSONArray("lines"))) {
                remove(cart, line);
            }
            cart.remove("payments");
            return priced(cart);
        }));
        s.route(SMG + "cart/settle", req -> withCart(store, req, cart -> req.user() == null ? Reply.notLoggedIn() : priced(cart)));
        s.route(SMG + "pay/payment/payTypeAndBalance", req -> {
            JSONObject balance = new JSONObject(true);
            JSONObject account = account(store, req.user());
            for (String key : new String[]{"allBalance", "availableBalance"}) {
                balance.put(key, account == null ? 0 : account.get(key));
            }
            // the pay-type answer tells an usable card by 1, the store-card answer by its status ONLINE
            balance.put("status", account != null && "ONLINE".equals(account.getString("status")) ? 1 : 0);
            JSONObject entry = new JSONObject(true);
            entry.put("balanceVO", balance);
            entry.put("payTypeList", store.seed("scan").getJSONArray("payTypes"));
            return entry;
        });
        s.route(SMG + "pay/payment/set", req -> withCart(store, req, cart -> {
            BigDecimal left = money(priced(cart).getDoubleValue("amount"));
            JSONArray payments = new JSONArray();
            JSONArray items = req.json().getJSONArray("items");
            // Sorting puts LhCard first so the store card pays what it can: with an amount of
            // 30.00 and an availableBalance of 2000 (read as cents), the card takes 20.00 and the
            // next pay type the remaining 10.00.
            items.sort(Comparator.comparing(each -> !"LhCard".equals(((JSONObject) each).getString("payType"))));
            for (Object each : items) {
                JSONObject payment = new JSONObject(true);
                payment.put("payType", ((JSONObject) each).getString("payType"));
                BigDecimal amount = left;
                if ("LhCard".equals(payment.getString("payType"))) {
                    amount = amount.min(money(req.json().getDoubleValue("availableBalance") / 100));
                }
                left = left.subtract(amount);
                payment.put("amount", amount.doubleValue());
                payment.put("tranId", UUID.randomUUID().toString().replace("-", ""));
                payments.add(payment);
            }
            cart.put("payments", payments);
            return priced(cart);
        }));
        for (String operation : new String[]{"set", "add", "remove"}) {
            s.route(SMG + "coupons/" + operation, req -> withCart(store, req, cart -> {
                JSONArray codes = req.json().getJSONArray("codes");
                for (JSONObject coupon : objects(cart.getJSONArray("coupons"))) {
                    if (codes != null && codes.contains(coupon.getString("code"))) {
                        coupon.put("used", !"remove".equals(operation));
                    } else if (codes != null && "set".equals(operation)) {
                        coupon.put("used", false);
                    }
                }
                return priced(cart);
            }));
        }
        s.route(SMG + "cart/submit", req -> withCart(store, req, cart -> {
            if (req.user() == null) {
                return Reply.notLoggedIn();
            }
            if (cart.getJSONArray("payments") == null || !cart.getString("uuid").equals(req.param("cartUuid"))) {
                return Reply.fail(20003, "请重新设置支付方式");
            }
            cart.put("state", "SUBMITTED");
            // Only the owner key is dropped: the submitted cart stays reachable by its cartId and
            // its uuid for order lookups, while the next cart call for this user and shop starts a
            // new cart.
            store.state("scan").remove(owner(req, cart.getLongValue("shopId")));
            return priced(cart);
        }));
        s.route(SMG + "order/getbyuuid", req -> {
            JSONObject order = order(store, req.param("orderId"));
            return order == null ? Reply.fail(20004, "订单不存在") : priced(order);
        });
        s.route(SMG + "pay/prepare", req -> {
            JSONObject order = order(store, req.param("orderId"));
            if (order == null) {
                return Reply.fail(20004, "订单不存在");
            }
            JSONObject entry = new JSONObject(true);
            String tranId = req.param("tranId");
            entry.put("tranId", tranId);
            entry.put("payUrl", "WapAliPay".equals(req.param("payType"))
                    ? "<form action=\"https://pay.shop.example/alipay\" method=\"post\"><input type=\"hidden\" name=\"tranId\" value=\""
                    + tranId + "\"/></form>"
                    : "https://pay.shop.example/wxpay?tranId=" + tranId);
            return entry;
        });
        s.route(SMG + "pay/query", req -> {
            JSONObject entry = new JSONObject(true);
            entry.put("status", "UNPAID");
            return entry;
        });
        s.route(SMG + "order/finish", req -> Reply.fail(PayApi.UNPAID, "订单未支付"));
        // The third-party pay pages pay.shop.example/wxpay and /alipay: no pay channel behind them.
        for (String page : new String[]{"/wxpay", "/alipay"}) {
            s.route(page, req -> Reply.raw("text/html; charset=utf-8",
                    "<html><body><p>支付渠道暂不可用，订单未支付</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The cart the request names (cartId), else the caller's cart of the shop, made on first use. */
    private static Object withCart(Store store, Req req, CartAction action) throws Exception {
        Map<String, Object> carts = store.state("scan");
        long shopId = Long.parseLong(req.param("shop"));
        JSONObject cart = req.param("cartId") != null ? (JSONObject) carts.get(req.param("cartId")) : null;
        if (cart == null) {
            cart = (JSONObject) carts.computeIfAbsent(owner(req, shopId), key -> newCart(store, shopId));
            carts.put(cart.getString("cartId"), cart);
        }
        synchronized (cart) {
            Object result = action.run(cart);
            return result instanceof Reply ? result : Reply.ok(result);
        }
    }

    private static String owner(Req req, long shopId) {
        return (req.user() == null ? "guest" : req.user()) + "@" + shopId;
    }

    private static JSONObject newCart(Store store, long shopId) {
        JSONObject cart = new JSONObject(true);
        String id = UUID.randomUUID().toString().replace("-", "");
        cart.put("cartId", id);
        cart.put("uuid", "SMG" + id.substring(0, 12));
        cart.put("shopId", shopId);
        for (JSONObject shop : list(store, "shops")) {
            if (shop.getLongValue("id") == shopId) {
                cart.put("shopName", shop.getString("shopName"));
            }
        }
        cart.put("state", "INIT");
        JSONArray lines = new JSONArray();
        for (JSONObject bag : list(store, "bags")) {
            JSONObject line = bag.clone();
            line.put("uuid", UUID.randomUUID().toString());
            line.put("inputCode", bag.getString("barcode"));
            line.put("qty", 0);
            lines.add(line);
        }
        cart.put("lines", lines);
        JSONArray coupons = new JSONArray();
        for (JSONObject coupon : list(store, "coupons")) {
            coupons.add(coupon.clone());
        }
        cart.put("coupons", coupons);
        return cart;
    }

    /** Prices the cart's lines and totals: amount = base amount less the used coupons (never below 0). */
    private static JSONObject priced(JSONObject cart) {
        BigDecimal base = BigDecimal.ZERO;
        for (JSONObject line : objects(cart.getJSONArray("lines"))) {
            BigDecimal lineAmount = new BigDecimal(line.getString("price")).multiply(money(line.getDoubleValue("qty")))
                    .setScale(2, RoundingMode.HALF_UP);
            line.put("amount", lineAmount.doubleValue());
            line.put("totalBaseLinePrice", lineAmount.doubleValue());
            base = base.add(lineAmount);
        }
        BigDecimal fav = BigDecimal.ZERO;
        int usable = 0;
        for (JSONObject coupon : objects(cart.getJSONArray("coupons"))) {
            // A coupon counts when the base reaches its condition, and one that stops qualifying
            // is unmarked; with a base of 50.00, a used coupon of face 60 gives favAmount 50.00
            // and amount 0 after the cap below.
            if (base.compareTo(money(coupon.getDoubleValue("conditionValue"))) >= 0) {
                usable++;
                if (coupon.getBooleanValue("used")) {
                    fav = fav.add(new BigDecimal(coupon.getString("faceValue")));
                }
            } else {
                coupon.put("used", false);
            }
        }
        fav = fav.min(base);
        cart.put("couponTotal", usable);
        cart.put("baseAmount", base.doubleValue());
        cart.put("baseTotalPrice", base.doubleValue());
        cart.put("favAmount", fav.doubleValue());
        cart.put("totalFavAmount", fav.doubleValue());
        cart.put("amount", base.subtract(fav).doubleValue());
        cart.put("realAmount", base.subtract(fav).doubleValue());
        return cart;
    }

    private static BigDecimal money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    private static JSONObject line(JSONObject cart, String code) {
        for (JSONObject line : objects(cart.getJSONArray("lines"))) {
            if (code.equals(line.getString("uuid")) || code.equals(line.getString("inputCode"))) {
                return line;
            }
        }
        return null;
    }

    /** Takes the line out of the cart; a shopping bag stays on offer with quantity 0. */
    private static void remove(JSONObject cart, JSONObject line) {
        if (line != null && line.getIntValue("gdType") == 1) {
            line.put("qty", 0);
        } else {
            cart.getJSONArray("lines").remove(line);
        }
    }

    private static JSONObject item(Store store, String code) {
        for (JSONObject item : list(store, "items")) {
            if (item.getString("barcode").equals(code)) {
                return item;
            }
        }
        for (JSONObject bag : list(store, "bags")) {
            if (bag.getString("barcode").equals(code)) {
                return bag;
            }
        }
        return null;
    }

    private static JSONObject order(Store store, String uuid) {
        for (Object cart : store.state("scan").values()) {
            if (uuid != null && uuid.equals(((JSONObject) cart).getString("uuid"))) {
                return (JSONObject) cart;
            }
        }
        return null;
    }

    private static JSONObject shopInfo(JSONObject shop) {
        JSONObject info = new JSONObject(true);
        info.put("id", shop.getLongValue("id"));
        info.put("shopName", shop.getString("shopName"));
        return info;
    }

    /** The wallet account of the user as PayApi keeps it, or null when not logged in. */
    private static JSONObject account(Store store, String user) {
        return user == null ? null : (JSONObject) store.state("pay").computeIfAbsent(user,
                id -> store.seed("pay").getJSONObject("account").clone());
    }

    private static List<JSONObject> list(Store store, String key) {
        return objects(store.seed("scan").getJSONArray(key));
    }

    private static List<JSONObject> objects(Collection<Object> array) {
        List<JSONObject> objects = new ArrayList<>();
        if (array != null) {
            for (Object each : array) {
                objects.add((JSONObject) each);
            }
        }
        return objects;
    }
}
