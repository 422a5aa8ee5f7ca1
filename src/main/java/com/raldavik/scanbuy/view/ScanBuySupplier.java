/*
 * Runs a camera barcode screen with two modes, plain scan and scan-to-buy, on top of
 * CaptureSupplier. Codes decoded by the base class reach onHandleDecode. In scan-buy mode they go
 * straight to the view model as items to add to the cart. Otherwise they go into the scan-code
 * live data, and the view model's answer comes back as a ScanCodeEntry handled in onCreate by code
 * type. mScanMode, the shared shop live data and mShopName together decide what the header, cart
 * and order views show. onCreateView's mode switch reads mScanShopLiveData, so it relies on
 * onCreate having run first.
 */
package com.raldavik.scanbuy.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.scan.CaptureSupplier;
import com.raldavik.scanbuy.R;
import com.raldavik.scanbuy.bean.ScanBuyShopInfo;
import com.raldavik.scanbuy.bean.ScanCodeResponse;
import com.raldavik.scanbuy.viewmodel.ScanBuyViewModel;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.widget.CloseableDialog;
import com.raldavik.sjlh.widget.InputNumberDialog;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.toast.ToastUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.UrlUtils;
import com.raldavik.widget.dialog.AbsDialogWidget;

/**
 * Supplies the scan layout, the finder colors and sizes, and the decode handling, and keeps the
 * two mode tabs in step with the shop and cart state.
 */
public class ScanBuySupplier extends CaptureSupplier {

    /**
     * mScanMode starts as neither value, so the first setScanMode call from onCreateView always
     * applies its mode.
     */
    enum ScanMode {
        SCAN,
        SCAN_BUY
    }

    private View mScanView;
    private View mScanBuyView;
    private View mScanBuyMask;
    private View mCartContainer;
    private View mCart;
    private TextView mTitleScan; // 扫一扫Title，和ScanView 挂钩
    private TextView mTitleScanBuy; // 扫码购物，和ScanBuyView 挂钩
    private View mScanBuyCenterMask;
    private View mScanBuyInputToast;
    private View mButtonInputItemId; // 手动输入商品条形码
    private TextView mTVShopName; // “当前店铺”
    private TextView mTVCartItemCount; // 购物车
    private View mScanOrder; // “我的订单”
    private View mBack;

    /**
     * Current shop, shared through the view model; a null value means no shop is known and hides
     * the cart and order entries in scan-buy mode.
     */
    private GeneralLiveData<ScanBuyShopInfo> mScanShopLiveData;

    private View mScanBuyContainer;
    private View mScanTitleBar;

    /**
     * Display name cached by updateShopInfo; it holds TITLE_NO_SHOP when the shop or its name is
     * missing.
     */
    private String mShopName = null; // 店铺名称

    /**
     * Receives raw codes decoded in plain scan mode so the view model can resolve them.
     */
    private GeneralLiveData<String> mScanCodeLiveData;

    private ScanBuyViewModel mScanBuyViewModel;

    private ScanMode mScanMode;
    /**
     * Read once in onCreate and returned for both the finder corners and the scan line.
     */
    private int mMainColor;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        transparentStateBar();
        // Scoped to the activity, so every caller in the same activity gets this same view model
        // instance.
        mScanBuyViewModel = ViewModelProviders.of(getActivity())
                .get(ScanBuyViewModel.class);
        // 店铺
        mScanShopLiveData = mScanBuyViewModel.getShopInfoGeneralLiveData();
        // Every shop change refreshes the header. A missing shop while already in scan-buy mode
        // also raises the no-shop dialog.
        mScanShopLiveData.observe(getActivity(), new Observer<ScanBuyShopInfo>() {
            @Override
            public void onChanged(@Nullable ScanBuyShopInfo scanBuyShopInfo) {
                // 有些情况下，已经进了扫码购
                if (scanBuyShopInfo == null && mScanMode == ScanMode.SCAN_BUY) {
                    showNoShopDialog();
                }
                updateShopInfo(scanBuyShopInfo);
            }
        });

