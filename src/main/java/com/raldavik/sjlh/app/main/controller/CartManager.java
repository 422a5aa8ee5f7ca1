/*
 * Keeps one shared shopping cart, stored through DataProcess as a JSON map from item id to an
 * object with a count and a shop id. From that map it derives the total unit count, the number of
 * entries, a list of distinct shop ids and a list of "itemId-count" pairs. These are cached in
 * fields and saved under their own keys. addCart and addCartV2 check the entry, stock, purchase
 * and per-item limits, then call setCartData, which rewrites the map, recounts, pushes the total
 * to every CartObserver and the parsed map to GoodsStateListeners. Login and logout actions from
 * SActionManager post the local map to the server and replace it with the server's items.
 */
package com.raldavik.sjlh.app.main.controller;

import android.content.Context;
import android.text.TextUtils;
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
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.adapter.GoodsListAdapterV2;
import com.raldavik.sjlh.app.main.adapter.HomeListAdapter;
import com.raldavik.sjlh.app.main.anim.GoodsToCartAnimation;
import com.raldavik.sjlh.app.main.model.CartResponse;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.GoodsCell;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.model.ResponseInfo;
import com.raldavik.sjlh.app.main.model.ShopLandmarkRelation;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.MainNetworkUtil;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.ResponseListener;
import com.raldavik.sjlh.app.main.module.glue.AsyncResultNotice;
import com.raldavik.sjlh.app.main.module.glue.DataProcess;
import com.raldavik.sjlh.app.main.provider.BridgeProvider;
import com.raldavik.sjlh.app.main.toolkit.EventToast;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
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

/**
 * Implements SActionWatcher so that onTrigger receives the two actions the constructor registers
 * for.
 */
public class CartManager implements SActionManager.SActionWatcher{
    private static final String TAG = CartManager.class.getSimpleName();
    /**
     * Key of the cart JSON map in DataProcess; getHistory also uses it to read the
     * PreferenceProvider copy used as a fallback.
     */
    private static final String KEY_SHOP_CART = "shopcart";
    private static final String KEY_SHOP_IDS = "shopids";
    private static final String KEY_ITEM_IDS = "itemids";
    /**
     * KEY_SHOP_IDS, KEY_ITEM_IDS and KEY_GOODS_SUM hold values derived from the cart map on each
     * recount, so the getters can answer without parsing the map.
     */
    private static final String KEY_GOODS_SUM = "goodssum";
    private static CartManager instance;
    /**
     * sum is the total of all entry counts; groupSum is the number of keys in the cart map. Both
     * are volatile, so a write made by an async callback on any thread is seen by getSum,
     * hasGoodsData and isBeyondGroup.
     */
    private volatile int sum,groupSum;
    private Context context;
    /**
     * Scratch object that each recount loop overwrites with the entry it is parsing; after a loop
     * it holds the last entry parsed.
     */
    private GoodsInfo goodsInfo;
    /**
     * shopIds is a comma-joined list of distinct shop ids, e.g. "5,7". itemIds is a comma-joined
     * list of "itemId-count" pairs, e.g. "12-2,13-1". Both are "" when the cart has no entries.
     */
    private String shopIds,itemIds;
    private List<GoodsStateListener> goodsListeners = new ArrayList<GoodsStateListener>();
    /**
     * A Vector, so each single add, remove or contains call on the badge observers is
     * synchronized.
     */
    private List<CartObserver> mCarObserverList = new Vector<CartObserver>();
    private PreferenceProvider mProvider;
    private SActionManager mActionManager;
    private BridgeProvider bridgeProvider;
    private GoodsToCartAnimation goodsToCartAnimation;
    /**
     * Cached parse of the preference copy of the cart. clearCartData sets it to an empty map, so
     * later fallbacks see an empty cart instead of parsing preferences again.
     */
    private Map<String,Object> mExpiredCartData;
    private Director mDirector;

    //商品种类限制
    final private static int MAXSINGLE = 99;
    /**
     * Once groupSum reaches 80, isBeyondGroup rejects item ids that are not already in the cart.
     */
    private final static int MAXGROUP = 80;

    /**
     * syncLogin is used only by downloadCartInfo; syncLocation is used by uploadCartInfo and
     * exchangeCartInfo.
     */
    private static final String syncLogin = UrlProvider.getUrlPrefix() + "shopcart/sync/login" ;
    private static final String syncLocation = UrlProvider.getUrlPrefix() + "shopcart/sync/location";

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity. It registers for login changes and logout attempts.
     */
    private CartManager(Context outerContext) {
        context = outerContext.getApplicationContext();
        goodsInfo = new GoodsInfo();
        bridgeProvider = BridgeProvider.instance(outerContext);
        mDirector = Director.getInstance(outerContext);
        mProvider = PreferenceProvider.instance(outerContext);
        mActionManager = SActionManager.getInstance();
        mActionManager.registerActionWatch(this,"login_status_changed");
        mActionManager.registerActionWatch(this, "action_try_logout");

    }
    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized CartManager getInstance(Context outerContext) {
        if (instance == null) {
            instance = new CartManager(outerContext);
        }
        return instance;
    }

