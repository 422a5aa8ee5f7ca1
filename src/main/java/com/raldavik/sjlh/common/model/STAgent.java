/*
 * Builds the SPM tracking ids for app screens and controls, and adds them to or reads them from
 * link query strings. The constants are dotted ids made of a_, b_, c_ and d_ segments. spliceSpm
 * first runs the url through filterSpm to drop any existing spm parameter, then appends "spm="
 * plus the given id with "?" or "&". getSpm parses a link and returns its spm query value,
 * throwing SpmNullPointerException when a non-empty link has none. Both helpers are static and
 * keep no state, so they can be called in any order.
 */
package com.raldavik.sjlh.common.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.utils.BuildConfigUtils;

/**
 * @Description: 用来处理SPM参数, 向商品链接或者H5链接添加SPM
 */

public class STAgent {

    /** ====================================================================================== 在这里添加你的spm ============================================================================ **/

    public static final String MAP_ADDRESS_LIST = "a_lianhuajingxuan.b_map.c_addressList.d_0";
    public static final String ADDRESS_SEARCH_NATIVE = "a_lianhuajingxuan.b_addressSearchNative.c_0.d_addressList";
    public static final String MAP_ADDRESS_SEARCH = "a_lianhuajingxuan.b_map.c_addressSearch.d_0";
    public static final String MAP_SEARCH_HERE = "a_lianhuajingxuan.b_map.c_locateCurrentBtn.d_0";
    public static final String RECEIVE_ADDRESS_LIST = "a_lianhuajingxuan.b_homepageAddress.c_receiveAddressList.d_0";
    public static final String OPEN_MAP = "a_lianhuajingxuan.b_homepageAddress.c_locateSearchBtn.d_0";
    public static final String ADD_NEW_ADRRESS = "a_lianhuajingxuan.b_homepageAddress.c_newAddressBtn.d_0";
    public static final String HOME_SCAN = "a_lianhuajingxuan.b_index.c_scanning.d_1";
    public static final String HOME = "a_lianhuajingxuan.b_index";
    public static final String HOME_CART = "a_lianhuajingxuan.b_index.c_cart.d_1";
    public static final String HOME_CHOOSE_ADDRESS = "a_lianhuajingxuan.b_index.c_address.d_1";
    public static final String HOME_SEARCH = "a_lianhuajingxuan.b_index.c_address.d_2";
    public static final String HOME_DIAN_CAN = "a_lianhuajingxuan.b_index.c_order.d_1";
    public static final String GLOBAL_SALE = "a_lianhuajingxuan.b_index.c_toptab.d_2";
    public static final String ONE_HOUR = "a_lianhuajingxuan.b_index.c_toptab.d_1";
    /* 个人中心 */
    public static final String USER = "a_lianhuajingxuan.b_index.c_bottom.d_2";
    public static final String USER_ICON = "a_lianhuajingxuan.b_my.c_headIcon.d_0";
    public static final String USER_COUPON = "a_lianhuajingxuan.b_my.c_coupons.d_0";
    public static final String USER_SCORE = "a_lianhuajingxuan.b_my.c_score.d_0";
    public static final String USER_REFUND = "a_lianhuajingxuan.b_my.c_refund.d_0";
    public static final String USER_INTEGRAL = "a_lianhuajingxuan.b_my.c_integral.d_0";
    public static final String USER_JINGBI = "a_lianhuajingxuan.b_my.c_jingbi.d_0";
    public static final String USER_MY_ORDER = "a_lianhuajingxuan.b_my.c_order.d_0";
    public static final String USER_MY_ADDRESS = "a_lianhuajingxuan.b_my.c_address.d_0";
    public static final String USER_SETTING = "a_lianhuajingxuan.b_my.c_set.d_0";
    public static final String USER_ABOUT = "a_lianhuajingxuan.b_my.c_about.d_0";
    public static final String USER_HELP = "a_lianhuajingxuan.b_my.c_help.d_0";
    /**
     * USER_MAILBOX_SPM and USER_MSG hold the same string, so a value logged from either constant
     * looks the same.
     */
    public static final String USER_MAILBOX_SPM = "a_lianhuajingxuan.b_my.c_imgIcon.d_0";
    public static final String USER_MSG = "a_lianhuajingxuan.b_my.c_imgIcon.d_0";
    /* 登陆注册页 */
    public static final String USER_CALLER = "a_lianhuajingxuan.b_2.c_3.d_7";
    public static final String USER_SHARE_SPM = "a_lianhuajingxuan.b_2.c_3.d_5";
    public static final String USER_LOGIN_BTN_SPM = "a_lianhuajingxuan.b_2.c_1.d_6";

