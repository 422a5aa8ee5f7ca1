/*
 * Runs the settlement screen for a scanned shopping cart. It reads either a JSON cart or an order
 * id plus a shop id from its arguments and passes them to a fragment-scoped ScanBuySettlement view
 * model. It then draws whatever that model publishes through LiveData. User choices made with the
 * card switch, the "WapAliPay" and "WapWeiXin" rows and the coupon dialog end up in the model's
 * selected-pay-type list of string codes. One shared observer turns that list back into widget
 * states. The pay button either starts a payment or, when the model is locked, asks for a pay URL;
 * outcomes return through payment-entry, finish-message, card-code and third-party-poll LiveData,
 * and as "sdg_pay" actions delivered to onTrigger.
 */
package com.raldavik.cart.scanbuy.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.alibaba.fastjson.JSON;
import com.raldavik.cart.R;
import com.raldavik.cart.activity.WebPayActivity;
import com.raldavik.cart.scanbuy.MemberCartEntry;
import com.raldavik.cart.scanbuy.MemberCartItem;
import com.raldavik.cart.scanbuy.PayTypeEntry;
import com.raldavik.cart.scanbuy.Payment;
import com.raldavik.cart.scanbuy.PaymentEntry;
import com.raldavik.cart.scanbuy.ScanBuyCoupon;
import com.raldavik.cart.scanbuy.ScanBuyCouponDialog;
import com.raldavik.cart.scanbuy.ScanBuySettlement;
import com.raldavik.cart.scanbuy.ThirdPartyPayEntry;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.AccountDataRes;
import com.raldavik.sjlh.common.view.TabletBar;
import com.raldavik.sjlh.widget.CloseableDialog;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.dialog.AbsDialogWidget;
import com.raldavik.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches SActionManager from onCreate until onDestroy, so onTrigger can only receive "sdg_pay"
 * actions while the fragment exists.
 */
public class ScanBuySettleFragment extends Fragment implements SActionManager.SActionWatcher {
    // view
    private ViewGroup mGroupItemsContainer;
    /**
     * Stays hidden until the retry-payment observer finds an "LhCard" entry; after that it shows
     * that entry's amount and nothing in this class hides it again.
     */
    private View mRepayMemberCardContainer;
    private TextView mRepayMemberCardDeduction;

    private TabletBar mTabletBar;
    private View mCouponAndCostContainer;
    private View mViewSelectCoupon;
    private View mViewMemberPayContainer;
    private View mViewLHCardCostContainer;
    private View mViewAliPayContainer;
    private View mViewWXPayContainer;
    /**
     * Opened or closed by the shared pay-type observer according to whether "LhCard" is in the
     * list; user toggles change that list through selectLianHuaCard.
     */
    private SwitchView mLhCardSwitch;
    private TextView mSettleBarGoPay;
    private TextView mTVCouponText;
    private TextView mRemainPayment;
    private TextView mTVCostAmount;
    private View mTVShopName;
    /**
     * These amount views are held as plain Views, and their text is only written through
     * setViewTextInfo, which skips anything that is not a TextView.
     */
    private View mTVBaseAmount;
    private View mTVFavAmount;
    private View mTVRealAmount;
    private View mTVLHCardAmount;
    private View mTVSettleBarFavAmount;
    private View mTVSettleBarAmount;
    private TextView mTVMemberCardLave;
    private TextView mTVMemberCardDeduction;
    private View mViewIconWXPay;
    private View mViewIconAliPay;
    // data

    private ScanBuySettlement mScanBuySettlement;
    private MemberCartEntry mMemberCartEntry;
    /**
     * Tracks at most one loading dialog: showLoading returns early while it is showing, and
     * dismissLoading nulls it so the next showLoading builds a new one.
     */
    private AbsDialogWidget mLoading;
    /**
     * Cached in setupLiveDataObserve and the same object as the model's getSelectPayType(). The
     * select helpers edit its current list in place and then set it again so that observers fire.
     */
    private GeneralLiveData<List<String>> mSelectedPayTypeLiveData;

    /**
     * Set when a web pay page is launched, so the following onResume asks for the payment result
     * once and then clears the flag.
     */
    private boolean queryPaymentOnResume = false;

    private String mOrderId;
    /**
     * -1 means no usable shop id; onCreate only enters order mode when this value is above zero.
     */
    private long mShopId = -1;

