/*
 * Keeps a shopping cart as a JSON object, stored under the "shopcart" key of the bridge store,
 * that maps each goods id to a serialized GoodsInfo. It also keeps values derived from that object
 * (total units, entry count, comma-joined shop ids and item ids) both in fields and under their
 * own store keys. Adding goods first sends a promotion check request, then setCartData rewrites
 * the JSON, recomputes the derived values, passes the total to every CartObserver and passes the
 * parsed map to the GoodsStateListeners. Login and logout actions from SActionManager start a
 * server sync, and a sync response replaces the stored cart and rebuilds the derived values
 * through updateCartShow(String). One instance per process comes from getInstance.
 */
package com.raldavik.sjlh.cart;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ICart.AddCartListener;
import com.raldavik.runtime.ICart.CartObserver;
import com.raldavik.runtime.ICart.GoodsStateListener;
import com.raldavik.runtime.ICart.SyncListener;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapterV2;
import com.raldavik.sjlh.app.main.adapter.HomeListAdapter;
import com.raldavik.sjlh.app.main.model.CartResponse;
import com.raldavik.sjlh.app.main.model.Promotion;
import com.raldavik.sjlh.app.main.model.ResponseInfo;
import com.raldavik.sjlh.app.main.model.ShopLandmarkRelation;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.ResponseListener;
import com.raldavik.sjlh.app.main.toolkit.EventToast;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

public class CartManager implements SActionManager.SActionWatcher {

    private static final String TAG = CartManager.class.getSimpleName();
    private static CartManager instance;
    private Context context;
    /**
     * Both URLs are built once, when the class is initialised, from the prefix UrlProvider returns
     * at that moment. downloadCartInfo posts to syncLogin, while uploadCartInfo and
     * exchangeCartInfo post to syncLocation.
     */
    private static final String syncLogin = UrlProvider.getUrlPrefix() + "shopcart/sync/login";
    private static final String syncLocation = UrlProvider.getUrlPrefix() + "shopcart/sync/location";
    /**
     * Total units over all cart entries, rebuilt from scratch by each rebuild pass; volatile so a
     * read on another thread sees the last write.
     */
    private volatile int sum;
    /**
     * Number of entries (distinct goods ids) in the map at the last rebuild, including entries
     * that were skipped from the totals; isBeyondGroup compares it with MAXGROUP.
     */
    private volatile int groupSum;
    private Map<String, Object> mExpiredCartData;
    /**
     * Shared scratch object: setCartData writes the new count and shop id into it before
     * serializing, and each rebuild loop reassigns it to the entry it parses, so after a rebuild
     * it holds the last entry iterated.
     */
    private GoodsInfo goodsInfo;
    private List<GoodsStateListener> goodsListeners = new ArrayList<>();
    /**
     * A Vector, so single add, remove and contains calls on the observer list are synchronized.
     */
    private List<CartObserver> mCarObserverList = new Vector<CartObserver>();
    private BridgeProvider bridgeProvider;
    private PreferenceProvider mProvider;
    private SActionManager mActionManager;

    private GoodsToCartAnimation goodsToCartAnimation;
    /**
     * Cached comma-joined strings that are mirrored under "shopids" and "itemids"; the getters
     * read the store again whenever the field is empty.
     */
    private String shopIds;
    private String itemIds;

    /**
     * addCart refuses once the goods' current count is 99 or more, so a count of 98 can still go
     * up to 99.
     */
    private static final int MAXSINGLE = 99;
    /**
     * Once groupSum reaches 80, only goods ids already in the cart can be added.
     */
    private static final int MAXGROUP = 80;