    /* 首页-分类列表（整体） */
    public static final String CATEGORY = "a_lianhuajingxuan.b_index.c_bottom.d_1";
    /* 首页 */
    public static final String GOODS_ADD_CART_CATEGORY = "a_lianhuajingxuan.b_index.c_jxll.d_0"; // 加购物车
    public static final String GOODS_SLIDE_CATEGORY = "a_lianhuajingxuan.b_index.c_jxll.d_1"; // 滑动
    public static final String TO_CATEGORY_CLICK_CATEGORY = "a_lianhuajingxuan.b_index.c_jxll.d_2"; // 点击“去逛分类”
    public static final String TO_CATEGORY_SLIDE_CATEGORY = "a_lianhuajingxuan.b_index.c_jxll.d_3"; // 滑动到“去逛分类”
    /* 首页-今日放券专享 */
    public static final String GOODS_ADD_CART_TODAY = "a_lianhuajingxuan.b_index.c_jrfqzx.d_3"; // 加购物车
    public static final String GOODS_SLIDE_TODAY = "a_lianhuajingxuan.b_index.c_jrfqzx.d_2"; // 滑动
    public static final String ENTER_SPECIAL_CLICK_TODAY = "a_lianhuajingxuan.b_index.c_jrfqzx.d_0"; // 点击“进入专区”
    public static final String ENTER_SPECIAL_SLIDE_TODAY = "a_lianhuajingxuan.b_index.c_jrfqzx.d_1"; // 滑动到“进入专区”
    /* 首页-限量商户 */
    public static final String GOODS_ADD_CART_LIVE = "a_lianhuajingxuan.b_index.c_xzsh.d_1"; // 加购物车
    public static final String ENTER_SPECIAL_CLICK_LIVE = "a_lianhuajingxuan.b_index.c_xzsh.d_0"; // 点击“进入专区”
    /* 首页-猜你喜欢 */
    public static final String ADD_CART_GUESS_YOUR_LIKE = "a_lianhuajingxuan.b_index.c_cnxh.d_0"; // 加购物车
    /* 首页-专题馆 */
    public static final String CARD_CLICK_THEME = "a_lianhuajingxuan.b_index.c_ztg.d_0"; // “更多好货” 和 “进入专题馆”
    public static final String CARD_SLIDE_THEME = "a_lianhuajingxuan.b_index.c_ztg.d_1"; // 滑动
    /* 首页-动态场景 */
    public static final String DYNAMIC_SCENE = "a_lianhuajingxuan.b_index.c_dtcj.d_0"; // 点击
    /* 首页-发现 */
    public static final String BACK_TO_TOP = "a_lianhuajingxuan.b_index.c_bottom.d_5"; //首页 “回到顶部”

    public static final String ORDER = "a_lianhuajingxuan.b_index.c_bottom.d_4";

    /* 商品分类 */
    public static final String CATEGORY_FILTER_SECONDARY_ENTRY = "a_lianhuajingxuan.b_category.c_filterSecondary.d_0";
    public static final String CATEGORY_FILTER_ALL = "a_lianhuajingxuan.b_category.c_filterSecondary.d_1";
    public static final String CATEGORY_FILTER_OTHER = "a_lianhuajingxuan.b_category.c_filterSecondary.d_2";
    public static final String CATEGORY_FILTERSORT_ENTRY = "a_lianhuajingxuan.b_category.c_filterSort.d_0";
    public static final String CATEGORY_FILTERSORT_SALESMOST = "a_lianhuajingxuan.b_category.c_filterSort.d_1";
    public static final String CATEGORY_FILTERSORT_COMPREHENSIVE = "a_lianhuajingxuan.b_category.c_filterSort.d_4";
    public static final String CATEGORY_FILTERSORT_PRICELOWEST = "a_lianhuajingxuan.b_category.c_filterSort.d_2";
    public static final String CATEGORY_FILTERSORT_PRICEHIGHEST = "a_lianhuajingxuan.b_category.c_filterSort.d_3";
    public static final String CATEGORY_LISTSTYLE = "a_lianhuajingxuan.b_category.c_listStyle.d_0";
    public static final String CATEGORY_GRIDSTYLE = "a_lianhuajingxuan.b_category.c_listStyle.d_1";
    public static final String CATEGORY_CATEGORYLIST = "a_lianhuajingxuan.b_category.c_categoryList.d_0";
    public static final String CATEGORY_RECOMMEND = "a_lianhuajingxuan.b_category.c_recommend.d_0";
    public static final String CATEGORY_RECOMMEND_ADD_CART = "a_lianhuajingxuan.b_category.c_addToCart.d_1";
    public static final String CATEGORY_GOODSLIST = "a_lianhuajingxuan.b_category.c_goodsList.d_0";
    public static final String CATEGORY_ADD_CART = "a_lianhuajingxuan.b_category.c_addToCart.d_0";
    public static final String CATEGORY_CART = "a_lianhuajingxuan.b_category.c_cart.d_0";
    public static final String CATEGORY_SEARCH = "a_lianhuajingxuan.b_category.c_search.d_0";