        // 购物车
        mScanBuyViewModel.getMemberCartLiveData().observe(getActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                if (mTVCartItemCount != null) {
                    // Badge rule: 1 to 99 shows the number, above 99 shows "..", and 0 or less
                    // hides it; for example 120 shows "..", 7 shows "7".
                    if (count > 0) {
                        if (count > 99) {
                            mTVCartItemCount.setText("..");
                        } else {
                            mTVCartItemCount.setText(count + "");
                        }
                        mTVCartItemCount.setVisibility(View.VISIBLE);
                    } else {
                        mTVCartItemCount.setText("0");
                        // INVISIBLE rather than GONE keeps the badge's space in the layout.
                        mTVCartItemCount.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // 添加到购物车
        mScanBuyViewModel.getAddCartResultLiveData()
                .observe(getActivity(), new Observer<ScanBuyViewModel.AddCartToastInfo>() {
                    @Override
                    public void onChanged(@Nullable ScanBuyViewModel.AddCartToastInfo addCartToastInfo) {
                        if (addCartToastInfo == null) {
                            return;
                        }
                        // Success is a short toast; failure needs a dialog the user must close,
                        // carrying the same message.
                        if (addCartToastInfo.result) {
                            ToastUtils.show(getActivity(), ToastUtils.SUCCESS, addCartToastInfo.msg);
                        } else {
                            CloseableDialog dialog = new CloseableDialog(getActivity());
                            dialog.setTitle("温馨提示");
                            dialog.setContent(addCartToastInfo.msg);
                            dialog.show();
                        }
                    }
                });

        // 扫码结果处理
        mScanBuyViewModel.getScanCodeEntryGeneralLiveData().observe(getActivity(), new Observer<ScanCodeResponse.ScanCodeEntry>() {
            @Override
            public void onChanged(@Nullable final ScanCodeResponse.ScanCodeEntry scanCodeEntry) {
                // A null entry is the view model's signal that the lookup failed, so only the
                // network error dialog is shown.
                if (scanCodeEntry == null) {
                    showNetworkErrorDialog();
                    return;
                }
                String type = scanCodeEntry.getCodeType();
                final String code = scanCodeEntry.getCode();

                // ITEMCODE asks to enter scan-buy (plain mode) or adds the item (scan-buy mode).
                // SHOPCODE offers to switch shop. Any other type is treated as a raw result to
                // open.
                switch (type) {
                    // 扫到商品码
                    case "ITEMCODE":
                        if (mScanMode == ScanMode.SCAN) {
                            // 纯扫码模式
                            ScanBuyShopInfo shopInfo =
                                    mScanShopLiveData.getValue();
                            // The current shop may be null here; the dialog then uses its
                            // shop-less wording.
                            showChangeShopDialog(shopInfo, code);
                        } else if (mScanMode == ScanMode.SCAN_BUY) {
                            // 已经在扫码购模式
                            mScanBuyViewModel.getAddCartItemCode().setValue(code);
                        }
                        break;
                    case "SHOPCODE":
                        // 扫到店铺码，提示切换店铺
                        ScanBuyShopInfo shopInfo = scanCodeEntry.getShop();
                        // Uses the shop carried in the scan result, not the stored one; it is only
                        // stored if the user confirms.
                        showChangeShopDialog(shopInfo);
                        break;
                    default:
                        showScanCodeResult(code);
                        break;
                }
            }
        });

        // Kept so onHandleDecode can push plain-scan results without going back to the view model.
        mScanCodeLiveData = mScanBuyViewModel.getScanCode();

        mMainColor = getActivity().getResources().getColor(R.color.scan_buy_finder_view_color);
    }

    /**
     * Empty results only show a toast. Otherwise the result opens directly only when it is a URL
     * and no IInterception module is registered or the module allows it. Every other case opens
     * the tips page with the text encoded; for example "hello world" becomes
     * URI_TIPS?scanResult=hello%20world.
     */
    private void showScanCodeResult(String scanResult) {
        FragmentActivity activity = getActivity();
        if (TextUtils.isEmpty(scanResult)) {
            Toast.makeText(activity, "扫描结果为空", Toast.LENGTH_LONG).show();
        } else {
            IInterception interception = ModuleManager.getModule(IInterception.class);
            boolean allow = true;
            if (interception != null) {
                allow = interception.allowAccessUrl(scanResult);
            }

            if (allow && UrlUtils.isUrl(scanResult)) {
                Router.openUri(scanResult, activity);
            } else {
                Router.openUri(UrlProvider.URI_TIPS + "?scanResult=" +
                        Uri.encode(scanResult), activity);
            }
        }
    }

    private void showNetworkErrorDialog() {
        CloseableDialog dialog = new CloseableDialog(getActivity());
        dialog.setContent("网络异常请稍后再试");
        dialog.show();
    }

    private void showCanNotAddCartDialog() {
        CloseableDialog dialog = new CloseableDialog(getActivity());
        dialog.setContent("暂不支持扫码加购该商品，请到人工收银台付款购买");
        dialog.show();
    }

    /**
     * Confirms switching to the shop read from a shop code.
     */
    private void showChangeShopDialog(ScanBuyShopInfo shopInfo) {
        OkCancelDialog dialog = new OkCancelDialog(getActivity());
        dialog.setButtonText("是的，立即扫码购","算了");
        dialog.setTitle("温馨提示");
        // The shop name is inserted into the question so the user can check they are in that shop.
        dialog.setContent(String.format("你当前是否在%s？如果不是，请要求店员提供正确店铺码",
                shopInfo.getShopName()));
        dialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
            @Override
            public void onClick(int code, String content) {
                // Only the OK button stores the scanned shop and enters scan-buy. Any other button
                // leaves both unchanged.
                if (code == AbsDialogWidget.OK) {
                    mScanShopLiveData.setValue(shopInfo);
                    setScanMode(ScanMode.SCAN_BUY);
                }
            }
        });
        dialog.show();
    }

