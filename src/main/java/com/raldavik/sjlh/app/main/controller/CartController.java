/*
 * Keeps the shopping cart as a JSON object, stored through DataProcess under "shopcart" and keyed
 * by item id, whose values hold each item's count and shop id. Every recompute walks that map and
 * derives three summaries that it saves alongside: the total count, an "itemId-count" list and a
 * list of distinct shop ids. The total is pushed to registered CartObservers, and
 * GoodsStateListeners receive the parsed per-item map. setCartData changes one item and then
 * notifies both kinds of listener. updateCartShow only recomputes the summaries, and clearCartData
 * wipes everything. When the stored cart reads as null, a copy parsed from PreferenceProvider's JS
 * params is used instead and cached in mExpiredCartData.
 */
package com.raldavik.sjlh.app.main.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.module.glue.AsyncResultNotice;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.sjlh.common.base.PreferenceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartController {
    private Context context;
    private GoodsInfo goodsInfo;
    /**
     * Last computed total count, item-id list and shop-id list. They are reset and rebuilt by each
     * async recompute.
     */
    private int sum;
    private String itemIds;
    private String shopIds;

    private static final String KEY_ITEM_IDS = "itemids";
    private static final String KEY_SHOP_IDS = "shopids";
    private static final String KEY_GOODS_SUM = "goodssum";
    /**
     * Storage key of the full cart JSON map. The other three keys hold summaries derived from it.
     */
    private static final String KEY_SHOP_CART = "shopcart";

    private List<GoodsStateListener> goodsListeners;
    private List<CartObserver> mCarObserverList;

    private static CartController instance;
    /**
     * Cart parsed from PreferenceProvider, cached after the first successful parse. clearCartData
     * replaces it with an empty map.
     */
    private Map<String, Object> mExpiredCartData;

    /**
     * Only the first caller's context is used. Later arguments are ignored.
     */
    public static synchronized CartController getInstance(Context context) {
        if (instance == null) {
            instance = new CartController(context);
        }
        return instance;
    }

    private CartController(Context context) {
        goodsListeners = new ArrayList<GoodsStateListener>();
        mCarObserverList = new ArrayList<CartObserver>();
        // Holding the application context keeps the singleton from retaining an activity.
        this.context = context.getApplicationContext();
        goodsInfo = new GoodsInfo();
    }

    public void registerGoodsListener(GoodsStateListener listener) {
        if (listener == null || goodsListeners == null) {
            return;
        }

        if (!goodsListeners.contains(listener)) {
            goodsListeners.add(listener);
        }
    }

    public void unRegisterGoodsListener(GoodsStateListener listener) {
        if (listener == null || goodsListeners == null) {
            return;
        }

        if (goodsListeners.contains(listener)) {
            goodsListeners.remove(listener);
        }
    }

    public void registerCartObserver(CartObserver mCartObserver) {
        if (mCartObserver == null || mCarObserverList == null) {
            return;
        }

        if (!mCarObserverList.contains(mCartObserver)) {
            mCarObserverList.add(mCartObserver);
        }
    }

    public void unregisterCartObserver(CartObserver mCartObserver) {
        if (mCartObserver == null || mCarObserverList == null) {
            return;
        }
        // Removes by identity (==) and stops at the first match. Registration already prevents
        // duplicates.
        Iterator<CartObserver> iterator = mCarObserverList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == mCartObserver) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Pushes the total to every observer, synchronously, in registration order.
     */
    public void updateCarts(int sum) {
        for (CartObserver mCarObserver : mCarObserverList) {
            mCarObserver.update(sum);
        }
    }

    /**
     * Sets item itemId to count in the stored cart, and removes it when count is 0. Then it
     * recomputes and saves the summaries, notifies observers, and re-reads the cart to tell every
     * GoodsStateListener except which.
     */
    public void setCartData(final String itemId, final int count, final long shopId, final GoodsStateListener which) {
        final GoodsInfo cartGoodsInfo = new GoodsInfo();
        cartGoodsInfo.setCount(count);
        cartGoodsInfo.setShop_id(shopId);
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {
                StringBuilder shopidsBuilder = new StringBuilder();
                StringBuilder itemidsBuilder = new StringBuilder();
                List<Long> itemshops = new ArrayList<Long>();
                Map<String, Object> data = null;
                String shopcart = (String) obj;
                // fastjson turns the bean into a JSONObject, so the new entry passes the
                // instanceof check below.
                Object jsonObject = JSONObject.toJSON(cartGoodsInfo);
                // An empty string or the literal "false" is treated as an empty cart.
                if (!TextUtils.isEmpty(shopcart) && !shopcart.equals("false")) {
                    data = (Map<String, Object>) JSON.parse(shopcart);
                }
                if (data == null) {
                    data = new HashMap<>();
                }

                // An unknown item is inserted first so that the loop below handles it like an
                // existing one, including removal when count is 0.
                if (!data.containsKey(itemId)) {
                    data.put(itemId, jsonObject);
                }

                sum = 0;
                shopIds = "";
                itemIds = "";
                Iterator<Map.Entry<String, Object>> entries = data.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entry = entries.next();
                    String key = entry.getKey();
                    if (key.equals(itemId)) {
                        if (count == 0) {
                            entries.remove();
                            // After removal, data.get(key) is null, so the instanceof check below
                            // skips the entry.
                            data.remove(key);
                        } else {
                            // Replacing the value of a key that already exists does not change the
                            // map's structure, so the iterator stays valid.
                            data.put(itemId, jsonObject);
                        }

                    }
                    // Entries that are not JSON objects add nothing to the totals.
                    Object value = data.get(key);
                    if (!(value instanceof JSONObject))
                        continue;

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = (JSONObject) data.get(key);
                        // The field goodsInfo is reused as scratch space and ends up holding the
                        // last parsed entry. A parse failure skips only that entry.
                        goodsInfo = JSON.parseObject(jsonObj.toJSONString(), GoodsInfo.class);
                        sum = sum + goodsInfo.getCount();
                        //itemdids
                        itemidsBuilder.append(key);
                        // Builds entries such as "101-2,205-1"; the trailing comma is removed
                        // after the loop.
                        itemidsBuilder.append("-");
                        itemidsBuilder.append(goodsInfo.getCount());
                        itemidsBuilder.append(",");

                        if (!itemshops.contains(goodsInfo.getShop_id())) {
                            itemshops.add(goodsInfo.getShop_id());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A zero total is saved as an empty string, which hasGoodsData reads as "no
                // goods".
                if (sum > 0) {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                } else {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                }
                // Observers get the new total before the id lists are saved.
                updateCarts(sum);

                // shopids
                for (Long id : itemshops) {
                    shopidsBuilder.append(id);
                    shopidsBuilder.append(",");
                }
                // Distinct shop ids are joined with commas, e.g. "7,9". With an empty cart,
                // shopIds stays "" and "" is saved.
                if (shopidsBuilder.length() > 0) {
                    shopidsBuilder.deleteCharAt(shopidsBuilder.length() - 1);
                    shopIds = shopidsBuilder.toString();
                }
                DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

                if (itemidsBuilder.length() > 0) {
                    itemidsBuilder.deleteCharAt(itemidsBuilder.length() - 1);
                    itemIds = itemidsBuilder.toString();
                }
                DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
                // The full map is written back asynchronously. The summaries above go through
                // DataProcess.save instead.
                String string = JSON.toJSONString(data, false);
                DataProcess.getInstance().saveAsync(context, KEY_SHOP_CART, string, null);
                // false means a normal change. The listener that made the change is skipped.
                updateGoodsState(false, which);
            }
        });


    }

    /**
     * Recomputes and saves the summaries from the stored cart and notifies observers. It never
     * rewrites the cart itself.
     */
    public void updateCartShow() {
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {
                sum = 0;
                shopIds = "";
                itemIds = "";
                Map<String, Object> data = null;
                // A missing stored cart falls back to the preference copy. If that also yields
                // nothing, observers get 0 and the saved summaries are left unchanged.
                if (null == obj) {
                    data = getExpiredCartData(context);
                    if (null == data) {
                        updateCarts(sum);
                        return;
                    }
                } else if (obj instanceof String) {
                    String shopcart = (String) obj;
                    if (!TextUtils.isEmpty(shopcart) && !shopcart.equals("false")) {
                        data = (Map<String, Object>) JSON.parse(shopcart);
                    } else {
                        data = new HashMap<>();
                    }
                } else {
                    // A result that is neither null nor a String is treated as empty, and nothing
                    // is saved.
                    updateCarts(sum);
                    return;
                }

                StringBuilder itemidsBuilder = new StringBuilder();
                StringBuilder shopidsBuilder = new StringBuilder();
                List<Long> itemshops = new ArrayList<Long>();

                Iterator<Map.Entry<String, Object>> entries = data.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entry = entries.next();
                    String key = entry.getKey();

                    Object value = data.get(key);
                    if (!(value instanceof JSONObject))
                        continue;

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = (JSONObject) data.get(key);
                        goodsInfo = JSON.parseObject(jsonObj.toJSONString(), GoodsInfo.class);
                        sum = sum + goodsInfo.getCount();

                        //itemdids
                        itemidsBuilder.append(key);
                        itemidsBuilder.append("-");
                        itemidsBuilder.append(goodsInfo.getCount());
                        itemidsBuilder.append(",");

                        if (!itemshops.contains(goodsInfo.getShop_id())) {
                            itemshops.add(goodsInfo.getShop_id());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (sum > 0) {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                } else {
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                }
                updateCarts(sum);

                //shopids
                for (Long id : itemshops) {
                    shopidsBuilder.append(id);
                    shopidsBuilder.append(",");
                }
                if (shopidsBuilder.length() > 0) {
                    shopidsBuilder.deleteCharAt(shopidsBuilder.length() - 1);
                    shopIds = shopidsBuilder.toString();
                }
                DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);

                // itemids
                if (itemidsBuilder.length() > 0) {
                    itemidsBuilder.deleteCharAt(itemidsBuilder.length() - 1);
                    itemIds = itemidsBuilder.toString();
                }
                DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
            }
        });
    }

    /**
     * Reads the stored cart and sends every listener except which a map of item id to GoodsInfo.
     * The map is empty when the cart is missing or unreadable.
     */
    private void updateGoodsState(final boolean isShopCartPage, final GoodsStateListener which) {
        if (goodsListeners.isEmpty()) {
            return;
        }
        if (isShopCartPage == false && goodsListeners == null && which == null) {
            return;
        }
        // The cart is re-read because the listeners need the current saved state.
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object obj) {
                final Map<String, GoodsInfo> goodsInfos = new HashMap<>();
                try {
                    Map<String, Object> data = null;
                    if (obj instanceof String) {
                        String shopcart = (String) obj;
                        if (!TextUtils.isEmpty(shopcart) && !shopcart.equals("false")) {
                            data = (Map<String, Object>) JSON.parse(shopcart);
                        }
                    } else if (null == obj) {
                        data = getExpiredCartData(context);
                    }

                    if (data != null && !data.keySet().isEmpty()) {
                        for (String key : data.keySet()) {
                            if (data.get(key) instanceof JSONObject) {
                                JSONObject jsonObj = (JSONObject) data.get(key);
                                GoodsInfo goodsInfo = JSON.parseObject(jsonObj.toJSONString(), GoodsInfo.class);
                                goodsInfos.put(key, goodsInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error keeps the entries gathered so far. Listeners are still
                    // notified with that partial map.
                    e.printStackTrace();
                }
                for (GoodsStateListener goodsListener : goodsListeners) {
                    // When which is null, as in the public overload, every listener is notified.
                    if (goodsListener != which) {
                        goodsListener.goodsStateChanged(goodsInfos);
                    }
                }
            }
        });

    }

    /**
     * Returns the cached copy when present. Otherwise it parses the preference string and caches
     * it only if parsing produced a map. On failure it returns null and retries on the next call.
     */
    public Map<String, Object> getExpiredCartData(Context context) {
        if (null != mExpiredCartData) {
            return mExpiredCartData;
        }
        Map<String, Object> data = null;
        String shopcart = null;
        try {
            shopcart = PreferenceProvider.instance(context).getJSParamsString(KEY_SHOP_CART);

            if (!TextUtils.isEmpty(shopcart) && !shopcart.equals("false")) {
                data = (Map<String, Object>) JSON.parse(shopcart);
                mExpiredCartData = data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void clearCartData() {
        DataProcess.getInstance().deleteBykeyAsync(context, KEY_SHOP_CART, null);

        DataProcess.getInstance().deleteBykeyAsync(context, KEY_GOODS_SUM, null);

        DataProcess.getInstance().deleteBykeyAsync(context, KEY_ITEM_IDS, null);

        DataProcess.getInstance().deleteBykeyAsync(context, KEY_SHOP_IDS, null);
        // After clearing, the null-cart fallback yields this empty map instead of re-reading
        // preferences.
        mExpiredCartData = new HashMap<>();
        sum = 0;
        shopIds = "";
        itemIds = "";
        updateCarts(sum);
    }

    /**
     * True if the in-memory total is positive, or if a non-empty total was saved earlier, for
     * example before a restart.
     */
    public boolean hasGoodsData() {
        return sum > 0 || !TextUtils.isEmpty(DataProcess.getInstance().get(context, KEY_GOODS_SUM));
    }

    /**
     * The in-memory value is preferred. When it is empty, the saved summary is read once and
     * cached.
     */
    public String getShopids() {
        if (TextUtils.isEmpty(shopIds)) {
            shopIds = DataProcess.getInstance().get(context, KEY_SHOP_IDS);
        }
        return shopIds;
    }

    public String getItemids() {
        if (TextUtils.isEmpty(itemIds)) {
            itemIds = DataProcess.getInstance().get(context, KEY_ITEM_IDS);
        }
        // Normalises a missing or empty value to "".
        if (TextUtils.isEmpty(itemIds)) {
            return "";
        }
        return itemIds;
    }

    public void updateGoodsState() {
        updateGoodsState(true, null);
    }

    /**
     * Each observer must also be an ImageView, otherwise the cast fails. An empty parentType
     * affects all observers; otherwise only those whose getParentType matches are changed.
     */
    public void setCartVisibility(String parentType, int visibility) {
        if (null == mCarObserverList) {
            return;
        }
        if (TextUtils.isEmpty(parentType)) {
            for (CartObserver carObserver : mCarObserverList) {
                ((ImageView) carObserver).setVisibility(visibility);
            }
            return;
        }

        for (CartObserver carObserver : mCarObserverList) {
            if (TextUtils.equals(parentType, carObserver.getParentType())) {
                ((ImageView) carObserver).setVisibility(visibility);
            }
        }
    }

    public int getSum() {
        return sum;
    }

    /**
     * Gets the new total on every recompute or clear. getParentType is the group that
     * setCartVisibility matches against.
     */
    public interface CartObserver {
        void update(int num);

        String getParentType();
    }

    /**
     * Receives the whole cart as item id mapped to GoodsInfo, not just the changed item.
     */
    public interface GoodsStateListener {
        void goodsStateChanged(Map<String, GoodsInfo> goodsInfos);
    }
}