    /* 卖家店铺商品列表（一小时达） */
    public static final String SHOP_FILTER_SECONDARY_ENTRY = "a_lianhuajingxuan.b_shop.c_filterSecondary.d_0";
    public static final String SHOP_FILTER_ALL = "a_lianhuajingxuan.b_shop.c_filterSecondary.d_1";
    public static final String SHOP_FILTER_OTHER = "a_lianhuajingxuan.b_shop.c_filterSecondary.d_2";
    public static final String SHOP_FILTERSORT_ENTRY = "a_lianhuajingxuan.b_shop.c_filterSort.d_0";
    public static final String SHOP_FILTERSORT_SALESMOST = "a_lianhuajingxuan.b_shop.c_filterSort.d_1";
    public static final String SHOP_FILTERSORT_COMPREHENSIVE = "a_lianhuajingxuan.b_shop.c_filterSort.d_4";
    public static final String SHOP_FILTERSORT_PRICELOWEST = "a_lianhuajingxuan.b_shop.c_filterSort.d_2";
    public static final String SHOP_FILTERSORT_PRICEHIGHEST = "a_lianhuajingxuan.b_shop.c_filterSort.d_3";
    public static final String SHOP_LISTSTYLE = "a_lianhuajingxuan.b_shop.c_listStyle.d_0";
    public static final String SHOP_GRIDSTYLE = "a_lianhuajingxuan.b_shop.c_listStyle.d_1";
    public static final String SHOP_CATEGORYLIST = "a_lianhuajingxuan.b_shop.c_categoryList.d_0";
    public static final String SHOP_RECOMMEND = "a_lianhuajingxuan.b_shop.c_recommend.d_0";
    public static final String SHOP_RECOMMEND_ADD_CART = "a_lianhuajingxuan.b_shop.c_addToCart.d_1";   /* 商品推荐区域"加购物车" */
    /**
     * These three ids end in an empty "d_" segment and use numbered c_ segments, unlike the named
     * segments of the other shop ids.
     */
    public static final String SHOP_GOODSLIST = "a_lianhuajingxuan.b_shop.c_1.d_";
    public static final String SHOP_ADD_CART = "a_lianhuajingxuan.b_shop.c_addToCart.d_0";   /* 加购物车 */
    public static final String SHOP_SEARCH = "a_lianhuajingxuan.b_shop.c_3.d_";  /* 搜索框 */
    public static final String SHOP_CART = "a_lianhuajingxuan.b_shop.c_2.d_";  /*  Icon购物车 */

    /**
     * 对超链接进行RUL拼接
     *
     * @param context
     * @param targetUrl targetUrl 链接(http://shop.example/mobile.htm?a=confirmOrder)
     *                  生成这样的链接 http://shop.example/mobile.htm?a=confirmOrder&spm=xx.xx.xx.xx
     * @param spmId
     * @return 拼接spm后的链接, 链接为空时返回spmId
     */
    public static String spliceSpm(Context context, String targetUrl, String spmId) throws SpmUnnecessaryException, SpmNullPointerException {

        targetUrl = filterSpm(targetUrl);
        String type = BuildConfigUtils.getBuildType();

        if (TextUtils.isEmpty(spmId)) {
            StringBuilder builder = new StringBuilder();
            builder.append("targetUrl: ").append(targetUrl).append("; ")
                    .append("sourceSpm: ").append(spmId).append("; ")
                    .append("Spm cannot be null or ''");
            if (type.equals("debug") || type.equals("daily") || type.equals("gray")) {
            }
        }

        // Both null and "" count as empty, so a url that held only an spm parameter yields the
        // bare spmId instead of a link.
        if (TextUtils.isEmpty(targetUrl)) {
            return spmId;
        }

        if (targetUrl.contains("spm=")) {
            StringBuilder builder = new StringBuilder();
            builder.append("targetUrl: ").append(targetUrl).append("; ")
                    .append("sourceSpm: ").append(spmId).append("; ")
                    .append("Spm is unnecessary in the url");

            if (type.equals("debug") || type.equals("daily") || type.equals("gray")) {
            }
        }

        if (targetUrl.contains("?")) {
            return targetUrl += ("&spm=" + spmId);
        } else {
            return targetUrl += ("?spm=" + spmId);
        }
    }