    private CartManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        goodsInfo = new GoodsInfo();
        bridgeProvider = BridgeProvider.instance(context);
        mProvider = PreferenceProvider.instance(context);
        mActionManager = SActionManager.getInstance();
        // The two tags registered here are the ones onTrigger handles; the registration is never
        // undone, even by clear().
        mActionManager.registerActionWatch(this, "login_status_changed");
        mActionManager.registerActionWatch(this, "action_try_logout");
    }

    /**
     * Synchronized so that first calls racing on different threads still build a single instance;
     * later calls ignore the context they are given.
     */
    public static synchronized CartManager getInstance(Context context) {

        if (instance == null) {
            instance = new CartManager(context.getApplicationContext());
        }

        return instance;
    }

    // [1][同步购物车]
    public void downloadCartInfo(SyncListener listener) {
        String shopIds = bridgeProvider.getOneHourShopIds();
        updateCart(syncLogin, shopIds, null, listener);
    }

    // [2][同步购物车]
    public void uploadCartInfo(SyncListener listener) {
        String shopIds = bridgeProvider.getOneHourShopIds();
        updateCart(syncLocation, shopIds, null, listener);
    }

    // [3][同步购物车]
    public void exchangeCartInfo(String currentShopIds, String newShopIds,
                                 SyncListener listener) {
        // Sends both shop id sets; syncCart then decides on the new set, and if that set is empty,
        // on the current one.
        updateCart(syncLocation, currentShopIds, newShopIds, listener);
    }

    // [4][同步购物车]
    private void updateCart(String requestUrl, String currentShopIds,
                            String newShopIds, SyncListener listener) {
        String userId = mProvider.getUserId();
        if (TextUtils.isEmpty(userId)) {
            check();
            return;
        }

        String itemsStr = bridgeProvider.get("shopcart");

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("userId", userId);

        // An empty stored cart is sent as an empty "items" object. A stored "false" sends no
        // "items" key at all, and any other value is parsed with its "itemCount" key removed
        // before sending.
        if (TextUtils.isEmpty(itemsStr)) {
            JSONObject obj = new JSONObject();
            dataMap.put("items", obj);
        } else if (!itemsStr.equals("false")) {
            Map<String, Object> tempData = getTempData(itemsStr);
            if (tempData != null) {
                if (tempData.containsKey("itemCount")) {
                    tempData.remove("itemCount");
                }

                dataMap.put("items", tempData);
            }
        }
        if (!TextUtils.isEmpty(currentShopIds)) {

            dataMap.put("currentShopIds", currentShopIds);
        }
        if (!TextUtils.isEmpty(newShopIds)) {
            dataMap.put("newShopIds", newShopIds);
        }
        if (dataMap != null && !dataMap.isEmpty()) {
            // Whichever shop id set the server will use is also what decides, in syncCart, whether
            // the local cart is cleared instead of synced.
            syncCart(requestUrl, TextUtils.isEmpty(newShopIds) ? currentShopIds : newShopIds, dataMap, listener);
        }
    }

    // [5][同步购物车]
    private void syncCart(String requestUrl, String shopIds,
                          Map<String, Object> data, SyncListener listener) {
        // No shop ids means nothing to sync against, so the local cart is cleared and the sync is
        // reported as a success without any request.
        if (TextUtils.isEmpty(shopIds)) {
            clearCartData();
            if (listener != null) {
                listener.onFinishSync(true);
            }
        } else {
            syncRemote(requestUrl, data, listener);
        }
    }

    // [6][远程同步]
    @NetworkCallback(name = "syncRemoteCart", type = ResponseType.SUCCESS)
    private void syncRemoteCartSuccess(CartResponse result,
                                       final ICart.SyncListener listener) {
        boolean flag = false;
        if (result != null) {
            result.checkContent();

            if (result.getConnectionCode().getCode() == 0) {
                flag = true;
                String response = result.getEntry();

                SLog.i(TAG, "sync response : " + response);
                if (!TextUtils.isEmpty(response)) {
                    Map<String, Object> map = (Map<String, Object>) JSON
                            .parse(response);
                    if (map != null) {

                        JSONObject items = (JSONObject) map.get("items");
                        if (items != null) {
                            String restore = JSON.toJSONString(items);
                            if (TextUtils.equals(restore, "{}")) {
                                clearCartData();
                            } else {
                                // Because updateCartShow parses the string it is given and does
                                // not read the store, doing it before the put does not leave it
                                // with stale data. For example, items holding one entry for id 101
                                // with count 2 in shop 7 give sum 2, groupSum 1, shop ids "7" and
                                // item ids "101-2".
                                updateCartShow(restore);
                                bridgeProvider.put("shopcart", restore);
                            }
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFinishSync(flag);
        }

    }

    @NetworkCallback(name = "syncRemoteCart", type = ResponseType.FAILED)
    private void syncRemoteCartFailed(CommonError result, SyncListener listener) {
        if (result != null) {
            SLog.e(TAG, "response code: " + result.getResponseCode() + ",msg:" + result.getMessage());
        }

        if (listener != null) {
            listener.onFinishSync(false);
        }
    }

    /**
     * Each map entry becomes a top-level field of the JSON body. The response is parsed as
     * CartResponse and routed by the name "syncRemoteCart" to the success or failure method,
     * together with the listener.
     */
    private void syncRemote(String requestUrl, Map<String, Object> dataMap,
                            SyncListener syncListener) {
        if (dataMap == null) {
            return;
        }

        RequestBuilder builder = null;

        builder = RequestBuilder.obtain().postJson().setUrl(requestUrl)
                .into(this, "syncRemoteCart", syncListener);

        Set<String> set = dataMap.keySet();

        for (String key : set) {
            Object o = dataMap.get(key);
            builder.addParam(key, o);
        }

        builder.buildJsonRequest(CartResponse.class).send();
    }


    @Override
    public void onTrigger(String tag, SActionMessage message) {
        if (TextUtils.equals(tag, "login_status_changed")) {
            if (message != null) {
                boolean flag = Boolean.valueOf(message.msg);
                if (flag) {
                    downloadCartInfo(new SyncListener() {

                        @Override
                        public void onFinishSync(boolean success) {
                            SActionMessage msg = new SActionMessage();
                            mActionManager.triggerAction("action_sync_cart", msg);
                        }
                    });
                }
            }
        } else if (TextUtils.equals(tag, "action_try_logout")) {
            uploadCartInfo(new SyncListener() {
                @Override
                public void onFinishSync(boolean success) {
                    mActionManager.triggerAction("action_allow_logout", null);
                    clearCartData();

                }
            });
        }
    }


    /**
     * Duplicates, judged by equals, are ignored, so a listener is notified at most once per
     * update.
     */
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

    public void registerCartObserver(CartObserver observer) {
        if (observer == null || mCarObserverList == null) {
            return;
        }
        if (!mCarObserverList.contains(observer)) {

            mCarObserverList.add(observer);
        }
    }

    /**
     * Matches by identity and removes only the first match; registration already keeps out
     * duplicates that are equal.
     */
    public void unregisterCartObserver(CartObserver observer) {
        if (observer == null || mCarObserverList == null) {
            return;
        }

        Iterator<CartObserver> ite = mCarObserverList.iterator();
        while (ite.hasNext()) {
            CartObserver l = ite.next();
            if (l == observer) {

                ite.remove();
                break;
            }
        }

    }

    /**
     * Sets goods goodsId to number units in shop shopId, with 0 removing the entry, then rebuilds
     * every derived value and stores the new cart. For example, with stored entries 5 (2 units)
     * and 8 (1 unit), both in shop 9, setCartData("8", 3, 9, l) gives sum 5, groupSum 2 and shop
     * ids "9". Calling setCartData("5", 0, 9, l) afterwards gives sum 3 and groupSum 1.
     */
    public synchronized void setCartData(String goodsId, int number, long shopId, GoodsStateListener listener) {
        goodsInfo.setCount(number);
        goodsInfo.setShop_id(shopId);
        String itemsStr = bridgeProvider.get("shopcart");
        StringBuilder subPathBuilder = new StringBuilder();
        StringBuilder shopBuidler = new StringBuilder();
        List<Long> shopList = new ArrayList<>();
        Map<String, Object> allItems = getTempData(itemsStr);

        Object goodsObj = JSONObject.toJSON(goodsInfo);

        // Putting the entry in first makes sure the loop below visits a goods id that is new to
        // the cart.
        if (!allItems.containsKey(goodsId)) {
            allItems.put(goodsId, goodsObj);
        }

        // 当前所有的商品数量总和
        sum = 0;
        shopIds = "";
        itemIds = "";
        for (Iterator<Entry<String, Object>> it = allItems.entrySet().iterator(); it
                .hasNext(); ) {
            String key = it.next().getKey();
            if (key.equals(goodsId)) {
                // 是要更新的商品
                if (number == 0) {
                    // Removing through the iterator is what allows deleting during the loop;
                    // replacing the value of an existing key, as in the else branch, is not a
                    // structural change, so the iterator stays valid.
                    it.remove();
                    continue;
                } else {
                    allItems.put(goodsId, goodsObj);
                }
            }
            // Entries that are not JSON objects add nothing to the totals or id strings, but they
            // still count in groupSum.
            if (allItems.get(key) != null && allItems.get(key) instanceof JSONObject) {
                try {
                    goodsInfo = JSON.parseObject(
                            ((JSONObject) allItems.get(key)).toJSONString(),
                            GoodsInfo.class);
                    sum += goodsInfo.getCount();
                    subPathBuilder.append(key).append("-").append(goodsInfo.getCount());
                    subPathBuilder.append(",");

                    if (!shopList.contains(goodsInfo.getShop_id())) {
                        shopList.add(goodsInfo.getShop_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
        // The stored value is empty when the total is 0, which is what lets hasGoodsData report an
        // empty cart.
        bridgeProvider.put("goodssum", sum > 0 ? String.valueOf(sum) : "");
        groupSum = allItems.size();
        // Observers are told the new total before "shopids" and "itemids" are written, and the
        // fields were reset to empty above. A getter called from update() therefore falls back to
        // the previously stored value.
        setCartsCount(sum);
        for (long item : shopList) {
            shopBuidler.append(item);
            shopBuidler.append(",");
        }
        if (shopBuidler.length() > 0) {
            // Drops the trailing comma; with no entries shopIds stays empty and the empty string
            // is stored.
            shopBuidler.deleteCharAt(shopBuidler.length() - 1);
            shopIds = shopBuidler.toString();
        }
        bridgeProvider.put("shopids", shopIds);

        if (subPathBuilder.length() > 0) {
            subPathBuilder.deleteCharAt(subPathBuilder.length() - 1);
            itemIds = subPathBuilder.toString();
        }
        bridgeProvider.put("itemids", itemIds);

        // The second argument turns off pretty formatting, so the compact string replaces the
        // stored cart.
        String restoreString =JSON.toJSONString(allItems, false);
        bridgeProvider.put("shopcart", restoreString);
        // Every goods listener except the one passed in gets the new map, because that caller
        // already changed its own state.
        updateGoodsState(false, listener);
    }

    /**
     * Recomputes the derived values and store keys from the stored cart without changing it; the
     * same steps as in setCartData, without the edit.
     */
    public void updateCartShow() {
        String itemsStr = bridgeProvider.get("shopcart");
        sum = 0;
        shopIds = "";
        itemIds = "";
        Map<String, Object> allItems = getTempData(itemsStr);
        StringBuilder subPathBuilder = new StringBuilder();
        StringBuilder shopBuilder = new StringBuilder();
        List<Long> shopList = new ArrayList<>();
        for (Entry<String, Object> item : allItems
                .entrySet()) {
            String key = item.getKey();

            if (allItems.get(key) instanceof JSONObject) {
                try {
                    goodsInfo = JSON.parseObject(
                            ((JSONObject) allItems.get(key)).toJSONString(),
                            GoodsInfo.class);
                    sum += goodsInfo.getCount();
                    subPathBuilder.append(key).append("-").append(goodsInfo.getCount());
                    subPathBuilder.append(",");

                    if (!shopList.contains(goodsInfo.getShop_id())) {
                        shopList.add(goodsInfo.getShop_id());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        bridgeProvider.put("goodssum", sum > 0 ? String.valueOf(sum) : "");
        groupSum = allItems.size();
        setCartsCount(sum);
        for (long shopId : shopList) {
            shopBuilder.append(shopId);
            shopBuilder.append(",");
        }
        if (shopBuilder.length() > 0) {
            shopBuilder.deleteCharAt(shopBuilder.length() - 1);
            shopIds = shopBuilder.toString();
        }
        bridgeProvider.put("shopids", shopIds);
        if (subPathBuilder.length() > 0) {
            subPathBuilder.deleteCharAt(subPathBuilder.length() - 1);
            itemIds = subPathBuilder.toString();
        }
        bridgeProvider.put("itemids", itemIds);
    }

    /**
     * Never returns null: an empty value, the text "false", a parse error or JSON that is not an
     * object (the failed cast is caught) all give an empty HashMap.
     */
    private Map<String, Object> getTempData(String itemStr) {
        Map<String, Object> tempData;
        if (!TextUtils.isEmpty(itemStr) && !itemStr.equals("false")) {
            try {
                tempData = (Map<String, Object>) JSON.parse(itemStr);
            } catch (Exception e) {
                tempData = new HashMap<String, Object>();
            }
        } else {
            tempData = new HashMap<String, Object>();
        }
        return tempData;
    }

    /**
     * Like updateCartShow(), but works on the given JSON string; an empty string returns at once
     * and leaves fields and store untouched.
     */
    private void updateCartShow(String restoreString) {

        if (TextUtils.isEmpty(restoreString)) {
            return;
        }

        // All four fields are reset first, so if the parse yields null the counts stay at zero
        // while the store keys keep their old values.
        groupSum = 0;
        sum = 0;
        shopIds = "";
        itemIds = "";
        Map<String, Object> allItems = (Map<String, Object>) JSON
                .parse(restoreString);
        if (allItems != null) {
            StringBuilder subPathBuilder = new StringBuilder();
            StringBuilder shopBuilder = new StringBuilder();
            List<Long> shopList = new ArrayList<>();
            for (Map.Entry<String, Object> item : allItems
                    .entrySet()) {

                String key = item.getKey();

                if (allItems.get(key) != null
                        && allItems.get(key) instanceof JSONObject) {
                    try {
                        goodsInfo = JSON.parseObject(
                                ((JSONObject) allItems.get(key)).toJSONString(),
                                GoodsInfo.class);
                        sum += goodsInfo.getCount();
                        subPathBuilder.append(key).append("-").append(goodsInfo.getCount());
                        subPathBuilder.append(",");

                        if (!shopList.contains(goodsInfo.getShop_id())) {
                            shopList.add(goodsInfo.getShop_id());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            bridgeProvider.put("goodssum", sum > 0 ? String.valueOf(sum) : "");
            groupSum = allItems.size();
            setCartsCount(sum);

            for (long shopId : shopList) {
                shopBuilder.append(shopId);
                shopBuilder.append(",");
            }
            if (shopBuilder.length() > 0) {
                shopBuilder.deleteCharAt(shopBuilder.length() - 1);
                shopIds = shopBuilder.toString();
            }

            bridgeProvider.put("shopids", shopIds);
            if (subPathBuilder.length() > 0) {
                subPathBuilder.deleteCharAt(subPathBuilder.length() - 1);
                itemIds = subPathBuilder.toString();
            }
            bridgeProvider.put("itemids", itemIds);

        }
    }

    /**
     * Sends the current cart map to every registered goods listener, since no listener is
     * excluded.
     */
    public void updateGoodsState() {
        updateGoodsState(true, null);
    }

    /**
     * 通知监听器更新商品的购买状态
     */
    private void updateGoodsState(boolean updateAll, GoodsStateListener exceptionListener) {
        if (goodsListeners.isEmpty()) {
            return;
        }

        if (!updateAll && goodsListeners == null && exceptionListener == null) {
            return;
        }

        String cartData = bridgeProvider.get("shopcart");
        Map<String, GoodsInfo> goodsMap = new HashMap<String, GoodsInfo>();
        try {
            Map<String, Object> tempData = getTempData(cartData);
            if (tempData != null && !tempData.keySet().isEmpty()) {
                for (String item : tempData.keySet()) {

                    if (tempData.get(item) instanceof JSONObject) {
                        goodsMap.put(
                                item,
                                JSON.parseObject(
                                        ((JSONObject) tempData.get(item))
                                                .toJSONString(), GoodsInfo.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (GoodsStateListener goodsListener : goodsListeners) {
            if (goodsListener != exceptionListener) {
                goodsListener.goodsStateChanged(goodsMap);
            }
        }
    }

    /**
     * Returns a fresh goods-id-to-GoodsInfo map parsed from the stored cart. The return sits in
     * finally, so a partly built or empty map comes back in every case.
     */
    public Map<String, GoodsInfo> getCartData() {
        String cartDataStr = bridgeProvider.get("shopcart");

        Map<String, GoodsInfo> goodsMap = new HashMap<>();

        try {
            Map<String, Object> tempData = getTempData(cartDataStr);
            if (tempData != null && !tempData.keySet().isEmpty()) {
                for (String item : tempData.keySet()) {

                    if (tempData.get(item) instanceof JSONObject) {
                        goodsMap.put(
                                item,
                                JSON.parseObject(
                                        ((JSONObject) tempData.get(item))
                                                .toJSONString(), GoodsInfo.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return goodsMap;
        }
    }

    private Map<String, Object> getExpiredCartData(Context context) {
        if (mExpiredCartData != null) {
            return mExpiredCartData;
        }

        try {
            String carData = getHistory();
            if (!TextUtils.isEmpty(carData) && !carData.equals("false")) {
                mExpiredCartData = (Map<String, Object>) JSON.parse(carData);

                return mExpiredCartData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getHistory() {

        PreferenceProvider ps = PreferenceProvider.instance(context);
        return ps.getJSParamsString("shopcart");
    }

    /**
     * Deletes all four store keys, resets the fields and tells observers the total is 0; goods
     * listeners are not notified here.
     */
    public void clearCartData() {
        bridgeProvider.delete("shopcart");
        bridgeProvider.delete("goodssum");
        bridgeProvider.delete("itemids");
        bridgeProvider.delete("shopids");
        sum = 0;
        groupSum = 0;
        shopIds = "";
        itemIds = "";
        setCartsCount(sum);

    }

    /**
     * The stored "goodssum" also counts, so a non-empty value stored earlier reports goods even
     * while the in-memory sum is still 0.
     */
    public boolean hasGoodsData() {
        return sum > 0 || !TextUtils.isEmpty(bridgeProvider.get("goodssum"));
    }

    public String getShopids() {
        if (TextUtils.isEmpty(shopIds)) {
            shopIds = bridgeProvider.get("shopids");
        }
        return shopIds;
    }

    /**
     * Unlike getShopids, an empty field with nothing stored gives "" here.
     */
    public String getItemids() {
        if (TextUtils.isEmpty(itemIds)) {
            itemIds = bridgeProvider.get("itemids");
        }
        if (TextUtils.isEmpty(itemIds)) {
            return "";
        }
        return itemIds;
    }

    /**
     * Each observer receives the total number of units, not the number of distinct goods.
     */
    private void setCartsCount(int size) {
        for (CartObserver observer : mCarObserverList) {

            observer.update(size);
        }
    }

    /**
     * With an empty type every observer is changed; otherwise only observers whose getParentType()
     * equals type are changed. Each observer reached must be an ImageView, because it is cast to
     * one.
     */
    public void setCartVisibility(String type, int visibility) {
        if (mCarObserverList == null) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            for (CartObserver observer : mCarObserverList) {
                ((ImageView) observer).setVisibility(visibility);
            }
        } else {
            for (CartObserver observer : mCarObserverList) {
                if (TextUtils.equals(type, observer.getParentType())) {
                    ((ImageView) observer).setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Runs only when the cart has goods. It asks the server how the cart's shops relate to the
     * current landmark and clears the cart when the relation type is 0 or less. A missing, failed
     * or empty response leaves the cart as it is.
     */
    private void check() {
        if (!hasGoodsData()) {
            return;
        }
        final String landmarkId = bridgeProvider.getJSLandmarkId();
        MainNetworkUtil.getShopLandmarkRelation(context,
                getShopids(), landmarkId, new ResponseListener() {

                    @Override
                    public void onResponse(ResponseInfo info) {
                        if (info == null || !info.success()) {
                            return;
                        }

                        String infoData = info.getData();
                        if (TextUtils.isEmpty(infoData)) {
                            return;
                        }

                        JSONObject obj = JSONObject.parseObject(infoData);
                        // The response data is itself JSON, and the relation sits in its "data"
                        // field, so it is parsed twice.
                        String data = obj.getString("data");
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        ShopLandmarkRelation rel = JSON.parseObject(data, ShopLandmarkRelation.class);
                        if (rel != null && rel.getDoc().getRelationType() <= 0) {
                            clearCartData();
                        }
                    }
                });
    }

    public int getSum() {
        return sum;
    }

    /**
     * Below 80 entries it returns false without reading the store. At 80 or more it returns true
     * only when the goods id, compared as a decimal string, is not already a key. For example,
     * with groupSum 80 and "123" in the cart, id 123 is allowed and id 456 is refused. groupSum is
     * only as current as the last rebuild.
     */
    private boolean isBeyondGroup(long goodsId) {

        if (groupSum < MAXGROUP) {
            return false;
        }

        String itemsStr = bridgeProvider.get("shopcart");
        Map<String, Object> allItems = null;

        if (!TextUtils.isEmpty(itemsStr) && !itemsStr.equals("false")) {
            allItems = (Map<String, Object>) JSON.parse(itemsStr);
        }

        if (allItems == null) {
            return false;
        }
        for (Map.Entry<String, Object> item : allItems
                .entrySet()) {
            if (item.getKey().equals("" + goodsId)) {
                return false;
            }
        }
        return true;
    }

    public void setCurrentAnimation(GoodsToCartAnimation currentAnimation) {
        this.goodsToCartAnimation = currentAnimation;
    }

    /**
     * Only clears the animation if it is the same instance, so a caller never drops an animation
     * that another caller set later.
     */
    public void clearCurrentAnimation(GoodsToCartAnimation currentAnimation) {
        if (goodsToCartAnimation == currentAnimation) {
            goodsToCartAnimation = null;
        }
    }

    /**
     * The first HomeListAdapter listener is returned; addCart uses it as the listener to skip when
     * it has no source listener.
     */
    public GoodsStateListener getHomeListGoodsStateListener() {
        if (goodsListeners == null) {
            return null;
        }
        for (GoodsStateListener goodslistener : goodsListeners) {
            if (goodslistener instanceof HomeListAdapter) {
                return goodslistener;
            }
        }
        return null;
    }

    public GoodsStateListener getGategoryListGoodsStateListener() {
        if (goodsListeners == null) {
            return null;
        }
        for (GoodsStateListener goodslistener : goodsListeners) {
            if (goodslistener instanceof GoodsListAdapterV2) {
                return goodslistener;
            }
        }
        return null;
    }

    /**
     * Checks run in order: null goods, the entry limit, then the per-goods count limit. The count
     * is only increased after the asynchronous promotion check reports a positive status, and only
     * when both the shop id and the goods id are non-zero. The lock covers only the synchronous
     * part, since the callback runs later, but setCartData takes the lock again. For example, a
     * count of 98 passes the check and becomes 99, and the next call shows the limit tip.
     */
    public synchronized void addCart(final Context activityCtx, final View view, final Goods cell, final AddCartListener listener, final GoodsStateListener sourceListener) {
        if (cell == null) {

            return;
        }
        int number = cell.getCurGoodsCount();
        if (isBeyondGroup(cell.getId())) {
            ToastUtils.show(context, ToastUtils.ERROR, "购物车已满\n"
                    + "建议先去结算或清理");
            return;
        }
        if ((number < MAXSINGLE)) {
            checkSpecialPrice(cell.getId(), new PromotionCallbacks() {
                @Override
                public void onPromotionChecked(Promotion promotion) {
                    if (promotion == null) {
                        EventToast toast = new EventToast(activityCtx, EventToast.STYLE_BUY_LIMIT);
                        toast.showTips("加购失败");

                    } else if (promotion.isStatus()) {
                        long shopId = cell.getShopId();
                        long goodsId = cell.getId();
                        if (shopId != 0 && goodsId != 0) {
                            // The goods object is updated and listener.onFinish is called before
                            // the cart is written, so setCartData stores the increased count.
                            cell.setCurGoodsCount(cell.getCurGoodsCount() + 1);
                            if (listener != null) {
                                listener.onFinish(cell);
                            }

                            if (sourceListener == null) {
                                CartManager.this.setCartData("" + goodsId, cell.getCurGoodsCount(), shopId, getHomeListGoodsStateListener());
                            } else {
                                CartManager.this.setCartData("" + goodsId, cell.getCurGoodsCount(), shopId, sourceListener);
                            }
                        }


                        // The promotion prompt is shown even when the ids were zero and nothing
                        // was added.
                        String prompt = Promotion.getPrompt(promotion);
                        if (!TextUtils.isEmpty(prompt)) {
                            EventToast toast = new EventToast(activityCtx, EventToast.STYLE_BUY_LIMIT);
                            toast.showTips(prompt);
                        }
                    } else {
                        // When the status is false, the server message, if any, is shown as a tip
                        // anchored to the tapped view.
                        if (!TextUtils.isEmpty(promotion.getMessage())) {
                            new EventToast(activityCtx).showTips(view, promotion.getMessage());
                        }
                    }
                }
            });

        } else {
            new EventToast(activityCtx).showTips(view, "最多可购买" + MAXSINGLE + "件");
        }
    }

    /**
     * Passes the tapped view's top-centre point in window coordinates to the current animation.
     * For example, a view whose left edge is at x 100 and width is 60 starts the animation at x
     * 130.
     */
    public void startGoodsToCartAnim(Goods cell, View view) {
        if (view == null || goodsToCartAnimation == null) {
            return;
        }
        if (cell == null || cell.getShopId() == 0
                || cell.getId() == 0) {
            return;
        }
        int[] addLocation = new int[2];

        view.getLocationInWindow(addLocation);

        addLocation[0] += view.getWidth() / 2;

        Log.d(TAG, "startGoodsToCartAnim: x--" + String.valueOf(addLocation[0]) + "  y--" + String.valueOf(addLocation[1]));
        goodsToCartAnimation.setAnim(cell, addLocation,
                String.valueOf(cell.getId()), cell.getShopId());
    }

    /**
     * Drops the animation and all listeners and observers; the login and logout action watching
     * stays in place.
     */
    public void clear() {
        setCurrentAnimation(null);
        goodsListeners.clear();
        mCarObserverList.clear();
    }

    /**
     * 校验商品的促销信息
     */
    public void checkSpecialPrice(long goodsId, PromotionCallbacks callbacks) {
        String url = UrlProvider.getCheckSpecialPriceUrlV2(goodsId, PreferenceProvider.instance(context).getMobile(), CartManager.getInstance(context).getItemids());

        RequestBuilder.obtain().setUrl(url)
                .get()
                .into(this, "checkSpecial", goodsId, callbacks)
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = "checkSpecial", type = ResponseType.SUCCESS)
    private void checkSpecialSuccess(String response, long goodsId, PromotionCallbacks callbacks) {
        if (response == null) {
            return;
        }
        Promotion promotion = Promotion.instance(response);
        if (promotion == null) {
            return;
        }
        promotion.setItemId(goodsId);

        if (callbacks != null) {
            callbacks.onPromotionChecked(promotion);
        }
    }

    @NetworkCallback(name = "checkSpecial", type = ResponseType.FAILED)
    private void checkSpecialFail(CommonError res, long goodsId, PromotionCallbacks callbacks) {
    }

    /**
     * Receives the result of checkSpecialPrice; addCart implements it to decide whether the goods
     * is added.
     */
    public interface PromotionCallbacks {

        void onPromotionChecked(Promotion promotion);
    }

    private void startAddToCartAnimation() {

    }

}
