/*
 * Runs the settlement step of a scan-and-buy cart: it loads pay types and balance, sets payment
 * types and coupons on the cart, and submits it. After submission it either finishes an
 * LhCard-only order on the server or prepares a WapWeiXin or WapAliPay payment and later polls
 * that payment's result. Each server call is tagged with a name through into(this, name), and its
 * success or failure arrives in the private @NetworkCallback methods with that name, which publish
 * into the GeneralLiveData fields the UI observes. The cart entry in mSettlementCartEntryLiveData
 * is the shared state that most steps read; submitting, paying and querying all return early while
 * it is null. Setup comes first, through setCartIdAndShopId or setOrderInfo, then pay-type
 * selection, then startPay, submitOrder, queryPayUrl and queryPayResult in that order.
 */
package com.raldavik.cart.scanbuy;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.AccountDataRes;

import java.util.ArrayList;
import java.util.List;

public class ScanBuySettlement extends GeneralViewModel {
    /**
     * Set only by setCartIdAndShopId and sent by setPayType and the coupon requests; it stays null
     * when the screen is entered through setOrderInfo.
     */
    private String mCartId;
    private long mShopId;
    /**
     * One-shot flag: when it is set, the next successful account status query calls startPay(true)
     * and then clears it.
     */
    private boolean queryPayUrl = false;
    // 从订单查询的 的信息 不可修改支付类型
    private boolean isLocked = false;
    /**
     * The current cart or order. Responses from payment set, submit, coupon, LhCard finish and
     * order lookup each replace it, so the response that arrives last wins.
     */
    private GeneralLiveData<MemberCartEntry> mSettlementCartEntryLiveData;
    private GeneralLiveData<String> mCouponOperationLiveData;
    private GeneralLiveData<PaymentEntry> mPaymentEntryGeneralLiveData;
    private GeneralLiveData<AccountDataRes.AccountData> mAccountDataGeneralLiveData;
    /**
     * Carries both failures and completions to the UI. Recoverable failures are published with
     * setTerminal(false), and the LhCard finish paths clear queryPayResult.
     */
    private GeneralLiveData<PaymentResultMsg> mPaymentFinishLiveData;
    /**
     * Emits 1 when an LhCard payment needs an account without a payment password, and 2 when a
     * payment password must be entered.
     */
    private GeneralLiveData<Integer> mLHCartPaymentResult;
    private GeneralLiveData<ThirdPartyPayEntry> mThirdPartyPayLiveData;
    /**
     * Filled only from an order loaded by uuid, with that order's payment list.
     */
    private GeneralLiveData<List<Payment>> mRetryPaymentData;
    private GeneralLiveData<List<ScanBuyCoupon>> mCouponListData;
    /**
     * The server-accepted subset of WapWeiXin, WapAliPay and LhCard. It is null on failure and an
     * empty list when the cart has no payments.
     */
    private GeneralLiveData<List<String>> mResponsePayType;