    /**
     * 过滤targetUrl的spm字段, 使用过滤后的url进行spliceSpm()拼接
     *
     * <p>
     *     过滤前: http://shop.example/spm.html?cnf=afaaaabf&spm=2014.8673480.xxxxxx
     * </p>
     *
     * 过滤后: http://shop.example/spm.html?cnf=afaaaabf <br/><br/>
     * 过滤前: http://shop.example/spm.html?spm=2014.8673480.xxxxxx&cnf=afaaaabf <br/><br/>
     * 过滤后: http://shop.example/spm.html?cnf=afaaaabf <br/><br/>
     * @param targetUrl
     * @return 过滤后的targetUrl
     */
    private static String filterSpm(String targetUrl) {


        // Returning null here, not "", is what spliceSpm relies on to fall back to the spm id.
        if (TextUtils.isEmpty(targetUrl)) {
            return null;
        }
        if (targetUrl.contains("?")) {
            // A url ending in "?" splits into one element, so it comes back unchanged.
            String[] split = targetUrl.split("[?]");
            if (split.length < 2) {
                return targetUrl;
            }
            //问号前为链接, 后为参数
            String domain = split[0];
            // Everything after the first "?" is taken as the query.
            String params = targetUrl.substring(targetUrl.indexOf('?') + 1);
            // Every parameter whose text contains "spm=" anywhere is dropped, and the first one
            // kept gets "?" instead of "&". For example "p?a=1&spm=x&b=2" becomes "p?a=1&b=2", and
            // "p?spm=x&spm=y" becomes just "p" with no "?".
            if (params.contains("&")) {
                String[] paramsSplit = params.split("&");
                StringBuilder builder = new StringBuilder();
                builder.append(domain);
                boolean isFirstParams = true;
                for (String param : paramsSplit) {
                    if (!param.contains("spm=")) {
                        if (isFirstParams) {
                            builder.append("?").append(param);
                            isFirstParams = false;
                        } else {
                            builder.append("&").append(param);
                        }
                    }
                }
                return builder.toString();
            } else {
                // A single parameter that is not spm falls through, so the url is returned as it
                // came in.
                if (params.contains("spm=")) {
                    //只有一个参数且为spm
                    return domain;
                }
            }
        }
        return targetUrl;
    }

    /**
     * <p> 获取到href中的SPM值
     * <p> href为空时返回null, 没有SPM参数时抛出SpmNullPointerException
     *
     * @param href
     * @return
     */
    public static String getSpm(String href) {
        String spm = null;
        if (!TextUtils.isEmpty(href)) {

            if (!(href.startsWith("http") || href.startsWith("https"))) {
                //将不规范的链接补全
                href = "http://" + href;

            }
            Uri uri = Uri.parse(href);
            // Uri.getQueryParameter returns the decoded value of the first spm parameter, or null
            // when there is none.
            spm = uri.getQueryParameter("spm");
            if (TextUtils.isEmpty(spm)) {
                throw new SpmNullPointerException("Spm cannot be null or ''");
            }

        }
        return spm;
    }

    /**
     * Unchecked, so the throws clause on spliceSpm does not force callers to catch it.
     */
    public static class SpmUnnecessaryException extends RuntimeException {

        public SpmUnnecessaryException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * As a NullPointerException subclass, it is also caught by any handler for
     * NullPointerException or RuntimeException.
     */
    public static class SpmNullPointerException extends NullPointerException {

        public SpmNullPointerException(String detailMessage) {
            super(detailMessage);
        }
    }
}