    /**
     * Cart mode: the JSON string is stored under "memberCart" and parsed in onCreate. A null cart
     * leaves the bundle empty, and onCreate then shows the finish dialog.
     */
    public static Fragment instance(String cart) {
        Fragment fragment = new ScanBuySettleFragment();
        Bundle bundle = new Bundle();
        if (cart != null){
            bundle.putString("memberCart", cart);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 通过订单号和门店ID创建
     */
    public static Fragment instance(String orderId,String shopId) {
        // Null values are left out of the bundle. onCreate treats a missing shopId as -1, which
        // sends it to the finish dialog instead of order mode.
        Fragment fragment = new ScanBuySettleFragment();
        Bundle bundle = new Bundle();
        if (orderId != null){
            bundle.putString("orderId", orderId);
        }
        if (shopId != null){
            bundle.putString("shopId", shopId);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null){
            // A parse failure is caught and printed, leaving mMemberCartEntry null so that the
            // order-id path or the finish dialog is used.
            try {
                mMemberCartEntry = JSON.parseObject(b.getString("memberCart"), MemberCartEntry.class);
            }catch (Exception e){
                e.printStackTrace();
            }

            mOrderId = b.getString("orderId");
            String shopId = b.getString("shopId");
            // isDigitsOnly rejects signs and decimal points, so values such as "-5" or "12.0"
            // leave mShopId at -1.
            if (shopId != null && TextUtils.isDigitsOnly(shopId)){
                mShopId = Long.parseLong(shopId);
            }

        }
        // Assigned before the watcher registration below; onDestroy uses the same instance to
        // unregister.
        mSActionManager = SActionManager.getInstance();
        // Scoped to this fragment, so the model and all of its LiveData survive configuration
        // changes together with the fragment.
        mScanBuySettlement = ViewModelProviders.of(this).get(ScanBuySettlement.class);

        // A parsed cart takes precedence over order arguments. Only when it is absent are the
        // order id and shop id checked.
        if(mMemberCartEntry != null){
            String cartId = mMemberCartEntry.getCartId();
            long shopId = mMemberCartEntry.getShopId();
            mScanBuySettlement.setCartIdAndShopId(cartId, shopId);
            // Seeding the cart LiveData here lets the cart observer, the coupon dialog and
            // updateMemberCardDeduction read the cart straight away.
            mScanBuySettlement.getSettlementCartEntry().setValue(mMemberCartEntry);
        }else if(!TextUtils.isEmpty(mOrderId) && mShopId > 0){
            // Order mode needs both a non-empty order id and a shop id greater than zero; for
            // example "123" gives shop 123, while a missing id leaves -1 and falls through.
            mScanBuySettlement.setOrderInfo(mOrderId, mShopId);
        }else{
            // Neither source is usable, so a dialog is shown whose dismissal finishes the host
            // activity.
            showFinishDialog("购物车数据获取失败");
        }
        // onTrigger treats a "success" message on this action as a passed check and submits the
        // order; any other message becomes a failure.
        mSActionManager.registerActionWatch(this, "sdg_pay");


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_buy_settlement, container, false);
        mTabletBar = rootView.findViewById(R.id.settlement_tablet);
        mTabletBar.setTitle("订单结算");
        mTabletBar.setPermeateStyle();
        // The back arrow finishes the whole host activity, not only this fragment.
        mTabletBar.getBackLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mRepayMemberCardContainer = rootView.findViewById(R.id.repay_member_card_container);
        mRepayMemberCardDeduction = rootView.findViewById(R.id.repay_member_card_deduction);
        mGroupItemsContainer = rootView.findViewById(R.id.layout_settlement_item_container);
        mCouponAndCostContainer = rootView.findViewById(R.id.coupon_cost_container);
        mTVShopName = rootView.findViewById(R.id.settlement_shop_name);
        //优惠券
        mViewSelectCoupon = rootView.findViewById(R.id.settlement_coupon);
        mViewSelectCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectCouponDialog();
            }
        });
        mTVCouponText = rootView.findViewById(R.id.settlement_coupon_text);
        mTVBaseAmount = rootView.findViewById(R.id.cost_baseAmount);
        mTVFavAmount = rootView.findViewById(R.id.cost_favAmount);
        mTVRealAmount = rootView.findViewById(R.id.cost_amount);
        mTVLHCardAmount = rootView.findViewById(R.id.lhcard_amount);
        mLhCardSwitch = rootView.findViewById(R.id.member_card_switch);
        mViewMemberPayContainer = rootView.findViewById(R.id.member_card_container);
        mViewLHCardCostContainer = rootView.findViewById(R.id.cost_lhcard_container);
        mTVMemberCardLave = rootView.findViewById(R.id.member_card_lave);
        mTVMemberCardDeduction = rootView.findViewById(R.id.member_card_deduction);
        mViewAliPayContainer = rootView.findViewById(R.id.pay_alipay_container);
        mViewWXPayContainer = rootView.findViewById(R.id.pay_weixin_container);
        mViewIconAliPay = rootView.findViewById(R.id.icon_pay_alipay);
        mViewIconWXPay = rootView.findViewById(R.id.icon_pay_wxpay);

        mLhCardSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {

              // Without account data the switch is forced back off and nothing is selected. The
              // card therefore can't be chosen until the account query started in onResume has
              // delivered a value.
              AccountDataRes.AccountData accountData =   mScanBuySettlement.getAccountDataGeneralLiveData().getValue();

              if(accountData == null){
                  if(mLhCardSwitch.isOpened()){
                      mLhCardSwitch.toggleSwitch(false);
                  }
                  return;
              }else if(!accountData.isHasPayPwd()){
                  Router.openUri(UrlProvider.UIR_PAY_PWD_SET, getActivity());
              }
              selectLianHuaCard(true);

            }

            @Override
            public void toggleToOff(SwitchView view) {
                selectLianHuaCard(false);
            }
        });
        mViewAliPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the model is locked the third-party rows only show an error toast, so the
                // selection can't change in that state.
                if(mScanBuySettlement.isLocked()){
                    ToastUtils.show(getActivity(), ToastUtils.ERROR, "支付方式无法更改");
                }else{
                    selectAliPay();
                }

            }
        });

        mViewWXPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mScanBuySettlement.isLocked()){
                    ToastUtils.show(getActivity(), ToastUtils.ERROR, "支付方式无法更改");
                }else{
                    selectWeXinPay();
                }

            }
        });

        mTVSettleBarAmount = rootView.findViewById(R.id.cart_amount);
        mTVSettleBarFavAmount = rootView.findViewById(R.id.offer_text);
        mRemainPayment = rootView.findViewById(R.id.settlement_real_amount);
        mTVCostAmount = rootView.findViewById(R.id.cost_amount_text);
        mSettleBarGoPay = rootView.findViewById(R.id.go_pay);
        mSettleBarGoPay.setText("确认支付");
        mSettleBarGoPay.setSelected(true);
        mSettleBarGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> payTypeList = mScanBuySettlement.getSelectPayType().getValue();
                // Stops with a toast when nothing is selected, before any loading dialog is shown.
                if(payTypeList == null || payTypeList.isEmpty()){
                    ToastUtils.show(getActivity(), ToastUtils.ERROR, "请选择支付方式");
                    return;
                }
                // The loading dialog stays up until an observer (pay types, payment entry or
                // finish message) dismisses it, or until the early return below.
                showLoading();
                // Unlocked: start a payment through the model. Locked: only ask the model for the
                // pay URL again.
                if(!mScanBuySettlement.isLocked()){
                    AccountDataRes.AccountData accountData =   mScanBuySettlement.getAccountDataGeneralLiveData().getValue();
                    // The card is selected but its account status is unknown, so the status is
                    // queried again and the attempt is aborted instead of paying with missing
                    // data.
                    if(payTypeList != null  && payTypeList.contains("LhCard") && accountData == null){
                        mScanBuySettlement.queryMemberCardAccountStatus();
                        ToastUtils.show(getActivity(), ToastUtils.ERROR, "储值账户异常请稍后再试");
                        dismissLoading();
                        return;
                    }
                    mScanBuySettlement.startPay(false);
                }else{
                    mScanBuySettlement.queryPayUrl();
                }
            }
        });

        // Checked once at view creation. In the locked state the coupon and cost breakdown is
        // hidden and the bottom label switches to the remaining-payment wording.
        if(mScanBuySettlement.isLocked()){
            mCouponAndCostContainer.setVisibility(View.GONE);
            mRemainPayment.setText("剩余支付");
        }
        // Draws the cart from the arguments. In order mode this is null and the cart observer
        // draws it once the model provides one.
        setupMemberCartInfo(mMemberCartEntry);
        setupLiveDataObserve();
        return rootView;
    }

    private void showLoading() {
        if(mLoading != null && mLoading.isShowing()){
            return;
        }
        mLoading = new LoadingDialog(getActivity());
        mLoading.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanBuySettlement.queryMemberCardAccountStatus();// 每次返回此页都重新查询当前储值余额状态
        if(queryPaymentOnResume){
            // The result query runs only once for each web-pay launch because the flag is cleared
            // right away.
            mScanBuySettlement.queryPayResult();
            queryPaymentOnResume = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no more actions reach this fragment after it
        // is destroyed.
        mSActionManager.unregisterActionWatch(this);
    }

    private void dismissLoading() {
        if(mLoading != null && mLoading.isShowing()){
            mLoading.dismiss();
            this.mLoading = null;
        }
    }

    private void showSelectCouponDialog() {
        // The dialog needs the current cart; if the model has none yet, the tap does nothing.
        MemberCartEntry memberCartEntry = mScanBuySettlement.getSettlementCartEntry().getValue();
        if (memberCartEntry == null) {
            return;
        }
        List<ScanBuyCoupon> couponList = memberCartEntry.getCoupons();
        final ScanBuyCouponDialog couponDialog = new ScanBuyCouponDialog(getActivity(), mScanBuySettlement);
        couponDialog.setCoupons(couponList);
        // While the dialog is open, this temporary observer pushes each refreshed coupon list from
        // the model's cart into it. A null coupon list leaves the dialog's current list in place.
        final Observer<MemberCartEntry> sdgCartEntryObserver = new Observer<MemberCartEntry>() {
            @Override
            public void onChanged(@Nullable MemberCartEntry memberCartEntry) {
                List<ScanBuyCoupon> couponList = memberCartEntry.getCoupons();
                if (couponList != null) {
                    couponDialog.setCoupons(couponList);
                }
            }
        };
        mScanBuySettlement.getSettlementCartEntry().observe(this, sdgCartEntryObserver);
        // Removing the temporary observer on dismiss stops dialog-specific observers from piling
        // up when the dialog is opened repeatedly.
        couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mScanBuySettlement.getSettlementCartEntry()
                    .removeObserver(sdgCartEntryObserver);
            }
        });
        couponDialog.show();
    }

    private void setupLiveDataObserve() {
        mSelectedPayTypeLiveData = mScanBuySettlement.getSelectPayType();
        // A single observer serves both the user's selection and the model's response pay types,
        // so both drive the same widgets; either update also closes the loading dialog.
        Observer<List<String>> typeLiveDataObserver = new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> payTypes) {
                dismissLoading();
                // A null or empty list clears the card switch and both third-party icons.
                if(payTypes == null || payTypes.isEmpty()){
                    mLhCardSwitch.setOpened(false);
                    mViewIconAliPay.setSelected(false);
                    mViewIconWXPay.setSelected(false);
                }else{
                    // Each widget follows list membership. For example, ["LhCard","WapAliPay"]
                    // opens the switch, selects the "WapAliPay" icon and deselects the "WapWeiXin"
                    // icon.
                    mLhCardSwitch.setOpened(payTypes.contains("LhCard"));
                    mViewIconWXPay.setSelected(payTypes.contains("WapWeiXin"));
                    mViewIconAliPay.setSelected(payTypes.contains("WapAliPay"));
                }
            }
        };
        mSelectedPayTypeLiveData.observe(this, typeLiveDataObserver);
        mScanBuySettlement.getResponsePayType().observe(this, typeLiveDataObserver);
        // Marks the third-party icons from the retry payments list and shows the card amount
        // recorded there; a null list is ignored.
        mScanBuySettlement.getRetryPaymentData().observe(this, new Observer<List<Payment>>() {
            @Override
            public void onChanged(@Nullable List<Payment> payments) {
                if(payments == null){
                    return;
                }
                Payment lhCardPayment = null;
                boolean hasWeChat = false;
                boolean hasAlipay = false;
                // Every payment is checked against all three codes. If several "LhCard" entries
                // exist, the last one's amount is the one displayed.
                for(Payment payment : payments){
                    if(TextUtils.equals(payment.getPayType(), "LhCard")){
                        lhCardPayment = payment;
                    }
                    if(TextUtils.equals(payment.getPayType(), "WapWeiXin")){
                        hasWeChat = true;
                    }
                    if(TextUtils.equals(payment.getPayType(), "WapAliPay")){
                        hasAlipay = true;
                    }
                }
                mViewIconAliPay.setSelected(hasAlipay);
                mViewIconWXPay.setSelected(hasWeChat);
                if(lhCardPayment != null){
                    mRepayMemberCardContainer.setVisibility(View.VISIBLE);
                    mRepayMemberCardDeduction.setText("¥ " + lhCardPayment.getAmount());

                }
            }
        });

        // Configures the pay options from the model's pay-type entry. A null entry means loading
        // failed, and the screen closes through the finish dialog.
        mScanBuySettlement.getPayTypeEntry().observe(this, new Observer<PayTypeEntry>() {
            @Override
            public void onChanged(@Nullable PayTypeEntry payTypeEntry) {
                if(payTypeEntry == null){
                    showFinishDialog("获取支付方式失败，请重试!");
                }else{
                    MemberCartEntry memberCartEntry = mScanBuySettlement.getSettlementCartEntry().getValue();

                    boolean preselect = false;//是否默认选中联华卡支付
                    PayTypeEntry.MemberBalance memberBalance = payTypeEntry.getBalanceVO();
                    if(payTypeEntry != null && memberBalance != null && memberBalance.isEnable()){ //根据是否储值开通决定是否显示联华一卡通支付
                        mViewMemberPayContainer.setVisibility(View.VISIBLE);
                        mViewLHCardCostContainer.setVisibility(View.VISIBLE);
                        mRemainPayment.setText("剩余支付");
                        mTVCostAmount.setText("剩余支付");
                        preselect = memberBalance.getAvailableBalance() > 0;// 开卡且有可用余额默认选中
                        if(!preselect){
                            // With the card enabled but no available balance, the switch is made
                            // non-clickable; no code in this class makes it clickable again.
                            mLhCardSwitch.setClickable(false);
                        }
                    }else{
                        // The card is not offered, so its rows are hidden, its texts cleared and
                        // both amount labels switch to the payable wording.
                        mViewMemberPayContainer.setVisibility(View.GONE);
                        mViewLHCardCostContainer.setVisibility(View.GONE);
                        mRemainPayment.setText("应付");
                        mTVCostAmount.setText("应付");
                        mTVMemberCardLave.setText("");
                        mTVMemberCardDeduction.setText("");
                    }
                    // Each third-party row is visible only when its option is enabled in the
                    // entry.
                    int weixinVisible = payTypeEntry.isWXPayEnable() ? View.VISIBLE : View.GONE;
                    mViewWXPayContainer.setVisibility(weixinVisible);
                    int aliPayVisible = payTypeEntry.isAliPayEnable() ? View.VISIBLE : View.GONE;
                    mViewAliPayContainer.setVisibility(aliPayVisible);
                    // Runs after the visibility changes above because updateMemberCardDeduction
                    // returns early unless the member container is visible.
                    updateMemberCardDeduction(memberCartEntry);
                    // Resets the selection to "WapAliPay", adding "LhCard" first only when the
                    // card is enabled and has available balance.
                    selectDefaultPayType(preselect);
                }
            }
        });
        // Counts the coupons marked used. For example, three coupons with two used gives
        // "已选择2张优惠券". An empty list, a null list or zero used coupons shows "未使用优惠券".
        mScanBuySettlement.getCouponListData().observe(this, new Observer<List<ScanBuyCoupon>>() {
            @Override
            public void onChanged(@Nullable List<ScanBuyCoupon> coupons) {
                String couponInfo = "未使用优惠券";
                if(coupons != null && !coupons.isEmpty()){
                    int usedCouponNum = 0;
                    for(ScanBuyCoupon coupon : coupons){
                        if(coupon.isUsed()){
                            usedCouponNum++;
                        }
                    }
                    if(usedCouponNum > 0){
                        couponInfo = String.format("已选择%s张优惠券",usedCouponNum);
                    }
                    mTVCouponText.setText(couponInfo);
                }else{
                    mTVCouponText.setText("未使用优惠券");
                }

            }
        });
        // Coupon operation messages from the model are shown as error toasts; null or empty
        // messages are ignored.
        mScanBuySettlement.getCouponOperationLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                if(TextUtils.isEmpty(msg)){
                    return;
                }
                ToastUtils.show(getActivity(), ToastUtils.ERROR, msg);
            }
        });
        // Every new cart value redraws the item list and amounts and recomputes the card deduction
        // text.
        mScanBuySettlement.getSettlementCartEntry().observe(this, new Observer<MemberCartEntry>() {
            @Override
            public void onChanged(@Nullable MemberCartEntry memberCartEntry) {
                setupMemberCartInfo(memberCartEntry);
                updateMemberCardDeduction(memberCartEntry);
            }
        });
        // Opens WebPayActivity for a returned pay URL. "WapAliPay" passes it as the "htmlContent"
        // extra and "WapWeiXin" as the "url" extra; both set the flag that makes onResume query
        // the result. Other pay types only close the loading dialog.
        mScanBuySettlement.getPaymentEntryGeneralLiveData().observe(this, new Observer<PaymentEntry>() {
            @Override
            public void onChanged(@Nullable PaymentEntry paymentEntry) {
                dismissLoading();
                if(paymentEntry == null){
                    return;
                }
                String payUrl = paymentEntry.getPayUrl();
                String payType = paymentEntry.getPayType();
                if(TextUtils.equals("WapAliPay", payType)){
                    Intent intent = new Intent();
                    intent.putExtra("htmlContent",payUrl);
                    intent.setClass(getActivity(), WebPayActivity.class);
                    getActivity().startActivity(intent);
                    queryPaymentOnResume = true;
                }else if(TextUtils.equals("WapWeiXin", payType)){
                    Intent intent =new Intent();
                    intent.putExtra("url",payUrl);
                    intent.setClass(getActivity(), WebPayActivity.class);
                    getActivity().startActivity(intent);
                    queryPaymentOnResume = true;
                }
            }
        });
        mScanBuySettlement.getPaymentFinishLiveData().observe(this, new Observer<ScanBuySettlement.PaymentResultMsg>() {
            @Override
            public void onChanged(@Nullable final ScanBuySettlement.PaymentResultMsg paymentResultMsg) {
                dismissLoading();
                if(paymentResultMsg == null){
                    return;
                }

                // On success the model is either asked for the payment result, or the configured
                // "scan_pay_result" page is opened with the order id and the activity finishes.
                if(paymentResultMsg.isStatus()){
                    if(paymentResultMsg.isQueryPayResult()){
                        mScanBuySettlement.queryPayResult();
                    }else{
                        Router.openUri(UrlProvider.appendUrlParam(ModuleManager.getModule(IConfig.class).
                                getConfigUrl("scan_pay_result"), "orderId", mScanBuySettlement.getOrderId()), getActivity());
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                }else{
                    // A terminal failure shows a dialog and always ends the activity, whether from
                    // the button or on dismissal. Confirming with result 1 while unlocked first
                    // opens the "scan_order_detail" page with the order id and shop id. A
                    // non-terminal failure only shows a toast and keeps the screen open.
                    if(paymentResultMsg.isTerminal()){
                        OkCancelDialog dialog = new OkCancelDialog(getActivity());
                        dialog.setTitle(paymentResultMsg.getMsg());
                        dialog.setContent("如有支付相关问题，可至下单门店咨询店员");
                        dialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
                            @Override
                            public void onClick(int rst, String input) {
                                if(rst == 1 && !mScanBuySettlement.isLocked()){
                                    Router.openUri(UrlProvider
                                            .appendUrlParam(UrlProvider
                                                    .appendUrlParam(ModuleManager.getModule(IConfig.class)
                                                            .getConfigUrl("scan_order_detail"), "orderId", mScanBuySettlement.getOrderId()), "shop", mScanBuySettlement.getShopId() + ""), getActivity());
                                }
                                getActivity().finish();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                    }else{
                        ToastUtils.show(getActivity(), ToastUtils.ERROR, paymentResultMsg.getMsg());
                    }
                }
            }
        });
        // Card payment codes from the model: 1 opens pay-password setup and tells the model to
        // query the pay URL; 2 opens password confirmation with the cart's card amount as price,
        // or the literal "null" without a cart. Other codes are ignored.
        mScanBuySettlement.getLHCartPaymentResult().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer code) {
                if(code == null){
                    return;
                }
                if(code == 1){
                    Router.openUri(UrlProvider.UIR_PAY_PWD_SET, getActivity());
                    mScanBuySettlement.setQueryPayUrl(true);
                }else if(code == 2){
                    MemberCartEntry memberCartEntry = mScanBuySettlement.getSettlementCartEntry().getValue();
                    String price = memberCartEntry != null ? String.valueOf(memberCartEntry.getLHCardAmount()) :"null";
                    Router.openUri(UrlProvider.UIR_PAY + "?type=confirmPwd&price=" + price, getActivity());
                }
            }
        });

        mScanBuySettlement.getThirdPartyPayLiveData().observe(this, new Observer<ThirdPartyPayEntry>() {
            @Override
            public void onChanged(@Nullable ThirdPartyPayEntry thirdPartyPayEntry) {
                // Every poll update shows the loading dialog. Null or needRetry schedules another
                // query one second later; fail posts a non-success finish message; anything else
                // opens the result page and finishes.
                showLoading();
                if(thirdPartyPayEntry == null){
                    mQueryThirdPartyPayHandler.sendEmptyMessageDelayed(0,1000);
                    return;
                }

                if(thirdPartyPayEntry.fail()){
                    ScanBuySettlement.PaymentResultMsg msg
                            = new ScanBuySettlement.PaymentResultMsg(false, "支付失败");
                    mScanBuySettlement.getPaymentFinishLiveData()
                            .setValue(msg);
                }else if(thirdPartyPayEntry.needRetry()){
                    mQueryThirdPartyPayHandler.sendEmptyMessageDelayed(0,1000);
                }else{
                    dismissLoading();
                    Router.openUri(UrlProvider.appendUrlParam(ModuleManager.getModule(IConfig.class).
                            getConfigUrl("scan_pay_result"), "orderId", mScanBuySettlement.getOrderId()), getActivity());
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Each delayed message queries the payment result while fewer than five retries have run. With
     * counts 0 to 4, five queries go out; the next message posts a "支付失败" failure to the finish
     * LiveData instead. The no-argument Handler uses the Looper of the thread that builds the
     * fragment.
     */
    private Handler mQueryThirdPartyPayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mRetryCount < 5){
                mScanBuySettlement.queryPayResult();
                mRetryCount++;
            }else{
                ScanBuySettlement.PaymentResultMsg emsg
                        = new ScanBuySettlement.PaymentResultMsg(false, "支付失败");
                mScanBuySettlement.getPaymentFinishLiveData()
                        .setValue(emsg);
            }
        }
    };

    /**
     * Counts poll queries across all polling rounds, because no code in this class resets it.
     */
    private int mRetryCount = 0;

    /**
     * Package-private and assigned in onCreate; it is used for both registering and unregistering
     * the action watch.
     */
    SActionManager mSActionManager;

    /**
     * Shows the card balance and the deduction only when pay types exist and the member container
     * is visible.
     */
    private void updateMemberCardDeduction(MemberCartEntry memberCartEntry) {
        PayTypeEntry payTypeEntry = mScanBuySettlement.getPayTypeEntry().getValue();
        if(payTypeEntry == null || mViewMemberPayContainer.getVisibility() != View.VISIBLE){
            return;
        }
        PayTypeEntry.MemberBalance memberBalance = payTypeEntry.getBalanceVO();
        if(payTypeEntry == null || memberBalance == null || !memberBalance.isEnable()){
            return;
        }

        // The balance is divided by 100 for display; for example, 12345 shows as 123.45 through
        // the price string resource.
        mTVMemberCardLave.setText(getString(R.string.item_goods_price, memberBalance.getAllBalance()/100.0));

        double deductionAmount;
        // With card payment on, the cart's card amount is shown. Otherwise the available balance
        // divided by 100 is capped at the cart's real amount; for example, 5000 gives 50.0, and
        // against a real amount of 32.5 the result is 32.5.
        if(memberCartEntry != null && memberCartEntry.isLHCardPaymentOn()){
            deductionAmount = memberCartEntry.getLHCardAmount();
        }else{
            deductionAmount = memberBalance.getAvailableBalance()/100.0;
            if(memberCartEntry != null){
                deductionAmount = Math.min( memberCartEntry.getRealAmount(), deductionAmount);
            }
        }
        mTVMemberCardDeduction.setText(getString(R.string.item_goods_price,deductionAmount));
    }

    /**
     * Returns the LiveData's own list, so callers' edits change its current value in place. If the
     * value is null, a new empty list is returned that only reaches the LiveData through setValue.
     */
    private List<String> getCurrentPayType(){
        List<String> payTypeList = mSelectedPayTypeLiveData.getValue();
        if(payTypeList == null){
            payTypeList = new ArrayList<>();
        }
        return payTypeList;
    }

    /**
     * Adding when "LhCard" is already present returns without notifying anyone. Removing when it
     * is absent still calls setValue, so observers fire with an unchanged list.
     */
    private void selectLianHuaCard(boolean selected){
        List<String> payTypeList = getCurrentPayType();
        boolean lhCarOn = payTypeList.contains("LhCard");
        if(selected){
            if(lhCarOn){
                return;
            }
            if(!lhCarOn){
                payTypeList.add("LhCard");
            }
        }else{
            if(lhCarOn){
                payTypeList.remove("LhCard");
            }
        }
       mSelectedPayTypeLiveData.setValue(payTypeList);
    }
    /**
     * Clears any previous choice. The result is ["LhCard","WapAliPay"] or just ["WapAliPay"].
     */
    private void selectDefaultPayType(boolean lhCarOn){
        List<String> payTypeList = getCurrentPayType();
        payTypeList.clear();
        if(lhCarOn){
            payTypeList.add("LhCard");
        }
        payTypeList.add("WapAliPay");
        mSelectedPayTypeLiveData.setValue(payTypeList);
    }
    /**
     * Keeps "LhCard" if present and replaces any third-party code with "WapAliPay". For example,
     * ["LhCard","WapWeiXin"] becomes ["LhCard","WapAliPay"], so the list holds at most one
     * third-party option.
     */
    private void selectAliPay(){
        List<String> payTypeList = getCurrentPayType();
        boolean lhCarOn = payTypeList.contains("LhCard");
        payTypeList.clear();
        if(lhCarOn){
            payTypeList.add("LhCard");
        }
        payTypeList.add("WapAliPay");
        mSelectedPayTypeLiveData.setValue(payTypeList);
    }
    /**
     * Mirrors selectAliPay with "WapWeiXin"; for example, ["WapAliPay"] becomes ["WapWeiXin"].
     */
    private void selectWeXinPay(){
        List<String> payTypeList = getCurrentPayType();
        boolean lhCarOn = payTypeList.contains("LhCard");
        payTypeList.clear();
        if(lhCarOn){
            payTypeList.add("LhCard");
        }
        payTypeList.add("WapWeiXin");
        mSelectedPayTypeLiveData.setValue(payTypeList);
    }

    /**
     * Any way of dismissing this dialog finishes the host activity, which makes it the exit path
     * for unrecoverable load errors.
     */
    private void showFinishDialog(String msg){
        CloseableDialog dialog = new CloseableDialog(getContext());
        dialog.setContent(msg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getActivity().finish();
            }
        });
        dialog.show();
    }

    private void setupMemberCartInfo(MemberCartEntry memberCartEntry){
        // A null cart is ignored, so existing views keep their last values.
        if(memberCartEntry == null){
            return;
        }
        addItemList(memberCartEntry.getLines());
        setViewTextInfo(mTVShopName, memberCartEntry.getShopName());
        // Amounts are joined to the text directly, so a double such as 12.5 prints as "¥ 12.5",
        // unlike the two-argument price resource used for the card texts.
        setViewTextInfo(mTVBaseAmount, "¥ " + memberCartEntry.getBaseTotalPrice());
        setViewTextInfo(mTVLHCardAmount, "- ¥" + memberCartEntry.getLHCardAmount());
        setFavAmountInfo(memberCartEntry.getTotalFavAmount());
        // The total in the cost block and the bottom bar comes from getThirdPartyAmount, not
        // getRealAmount.
        setAmountInfo(memberCartEntry.getThirdPartyAmount());
    }

    private void addItemList(List<MemberCartItem> itemList) {
        // The container is cleared first, so each cart update replaces the item rows instead of
        // appending to them.
        mGroupItemsContainer.removeAllViews();
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

            for (MemberCartItem item : itemList) {
                // Items of gdType 1 with a quantity below 1 are skipped; for example, such an item
                // with quantity 0 is not listed. Items of other types are always shown.
                if(item.getGdType() == 1 &&  item.getQty() < 1){
                    continue;
                }
                addItemView(item);
            }
    }

    private void addItemView(MemberCartItem item) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_settlement_list_item, mGroupItemsContainer, false);
        TextView tv_name = itemView.findViewById(R.id.settlement_list_item_name);
        String itemName = item.getGdName();
        TextView tv_count = itemView.findViewById(R.id.settlement_list_item_count);
        // For input type 0 the quantity is cast to int, so 2.0 shows as "x2". Otherwise the
        // quantity and unit are appended to the name, as in "0.35kg", and the count is fixed at
        // "x1".
        if(item.getInputType() == 0){
            tv_count.setText("x" + (int)item.getQty());
        }else{
            itemName += item.getQty() + item.getUnit();
            tv_count.setText("x1");
        }
        tv_name.setText(itemName);
        TextView tv_cost = itemView.findViewById(R.id.settlement_list_item_cost);
        tv_cost.setText("¥ " + item.getTotalBaseLinePrice());
        mGroupItemsContainer.addView(itemView);
    }


    private void setAmountInfo(double amount){
        setViewTextInfo(mTVRealAmount, "¥ " + amount);
        setViewTextInfo(mTVSettleBarAmount ,"¥ " + amount);
    }

    private void setFavAmountInfo(double favAmount){
        setViewTextInfo(mTVFavAmount, "- ¥ " + String.valueOf(favAmount));
        setViewTextInfo(mTVSettleBarFavAmount, "¥ " + String.valueOf(favAmount));
    }

    private void setViewTextInfo(View v, String text) {
        // instanceof is already false for null, so the separate null check adds nothing to the
        // outcome.
        if(v != null && (v instanceof TextView)){
            ((TextView)v).setText(text);
        }
    }
    @Override
    public void onTrigger(String action, SActionMessage message) {
        // Only "sdg_pay" actions with a message are handled. Any message other than "success"
        // posts a non-terminal failure, which the finish observer shows as a toast while the
        // screen stays open for another attempt.
        if (TextUtils.equals(action, "sdg_pay")&& message != null){
            if(TextUtils.equals(message.msg, "success")){
                mScanBuySettlement.submitOrder();
            }else{
                ScanBuySettlement.PaymentResultMsg msg
                        = new ScanBuySettlement.PaymentResultMsg(false, "储值密码验证失败");
                msg.setTerminal(false);
                mScanBuySettlement.getPaymentFinishLiveData()
                        .setValue(msg);
            }
        }
    }
}