    /**
     * Offered when an item code is scanned in plain mode. Accepting enters scan-buy but does not
     * add the scanned item or change the shop.
     */
    private void showChangeShopDialog(ScanBuyShopInfo shopInfo, String code) {
        OkCancelDialog dialog = new OkCancelDialog(getActivity());
        dialog.setButtonText("立即扫码购", "不用谢谢");
        dialog.setTitle("温馨提示");
        // Falls back to the shop-less question when there is no shop or its name is empty.
        if (shopInfo != null && !TextUtils.isEmpty(shopInfo.getShopName())) {
            dialog.setContent(String.format("识别到商品码，你当前所在店铺为%s，是否需要进入扫码购快捷购物？",
                    shopInfo.getShopName()));
        } else {
            dialog.setContent("识别到商品码，是否需要进入扫码购快捷购物？");
        }
        dialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
            @Override
            public void onClick(int code, String content) {
                if (code == AbsDialogWidget.OK) {
                    setScanMode(ScanMode.SCAN_BUY);
                    // Entering scan-buy without a known shop prompts the user, since cart and
                    // orders depend on a shop.
                    showNoShopDialogOrNot(); // 扫码购没有店铺码
                }
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(Context context, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is handed back as this supplier's content.
        mScanBuyContainer = LayoutInflater.from(context).inflate(R.layout.activity_scanbuy,
                container, false);
        mScanTitleBar = mScanBuyContainer.findViewById(R.id.scan_buy_titleBar);
        // Pads the title bar by the status bar height so its content sits below the status bar
        // rather than under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
            if (statusBarHeight > 0) {
                mScanTitleBar.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        mBack = mScanBuyContainer.findViewById(R.id.back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mCartContainer = mScanBuyContainer.findViewById(R.id.cart_container);

        mCart = mScanBuyContainer.findViewById(R.id.cart);
        mCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a shop, because the cart page is opened for a specific shop
                // id and name.
                ScanBuyShopInfo shopInfo = mScanShopLiveData.getValue();
                if (shopInfo != null) {
                    String uri = UrlProvider.URI_SHOPPING_CART + "?shopId=" + shopInfo.getId() +
                            "&shopName=" + shopInfo.getShopName();
                    Router.openUri(getActivity(), uri,
                            R.anim.slide_in_right, R.anim.slide_out_left_half);
                }
            }
        });

        mScanView = mScanBuyContainer.findViewById(R.id.scan);
        mScanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScanMode(ScanMode.SCAN);
            }
        });

        mScanBuyView = mScanBuyContainer.findViewById(R.id.scanBuy);
        mScanBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScanMode(ScanMode.SCAN_BUY);
                showNoShopDialogOrNot();  // 扫码购里，没有店铺码的逻辑
            }
        });

        mTVShopName = (TextView) mScanBuyContainer.findViewById(R.id.shop_name);
        mScanOrder = mScanBuyContainer.findViewById(R.id.scan_my_order);
        mScanOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanBuyShopInfo shopInfo = mScanShopLiveData.getValue();
                // Without a shop the order list is still opened, with the text "null" as the shop
                // parameter.
                String shopId = "null";
                if (shopInfo != null) {
                    shopId = "" + shopInfo.getId();
                }
                // The order list base URL comes from configuration under the "scan_buy_list" key;
                // the shop id is then appended as "shop".
                String url = UrlProvider.getConfigUrl(getActivity(), "scan_buy_list");
                url = UrlProvider.appendUrlParam(url, "shop", shopId);
                Router.openUri(url, getActivity());
            }
        });

        mTitleScan = (TextView) mScanBuyContainer.findViewById(R.id.title_scan);
        mTitleScanBuy = (TextView) mScanBuyContainer.findViewById(R.id.title_scan_buy);

        mScanBuyMask = mScanBuyContainer.findViewById(R.id.scan_buy_mask);

        mScanBuyCenterMask = mScanBuyContainer.findViewById(R.id.scan_buy_center_mask);

        mScanBuyInputToast = mScanBuyContainer.findViewById(R.id.scan_buy_input_toast);

        mButtonInputItemId = mScanBuyContainer.findViewById(R.id.input_item_id);
        mButtonInputItemId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputNumberDialog dialog = new InputNumberDialog(getActivity());
                dialog.setInputHintText("输入商品条形码");
                dialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
                    @Override
                    public void onClick(int code, String content) {
                        // A typed barcode takes the same add-to-cart route as a barcode scanned in
                        // scan-buy mode.
                        if (code == AbsDialogWidget.OK) {
                            mScanBuyViewModel.getAddCartItemCode().setValue(content);
                        }
                    }
                });
                dialog.show();
            }
        });

        mTVCartItemCount = (TextView) mScanBuyContainer.findViewById(R.id.cart_item_count);

        // Only mode=scan in the launch URI starts plain scan; a missing or any other value starts
        // scan-buy.
        String mode = Router.getUri(getActivity()).getQueryParameter("mode");
        boolean isScanNeeded = TextUtils.equals(mode, "scan");
        if (isScanNeeded) {
            setScanMode(ScanMode.SCAN);
        } else {
            setScanMode(ScanMode.SCAN_BUY);
        }

        return mScanBuyContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cart update messages are listened to from resume until stop.
        mScanBuyViewModel.registerCartUpdateMsg();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScanBuyViewModel.unRegisterCartUpdateMsg();
    }

    @Override
    public boolean onHandleDecode(final String code, final Bitmap rawResult, float scaleFactor) {
        super.onHandleDecode(code, rawResult, scaleFactor);
        // 如果已经是扫码购模式
        if (mScanMode == ScanMode.SCAN_BUY) {
            mScanBuyViewModel.getAddCartItemCode().setValue(code);
        } else {
            mScanCodeLiveData.setValue(code);
        }
        return true;
    }

    @Override
    public int getCornerColor() {
        return mMainColor;
    }

    @Override
    public int cornerHeight() {
        return (int) getActivity().getResources().getDimension(R.dimen.qb_px_38);
    }

    @Override
    public int getScanLineColor() {
        return mMainColor;
    }

    @Override
    public int getCameraFrameWidth() {
        return (int) getActivity().getResources()
                .getDimension(R.dimen.width_scan_buy_camera_view_finder);
    }

    @Override
    public int getCameraFrameHeight() {
        return (int) getActivity().getResources()
                .getDimension(R.dimen.height_scan_buy_camera_view_finder);
    }

    /**
     * Lines the overlays up with the camera frame the base class reports, once the views exist.
     */
    @Override
    public void setCameraFrameRect(Rect frameRect) {
        super.setCameraFrameRect(frameRect);
        if (frameRect == null || mScanBuyCenterMask == null || mScanBuyInputToast == null) {
            // Skipped when called before onCreateView has found the overlay views.
            return;
        }
        int width = frameRect.width();
        int height = frameRect.height();

        // Existing layout params keep their own size; only newly made params take the frame's
        // width and height.
        RelativeLayout.LayoutParams centerLayoutParams =
                (RelativeLayout.LayoutParams) mScanBuyCenterMask.getLayoutParams();
        if (centerLayoutParams == null) {
            centerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        centerLayoutParams.leftMargin = frameRect.left;
        centerLayoutParams.topMargin = frameRect.top;

        mScanBuyCenterMask.setLayoutParams(centerLayoutParams);

        RelativeLayout.LayoutParams inputToastMarginParams =
                (RelativeLayout.LayoutParams) mScanBuyInputToast.getLayoutParams();
        if (inputToastMarginParams == null) {
            inputToastMarginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        int margin_top = (int) getActivity().getResources().getDimension(R.dimen.qb_px_16);
        // Places the input hint just above the frame. For example, with frame top 400, a 16 px gap
        // and a 60 px hint, the top margin is 400 - 16 - 60 = 324.
        inputToastMarginParams.topMargin = frameRect.top - margin_top - mScanBuyInputToast.getMeasuredHeight();
        mScanBuyInputToast.setLayoutParams(inputToastMarginParams);
    }


    /**
     * Shown when no shop name is known, and also compared against in switchToScanBuyMode to detect
     * that case.
     */
    private static final String TITLE_NO_SHOP = "获取不到店铺信息";

    /**
     * Caches the name and, in scan-buy mode, updates the header. Without a shop name it hides cart
     * and orders in either mode. In scan-buy mode their visibility then follows only whether a
     * shop object exists, so a shop with an empty name still shows them.
     */
    private void updateShopInfo(ScanBuyShopInfo shopInfo) {
        if (shopInfo != null && !TextUtils.isEmpty(shopInfo.getShopName())) {
            mShopName = shopInfo.getShopName();
        } else {
            mShopName = TITLE_NO_SHOP;
            mCartContainer.setVisibility(View.GONE);
            mScanOrder.setVisibility(View.GONE);
        }
        if (mScanMode == ScanMode.SCAN_BUY) {
            mTVShopName.setText("当前店铺： " + mShopName);
            int visibility = (shopInfo == null) ? View.GONE : View.VISIBLE;
            mCartContainer.setVisibility(visibility);
            mScanOrder.setVisibility(visibility);
        }
    }

    /**
     * Ignores null and the current mode, so tapping the active tab again does not redo the view
     * updates.
     */
    private void setScanMode(ScanMode mode) {
        if (mode == null || mode == mScanMode) {
            return;
        }
        mScanMode = mode;
        if (mScanMode == ScanMode.SCAN_BUY) {
            // 扫码购模式
            switchToScanBuyMode();
        } else {
            // 纯扫码模式
            switchToScanMode();
        }
    }

    /**
     * Header shows the scan title and cart and order entries are hidden. The selected state and
     * the 14 vs 13 text size mark the active tab.
     */
    private void switchToScanMode() {
        mTVShopName.setText("扫一扫");
        mCartContainer.setVisibility(View.INVISIBLE);

        mScanView.setSelected(true);
        mScanBuyView.setSelected(false);
        mTitleScan.setSelected(true);
        mTitleScanBuy.setSelected(false);
        mTitleScan.setTextSize(14);
        mTitleScanBuy.setTextSize(13);

        if (mScanBuyMask != null) {
            mScanBuyMask.setVisibility(View.INVISIBLE);
        }

        if (mScanOrder != null) {
            mScanOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Header shows the cached shop name, or the no-shop text when the name is empty or the
     * sentinel.
     */
    private void switchToScanBuyMode() {
        mCart.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mShopName) && !TextUtils.equals(mShopName, TITLE_NO_SHOP)) {
            mTVShopName.setText("当前店铺： " + mShopName);
        } else {
            mTVShopName.setText("当前店铺： " + TITLE_NO_SHOP);
        }
        mScanView.setSelected(false);
        mScanBuyView.setSelected(true);
        mTitleScan.setSelected(false);
        mTitleScanBuy.setSelected(true);
        mTitleScan.setTextSize(13);
        mTitleScanBuy.setTextSize(14);

        if (mScanBuyMask != null) {
            mScanBuyMask.setVisibility(View.VISIBLE);
        }

        // Cart and orders are shown only with a known shop; otherwise their visibility is left as
        // updateShopInfo or the previous mode set it.
        if (mScanShopLiveData.getValue() != null) {
            mCartContainer.setVisibility(View.VISIBLE);
            if (mScanOrder != null) {
                mScanOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prompts only when no shop is stored, leaving a known shop silent.
     */
    private void showNoShopDialogOrNot() {
        ScanBuyShopInfo shopInfo = mScanShopLiveData.getValue();
        if (shopInfo == null) {
            showNoShopDialog();
        }

    }

    private void showNoShopDialog() {
        CloseableDialog dialog = new CloseableDialog(getActivity());
        // The message text comes from the module's string resources.
        dialog.setContent(getActivity().getResources().getString(R.string.string_scanbuy_no_location));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
