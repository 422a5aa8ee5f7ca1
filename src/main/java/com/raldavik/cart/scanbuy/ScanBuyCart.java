/*
 * Keeps a shopper's scan-and-buy cart for one shop as live data and keeps it in step with a
 * server. Each cart operation reads the cart id from the current entry and sends a request tagged
 * with a callback name. The matching success handler posts the returned entry into the member cart
 * live data. An observer set up in the constructor turns every posted entry into the derived
 * outputs (display rows, standard and weighed lines, shopping bags, settlement amounts) and tells
 * count listeners the new total. syncShoppingCart comes first, since the other operations need a
 * loaded cart and the shop id it stores.
 */
package com.raldavik.cart.scanbuy;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.raldavik.cart.IShoppingCart;
import com.raldavik.cart.bean.CartItemBreak;
import com.raldavik.cart.bean.CartItemEmpty;
import com.raldavik.cart.bean.CartShopInfo;
import com.raldavik.cart.bean.SettlementInfo;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ICart;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanBuyCart extends GeneralViewModel implements IShoppingCart, SActionManager.SActionWatcher{

    private long mShopId;
    private CartShopInfo mShopInfo;
    /**
     * Orders cart lines by ascending line number. A null on either side compares as equal, and
     * equal line numbers return 1, the same as a greater one.
     */
    private Comparator<MemberCartItem> mItemsLineNumberComparator = new Comparator<MemberCartItem>() {

        @Override
        public int compare(MemberCartItem o1, MemberCartItem o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }

            return o1.getLineNo() < o2.getLineNo() ? -1 : 1;
        }
    };

    /**
     * Holds true when a settle response carries an entry, and false for a failed request or an
     * empty response.
     */
    private GeneralLiveData<Boolean> mSettleResult = new GeneralLiveData<>();
    private SActionManager mSActionManager;
    /**
     * Called with the cart's item count each time a new entry is posted; held in a plain list, so
     * it keeps duplicates.
     */
    private List<ICart.CartItemListener> mCartItemListeners;

    /**
     * Holds the server's cart for this view model; every value set here, null included, feeds the
     * observer that rebuilds the outputs below.
     */
    private GeneralLiveData<MemberCartEntry> mMemberCartLiveData;
    private GeneralLiveData<List<Object>> mScanBuyItems;
    private GeneralLiveData<List<MemberCartItem>> mScanBuyStandardItems;
    private GeneralLiveData<List<MemberCartItem>> mScanBuyWeighItems;
    private GeneralLiveData<SettlementInfo> mScanBuyAccountLiveData;
    private GeneralLiveData<String> mScanBuyOperationMsg;
    private GeneralLiveData<List<ItemInfo>> mShoppingBagLiveData;
    private GeneralLiveData<Boolean> mLoadingLiveData;

    public ScanBuyCart(Application application) {
        super(application);
        mSActionManager = SActionManager.getInstance();
        mCartItemListeners = new ArrayList<>();
        mMemberCartLiveData = new GeneralLiveData<>();
        // observeForever takes no lifecycle owner, so this observer stays attached for the whole
        // life of the view model and runs on every setValue.
        mMemberCartLiveData.observeForever(new Observer<MemberCartEntry>() {
            @Override
            public void onChanged(@Nullable MemberCartEntry entry) {
                notifyCartInfoChanged(entry);
                /**
                 * 通知购物车被监听者当前购物车中数量
                 */
                notifyCartListener(entry);
            }
        });
        mScanBuyItems = new GeneralLiveData<>();
        mScanBuyStandardItems = new GeneralLiveData<>();
        mScanBuyWeighItems = new GeneralLiveData<>();
        mScanBuyAccountLiveData = new GeneralLiveData<>();
        mScanBuyOperationMsg = new GeneralLiveData<>();
        mShoppingBagLiveData = new GeneralLiveData<>();
        mLoadingLiveData = new GeneralLiveData<>();

        // Lets a login change refetch the cart by its id; the watch is removed in onCleared.
        mSActionManager.registerActionWatch(this, "login_status_changed");
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mSActionManager.unregisterActionWatch(this);
    }

    private void notifyCartListener(MemberCartEntry entry) {
        int count = getCartItemsCount(entry);

        for (ICart.CartItemListener listener: mCartItemListeners) {
            listener.onItemCountChanged(count);
        }
    }

    /**
     * Returns 0 for a null entry or one with no lines, whatever count the entry reports; otherwise
     * it returns the entry's own item total, not the number of lines.
     */
    private int getCartItemsCount(MemberCartEntry entry) {
        if (entry == null || entry.getLines() == null || entry.getLines().isEmpty()) {
            return 0;
        }

        return entry.getItemCounts();
    }

    public GeneralLiveData<Boolean> getLoadingLiveData() {
        return mLoadingLiveData;
    }

    public GeneralLiveData<MemberCartEntry> getMemberCartLiveData() {
        return mMemberCartLiveData;
    }

    public GeneralLiveData<List<Object>> getScanBuyItems() {
        return mScanBuyItems;
    }

    public GeneralLiveData<SettlementInfo> getScanBuyAccountLiveData() {
        return mScanBuyAccountLiveData;
    }

    public GeneralLiveData<String> getScanBuyOperationMsg() {
        return mScanBuyOperationMsg;
    }

    public GeneralLiveData<List<ItemInfo>> getShoppingBagLiveData() {
        return mShoppingBagLiveData;
    }

    /**
     * A null entry sets all five outputs to null. Otherwise the lists already held by the live
     * data are cleared and refilled in place, so observers get the same list instances back.
     */
    private void notifyCartInfoChanged(MemberCartEntry entry) {
        if (entry == null) {
            mScanBuyItems.setValue(null);
            mScanBuyWeighItems.setValue(null);
            mScanBuyStandardItems.setValue(null);
            mScanBuyAccountLiveData.setValue(null);
            mShoppingBagLiveData.setValue(null);
            return;
        }

        List<MemberCartItem> items = entry.getLines();

        List<Object> scanItems = mScanBuyItems.getValue();
        if (scanItems == null) {
            scanItems = new ArrayList<>();
        }

        List<MemberCartItem> standard = mScanBuyStandardItems.getValue();
        if (standard == null) {
            standard = new ArrayList<>();
        }
        List<MemberCartItem> weighted = mScanBuyWeighItems.getValue();
        if (weighted == null) {
            weighted = new ArrayList<>();
        }
        scanItems.clear();
        standard.clear();
        weighted.clear();

        SettlementInfo settlementInfo = mScanBuyAccountLiveData.getValue();
        if (settlementInfo == null) {
            settlementInfo = new SettlementInfo();
        }
        List<ItemInfo> shoppingBag = mShoppingBagLiveData.getValue();
        if (shoppingBag == null) {
            shoppingBag = new ArrayList<>();
        }
        shoppingBag.clear();
        // The entry is non-null at this point. This branch covers missing or empty lines: it shows
        // a single placeholder row and clears the settlement amounts.
        if (entry == null || entry.getLines() == null || entry.getLines().isEmpty()) {
            scanItems.add(new CartItemEmpty());
            settlementInfo.clear();
        } else {
            for (int i = 0; i < items.size(); i ++) {
                MemberCartItem item = items.get(i);
                if (item == null) { continue; }
                // Lines of gdType 1 go to the shopping bag list, built with the stored shop id,
                // and do not appear among the scanned rows. Other lines split by input type: 0 is
                // standard, and any other value is weighed.
                if (item.getGdType() == 1) {
                    shoppingBag.add(item.createItemInfo(mShopId));
                } else {
                    if (item.getInputType() == 0) {
                        standard.add(item);
                    } else {
                        weighted.add(item);
                    }

                    // Both lists are re-sorted after each line is added, so after the loop each
                    // group is in line-number order.
                    Collections.sort(standard, mItemsLineNumberComparator);
                    Collections.sort(weighted, mItemsLineNumberComparator);
                }
            }

            // A cart holding only bag lines still shows the placeholder. Otherwise the rows are
            // the shop header (only if setShopInfo was called), the standard rows, a break only
            // when both groups are non-empty, the weighed rows, then four trailing breaks.
            if (standard.isEmpty() && weighted.isEmpty()) {
                scanItems.add(new CartItemEmpty());
            } else {
                if (mShopInfo != null) {
                    scanItems.add(mShopInfo);
                }

                // Rows take the shop id stored on the entry, which the response handlers set from
                // mShopId.
                List<ItemInfo> itemStandard = createItemInfo(standard, entry.getShopId());
                // Segment positions are set per group, so each group has its own top and bottom.
                updateItemSegmentPosition(itemStandard);
                scanItems.addAll(itemStandard);

                if (!standard.isEmpty() && !weighted.isEmpty()) {
                    scanItems.add(new CartItemBreak());
                }

                List<ItemInfo> itemWeighted = createItemInfo(weighted, entry.getShopId());
                updateItemSegmentPosition(itemWeighted);
                scanItems.addAll(itemWeighted);
                scanItems.add(new CartItemBreak());
                scanItems.add(new CartItemBreak());
                scanItems.add(new CartItemBreak());
                scanItems.add(new CartItemBreak());
            }

            // Amounts are copied only when the entry has lines; otherwise the clear above applies.
            settlementInfo.setAmount(entry.getAmount());
            settlementInfo.setBaseAmount(entry.getBaseAmount());
        }

        // The row list is posted before the other outputs.
        mScanBuyItems.setValue(scanItems);
        mScanBuyWeighItems.setValue(weighted);
        mScanBuyStandardItems.setValue(standard);
        mScanBuyAccountLiveData.setValue(settlementInfo);
        mShoppingBagLiveData.setValue(shoppingBag);
    }

    /**
     * Builds one ItemInfo per line, in the same order as the lines.
     */
    private List<ItemInfo> createItemInfo(List<MemberCartItem> items, long shopId) {
        List<ItemInfo> result = new ArrayList<>();
        for(MemberCartItem item : items) {
            result.add(item.createItemInfo(shopId));
        }
        return result;
    }

    /**
     * Sets each item's place within its group: a lone item is SINGLE; otherwise the first is TOP,
     * the last is BOTTOM and the rest are MIDDLE. For example, three items become TOP, MIDDLE,
     * BOTTOM, and an empty list is left untouched.
     */
    private void updateItemSegmentPosition(List<ItemInfo> items) {
        int size = items.size();
        int i = 0;
        for(ItemInfo item : items) {
            if (size == 1) {
                item.setSegmentPosition(ItemInfo.SegmentPosition.SINGLE);
            } else if (i == 0) {
                item.setSegmentPosition(ItemInfo.SegmentPosition.TOP);
            } else if (i == size - 1) {
                item.setSegmentPosition(ItemInfo.SegmentPosition.BOTTOM);
            } else {
                item.setSegmentPosition(ItemInfo.SegmentPosition.MIDDLE);
            }
            i++;
        }
    }

    @Override
    public void syncShoppingCart(long shopId) {
        // Response handlers stamp this id onto every entry they post, so it must be set before any
        // cart response arrives.
        mShopId = shopId;
        getShoppingCart(shopId);
    }

    /**
     * 设置门店信息
     * @param shopId 门店id
     * @param shopName 门店名称
     */
    public void setShopInfo(long shopId, String shopName) {
        // The header row appears only on the next rebuild of the rows; the current rows are not
        // redrawn.
        mShopInfo = new CartShopInfo(shopId, shopName);
    }

    @Override
    public void addCartItem(long shopId, String barcode, int count) {
        // The count argument is not sent; createItemInCart always requests a quantity of 1.
        MemberCartEntry memberCart = mMemberCartLiveData.getValue();

        // With no cart loaded, this reports failure through the scan-buy update action, with
        // argBool false and a message, and sends no request.
        if (memberCart == null) {
            SActionMessage message = SActionMessage.obtain();
            message.argBool = false;
            message.msg = "获取购物车失败";
            mSActionManager.triggerAction("action_update_scan_buy_shopping_cart", message);
            return;
        }

        createItemInCart(shopId, memberCart.getCartId(), barcode);
    }

    @Override
    public void updateCartItem(long shopId, String code, int count) {
        // Like delete and clear, this does nothing when no cart is loaded.
        MemberCartEntry memberCart = mMemberCartLiveData.getValue();
        if (memberCart == null) {
            return;
        }

        updateCommodityInCart(shopId, memberCart.getCartId(), code, count);
    }

    @Override
    public void deleteCartItem(long shopId, String code) {
        MemberCartEntry memberCart = mMemberCartLiveData.getValue();
        if (memberCart == null) { return; }

        deleteCommodityInCart(shopId, memberCart.getCartId(), code);
    }

    @Override
    public void clearCart(long shopId) {
        MemberCartEntry memberCart = mMemberCartLiveData.getValue();
        if (memberCart == null) {
            return;
        }

        clearCartItem(shopId, memberCart.getCartId());
    }

    @Override
    public void registerCartListener(ICart.CartItemListener listener) {
        if (listener == null) {
            return;
        }

        // Null is ignored. The same listener registered twice is called twice per change.
        mCartItemListeners.add(listener);
    }

    @Override
    public void unregisterCartListener(ICart.CartItemListener listener) {
        mCartItemListeners.remove(listener);
    }

    private void clearCartItem(long shop, String cartId) {
        String url = String.format("%slianhua/smg/cart/clean", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .addParam("cartId", cartId)
                .addParam("shop", shop)
                .into(this, "clearCartItem")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "clearCartItem", type = ResponseType.SUCCESS)
    private void onClearCartItemSuccess(MemberCartResponse response) {
        if (response == null) {
            return;
        }
        mMemberCartLiveData.setValue(response.getEntry());
    }

    @NetworkCallback(name = "clearCartItem", type = ResponseType.FAILED)
    private void onClearCartItemFailure(CommonError error) {
        if (error != null) {
            mScanBuyOperationMsg.setValue(error.getMessage());
        }
    }

    /**
     * Fetches the cart by shop only; shares the getMemberCart handlers with the overload below.
     */
    private void getShoppingCart(long shopId) {

        String url = String.format("%slianhua/smg/cart/getMemberCart", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("shop", shopId)
                .into(this, "getMemberCart")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    /**
     * Adds the cart id to the fetch; used after a login change so the existing cart is fetched
     * again.
     */
    private void getShoppingCart(String cartId, long shopId) {

        String url = String.format("%slianhua/smg/cart/getMemberCart", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("shop", shopId)
                .addParam("cartId", cartId)
                .into(this, "getMemberCart")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "getMemberCart", type = ResponseType.SUCCESS)
    private void getMemberCartSuccess(MemberCartResponse response) {
        // A null response clears the cart, so the observer nulls every output and count listeners
        // get 0.
        if (response == null) {
            mMemberCartLiveData.setValue(null);
            return;
        }

        MemberCartEntry entry = response.getEntry();
        if (entry != null) {
            entry.setShopId(mShopId);
        }
        mMemberCartLiveData.setValue(entry);
    }

    @NetworkCallback(name = "getMemberCart", type = ResponseType.FAILED)
    private void getMemberCartFailure(CommonError error) {
        // When no cart is loaded yet, this posts the placeholder row directly, without going
        // through the observer; an already loaded cart is left as it is.
        if (mMemberCartLiveData.getValue() == null) {
            List<Object> objs = new ArrayList<>();
            objs.add(new CartItemEmpty());
            mScanBuyItems.setValue(objs);
        }
    }

    private void createItemInCart(long shopId, String cartId, String barcode) {
        // Returns without a request, and without any failure action, when the shop id is not
        // positive or the cart id is null or empty.
        if (shopId <= 0) {
            return;
        }

        if (TextUtils.isEmpty(cartId)) {
            return;
        }

        scanBuyCommodityInCart(shopId, cartId, barcode, 1);
    }

    private void scanBuyCommodityInCart(long shop, String cartId, String code, int qty) {
        String url = String.format("%slianhua/smg/cart/item/add", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .addParam("cartId", cartId)
                .addParam("code", code)
                .addParam("qty", qty)
                .addParam("shop", shop)
                .into(this, "scanAddItem")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "scanAddItem", type = ResponseType.SUCCESS)
    private void onScanAddItemSuccess(MemberCartResponse response) {
        mLoadingLiveData.setValue(false);
        if (response == null) {
            return;
        }

        // The cart is updated before the action fires, so action handlers see the new cart. A
        // response with no entry still fires the action, with argBool false.
        MemberCartEntry entry = response.getEntry();
        if (entry != null) {
            entry.setShopId(mShopId);
            mMemberCartLiveData.setValue(entry);
        }

        SActionMessage message = SActionMessage.obtain();
        message.argBool = entry != null;
        mSActionManager.triggerAction("action_update_scan_buy_shopping_cart", message);
    }

    @NetworkCallback(name = "scanAddItem", type = ResponseType.FAILED)
    private void onScanAddItemFailure(CommonError error) {
        mLoadingLiveData.setValue(false);
        SActionMessage message = SActionMessage.obtain();
        message.argBool = false;
        // The failure action carries the error's message for display.
        message.msg = error.getMessage();
        mSActionManager.triggerAction("action_update_scan_buy_shopping_cart", message);
    }

    private void updateCommodityInCart(long shop, String cartId, String code, int qty) {
        String url = String.format("%slianhua/smg/cart/item/update", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .addParam("cartId", cartId)
                .addParam("code", code)
                .addParam("qty", qty)
                .addParam("shop", shop)
                .into(this, "updateCommodityInCart")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "updateCommodityInCart", type = ResponseType.SUCCESS)
    private void updateCommodityInCartSuccess(MemberCartResponse response) {
        mLoadingLiveData.setValue(false);
        if (response == null) { return; }

        if (response.getEntry() != null) {
            response.getEntry().setShopId(mShopId);
            mMemberCartLiveData.setValue(response.getEntry());
        }
    }

    @NetworkCallback(name = "updateCommodityInCart", type = ResponseType.FAILED)
    private void updateCommodityInCartFailure(CommonError error) {
        mLoadingLiveData.setValue(false);
        if (error != null) {
            mScanBuyOperationMsg.setValue(error.getMessage());
        }
    }

    private void deleteCommodityInCart(long shop, String cartId, String code) {
        // Unlike add, update and clear, delete shows loading before it sends; both of its handlers
        // turn it off again.
        mLoadingLiveData.setValue(true);
        String url = String.format("%slianhua/smg/cart/item/delete", UrlProvider.getHttpsUrlPrefix());
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .addParam("cartId", cartId)
                .addParam("code", code)
                .addParam("shop", shop)
                .into(this, "deleteCommodityInCart")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "deleteCommodityInCart", type = ResponseType.SUCCESS)
    private void deleteCommodityInCartSuccess(MemberCartResponse response) {
        mLoadingLiveData.setValue(false);
        // A null response or entry keeps the current cart as it is.
        if (response == null || response.getEntry() == null) {
            return;
        }

        response.getEntry().setShopId(mShopId);

        mMemberCartLiveData.setValue(response.getEntry());
    }

    @NetworkCallback(name = "deleteCommodityInCart", type = ResponseType.FAILED)
    private void deleteCommodityInCartFailure(CommonError error) {
        mLoadingLiveData.setValue(false);
        if (error != null) {
            mScanBuyOperationMsg.setValue(error.getMessage());
        }

    }

    @Override
    public void onTrigger(String actionId, SActionMessage message) {
        if (TextUtils.equals(actionId, "login_status_changed")) {
            // Boolean.valueOf is true only for "true", ignoring case; null or any other text
            // counts as not logged in and does nothing.
            boolean isLogin = Boolean.valueOf(message.msg);
            if (isLogin) {
                MemberCartEntry memberCart = mMemberCartLiveData.getValue();

                // A refetch happens only if a cart with an id is already loaded.
                if (memberCart != null && memberCart.getCartId() != null) {
                    getShoppingCart(memberCart.getCartId(), mShopId);
                }

            }
        }
    }

    public GeneralLiveData<Boolean> getSettleResult() {
        return mSettleResult;
    }

    /**
     * Takes the cart id and shop id from the currently loaded entry, so a cart must already be
     * loaded.
     */
    public void settleShoppingCart() {
        mLoadingLiveData.setValue(true);
        String url = String.format("%slianhua/smg/cart/settle", UrlProvider.getHttpsUrlPrefix());

        MemberCartEntry memberCart = mMemberCartLiveData.getValue();

        String cartId = memberCart.getCartId();
        long shop = memberCart.getShopId();

        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("cartId", cartId)
                .addParam("shop", shop)
                .into(this, "settleCart")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "settleCart", type = ResponseType.SUCCESS)
    private void onCartSettleSuccess(MemberCartResponse response) {
        mLoadingLiveData.setValue(false);
        // A settle success counts only when the response has an entry. The member cart itself is
        // not updated here.
        if (response == null || response.getEntry() == null) {
            mSettleResult.setValue(false);
            return;
        }
        mSettleResult.setValue(true);
    }

    @NetworkCallback(name = "settleCart", type = ResponseType.FAILED)
    private void onCartSettleFailure(CommonError error) {
        mLoadingLiveData.setValue(false);
        mSettleResult.setValue(false);
    }

    @Override
    public int getCartType() {
        return TYPE_CART_SCAN_BUY;
    }
}
