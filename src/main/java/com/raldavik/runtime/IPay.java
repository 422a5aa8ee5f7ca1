/*
 * Payment service contract whose methods take an order code, order info and price for paying, or
 * an activity for the identity and license steps.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.content.Context;

/**
 * 支付模块
 */
public interface IPay {

    void sdgPay(Context context, String orderCode, String orderInfo, String price);

    void sdgPayWithoutPassword(Context context, String orderCode, String orderInfo, String price);

    void queryStoreCard();

    void identifyRealName(Activity activity);

    void initLicense(Activity activity);
}
