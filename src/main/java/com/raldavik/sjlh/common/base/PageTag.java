/*
 * String keys that name pages or configuration entries. NewPageGenerator passes TWO_CATEGORY_TAG,
 * MALL_PROMPT and BOX_MARS_URL to UrlProvider.getConfigUrl to look up configured URLs. Every field
 * is a public static final String constant, so Java copies its value into each class that uses it
 * at compile time, and a changed value reaches those classes only after they are recompiled.
 */
package com.raldavik.sjlh.common.base;

/**
 * Holds only constants and has no instance state.
 */
public class PageTag {
    public static final String GOOD_DETAIL_TAG = "detail";
    public static final String ORDER_EVALUATE_TAG = "order_evaluate";
    public static final String ORDER_ADD_EVALUATE_TAG = "order_add_evaluate";
    public static final String ADDRESS_MANAGER_TAG = "addressManager";
    public static final String HOT_LINE = "hotLine";
    public static final String SHARE_TAG = "share";
    public static final String IMAGE = "image";
    public static final String MY_INTEGRAL = "myPoints";
    public static final String VIP_RIGHTS = "pay_member_rights";
    public static final String MY_COIN = "coin";
    public static final String MY_ACCOUNT = "account";
    public static final String GROUP_DETAIL_TAG = "group_detail";
    public static final String MY_REFUND_TAG = "refund";
    public static final String ORDER_ONLINE_PAY_TAG = "order_online_pay";
    public static final String MORE_TAG = "setting";
    public static final String CARD_CHARGE = "topup";
    public static final String MY_DISTRIBUTION = "distribution_center";
    public static final String QA_TAG = "qa";
    public static final String FEEDBACK_TAG = "feedback";
    public static final String SEARCH_TAG = "search";
    public static final String MESSAGE_CENTER_TAG = "messageCenter";
    public static final String CART_TAG = "trade";
    public static final String USERINFO_TAG_4_0 = "userInfo";
    public static final String SHOP_DETAIL_TAG = "shop_detail";
    public static final String USER_COUPONS_TAG = "userCoupons";
    public static final String MY_ARTICLE = "article";
    public static final String ORDER_DETAIL_TAG = "order_detail";
    public static final String ABOUT_US_TAG = "about_us";
    public static final String SCAN_BUY_LIST = "scan_buy_list";
    public static final String SCAN_BUY_ORDER_DETAIL = "scan_order_detail";
    public static final String BIND_MEMBER_CARD = "bind_member_card";
    public static final String SCAN_PAY_RESULT = "scan_pay_result";
    public static final String SCAN_CODE = "scan_code";
    public static final String IMPROVE_ORDER_TAG = "improve_order";
    public static final String SEARCH_ADDRESS_TAG = "searchAddress";
    public static final String ALIPAY_NOTIFY_URL = "alipay_notify_url";
    /**
     * startMarsPage looks up this key with a context and opens the result through startNewPage, so
     * interception applies to it.
     */
    public static final String BOX_MARS_URL = "BoxmarsURL";
    /**
     * startDFirePage does not use this key; it takes its URL from SignatureImpl instead.
     */
    public static final String DFIRE_URL = "DFireUrl";
    public static final String BUG_VIP = "open_pay_member";
    public static final String DOWNLOAD_URL = "lianhua_downurl";
    public static final String NO_SHOP_ERROR = "index";
    public static final String NEW_ADDRESS = "insert_address";
    public static final String UPDATE_ADDRESS = "update_address";
    /**
     * interceptConfigUrl looks up this key and matches the result as a substring of the whole URL,
     * not as a path.
     */
    public static final String TWO_CATEGORY_TAG = "newCategory";
    /**
     * interceptConfigUrl compares the URL path with this key's configured URL and, on a match,
     * opens the mall like the mall page does.
     */
    public static final String MALL_PROMPT = "mall_prompt";
    public static final String CHECK_IN = "signIn";
    public static final String INTERGRAL_DETAIL = "integral-detail";
    public static final String ACCOUNT_CERTIFY = "account_certify";
    public static final String MEMBER_BARCODE = "member_barcode";
    public static final String CARD_MANAGER_URL = "card_manager_url";
    public static final String ACTION = "action";
    public static final String ACTION_NEW = "action_new";
}
