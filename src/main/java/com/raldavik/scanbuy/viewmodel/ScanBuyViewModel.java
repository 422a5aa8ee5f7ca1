/*
 * Connects the scan-and-buy screen to location, the cart module and the shop APIs. Its LiveData
 * fields serve both as inputs and as outputs. A usable location fix triggers a shop lookup, and
 * the first shop found becomes the current shop; that shop syncs the cart and is read again when
 * an item code is added. The view posts scanned codes and item codes, and their observers clear
 * each one to null and then send it to the server or to the cart. Network replies reach the
 * @NetworkCallback methods by request name, and add-cart outcomes arrive through onTrigger only
 * between registerCartUpdateMsg and unRegisterCartUpdateMsg.
 */
package com.raldavik.scanbuy.viewmodel;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.scanbuy.bean.ScanBuyShopInfo;
import com.raldavik.scanbuy.bean.ScanBuyShopResponse;
import com.raldavik.scanbuy.bean.ScanCodeResponse;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.location.Location;
import com.raldavik.sjlh.location.LocationLiveData;

public class ScanBuyViewModel extends GeneralViewModel implements SActionManager.SActionWatcher {

    /**
     * Cart type passed to every ICart call here, so the count listener, the sync and the add all
     * refer to the same cart.
     */
    private static final int TYPE_CART_SCAN_BUY = 0;

    private GeneralLiveData<ScanBuyShopInfo> mShopInfoGeneralLiveData;
    private GeneralLiveData<String> mScanCode;
    private GeneralLiveData<String> mAddCartItemCode;
    private GeneralLiveData<Integer> mMemberCartLiveData;
    private GeneralLiveData<AddCartToastInfo> mAddCartResultLiveData;
    private GeneralLiveData<ScanCodeResponse.ScanCodeEntry> mScanCodeEntryGeneralLiveData;
    private LocationLiveData mLocationLiveData;
    private Observer<Location> mLocationObserver;

    private SActionManager mSActionManager = SActionManager.getInstance();
    /**
     * Forwards each change in the cart's item count to mMemberCartLiveData for the view to show.
     */
    private ICart.CartItemListener mCartItemListener = new ICart.CartItemListener() {
        @Override
        public void onItemCountChanged(int count) {
            mMemberCartLiveData.setValue(count);
        }
    };
    /**
     * Resolved during field initialisation, before the constructor body runs, so the listener
     * registration in the constructor can use it.
     */
    private ICart mICart = ModuleManager.getModule(ICart.class);