    public ScanBuySettlement(@NonNull Application application) {
        super(application);
        // mSelectPayType can be observed here because field initializers run before the
        // constructor body. Every non-null selection change sends a payment set request unless the
        // order is locked. A locked order publishes its own payments as the selection, and those
        // must not be sent back.
        mSelectPayType.observeForever(new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> selectPayTypes) {
                // Null means the selection was cleared by a failure path or by startPay, so there
                // is nothing to send.
                if (selectPayTypes == null)
                    return;

                if (!isLocked) {
                    List<PayTypeInfo> selectedPayType = getSelectedPayType(selectPayTypes);
                    setPayType(selectedPayType);
                }
            }
        });
        mSettlementCartEntryLiveData = new GeneralLiveData<>();
        mCouponOperationLiveData = new GeneralLiveData<>();
        mPaymentEntryGeneralLiveData = new GeneralLiveData<>();
        mAccountDataGeneralLiveData = new GeneralLiveData<>();
        mPaymentFinishLiveData = new GeneralLiveData<>();
        mLHCartPaymentResult = new GeneralLiveData<>();
        mThirdPartyPayLiveData = new GeneralLiveData<>();
        mRetryPaymentData = new GeneralLiveData<>();
        mCouponListData = new GeneralLiveData<>();
        mResponsePayType = new GeneralLiveData<>();
    }

    public long getShopId() {
        return mShopId;
    }

    public GeneralLiveData<ThirdPartyPayEntry> getThirdPartyPayLiveData() {
        return mThirdPartyPayLiveData;
    }

    /**
     * Arms the one-shot flag that onQueryMemberCardStatusSuccess consumes after the account status
     * arrives.
     */
    public void setQueryPayUrl(boolean queryPayUrl) {
        this.queryPayUrl = queryPayUrl;
    }

    public GeneralLiveData<List<String>> getResponsePayType() {
        return mResponsePayType;
    }

    public GeneralLiveData<List<ScanBuyCoupon>> getCouponListData() {
        return mCouponListData;
    }

    public GeneralLiveData<Integer> getLHCartPaymentResult() {
        return mLHCartPaymentResult;
    }

    public GeneralLiveData<PaymentResultMsg> getPaymentFinishLiveData() {
        return mPaymentFinishLiveData;
    }

    public GeneralLiveData<AccountDataRes.AccountData> getAccountDataGeneralLiveData() {
        return mAccountDataGeneralLiveData;
    }

    public GeneralLiveData<PaymentEntry> getPaymentEntryGeneralLiveData() {
        return mPaymentEntryGeneralLiveData;
    }

    public GeneralLiveData<String> getCouponOperationLiveData() {
        return mCouponOperationLiveData;
    }

    /**
     * Pay type names chosen by the user, or taken from a loaded order. Writes to it drive
     * setPayType through the constructor's observer.
     */
    private GeneralLiveData<List<String>> mSelectPayType = new GeneralLiveData<>();


    public GeneralLiveData<List<String>> getSelectPayType() {
        return mSelectPayType;
    }

    /**
     * Result of queryPayType; setPayType reads the available balance from it.
     */
    private GeneralLiveData<PayTypeEntry> mPayTypeEntry = new GeneralLiveData<>();

    public GeneralLiveData<PayTypeEntry> getPayTypeEntry() {
        return mPayTypeEntry;
    }

    public GeneralLiveData<MemberCartEntry> getSettlementCartEntry() {
        return mSettlementCartEntryLiveData;
    }

    public GeneralLiveData<List<Payment>> getRetryPaymentData() {
        return mRetryPaymentData;
    }

    /**
     * Stores the ids, then starts the pay type and coupon requests without waiting; their
     * responses may arrive in either order. The coupon response also fills the cart entry, which
     * setPayType needs before it does anything.
     */
    public void setCartIdAndShopId(String cartId, long shopId) {
        this.mCartId = cartId;
        this.mShopId = shopId;
        queryPayType();
        queryScanBuyCoupon();
    }

    /**
     * Locks the pay type and loads an existing order; mCartId is not set on this path.
     */
    public void setOrderInfo(String orderId, long shopId) {
        this.mShopId = shopId;
        isLocked = true;
        queryOrderByUuid(orderId, shopId);
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Builds one PayTypeInfo per selected name, and each carries the full cart amount. For
     * example, selection ["LhCard","WapWeiXin"] with an amount of 30.0 gives two entries of 30.0
     * each. Returns null while the cart entry is not loaded.
     */
    private List<PayTypeInfo> getSelectedPayType(List<String> selectPayTypes) {
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (selectPayTypes == null || selectPayTypes.isEmpty() || memberCartEntry == null)
            return null;

        List<PayTypeInfo> selectedPayType = new ArrayList<>();
        double amount = memberCartEntry.getAmount();
        for (String type : selectPayTypes) {
            if (TextUtils.equals("LhCard", type))
                selectedPayType.add(new PayTypeInfo(amount, type));
            else {
                selectedPayType.add(new PayTypeInfo(amount, type));
            }
        }
        return selectedPayType;
    }

    /**
     * Accepts one or two pay types. Three or more, an empty list or a missing cart entry sends no
     * request, and nothing is published.
     */
    private void setPayType(List<PayTypeInfo> payTypeList) {
        if (payTypeList == null || payTypeList.isEmpty()
                || payTypeList.size() > 2)
            return;

        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return;
        PayTypeEntry payTypeEntry = mPayTypeEntry.getValue();

        // -1 marks the balance as unknown. The parameter is sent only for values >= 0, so a real
        // balance of 0.0 is still sent.
        double availableBalance = -1.0d;
        if (payTypeEntry != null && payTypeEntry.getBalanceVO() != null) {
            availableBalance = payTypeEntry.getBalanceVO().getAvailableBalance();
        }

        // The request sends two amounts: orderAmount comes from getRealAmount, while amount comes
        // from getAmount.
        double orderAmount = memberCartEntry.getRealAmount();
        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/pay/payment/set";
        RequestBuilder builder = RequestBuilder.obtain()
                .postJson()
                .setUrl(api)
                .addParam("cartId", mCartId)
                .addParam("shop", mShopId)
                .addParam("items", payTypeList)
                .addParam("amount", memberCartEntry.getAmount())
                .addParam("baseAmount", memberCartEntry.getBaseAmount())
                .addParam("orderAmount", orderAmount)
                .into(this, "queryPayment");
        // A parameter can still be added after into(), on the same builder, before
        // buildJsonRequest sends it.
        if (availableBalance >= 0.0d) {
            builder.addParam("availableBalance", availableBalance);
        }
        builder.buildJsonRequest(MemberCartResponse.class).send();
    }

    @NetworkCallback(name = "queryPayment", type = ResponseType.SUCCESS)
    private void onQueryPaymentRequest(MemberCartResponse response) {
        if (response == null || response.getEntry() == null) {
            mSettlementCartEntryLiveData.setValue(null);
            mResponsePayType.setValue(null);
            return;
        }

        mSettlementCartEntryLiveData.setValue(response.getEntry());
        List<String> payTypes = new ArrayList<>();
        List<Payment> payments = response.getEntry().getPayments();
        if (payments == null || payments.isEmpty()) {
            mResponsePayType.setValue(payTypes);
            return;
        }

        for (Payment payment : payments) {
            String payType = payment.getPayType();
            if (payType == null)
                continue;
            switch (payType) {
                case "WapWeiXin":
                    payTypes.add("WapWeiXin");
                    break;
                case "WapAliPay":
                    payTypes.add("WapAliPay");
                    break;
                case "LhCard":
                    payTypes.add("LhCard");
                    break;
                default:
                    break;
            }
        }

        mResponsePayType.setValue(payTypes);
    }

    @NetworkCallback(name = "queryPayment", type = ResponseType.FAILED)
    private void onQueryPaymentRequest(CommonError error) {
        mSelectPayType.setValue(null);
        mResponsePayType.setValue(null);
    }

    /**
     * GET with no parameters; the result lands in mPayTypeEntry.
     */
    private void queryPayType() {
        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/pay/payment/payTypeAndBalance";
        RequestBuilder.obtain()
                .get()
                .setUrl(api)
                .into(this, "queryPayType")
                .buildJsonRequest(PayTypeResponse.class)
                .send();
    }

    @NetworkCallback(name = "queryPayType", type = ResponseType.SUCCESS)
    private void onQueryPayTypeSuccess(PayTypeResponse response) {
        if (response == null || response.getEntry() == null) {
            mPayTypeEntry.setValue(null);
            return;
        }

        mPayTypeEntry.setValue(response.getEntry());
    }

    @NetworkCallback(name = "queryPayType", type = ResponseType.FAILED)
    private void onQueryPayTypeFailure(CommonError error) {
        mPayTypeEntry.setValue(null);
    }

    /**
     * Needs a non-empty selection and a loaded cart entry. Otherwise it returns without publishing
     * anything, so the caller gets no message.
     */
    public void submitOrder() {
        // 提交购物车之前， 缺少当前选择的付款方式，请先选择支付方式
        List<String> selectPayType = mSelectPayType.getValue();
        if (selectPayType == null || selectPayType.isEmpty()) {
            return;
        }

        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/cart/submit";
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return;

        // The ids come from the cart entry rather than mCartId, so submission also works after
        // setOrderInfo, where mCartId is null.
        String cartId = memberCartEntry.getCartId();
        String cartUuid = memberCartEntry.getUuid();
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(api)
                .addParam("cartId", cartId)
                .addParam("cartUuid", cartUuid)
                .addParam("shop", mShopId)
                .into(this, "submitOrder")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "submitOrder", type = ResponseType.SUCCESS)
    private void onSubmitOrderSuccess(MemberCartResponse response) {
        if (response == null || response.getEntry() == null) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "提交购物车失败请稍后再试");
            paymentResultMsg.setTerminal(false);
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            return;
        }

        MemberCartEntry memberCartEntry = response.getEntry();
        mSettlementCartEntryLiveData.setValue(memberCartEntry);
        queryPayUrl();
    }

    @NetworkCallback(name = "submitOrder", type = ResponseType.FAILED)
    private void onSubmitOrderFailure(CommonError error) {
        PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, getCommonErrorMsg("提交购物车失败请稍后再试", error));
        paymentResultMsg.setTerminal(false);
        mPaymentFinishLiveData.setValue(paymentResultMsg);
    }

    /**
     * With error code 500, a message m becomes "m(code: 500)". A null error returns a fixed
     * generic text and ignores msg.
     */
    private String getCommonErrorMsg(String msg, CommonError error) {
        return error == null ? "服务器异常" : String.format("%s(code: %s)", msg, error.getResponseCode());
    }

    /**
     * Checks every LhCard payment against account data loaded earlier by
     * queryMemberCardAccountStatus; other payment types pass. The first blocking case stops the
     * loop and skips submission. For example, a password-free account passes, and an account with
     * a password emits 2.
     */
    public void startPay(boolean isForceToPay) {
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return;

        List<Payment> payments = memberCartEntry.getPayments();
        if (payments == null || payments.isEmpty()) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "请重新设置支付方式(-1)");
            paymentResultMsg.setTerminal(false);
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            // Clearing the selection makes the user choose again; the observer ignores null, so no
            // request is sent.
            mSelectPayType.setValue(null);
            return;
        }

        boolean checkPwd = true;
        for (Payment p : payments) {
            // 如果是联华卡支付
            if (TextUtils.equals(p.getPayType(), "LhCard")) {
                AccountDataRes.AccountData value = mAccountDataGeneralLiveData.getValue();
                if (value == null) {
                    PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "储值信息查询失败");
                    paymentResultMsg.setTerminal(false);
                    getPaymentFinishLiveData().setValue(paymentResultMsg);
                    checkPwd = false;
                    break;
                }

                // 免密支付
                if (value.isFreePayPwd()) {
                    continue;
                }

                if (!value.isHasPayPwd()) {
                    // isForceToPay is true only when the call comes from the account status
                    // callback. A missing password at that point is reported as a failure rather
                    // than emitting 1 again.
                    if (!isForceToPay) {
                        mLHCartPaymentResult.setValue(1);
                        checkPwd = false;
                        break;
                    } else {
                        PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "储值密码设置失败");
                        paymentResultMsg.setTerminal(false);
                        getPaymentFinishLiveData().setValue(paymentResultMsg);
                        checkPwd = false;
                        break;
                    }
                }

                // This line is reached only when hasPayPwd is true and freePayPwd is false, so it
                // always emits 2.
                if (value.isHasPayPwd() && !value.isFreePayPwd()) {
                    mLHCartPaymentResult.setValue(2);
                    checkPwd = false;
                    break;
                }
            }
        }

        // Runs only when no LhCard payment blocked.
        if (checkPwd) {
            // 开始提交购物车
            submitOrder();
        }
    }

    /**
     * Applies the same LhCard checks through checkLianHuaCard and returns the outcome as a
     * boolean. Its missing-payments message keeps the default terminal value of true.
     */
    private boolean checkLianHuaCardPwd() {
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return false;

        List<Payment> payments = memberCartEntry.getPayments();
        if (payments == null || payments.isEmpty()) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "获取支付方式失败(-1)");
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            return false;
        }

        boolean check = checkLianHuaCard(payments);
        if (!check) {
            return false;
        }

        return true;
    }

    /**
     * Chooses between finishing an LhCard-only order and preparing a third-party payment. Any
     * WapWeiXin or WapAliPay payment selects prepare. For example, [LhCard, WapWeiXin] prepares
     * using the WapWeiXin payment's amount and tranId, while [LhCard] calls finishLhCardOrder.
     */
    public void queryPayUrl() {
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return;

        List<Payment> payments = memberCartEntry.getPayments();
        if (payments == null || payments.isEmpty()) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "获取支付方式失败(-1)");
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            return;
        }

        boolean queryPay = false;

        if (payments != null) {
            for (Payment payment : payments) {
                if (TextUtils.equals(payment.getPayType(), "WapWeiXin")
                        || TextUtils.equals(payment.getPayType(), "WapAliPay")) {
                    queryPay = true;
                }
            }
        }

        // 如果是联华卡余额支付，则直接走推送后台走余额支付
        if (!queryPay) {
            // 向后台发起完成支付接口
            finishLhCardOrder(memberCartEntry);
            return;
        }

        Payment payment = getNonLHCardPayment(payments);
        if (payment == null) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg();
            paymentResultMsg.queryPayResult = false;
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            return;
        }

        String orderUuid = memberCartEntry.getUuid();
        String tranId = payment.getTranId();
        double amount = payment.getAmount();
        String payType;
        // 订单锁定时从已选支付方式中取非储值卡的支付方式
        if (!isLocked)
            payType = payment.getPayType();
        else {
            List<String> selectedPayTypes = mSelectPayType.getValue();
            payType = getNonLHCardPayType(selectedPayTypes);
        }

        String url = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/pay/prepare";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(url)
                .addParam("amount", amount)
                .addParam("orderId", orderUuid)
                .addParam("tranId", tranId)
                .addParam("payType", payType)
                .addParam("shop", mShopId)
                .into(this, "queryPayUrl", payType)
                .buildJsonRequest(PaymentResponse.class)
                .send();
    }


    /**
     * Sends the real amount and the cart uuid as orderId, form-encoded.
     */
    private void finishLhCardOrder(MemberCartEntry memberCartEntry) {
        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/order/finish";
        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(api)
                .addParam("amount", memberCartEntry.getRealAmount())
                .addParam("orderId", memberCartEntry.getUuid())
                .addParam("shop", mShopId)
                .into(this, "finishLhCardOrder")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "finishLhCardOrder", type = ResponseType.SUCCESS)
    private void finishLHCardOrderSuccess(MemberCartResponse response) {
        if (response == null || response.getEntry() == null) {
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "储值卡支付失败");
            mPaymentFinishLiveData.setValue(paymentResultMsg);
            return;
        }

        MemberCartEntry resultMemberCartEntry = response.getEntry();
        mSettlementCartEntryLiveData.setValue(resultMemberCartEntry);
        PaymentResultMsg paymentResultMsg = new PaymentResultMsg();
        paymentResultMsg.queryPayResult = false;
        mPaymentFinishLiveData.setValue(paymentResultMsg);
    }

    @NetworkCallback(name = "finishLhCardOrder", type = ResponseType.FAILED)
    private void finishLHCardOrderFailure(CommonError error) {
        String failMsg = getCommonErrorMsg("结算失败", error);
        PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, failMsg);
        paymentResultMsg.queryPayResult = false;
        mPaymentFinishLiveData.setValue(paymentResultMsg);
    }

    /**
     * Returns the first WapWeiXin or WapAliPay name in selection order. For example,
     * ["LhCard","WapAliPay","WapWeiXin"] gives "WapAliPay".
     */
    private String getNonLHCardPayType(List<String> selectedPayTypes) {
        if (selectedPayTypes == null || selectedPayTypes.isEmpty())
            return null;

        for (String type : selectedPayTypes) {
            if (TextUtils.equals(type, "WapWeiXin")
                    || TextUtils.equals(type, "WapAliPay")) {
                return type;
            }
        }

        return null;
    }

    /**
     * Returns the first payment whose type is WapWeiXin or WapAliPay, in list order, or null.
     */
    private Payment getNonLHCardPayment(List<Payment> payments) {
        if (payments == null || payments.isEmpty())
            return null;

        for (Payment payment : payments) {
            if (TextUtils.equals(payment.getPayType(), "WapWeiXin")
                    || TextUtils.equals(payment.getPayType(), "WapAliPay")) {
                return payment;
            }
        }

        return null;
    }

    /**
     * Returns false on the first blocking LhCard payment, emitting 1 or 2 as startPay does.
     * Missing account data returns false without emitting anything. It returns true when there are
     * no LhCard payments or all are password-free.
     */
    private boolean checkLianHuaCard(List<Payment> payments) {
        if (payments == null || payments.isEmpty())
            return false;

        for (Payment p : payments) {
            // 如果是联华卡支付
            if (TextUtils.equals(p.getPayType(), "LhCard")) {
                AccountDataRes.AccountData value = mAccountDataGeneralLiveData.getValue();
                if (value == null) {
                    return false;
                }

                // 免密支付
                if (value.isFreePayPwd()) {
                    continue;
                }

                if (!value.isHasPayPwd()) {
                    mLHCartPaymentResult.setValue(1);
                    return false;
                }

                if (value.isHasPayPwd() && !value.isFreePayPwd()) {
                    mLHCartPaymentResult.setValue(2);
                    return false;
                }
            }
        }

        return true;
    }

    @NetworkCallback(name = "queryPayUrl", type = ResponseType.SUCCESS)
    private void onQueryPayUrlSuccess(PaymentResponse response, String selectedPayType) {
        if (response == null || response.getEntry() == null) {
            mPaymentEntryGeneralLiveData.setValue(null);
            PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, "获取预支付方式失败");
            getPaymentFinishLiveData().setValue(paymentResultMsg);
            return;
        }

        PaymentEntry paymentEntry = response.getEntry();
        paymentEntry.setPayType(selectedPayType);
        mPaymentEntryGeneralLiveData.setValue(paymentEntry);
    }

    @NetworkCallback(name = "queryPayUrl", type = ResponseType.FAILED)
    private void onQueryPayUrlFailure(CommonError error, String payType) {
        mPaymentEntryGeneralLiveData.setValue(null);
        String failMsg = getCommonErrorMsg("获取预支付方式失败", error);
        PaymentResultMsg paymentResultMsg = new PaymentResultMsg(false, failMsg);
        getPaymentFinishLiveData().setValue(paymentResultMsg);
    }

    /**
     * A null or empty list sends nothing. The response goes to the queryScanBuyCoupon callbacks,
     * as it does for add and remove.
     */
    public void setScanBuyCoupon(List<String> addCoupons) {
        if (addCoupons == null || addCoupons.isEmpty()) {
            return;
        }

        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/coupons/set";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(api)
                .addParam("cartId", mCartId)
                .addParam("shop", mShopId)
                .addParam("codes", JSON.toJSON(addCoupons))
                .into(this, "queryScanBuyCoupon")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    /**
     * Same request shape as setScanBuyCoupon, sent to the add endpoint.
     */
    public void addScanBuyCoupons(List<String> addCoupons) {
        if (addCoupons == null || addCoupons.isEmpty()) {
            return;
        }

        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/coupons/add";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(api)
                .addParam("cartId", mCartId)
                .addParam("shop", mShopId)
                .addParam("codes", JSON.toJSON(addCoupons))
                .into(this, "queryScanBuyCoupon")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    /**
     * Same request shape, sent to the remove endpoint; the cart returned replaces the current one.
     */
    public void removeScanBuyCoupons(List<String> removeCoupons) {
        if (removeCoupons == null || removeCoupons.isEmpty()) {
            return;
        }

        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/coupons/remove";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(api)
                .addParam("cartId", mCartId)
                .addParam("shop", mShopId)
                .addParam("codes", JSON.toJSON(removeCoupons))
                .into(this, "queryScanBuyCoupon")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    /**
     * Calls the set endpoint without codes; setup uses this to load the cart entry and its
     * coupons.
     */
    private void queryScanBuyCoupon() {
        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/coupons/set";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(api)
                .addParam("cartId", mCartId)
                .addParam("shop", mShopId)
                .into(this, "queryScanBuyCoupon")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "queryScanBuyCoupon", type = ResponseType.SUCCESS)
    private void onQueryScanBuyCouponSuccess(MemberCartResponse response) {
        if (response == null || response.getEntry() == null) {
            mCouponOperationLiveData.setValue("获取优惠券失败，请稍后重试");
            return;
        }

        getSettlementCartEntry().setValue(response.getEntry());
        mCouponListData.setValue(response.getEntry().getCoupons());
    }

    @NetworkCallback(name = "queryScanBuyCoupon", type = ResponseType.FAILED)
    private void onQueryScanBuyCouponFailure(CommonError error) {
        mCouponOperationLiveData.setValue("获取优惠券失败，请稍后重试");
    }

    /**
     * Uses a different URL prefix from the other requests. Its result is the account data that
     * startPay and checkLianHuaCard read.
     */
    public void queryMemberCardAccountStatus() {
        String api = UrlProvider.getGoPayHttpsUrlPrefix() + "gopay/app/account/security/queryAccountStatus";
        RequestBuilder.obtain()
                .get()
                .setUrl(api)
                .into(this, "queryMemberCardAccountStatus")
                .buildJsonRequest(AccountDataRes.class)
                .send();
    }

    @NetworkCallback(name = "queryMemberCardAccountStatus", type = ResponseType.SUCCESS)
    private void onQueryMemberCardStatusSuccess(AccountDataRes res) {
        if (res == null || res.getEntry() == null) {
            return;
        }

        mAccountDataGeneralLiveData.setValue(res.getEntry());
        if (queryPayUrl) {
            startPay(true);
            queryPayUrl = false;
        }
    }

    @NetworkCallback(name = "queryMemberCardAccountStatus", type = ResponseType.FAILED)
    private void onQueryMemberCardStatusFailure(CommonError error) {
        mAccountDataGeneralLiveData.setValue(null);
    }

    /**
     * payType always comes from the cart's first third-party payment. When unlocked, tranId comes
     * from that payment. When locked, it comes from the prepared PaymentEntry, or is "" if none
     * was prepared.
     */
    public void queryPayResult() {
        MemberCartEntry memberCartEntry = mSettlementCartEntryLiveData.getValue();
        if (memberCartEntry == null)
            return;

        String orderUuid = memberCartEntry.getUuid();
        List<Payment> payments = memberCartEntry.getPayments();
        Payment payment = getNonLHCardPayment(payments);
        if (payment == null)
            return;

        String payType = payment.getPayType();
        PaymentEntry paymentEntry = mPaymentEntryGeneralLiveData.getValue();
        String tranId = !isLocked ? payment.getTranId() :
                (paymentEntry != null ? paymentEntry.getTranId() : "");
        String url = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/pay/query";
        RequestBuilder.obtain()
                .postJson()
                .setUrl(url)
                .addParam("orderId", orderUuid)
                .addParam("payType", payType)
                .addParam("shop", mShopId)
                .addParam("tranId", tranId)
                .into(this, "queryPayResult")
                .buildJsonRequest(ThirdPartyPayResponse.class)
                .send();
    }

    @NetworkCallback(name = "queryPayResult", type = ResponseType.SUCCESS)
    private void onQueryPayResultSuccess(ThirdPartyPayResponse response) {
        if (response == null || response.getEntry() == null) {
            mThirdPartyPayLiveData.setValue(null);
            return;
        }

        mThirdPartyPayLiveData.setValue(response.getEntry());
    }

    @NetworkCallback(name = "queryPayResult", type = ResponseType.FAILED)
    private void onQueryPayResultFailure(CommonError error) {
        mThirdPartyPayLiveData.setValue(null);
    }

    /**
     * The uuid of the current cart entry, which the requests here send as orderId, or null before
     * one is loaded.
     */
    public String getOrderId() {
        if (mSettlementCartEntryLiveData.getValue() == null)
            return null;

        return mSettlementCartEntryLiveData.getValue().getUuid();
    }

    /**
     * Sends the shopId argument, not mShopId.
     */
    public void queryOrderByUuid(String orderId, long shopId) {
        String api = UrlProvider.getHttpsUrlPrefix() + "lianhua/smg/order/getbyuuid";
        RequestBuilder.obtain()
                .get()
                .setUrl(api)
                .addParam("orderId", orderId)
                .addParam("shop", shopId)
                .into(this, "queryOrderInfoId")
                .buildJsonRequest(MemberCartResponse.class)
                .send();
    }

    @NetworkCallback(name = "queryOrderInfoId", type = ResponseType.SUCCESS)
    private void onQueryOrderSuccess(MemberCartResponse response) {
        if (response == null || response.getEntry() == null) {
            return;
        }

        MemberCartEntry memberCartEntry = response.getEntry();
        mSettlementCartEntryLiveData.setValue(memberCartEntry);
        List<Payment> payments = memberCartEntry.getPayments();
        List<String> selectedPayTypes = new ArrayList<>();
        if (payments != null)
        for (Payment payment : payments) {
            selectedPayTypes.add(payment.payType);
        }

        mSelectPayType.setValue(selectedPayTypes);
        mRetryPaymentData.setValue(payments);
    }

    @NetworkCallback(name = "queryOrderInfoId", type = ResponseType.FAILED)
    private void onQueryOrderFailure(CommonError error) {
    }

    /**
     * The no-argument constructor means success, with status true and msg null. The two-argument
     * form sets both. terminal and queryPayResult default to true and are cleared by callers here
     * through the setter or by direct field access.
     */
    public static class PaymentResultMsg {
        boolean status;
        String msg;
        boolean terminal = true;
        boolean queryPayResult = true;

        public PaymentResultMsg() {
            this.status = true;
        }

        public PaymentResultMsg(boolean status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public boolean isTerminal() {
            return terminal;
        }

        public void setTerminal(boolean terminal) {
            this.terminal = terminal;
        }

        public boolean isQueryPayResult() {
            return queryPayResult;
        }

        public void setQueryPayResult(boolean queryPayResult) {
            this.queryPayResult = queryPayResult;
        }
    }
}
