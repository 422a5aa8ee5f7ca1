/*
 * Scan-and-buy shopping cart screen for one shop: it shows the cart items, the amount to pay and
 * the shopping bag count, and lets the user clear the cart, add bags, log in and settle. All data
 * comes from the shared ScanBuyCart taken from the cart module in onCreate, which also receives
 * the shop id and name from the fragment arguments. onCreateView builds the views and subscribes
 * to the cart's LiveData. Each onResume refreshes the login hint and asks the cart to sync.
 * Settlement starts with settleShoppingCart, and its result LiveData opens SettlementBillActivity
 * on success.
 */
package com.raldavik.cart.scanbuy.view;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldavik.cart.CartModule;
import com.raldavik.cart.IShoppingCart;
import com.raldavik.cart.R;
import com.raldavik.cart.activity.SettlementBillActivity;
import com.raldavik.cart.bean.CartItemsListAdapter;
import com.raldavik.cart.bean.SettlementInfo;
import com.raldavik.cart.scanbuy.MemberCartEntry;
import com.raldavik.cart.scanbuy.ScanBuyCart;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.AddCartDialogInfo;
import com.raldavik.sjlh.common.model.ItemInfo;
import com.raldavik.sjlh.common.view.TabletBar;
import com.raldavik.sjlh.widget.AddCartDialog;
import com.raldavik.sjlh.widget.CloseableDialog;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.widget.dialog.AbsDialogWidget;
import com.raldavik.widget.dialog.LoadingDialog;
import com.raldavik.widget.view.MoneyTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class ScanBuyCartFragment extends Fragment implements IPageTracker {
    private long mShopId;

    private String mShopName;

    private SwipeMenuRecyclerView mItemsRecyclerView;

    private TextView mShoppingBagCount;

    private View mShoppingBag;

    private View mLoginToast;

    private View mGoPay;

    private View mClearCart;

    private MoneyTextView mTVAmount;

    private CartItemsListAdapter mItemsAdapter;

    private ScanBuyCart mScanBuyCart;

    private BridgeProvider mBridgeProvider;

    private TabletBar mTabletBar;

    /**
     * Loading dialog currently shown, or null; showLoading and dismissLoading keep at most one
     * open.
     */
    private AbsDialogWidget mLoading;

    /**
     * shopId must be a decimal number that fits in a long, or Long.parseLong throws
     * NumberFormatException, also for null. For example, "1024" is stored as 1024L under the key
     * shopId.
     */
    public static Fragment instance(String shopId, String shopName) {
        Fragment fragment = new ScanBuyCartFragment();
        Bundle arg = new Bundle();
        arg.putLong("shopId", Long.parseLong(shopId));
        arg.putString("shopName", shopName);
        fragment.setArguments(arg);
        return fragment;
    }



    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // Without arguments, mShopId stays 0 and mShopName stays null, and those values are still
        // passed to the cart.
        if (argument != null) {
            mShopId = argument.getLong("shopId");
            mShopName = argument.getString("shopName");
        }
        mBridgeProvider = BridgeProvider.instance(getContext());
        ICart iCart = ModuleManager.getModule(ICart.class);
        // The cast requires the module to be a CartModule whose scan-buy cart type returns a
        // ScanBuyCart; anything else throws ClassCastException.
        mScanBuyCart = (ScanBuyCart) ((CartModule)iCart).getShoppingCart(IShoppingCart.TYPE_CART_SCAN_BUY);
        mScanBuyCart.setShopInfo(mShopId, mShopName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_buy_cart, container, false);
        mTabletBar = v.findViewById(R.id.scan_buy_tablet);
        mTabletBar.setTitle("扫码购购物车");
        mTabletBar.setPermeateStyle();
        mClearCart = mTabletBar.addFunctionTextView("清空");
        mClearCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkCancelDialog okCancelDialog = new OkCancelDialog(getActivity());
                okCancelDialog.setTitle("温馨提示");
                okCancelDialog.setContent("确定一键清空购物车所有商品吗？");
                okCancelDialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {

                    @Override
                    public void onClick(int btnKind, String message) {
                        // Only the OK button clears the cart; cancelling leaves it untouched.
                        if (btnKind == AbsDialogWidget.OK) {
                            mScanBuyCart.clearCart(mShopId);
                        }
                    }
                });
                okCancelDialog.show();
            }
        });
        mTabletBar.setBackLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mItemsRecyclerView = (SwipeMenuRecyclerView) v.findViewById(R.id.standard_item_list);
        mLoginToast = v.findViewById(R.id.cart_login);
        mTVAmount = v.findViewById(R.id.cart_amount);
        mShoppingBag = v.findViewById(R.id.shopping_bag);
        mShoppingBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddCartDialog();
            }
        });
        mShoppingBagCount = v.findViewById(R.id.shopping_bag_count);
        mLoginToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint opens captcha login only while logged out; once the user is logged in,
                // taps do nothing.
                if (!mBridgeProvider.isLogin()) {
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, getActivity());
                }
            }
        });
        mGoPay = v.findViewById(R.id.go_pay);
        mGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settlement needs a login and at least one item in the current member cart. The
                // outcome arrives later through getSettleResult, which is handled in
                // setupCartInfoObserver.
                if (!mBridgeProvider.isLogin()) {
                    return;
                }
                MemberCartEntry cartEntry = mScanBuyCart.getMemberCartLiveData().getValue();
                if (cartEntry == null || cartEntry.getItemCounts() < 1) {
                    return;
                }
                mScanBuyCart.settleShoppingCart();
            }
        });
        // The adapter supplies both the swipe menu and its click handling, so swipe actions on an
        // item go through the same adapter that holds the cart.
        mItemsAdapter = new CartItemsListAdapter(getActivity(), mScanBuyCart);
        mItemsRecyclerView.setSwipeMenuCreator(mItemsAdapter.getSwipeMenuCreator());
        mItemsRecyclerView.setSwipeMenuItemClickListener(mItemsAdapter.getMenuItemClickListener());
        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mItemsRecyclerView.setAdapter(mItemsAdapter);
        setupCartInfoObserver();
        return v;
    }

    private void showLoading() {
        // A loading dialog already on screen is kept, so repeated true values do not stack
        // dialogs.
        if (mLoading != null && mLoading.isShowing()) {
            return;
        }
        mLoading = new LoadingDialog(getActivity());
        mLoading.show();
    }

    private void dismissLoading() {
        if (mLoading == null || !mLoading.isShowing()) {
            return;
        }
        mLoading.dismiss();
        // Dropping the reference lets the next showLoading create a fresh dialog.
        mLoading = null;
    }

    private void showAddCartDialog() {
        final AddCartDialog dialog = new AddCartDialog(getActivity());
        AddCartDialogInfo info = new AddCartDialogInfo();
        info.setDialogTitle("选择购物袋");
        info.setTips("购买后到扫码购专属出口领取");
        // The dialog starts from the bag list's current value, which is null if the LiveData has
        // not been set yet.
        info.setItems(mScanBuyCart.getShoppingBagLiveData().getValue());
        dialog.setAddCartDialogInfo(info);
        dialog.setAddCartClickListener(new AddCartDialog.AddCartClickListener() {
            @Override
            public void onItemAdd(ItemInfo itemInfo) {
                if (itemInfo == null) {
                    return;
                }
                // Adding from the dialog always adds one unit, while updates send the count chosen
                // in the dialog.
                mScanBuyCart.addCartItem(itemInfo.getShopId(),
                        itemInfo.getItemId(), 1);
            }

            @Override
            public void onItemUpdate(ItemInfo itemInfo) {
                if (itemInfo == null) {
                    return;
                }
                mScanBuyCart.updateCartItem(itemInfo.getShopId(),
                        itemInfo.getItemId(), itemInfo.getCount());
            }

            @Override
            public void onItemDelete(ItemInfo itemInfo) {
                if (itemInfo == null) {
                    return;
                }
                mScanBuyCart.deleteCartItem(itemInfo.getShopId(),
                        itemInfo.getItemId());
            }
        });
        dialog.show();
        // Keeps the open dialog in step with later bag list changes. Null or empty lists are
        // ignored, so the dialog keeps its last items.
        Observer<List<ItemInfo>> observer = new Observer<List<ItemInfo>>() {
            @Override
            public void onChanged(@Nullable List<ItemInfo> items) {
                if (items == null || items.isEmpty()) {
                    return;
                }
                if (dialog != null) {
                    dialog.updateDialogItemInfo(items);
                }
            }
        };
        mScanBuyCart.getShoppingBagLiveData().observe(this, observer);
        // The bag observer lives only as long as the dialog; removing it on dismiss stops updates
        // to a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mScanBuyCart.getShoppingBagLiveData().removeObserver(observer);
            }
        });
        // The cart's loading state drives the shared loading dialog, and a null value leaves the
        // dialog as it is. This observer is bound to the fragment's lifecycle, not to the bag
        // dialog.
        mScanBuyCart.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                if (loading == null) {
                    return;
                }
                if (loading) {
                    showLoading();
                } else {
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLogin = mBridgeProvider.isLogin();
        // INVISIBLE rather than GONE keeps the hint's space in the layout while the user is logged
        // in.
        mLoginToast.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);
        mGoPay.setSelected(getGoPaySelect());
        // Sync on every resume, so the cart is reloaded after the user returns from another screen
        // such as the login page.
        mScanBuyCart.syncShoppingCart(mShopId);
    }

    /**
     * Go-pay is highlighted only for a logged-in user whose member cart has at least one item; for
     * example, being logged in with 0 items gives false.
     */
    private boolean getGoPaySelect() {
        boolean isLogin = mBridgeProvider.isLogin();
        MemberCartEntry entry = mScanBuyCart.getMemberCartLiveData().getValue();
        if (entry != null && isLogin && entry.getItemCounts() > 0) {
            return true;
        }
        return false;
    }



    private void setupCartInfoObserver() {
        mScanBuyCart.getMemberCartLiveData().observe(this, new Observer<MemberCartEntry>() {
            @Override
            public void onChanged(@Nullable MemberCartEntry memberCartEntry) {
                if (memberCartEntry == null) {
                    mShoppingBagCount.setVisibility(View.GONE);
                } else {
                    int bagCount = memberCartEntry.getShoppingBagCount();
                    if (bagCount > 0) {
                        mShoppingBagCount.setVisibility(View.VISIBLE);
                        // Example: a bag count of 3 shows 已加3个. A count of 0, or a null cart,
                        // hides the badge.
                        mShoppingBagCount.setText(String.format("已加%s个", bagCount));
                    } else {
                        mShoppingBagCount.setVisibility(View.GONE);
                    }
                }
            }
        });
        mScanBuyCart.getScanBuyAccountLiveData().observe(this, new Observer<SettlementInfo>() {
            @Override
            public void onChanged(@Nullable SettlementInfo info) {
                if (info != null) {
                    // The base amount is shown as plain double text; for example, 12.5 becomes ¥
                    // 12.5 and 12 becomes ¥ 12.0.
                    double shouldPay = info.getBaseAmount();
                    mTVAmount.setTextValue("¥ " + shouldPay);
                } else {
                    mTVAmount.setTextValue("");
                }
            }
        });
        // Each item list change also recomputes the go-pay highlight and shows the clear action
        // only when the member cart reports at least one item.
        mScanBuyCart.getScanBuyItems().observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> list) {
                mItemsAdapter.setItems(list);
                boolean goPaySelected = getGoPaySelect();
                mGoPay.setSelected(goPaySelected);
                boolean hasItem = false;
                MemberCartEntry cartEntry = mScanBuyCart.getMemberCartLiveData().getValue();
                if (cartEntry != null && cartEntry.getItemCounts() > 0) {
                    hasItem = true;
                } else {
                    hasItem = false;
                }
                if (hasItem) {
                    mClearCart.setVisibility(View.VISIBLE);
                } else {
                    mClearCart.setVisibility(View.INVISIBLE);
                }
            }
        });
        mScanBuyCart.getScanBuyOperationMsg().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                // Null or empty messages are skipped, which also covers the reset to null below.
                if (TextUtils.isEmpty(msg)) return;
                CloseableDialog closeableDialog = new CloseableDialog(getActivity());
                closeableDialog.setContent(msg);
                closeableDialog.show();
                // Resetting to null stops the same message from showing again, because LiveData
                // delivers its last value again when observers become active.
                mScanBuyCart.getScanBuyOperationMsg().setValue(null);
            }
        });
        mScanBuyCart.getSettleResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isSuccess) {
                // Any settle result, including the null reset, hides the loading dialog first.
                dismissLoading();
                if (isSuccess == null) {
                    return;
                }
                if (isSuccess == null || !isSuccess) {
                    CloseableDialog closeableDialog = new CloseableDialog(getActivity());
                    closeableDialog.setContent("服务器异常请稍后再试");
                    closeableDialog.show();
                } else {
                    // On success, the member cart is serialized with fastjson and passed as the
                    // memberCart extra, with the cart type as settleType. If there is no cart,
                    // nothing opens and the result is not reset.
                    MemberCartEntry memberCartEntry = mScanBuyCart.getMemberCartLiveData().getValue();
                    if (memberCartEntry == null)  {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettlementBillActivity.class);
                    String content = JSON.toJSONString(memberCartEntry);
                    intent.putExtra("settleType", mScanBuyCart.getCartType());
                    intent.putExtra("memberCart", content);
                    getActivity().startActivity(intent);
                }
                // Reset the result so a later redelivery does not reopen the bill page or repeat
                // the error dialog.
                mScanBuyCart.getSettleResult().setValue(null);
            }
        });
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getScanBuyShoppingCart();
    }
}