    public ScanBuyViewModel(@NonNull Application application) {
        super(application);
        //获取购物车条目
        mICart.registerCartListener(TYPE_CART_SCAN_BUY, mCartItemListener);

        mShopInfoGeneralLiveData = new GeneralLiveData<>();
        // Observed forever with no lifecycle owner, so every non-null shop that becomes current
        // resyncs the cart for that shop id; a null shop leaves the cart untouched.
        mShopInfoGeneralLiveData.observeForever(new Observer<ScanBuyShopInfo>() {
            @Override
            public void onChanged(@Nullable ScanBuyShopInfo scanBuyShopInfo) {
                if (scanBuyShopInfo != null) {
                    syncShoppingCart(scanBuyShopInfo.getId());
                }
            }
        });

        mMemberCartLiveData = new GeneralLiveData<>();
        mAddCartResultLiveData = new GeneralLiveData<>();

        mAddCartItemCode = new GeneralLiveData<>();
        mAddCartItemCode.observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String itemCode) {
                if (TextUtils.isEmpty(itemCode)) {
                    return;
                }
                // Clearing before handling means the same code posted twice still counts as two
                // changes; the null that comes back through this observer is stopped by the empty
                // check above.
                mAddCartItemCode.setValue(null);
                scanBuyCommodityInCart(itemCode);
            }
        });

        mScanCodeEntryGeneralLiveData = new GeneralLiveData<>();
        mScanCode = new GeneralLiveData<>();
        mScanCode.observeForever(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String scanCode) {
                if (TextUtils.isEmpty(scanCode)) {
                    return;
                }
                // Same clear-then-handle pattern as the item code, so scanning one code again
                // still sends a new query.
                mScanCode.setValue(null);
                queryScanCodeType(scanCode);
            }
        });

        mLocationLiveData = new LocationLiveData(application, "gcj02");
        mLocationObserver = new Observer<Location>() {
            @Override
            public void onChanged(@Nullable Location location) {
                // Missing or unavailable fixes are dropped, so a failed fix never clears a shop
                // that was already found.
                if (location == null || !location.isAvailable()) {
                    return;
                }
                onLocationChanged(location);
            }
        };
        // Kept in a field so onCleared can remove this exact observer instance.
        mLocationLiveData.observeForever(mLocationObserver);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mICart.unregisterCartListener(TYPE_CART_SCAN_BUY, mCartItemListener);
        mSActionManager.unregisterActionWatch(this);
        mLocationLiveData.removeObserver(mLocationObserver);
    }

    public void registerCartUpdateMsg() {
        // The key must match the one checked in onTrigger; until this is called, add-cart outcomes
        // never reach mAddCartResultLiveData.
        mSActionManager.registerActionWatch(this, "action_update_scan_buy_shopping_cart");
    }

    public void unRegisterCartUpdateMsg() {
        mSActionManager.unregisterActionWatch(this);
    }

    /**
     * Sends a GET with the fix's latitude and longitude, and the reply reaches the two
     * getShopListWithLocation callbacks by request name. A null location clears the current shop
     * and sends no request.
     */
    private void onLocationChanged(Location location) {
        if (location == null) {
            mShopInfoGeneralLiveData.setValue(null);
            return;
        }
        String url = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/shop/locate";
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("latitude", location.getLatitude())
                .addParam("longitude", location.getLongitude())
                .into(this, "getShopListWithLocation")
                .buildJsonRequest(ScanBuyShopResponse.class)
                .send();
    }

    @NetworkCallback(name = "getShopListWithLocation", type = ResponseType.SUCCESS)
    private void onGetShopListWithLocation(ScanBuyShopResponse response) {
        // A missing or empty shop list is treated like a failure. Otherwise only index 0 is used:
        // if three shops come back, the first becomes current and the constructor's observer syncs
        // its cart.
        if (response == null || response.getEntry() == null || response.getEntry().isEmpty()) {
            mShopInfoGeneralLiveData.setValue(null);
            return;
        }
        ScanBuyShopInfo scanBuyShopInfo = response.getEntry().get(0);
        mShopInfoGeneralLiveData.setValue(scanBuyShopInfo);
    }

    @NetworkCallback(name = "getShopListWithLocation", type = ResponseType.FAILED)
    private void onGetShopListWithLocationFailure(CommonError error) {
        // Clearing the shop makes a later add-to-cart post the fixed failure toast instead of
        // calling the cart.
        mShopInfoGeneralLiveData.setValue(null);
    }

    public GeneralLiveData<ScanBuyShopInfo> getShopInfoGeneralLiveData() {
        return this.mShopInfoGeneralLiveData;
    }

    public GeneralLiveData<Integer> getMemberCartLiveData() {
        return this.mMemberCartLiveData;
    }

    public GeneralLiveData<String> getScanCode() {
        return this.mScanCode;
    }

    public GeneralLiveData<AddCartToastInfo> getAddCartResultLiveData() {
        return mAddCartResultLiveData;
    }

    public GeneralLiveData<ScanCodeResponse.ScanCodeEntry> getScanCodeEntryGeneralLiveData() {
        return mScanCodeEntryGeneralLiveData;
    }

    public GeneralLiveData<String> getAddCartItemCode() {
        return mAddCartItemCode;
    }

    private void syncShoppingCart(long shopId) {
        mICart.syncShoppingCart(TYPE_CART_SCAN_BUY, shopId);
    }

    /**
     * Needs a current shop. Without one it posts a failure toast and stops; with one it adds one
     * unit of the code to that shop's cart. No result is returned here.
     */
    private void scanBuyCommodityInCart(String code) {
        ScanBuyShopInfo value = mShopInfoGeneralLiveData.getValue();
        if (value == null) {
            AddCartToastInfo addCartToastInfo = new AddCartToastInfo(false, "请联系店员提供店铺码扫码进店，谢谢!");
            mAddCartResultLiveData.setValue(addCartToastInfo);
            return;
        }
        mICart.addCartItem(TYPE_CART_SCAN_BUY, value.getId(), code, 1);
    }

    @Override
    public void onTrigger(String key, SActionMessage message) {
        if (TextUtils.equals(key, "action_update_scan_buy_shopping_cart")) {
            if (message != null) {
                if (message.argBool) {
                    AddCartToastInfo addCartToastInfo = new AddCartToastInfo(message.argBool, "加购成功");
                    mAddCartResultLiveData.setValue(addCartToastInfo);
                } else {
                    if (!TextUtils.isEmpty(message.msg)) {
                        AddCartToastInfo addCartToastInfo = new AddCartToastInfo(message.argBool, message.msg);
                        mAddCartResultLiveData.setValue(addCartToastInfo);
                    }
                }
            }
        }
    }

    /**
     * Sends the raw code as a form-encoded POST field; the reply reaches the queryScanCodeType
     * callbacks by name.
     */
    private void queryScanCodeType(String code) {
        String url = UrlProvider.getHttpsUrlPrefix() + "/lianhua/smg/shop/checkShopOrItem";
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(url)
                .addParam("code", code)
                .into(this, "queryScanCodeType")
                .buildJsonRequest(ScanCodeResponse.class)
                .send();
    }

    @NetworkCallback(name = "queryScanCodeType", type = ResponseType.SUCCESS)
    private void onQueryScanCodeTypeSuccess(ScanCodeResponse scanCodeResponse) {
        // A missing entry posts null, the same value the failure callback posts.
        if (scanCodeResponse == null || scanCodeResponse.getEntry() == null) {
            mScanCodeEntryGeneralLiveData.setValue(null);
            return;
        }
        ScanCodeResponse.ScanCodeEntry entry = scanCodeResponse.getEntry();
        mScanCodeEntryGeneralLiveData.setValue(entry);
    }

    @NetworkCallback(name = "queryScanCodeType", type = ResponseType.FAILED)
    private void onQueryScanCodeTypeFailed(CommonError error) {
        mScanCodeEntryGeneralLiveData.setValue(null);
    }

    /**
     * The entry is handed to into() as extra data and comes back as the second parameter of the
     * getShopInfoById callbacks, so the reply can be merged into it.
     */
    private void queryShopInfoWithId(final ScanCodeResponse.ScanCodeEntry entry) {
        String url = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/shop/getShop";
        RequestBuilder.obtain()
                .get()
                .setUrl(url)
                .addParam("shop", entry.getShopId())
                .into(this, "getShopInfoById", entry)
                .buildJsonRequest(ScanBuyShopResponse.class)
                .send();
    }

    @NetworkCallback(name = "getShopInfoById", type = ResponseType.SUCCESS)
    private void onQueryShopInfoWithId(ScanBuyShopResponse scanBuyShopResponse, ScanCodeResponse.ScanCodeEntry entry) {
        // The same entry object is posted either way. If no shop is found, its code type becomes
        // "OTHER"; otherwise the first shop returned is attached to it.
        if (scanBuyShopResponse == null || scanBuyShopResponse.getEntry() == null || scanBuyShopResponse.getEntry().isEmpty()) {
            entry.setCodeType("OTHER");
        } else {
            entry.setShop(scanBuyShopResponse.getEntry().get(0));
        }
        mScanCodeEntryGeneralLiveData.setValue(entry);
    }

    @NetworkCallback(name = "getShopInfoById", type = ResponseType.FAILED)
    private void onQueryShopInfoWithId(CommonError error, ScanCodeResponse.ScanCodeEntry entry) {
        // A failed lookup also marks the entry "OTHER", so observers receive it whether or not the
        // request succeeded.
        entry.setCodeType("OTHER");
        mScanCodeEntryGeneralLiveData.setValue(entry);
    }

    /**
     * Outcome of one add-to-cart attempt for the view: the success flag and the text to show.
     */
    public static class AddCartToastInfo {
        public boolean result;
        public String msg;

        public AddCartToastInfo(boolean result, String msg) {
            this.result = result;
            this.msg = msg;
        }
    }
}