    /**
     * 登录后，下载云端购物车
     * @param listener
     */
    public void downloadCartInfo(SyncListener listener){
        // No new shop id is passed, so syncCart decides on the current shop ids; if there are
        // none, the local cart is cleared and no request is made.
        String currentShopId = mDirector.getShopIds();
        updateCart(syncLogin,currentShopId,null,listener);
    }

    /**
     * 登出时，同步云端购物车
     * @param listener
     */
    public void uploadCartInfo(SyncListener listener){
        // Same path as downloadCartInfo but posts to the location endpoint. onTrigger calls it
        // before allowing a logout.
        String currentShopId = mDirector.getShopIds();
        updateCart(syncLocation,currentShopId,null,listener);
    }

    /**
     * 同步购物车
     * @param currentShopId
     * @param newShopId
     * @param listener
     */
    public void exchangeCartInfo(String currentShopId, String newShopId, final SyncListener listener){
        // When newShopId is non-empty, it becomes both the newShopIds parameter and the shop id
        // that syncCart checks.
        updateCart(syncLocation,currentShopId,newShopId,listener);
    }

    /**
     * With no user id, it runs check() instead of syncing, and listener is not called on that
     * path. Otherwise it reads the stored cart asynchronously and builds the POST body inside the
     * callback.
     */
    private void updateCart(final String url, final String currentShopId, final String newShopId, final SyncListener listener) {
        final String userId = mProvider.getUserId();
        if(TextUtils.isEmpty(userId)){
            check();
            return;
        }
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object o) {
                Map<String,Object> paramsMap = new HashMap<>();
                String history;
                // A null result from the async store falls back to the PreferenceProvider copy.
                if(o!= null){
                    history = (String)o;
                }else{
                    history = getHistory();
                }

                paramsMap.put("userId",userId);
                // An empty history sends an empty items object. The literal "false", or a parse
                // that yields null, leaves the items key out entirely.
                if (TextUtils.isEmpty(history)) {
                    paramsMap.put("items",new JSONObject());
                } else if (!history.equals("false")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(history);
                    if (map != null) {
                        // The itemCount key is removed so that only item entries are sent.
                        if (map.containsKey("itemCount")) {
                            map.remove("itemCount");
                        }
                        paramsMap.put("items", map);
                    }
                }

                if(!TextUtils.isEmpty(currentShopId)){
                    paramsMap.put("currentShopIds",currentShopId);
                }
                if(!TextUtils.isEmpty(newShopId)){
                    paramsMap.put("newShopIds",newShopId);
                }


                if (paramsMap != null && !paramsMap.isEmpty()) {
                    // The shop id passed on is newShopId when it is set, otherwise currentShopId.
                    // For example, exchangeCartInfo("1", "2", l) checks "2", and downloadCartInfo
                    // with shops "1" checks "1".
                    syncCart(url, TextUtils.isEmpty(newShopId)?currentShopId:newShopId, paramsMap, listener);
                }
            }
        });
    }

    /**
     * 同步购物车信息
     * @param paramsMap
     */
    private void syncCart(String url,String shopId,Map<String,Object> paramsMap,SyncListener listener){
        // With no shop id, the cart is cleared locally and the listener is told true, with no
        // request sent.
        if (TextUtils.isEmpty(shopId)) {
            clearCartData();
            if (listener != null) {
                listener.onFinishSync(true);
            }
            return;
        }
        syncRemote(url,paramsMap,listener);
    }

    /**
     * 同步返回
     */
    @NetworkCallback(name = "syncRemoteCart",type = ResponseType.SUCCESS)
    private void syncRemoteCartSuccess(CartResponse cartResponse, SyncListener listener) {
        boolean success = false;
        if (cartResponse != null) {
            cartResponse.checkContent();
            if (cartResponse.getConnectionCode().getCode() == 0) {//成功
                success = true;
                String resultStr = cartResponse.getEntry();
                SLog.i(TAG, "sync response : " + resultStr);
                if (!TextUtils.isEmpty(resultStr)) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> resultMap = (Map<String, Object>) JSON.parse(resultStr);
                    if (resultMap != null) {
                        JSONObject cartObject = (JSONObject) resultMap.get("items");
                        if (cartObject != null) {
                            String cartData = JSON.toJSONString(cartObject);
                            // A non-empty items object replaces the derived values and the stored
                            // map. An empty one, serialized as "{}", clears the cart instead.
                            if (!TextUtils.equals(cartData, "{}")) {
                                // updateCartShow(String) recounts and notifies the badges but not
                                // the GoodsStateListeners.
                                updateCartShow(cartData);
                                DataProcess.getInstance().saveAsync(context, KEY_SHOP_CART, cartData, null);
                            } else {
                                clearCartData();
                            }
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFinishSync(success);
        }
    }

    @NetworkCallback(name = "syncRemoteCart",type = ResponseType.FAILED)
    private void syncRemoteCartFailed(CommonError commonError, SyncListener listener) {
        if(commonError != null){
            SLog.e(TAG,"response code: "+commonError.getResponseCode() +",msg:"+commonError.getMessage());
        }
        if (listener != null) {
            listener.onFinishSync(false);
        }
    }

    private void syncRemote(String posturl, Map<String, Object> paramsMap, SyncListener listener){
        if(paramsMap == null){
            return;
        }
        RequestBuilder builder = RequestBuilder.obtain().postJson().setUrl(posturl);
        builder.into(this,"syncRemoteCart",listener);
        Set<String> keys = paramsMap.keySet();
        for (String key :
                keys) {
            builder.addParam(key,paramsMap.get(key));
        }
        builder.buildJsonRequest(CartResponse.class).send();
    }

    @Override
    public void onTrigger(String actionName, SActionMessage message) {
        // Boolean.valueOf makes only "true", in any case, count as a login; any other message,
        // including a logout, does nothing here.
        if(TextUtils.equals(actionName,"login_status_changed") && message != null){
            boolean isLogin = Boolean.valueOf(message.msg);
            if(isLogin){
                // action_sync_cart fires after the download whether or not it succeeded.
                downloadCartInfo(new SyncListener() {
                    @Override
                    public void onFinishSync(boolean result) {
                        SActionMessage message = new SActionMessage();
                        mActionManager.triggerAction("action_sync_cart",message);
                    }
                });
            }
        }else if(TextUtils.equals(actionName,"action_try_logout")){
            // Whatever the upload result, logout is allowed first and the local cart is cleared
            // afterwards.
            uploadCartInfo(new SyncListener() {
                @Override
                public void onFinishSync(boolean result) {
                    mActionManager.triggerAction("action_allow_logout",null);
                    clearCartData();
                }
            });
        }
    }

    /**
     * 注册购物车信息变化监听器
     * @param listener
     */
    public void registerGoodsListener(GoodsStateListener listener){
        // contains uses equals, so an equal listener is not added twice.
        if(listener == null || goodsListeners == null){
            return;
        }
        if(!goodsListeners.contains(listener))
            goodsListeners.add(listener);
    }

    /**
     * 反注册购物车信息变化监听器
     * @param listener
     */
    public void unRegisterGoodsListener(GoodsStateListener listener){
        if(listener == null || goodsListeners == null){
            return;
        }
        if(goodsListeners.contains(listener))
            goodsListeners.remove(listener);
    }

    /**
     * 注册购物车信息变化视角监听器
     * @param observer
     */
    public void registerCartObserver(CartObserver observer){
        if(observer == null || mCarObserverList == null){
            return;
        }
        if(!mCarObserverList.contains(observer))
            mCarObserverList.add(observer);
    }

    /**
     * 反注册购物车信息变化视角监听器
     * @param observer
     */
    public void unregisterCartObserver(CartObserver observer){
        if(observer == null || mCarObserverList == null){
            return;
        }
        // Removal compares by identity, while registerCartObserver deduplicates with equals; only
        // the first identical observer is removed.
        Iterator iterator = mCarObserverList.iterator();
        while (iterator.hasNext()){
            CartObserver got = (CartObserver) iterator.next();
            if(got == observer){
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 设置商品数量
     * @param itemId
     * @param count
     * @param shopId
     * @param which
     */
    public synchronized void setCartData(final String itemId, final int count,final long shopId,final GoodsStateListener which){
        // The async callback reads newInfo later, and its count and shop id become the stored
        // entry for itemId.
        final GoodsInfo newInfo = new GoodsInfo();
        newInfo.setCount(count);
        newInfo.setShop_id(shopId);
		// The merge, recount and saves all run in this callback after the stored cart has been
		// read, not while the synchronized call is still running.
		DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
			 @Override
			 public void processFinish(Object  o) {
                 StringBuilder shopsbuilder = new StringBuilder();
                 StringBuilder itemsbuilder = new StringBuilder();
                 List<Long> shops=new ArrayList<Long>();
                 String cartList = "";
                if(o!= null){
                    cartList = (String)o;
                }
                // The new entry is serialized before the loop, which reassigns goodsInfo to each
                // parsed entry in turn.
                Object obj = JSONObject.toJSON(newInfo);
                Map<String, Object> map=null;
                 // An empty or "false" stored value starts from a new empty map.
                 if (!TextUtils.isEmpty(cartList) && !cartList.equals("false")) {
                     map = (Map<String, Object>) JSON.parse(cartList);
                  }
                  if(map==null){
            	     map = new HashMap<String, Object>();
                  }
                     // count is an absolute value, not an increment. A new item is inserted here,
                     // and an existing one is overwritten in the loop. For example, item "12"
                     // stored with 3 and set to 4 ends with count 4, and the sum includes 4, not
                     // 7.
                     if (!map.containsKey(itemId)) {
                         map.put(itemId, obj);
                     }
                  sum=0;
                  shopIds="";
                  itemIds="";
                  Set<Entry<String, Object>> items= map.entrySet();
			      Iterator<Entry<String, Object>> iter = items.iterator();
			      while (iter.hasNext()) {
                         Entry<String, Object> entry = iter.next();
                         String entryItemId = entry.getKey();
                         if(entryItemId.equals(itemId)){
                        	// A count of 0 deletes the entry through the iterator so the walk can
                        	// go on; the deleted item is left out of the sum and the lists.
                        	if(count==0){
                        	  iter.remove();
                        	  continue;
                        	 }else{
                        	  map.put(itemId, obj);
                        	  }
                         }
                  // Only JSONObject values are counted. Any other value is skipped here but still
                  // counted in groupSum, which uses map.size(). For example,
                  // {"12":{count:2,shop_id:5},"13":{count:1,shop_id:5}} gives sum 3, itemIds
                  // "12-2,13-1", shopIds "5" and groupSum 2.
                  if ((map.get(entryItemId) != null && map.get(entryItemId) instanceof JSONObject)) {
                      try {
                          JSONObject children = (JSONObject) map.get(entryItemId);
                          goodsInfo = JSON.parseObject(children.toJSONString(), GoodsInfo.class);
                          sum = sum + goodsInfo.getCount();
                          itemsbuilder.append(entryItemId);
                          itemsbuilder.append("-");
                          itemsbuilder.append(goodsInfo.getCount());
                          itemsbuilder.append(",");
                          if(!shops.contains(goodsInfo.getShop_id())){
                        	  shops.add(goodsInfo.getShop_id());
                          }
                         } catch (Exception e) {
                                e.printStackTrace();
                              }
                           }
                       }
                 // An empty string, rather than "0", is saved when the sum is 0, so that
                 // hasGoodsData reads it as an empty cart.
                 if(sum>0){
                     DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                   }else{
                     DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                       }
                   groupSum = map.size();
                   setCartsCount(sum);
                   for (Long id : shops) {
                       shopsbuilder.append(id);
                       shopsbuilder.append(",");
                   }

                   // The trailing comma is dropped. With no shops, shopIds stays "" from the reset
                   // above, and "" is saved.
                   int len=shopsbuilder.length();
                   if(len>0){
                       shopsbuilder.deleteCharAt(len-1);
                       shopIds=shopsbuilder.toString();
                   }
                   DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);
                   len=itemsbuilder.length();
                   if(len>0){
                       itemsbuilder.deleteCharAt(len-1);
                       itemIds=itemsbuilder.toString();
                   }
                   DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
                   String jsonstring = JSON.toJSONString(map, false);
                   // The map is saved asynchronously, while the derived keys above are saved with
                   // the synchronous save.
                   DataProcess.getInstance().saveAsync(context, KEY_SHOP_CART, jsonstring, null);
                   // Every goods listener except which, the one that made the change, is told the
                   // new state.
                   updateGoodsState(false, which);
			          }
		});
    }

    /**
     * 更新购物车显示
     */
    public void updateCartShow(){
        // Recomputes the derived values and badge count from the stored map without changing the
        // map itself.
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object o) {
                sum=0;
                shopIds="";
                itemIds="";
                Map<String, Object>  map  = null;
                // When nothing is stored, it falls back to the preference copy; with no copy, it
                // publishes 0 and returns, leaving the saved derived keys and groupSum as they
                // were.
                if (o==null) {
                    map = getExpiredCartData(context);
                    if (map == null) {
                        setCartsCount(sum);
                        return;
                    }
                }else if (o instanceof String) {
                	String cartList = (String) o;
                	if (!TextUtils.isEmpty(cartList) && !cartList.equals("false")) {
                    	map = (Map<String, Object>) JSON.parse(cartList);
                        }else{
                        	map = new HashMap<String, Object>();
                            }
                	 }else{
                            setCartsCount(sum);
                            return;
                        }
                 StringBuilder itemsbuilder = new StringBuilder();
                 StringBuilder shopsbuilder = new StringBuilder();
                 List<Long> shops=new ArrayList<Long>();
                 Set<Entry<String, Object>> items= map.entrySet();
                 for (Entry<String, Object> it : items) {
                 String entry = it.getKey();
                      if ((map.get(entry) instanceof JSONObject)) {
                	  try {
                          JSONObject children = (JSONObject) map.get(entry);
                          goodsInfo = JSON.parseObject(children.toJSONString(), GoodsInfo.class);
                          sum = sum + goodsInfo.getCount();
                          itemsbuilder.append(entry);
                          itemsbuilder.append("-");
                          itemsbuilder.append(goodsInfo.getCount());
                          itemsbuilder.append(",");
                          if(!shops.contains(goodsInfo.getShop_id())){
                        	  shops.add(goodsInfo.getShop_id());
                          }
                          } catch (Exception e) {
                                e.printStackTrace();
                              }
                           }
                       }
                if(sum>0){
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
                }else{
                    DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
                }

                groupSum = map.size();
                setCartsCount(sum);
                        for (Long id : shops) {
                            shopsbuilder.append(id);
                            shopsbuilder.append(",");
                        }
                        int len=shopsbuilder.length();
                        if(len>0){
                            shopsbuilder.deleteCharAt(len-1);
                            shopIds=shopsbuilder.toString();
                        }
                        DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);
                        len=itemsbuilder.length();
                        if(len>0){
                            itemsbuilder.deleteCharAt(len-1);
                            itemIds=itemsbuilder.toString();
                        }
                        DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);
                        }
        });
    }


    /**
     * Runs the same recount on a JSON string given directly, which here is the server's items. It
     * resets groupSum as well, but an empty string returns before any reset. It notifies the
     * badges but not the goods listeners.
     */
    private void updateCartShow(String map){

        if(TextUtils.isEmpty(map)){
            return;
        }
        groupSum=0;
        sum=0;
        shopIds="";
        itemIds="";
        Map<String, Object>  maps  = null;

        // JSON.parse on a string that is not JSON throws, and nothing in this method catches it.
        maps = (Map<String, Object>) JSON.parse(map);
        if (maps==null){
            return;
        }
        StringBuilder itemsbuilder = new StringBuilder();
        StringBuilder shopsbuilder = new StringBuilder();
        List<Long> shops=new ArrayList<Long>();
        Set<Map.Entry<String, Object>>  items= maps.entrySet();
        for (Map.Entry<String, Object>  it : items) {
            String entry = it.getKey();
            if ((maps.get(entry) != null && maps.get(entry) instanceof JSONObject)) {
                try {
                    JSONObject children = (JSONObject) maps.get(entry);
                    goodsInfo = JSON.parseObject(children.toJSONString(), GoodsInfo.class);
                    sum = sum + goodsInfo.getCount();
                    itemsbuilder.append(entry);
                    itemsbuilder.append("-");
                    itemsbuilder.append(goodsInfo.getCount());
                    itemsbuilder.append(",");
                    if(!shops.contains(goodsInfo.getShop_id())){
                        shops.add(goodsInfo.getShop_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(sum>0){
            DataProcess.getInstance().save(context, KEY_GOODS_SUM, String.valueOf(sum));
        }else{
            DataProcess.getInstance().save(context, KEY_GOODS_SUM, "");
        }

        groupSum = maps.size();
        setCartsCount(sum);
        for (Long id : shops) {
            shopsbuilder.append(id);
            shopsbuilder.append(",");
        }
        int len=shopsbuilder.length();
        if(len>0){
            shopsbuilder.deleteCharAt(len-1);
            shopIds=shopsbuilder.toString();
        }
        DataProcess.getInstance().save(context, KEY_SHOP_IDS, shopIds);
        len=itemsbuilder.length();
        if(len>0){
            itemsbuilder.deleteCharAt(len-1);
            itemIds=itemsbuilder.toString();
        }
        DataProcess.getInstance().save(context, KEY_ITEM_IDS, itemIds);


    }

    /**
     * 购物车信息主动刷新
     */
    public void updateGoodsState(){
        // With no source listener to skip, every registered goods listener is notified.
        updateGoodsState(true,null);
    }

    /**
     * Re-reads the stored cart, turns each JSONObject entry into a GoodsInfo keyed by item id, and
     * hands the map to every listener except which.
     */
    private void updateGoodsState(boolean useFilter,final GoodsStateListener which){
        if(goodsListeners.isEmpty()){
            return;
        }
        if(!useFilter && goodsListeners == null && which == null){
            return;
        }
        DataProcess.getInstance().getAsync(context, KEY_SHOP_CART, new AsyncResultNotice() {
            @Override
            public void processFinish(Object o) {
                Map<String,GoodsInfo> resultMap = new HashMap<>();
                try {
                    Map<String, Object>  map = null;
                    // A null result falls back to the preference copy. A non-string result, an
                    // empty value or "false" leaves the map empty, so listeners receive an empty
                    // map.
                    if (o != null && o instanceof String) {
                        String cartList = (String) o;
                        if (!TextUtils.isEmpty(cartList) && !cartList.equals("false")) {
                            map = (Map<String, Object>) JSON.parse(cartList);
                        }
                    }else if(o == null){
                        map = getExpiredCartData(context);
                    }
                    if(map != null && !map.keySet().isEmpty()) {
                        Set<String>  set = map.keySet();
                        for (String itemId : set) {
                            Object child =  map.get(itemId);
                            if(child instanceof  JSONObject){
                                GoodsInfo info = JSON.parseObject(((JSONObject) child).toJSONString(), GoodsInfo.class);
                                resultMap.put(itemId,info);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (GoodsStateListener listener:
                     goodsListeners) {
                    if(listener != which){
                        listener.goodsStateChanged(resultMap);
                    }
                }
            }
        });
    }

    /**
     * The first successful parse is cached and returned from then on, even if the preference value
     * changes. It returns null when the copy is empty, "false" or cannot be parsed.
     */
    private Map<String,Object> getExpiredCartData(final Context context){
        if(mExpiredCartData != null){
            return mExpiredCartData;
        }
        try {
            String cartList = getHistory();
            if (!TextUtils.isEmpty(cartList) && !cartList.equals("false")) {
                mExpiredCartData = (Map<String, Object>) JSON.parse(cartList);
                return mExpiredCartData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the cart copy that PreferenceProvider keeps under the same "shopcart" key.
     */
    private String getHistory(){
        return PreferenceProvider.instance(context).getJSParamsString(KEY_SHOP_CART);
    }

    /**
     * 删除购物车
     */
    public void clearCartData(){
        // The four stored keys are deleted asynchronously, while the fields and badges are reset
        // at once; goods listeners are not notified.
        DataProcess process = DataProcess.getInstance();
        process.deleteBykeyAsync(context, KEY_SHOP_CART, null);
        process.deleteBykeyAsync(context,KEY_GOODS_SUM,null);
        process.deleteBykeyAsync(context,KEY_ITEM_IDS,null);
        process.deleteBykeyAsync(context,KEY_SHOP_IDS,null);
        // An empty map, rather than null, stops getExpiredCartData from reloading the old
        // preference copy after a clear.
        mExpiredCartData = new HashMap<>();
        sum = 0;
        groupSum = 0;
        shopIds = "";
        itemIds = "";
        setCartsCount(sum);
    }

    /**
     * 购物车图标状态
     * @return
     */
    public boolean hasGoodsData(){
            // Also checks the saved sum, so the answer is right before the first recount after
            // start, when sum is still 0.
            return (sum > 0 || !TextUtils.isEmpty(DataProcess.getInstance().get(context, KEY_GOODS_SUM)));
    }

    /**
     * 获取购物车门店
     * @return
     */
    public String getShopids() {
        // Loads lazily from the store when the field is empty; this can return null if nothing was
        // ever saved.
        if(TextUtils.isEmpty(shopIds))
            shopIds = DataProcess.getInstance().get(context, KEY_SHOP_IDS);
        return shopIds;
    }

    /**
     * 获取购物车商品
     * @return
     */
    public String getItemids() {
        // Unlike getShopids, this returns "" instead of null when nothing is stored.
        if(TextUtils.isEmpty(itemIds)){
            itemIds = DataProcess.getInstance().get(context, KEY_ITEM_IDS);
        }
        if(TextUtils.isEmpty(itemIds)){
            return "";
        }
        return itemIds;
    }

    /**
     * 设置购物车图标数量
     * @param count
     */
    private void setCartsCount(int count){
        // Pushes the total unit count to each badge observer.
        for (CartObserver observer :
                mCarObserverList) {
            observer.update(count);
        }
    }

    /**
     *
     * 批量修改购物车入口显示
     * @param parentType
     * @param visibility
     */
    public void setCartVisibility(String parentType,int visibility){
        // Each observer is cast to ImageView, so every registered CartObserver must be an
        // ImageView subclass. An empty parentType changes all of them; otherwise only those whose
        // getParentType matches.
        if(mCarObserverList == null){
            return;
        }
        if(TextUtils.isEmpty(parentType)){
            for (CartObserver observer:
                    mCarObserverList) {
                ((ImageView)observer).setVisibility(visibility);
            }
        }else {
            for (CartObserver observer:
                    mCarObserverList) {
                if(TextUtils.equals(parentType,observer.getParentType())){
                    ((ImageView)observer).setVisibility(visibility);
                }
            }
        }
    }

    /**
     * 检查购物车门店依赖关系
     */
    private void check() {
        // Runs only when the cart has goods. It asks the server how the cart's shop ids relate to
        // the current landmark and clears the cart when relationType is 0 or below. A failed or
        // empty response keeps the cart.
        if(hasGoodsData()){
            String landMarkId = bridgeProvider.getJSLandmarkId();
            MainNetworkUtil.getShopLandmarkRelation(context, getShopids(), landMarkId, new ResponseListener() {
                @Override
                public void onResponse(ResponseInfo responseInfo) {
                    if (responseInfo != null && responseInfo.success()) {
                        String sr = responseInfo.getData();
                        if(!TextUtils.isEmpty(sr)){
                            JSONObject obj = JSONObject.parseObject(sr);
                            String data = obj.getString("data");
                            if(!TextUtils.isEmpty(data)){
                                ShopLandmarkRelation shopLandmarkRelation = JSON.parseObject(data,ShopLandmarkRelation.class);
                                if (shopLandmarkRelation != null
                                        && (shopLandmarkRelation.getDoc().getRelationType() <= 0)) {
                                    clearCartData();
                                }

                            }
                        }

                    }
                }
            });
        }
    }

    public int getSum() {
        return sum;
    }

    // 商品种类限定
    private boolean isBeyondGroup(long itemId) {
        // Below 80 entries, adding is always allowed. At or above 80, it re-reads the stored cart
        // synchronously: an item already present may still be added, and a new id is rejected. For
        // example, at groupSum 80, item 12 in the cart gives false and item 99 not in the cart
        // gives true. A missing or unreadable cart gives false.
        if(groupSum < MAXGROUP){
            return false;
        }
        String cartList = DataProcess.getInstance().get(context, KEY_SHOP_CART);
        Map<String, Object> map=null;
        if(!TextUtils.isEmpty(cartList)&& !cartList.equals("false")){
            map = (Map<String, Object>) JSON.parse(cartList);
        }
        if(map==null){
            return false;
        }
        Set<Entry<String, Object>> entrys= map.entrySet();
        for (Entry<String, Object> entry : entrys) {
            if(entry.getKey().equals(""+itemId)){
                return false;
            }

        }
        return true;
    }

    /**
     * setCartData is called from addCart and addCartV2 only while this animation is non-null.
     */
    public void setCurrentAnimation(GoodsToCartAnimation animation){
        this.goodsToCartAnimation = animation;
    }

    /**
     * Returns the first registered HomeListAdapter, which addCart passes as which so that the
     * adapter is not told about its own change.
     */
    public GoodsStateListener getHomeListGoodsStateListener(){
        if (goodsListeners != null) {
            for (GoodsStateListener goodsStateListener:goodsListeners){
                if (goodsStateListener instanceof HomeListAdapter){
                    return goodsStateListener;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first registered GoodsListAdapterV2, which addCartV2 uses in the same way as the
     * home list listener.
     */
    public GoodsStateListener getGategoryListGoodsStateListener(){
        if (goodsListeners != null) {
            for (GoodsStateListener goodsStateListener:goodsListeners){
                if (goodsStateListener instanceof GoodsListAdapterV2){
                    return goodsStateListener;
                }
            }
        }
        return null;
    }

    //添加购物车逻辑
    public synchronized void addCart(Context context,View showToastView,View endLocaltionView,final GoodsCell cell,AddCartListener listener){
        // Checks run in this order: the entry limit, stock, then for limited items login and
        // remaining quota, then the 99-per-item cap, then non-zero ids. Any failed check shows a
        // toast, or opens the login page, and leaves the cell unchanged.
        long shopId,itemId;
        final int stock = cell.getStock();
        final int goodsCount = cell.getGoodsCount();
        boolean isBeyondGroup = isBeyondGroup(cell.getItemId());

        if (!isBeyondGroup){
            if (goodsCount<stock){
                if (cell.isLimit()) {
                    boolean isLogin = PreferenceProvider.instance(this.context).getIsLogin();
                    // A logged-out user is sent to the captcha login page and nothing is added.
                    if(!isLogin){
                        Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA,context);
                        return;
                    }
                    int limitNum = cell.getLimitNum();
                    int buyCount = cell.getBuyCount();
                    // Remaining quota is the limit minus what has already been bought. For
                    // example, limitNum 3 and buyCount 1 give 2, so goodsCount 1 becomes 2, and
                    // the next tap, at 2 not below 2, shows the limit toast.
                    int reserveNum = limitNum - buyCount;
                    if (reserveNum < 1) {
                        EventToast toast = new EventToast(context);
                        toast.showTips(showToastView, "已超限购数");
                        return;
                    }

                    if (goodsCount < reserveNum) {
                        if (goodsCount<MAXSINGLE){
                            shopId = cell.getShopId();
                            itemId = cell.getItemId();
                            if (shopId != 0 && itemId != 0) {
                                int[] start_location = new int[2];
                                // The start point is the window position of endLocaltionView with
                                // x moved to its horizontal middle. For example, x 100 and width
                                // 60 give 130.
                                endLocaltionView.getLocationInWindow(start_location);
                                // 起始位置取视图水平中点
                                start_location[0] = start_location[0] + endLocaltionView.getWidth()/2;
                                //购物车数量加1
                                cell.setGoodsCount(cell.getGoodsCount() + 1);

                                // The cell's count is raised before the listener runs, so onFinish
                                // sees the new value.
                                if (listener != null) {
                                    listener.onFinish(start_location, cell);
                                }
                                SLog.d("nyb","addcart count : " + cell.getGoodsCount() + "-item :" + itemId + "-shopId : " + shopId);
                                // The stored cart changes only when an animation has been set; the
                                // cell's count is raised either way.
                                if (goodsToCartAnimation != null) {
                                    setCartData(itemId + "",cell.getGoodsCount(), shopId, getHomeListGoodsStateListener());
                                    goodsToCartAnimation.setAnim(cell,start_location,String.valueOf(cell.getItemId()),cell.getShopId());
                                }

                            }
                        }else {
                            //已超过最大可购买单品数量
                            EventToast toast = new EventToast(context);
                            toast.showTips(showToastView, "最多可购买99件");
                        }
                    }else {
                        EventToast toast = new EventToast(context);
                        toast.showTips(showToastView, "已超限购数");
                    }
                }else {
                    // For items without a purchase limit, the same add happens with only the
                    // 99-per-item cap and the stock check.
                    if (goodsCount<MAXSINGLE){
                        shopId = cell.getShopId();
                        itemId = cell.getItemId();
                        if (shopId != 0 && itemId != 0) {
                            int[] start_location = new int[2];
                            endLocaltionView.getLocationInWindow(start_location);
                            // 起始位置取视图水平中点
                            start_location[0] = start_location[0] + endLocaltionView.getWidth()/2;
                            //购物车数量加1
                            cell.setGoodsCount(cell.getGoodsCount() + 1);

                            if (listener != null) {
                                listener.onFinish(start_location, cell);
                            }
                            SLog.d("nyb","addcart count : " + cell.getGoodsCount() + "-item :" + itemId + "-shopId : " + shopId);
                            if (goodsToCartAnimation != null) {
                                setCartData(itemId + "",cell.getGoodsCount(), shopId, getHomeListGoodsStateListener());
                                goodsToCartAnimation.setAnim(cell,start_location,String.valueOf(cell.getItemId()),cell.getShopId());
                            }

                        }
                    }else {
                        //已超过最大可购买单品数量
                        EventToast toast = new EventToast(context);
                        toast.showTips(showToastView, "最多可购买99件");
                    }
                }
            }else {
                EventToast toast = new EventToast(context);
                toast.showTips(showToastView,"仅剩 "+stock+" 件");
            }
        }else {
            //已超过购物车商品种类上限
            ToastUtils.show(this.context, -1, "购物车已满\n建议先去结算或清理");
        }
    }

    //添加购物车逻辑
    public synchronized void addCartV2(Context context,View showToastView,
                                       View endLocaltionView, final GoodsCell cell, Commodity.CommodityCell c,
                                       boolean isAdd,String failReason,AddCartListener listener){
        // When isAdd is false, only failReason is shown. Unlike addCart, there is no login or
        // purchase-limit check here.
        if (isAdd){
            final int goodsCount = cell.getGoodsCount();
            long shopId,itemId;
            boolean isBeyondGroup = isBeyondGroup(cell.getItemId());
            if (!isBeyondGroup){
                final int stock = cell.getStock();
                if (goodsCount<stock){
                    if (goodsCount<MAXSINGLE){
                        shopId = cell.getShopId();
                        itemId = cell.getItemId();
                        if (shopId != 0 && itemId != 0) {
                            int[] start_location = new int[2];
                            endLocaltionView.getLocationInWindow(start_location);
                            // 起始位置取视图水平中点
                            start_location[0] = start_location[0] + endLocaltionView.getWidth()/2;
                            //购物车数量加1
                            cell.setGoodsCount(cell.getGoodsCount() + 1);
                            c.setGoodsCount(cell.getGoodsCount());
                            // Without an AddCartListener, which stays null, so setCartData
                            // notifies every goods listener, including the category list.
                            GoodsStateListener goodsStateListener = null;
                            if (listener != null) {
                                listener.onFinish(start_location, cell);
                                goodsStateListener = getGategoryListGoodsStateListener();
                            }
                            if (goodsToCartAnimation != null) {
                                setCartData(itemId + "",cell.getGoodsCount(), shopId, goodsStateListener);
                                goodsToCartAnimation.setAnim(cell,start_location,String.valueOf(cell.getItemId()),cell.getShopId());
                            }
                        }
                    }else {
                        //已超过最大可购买单品数量
                        EventToast toast = new EventToast(context);
                        toast.showTips(showToastView, "最多可购买99件");
                    }
                }else {
                    EventToast toast = new EventToast(context);
                    toast.showTips(showToastView,"仅剩 "+stock+" 件");
                }
            }else {
                //已超过购物车商品种类上限
                ToastUtils.show(this.context, -1, "购物车已满\n建议先去结算或清理");
            }
        }else {
            EventToast toast = new EventToast(context);
            toast.showTips(showToastView,failReason);
        }
    }

    /**
     * Receives true on a successful sync, and also when there was no shop id and the cart was
     * simply cleared.
     */
    public interface SyncListener{
        void onFinishSync(boolean result);
    }

    /**
     * Called with the animation start point and the cell after its count has been raised.
     */
    public interface AddCartListener{
        void onFinish(int[] startLocation,GoodsCell cell);
    }


    /**
     * Receives item id mapped to GoodsInfo; the map is empty when the cart is empty or unreadable.
     */
    public interface GoodsStateListener{
        public void goodsStateChanged(Map<String,GoodsInfo> map);
    }

    /**
     * update gets the total unit count; getParentType is the group that setCartVisibility filters
     * on.
     */
    public interface CartObserver{
        public void update(int sum);
        public String getParentType();
    }
}
