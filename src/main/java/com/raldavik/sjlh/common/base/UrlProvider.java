/*
 * Builds the web, API, image and in-app page addresses the app uses. Hosts are picked from the
 * build-type string that BuildConfigUtils reports, and per-key overrides come from the runtime
 * config module through getConfigUrl. Relative paths are joined to getUrlPrefix or to a configured
 * base, and query parameters are added by checking whether a "?" is already present. Image
 * addresses get a width, quality and webp suffix driven by the shared static QUALITY. SHOP_IDS and
 * CITY_CODE are static state that must be assigned before the message-center and coupon addresses
 * are built, and LAST_NATIVE_PAGE is a shared holder for the last native page.
 */
package com.raldavik.sjlh.common.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.runtime.bean.config.LinkRedirectInfo;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;

import java.util.List;

/**
 * Holds only static members. Build type and config are read again on every call, so results follow
 * any later change to either with no caching.
 */
public class UrlProvider {
    //----- H5 start
    public static String URI_ACCOUNT_SAFE = "usercenter/account";
    /**
     * Route fragments with no scheme or host. All except URI_LOCATE_SELECT are non-final public
     * statics, so any code can reassign them at runtime.
     */
    public static String URI_DELIVERY_HOME = "main/deliveryhome"; //外送主页
    public static String URI_MAIN_THEATER = "main/theater";
    public static String URI_MAIN_MAP = "main/map";
    public static String UIR_PAY = "pay/pay";
    public static String UIR_PAY_PWD_SET = "pay/payPwdSet"; //支付密码设置
    public static String URI_PERSONAL_CENTER = "usercenter/personalcenter";
    public static String URI_FEEDBACK = "feedback/feedback";
    public static String URI_HELP = "feedback/help";
    public static String URI_LOGIN_PWD_MODIFY = "login/pwdModify";
    public static String URI_LOGIN_BIND_MOBILE = "login/bindMobile";
    public static String URI_LOGIN_BY_CAPTCHA = "login/byCaptcha";
    public static String URI_LOGIN_BY_PWD = "login/byPwd";
    public static String URI_LOGIN_PWD_RESET = "login/pwdReset";
    public static String URI_ORDER = "order/orderList";
    public static String URI_SCAN = "scan/scan";
    public static String URI_SHOPPING_CART = "cart/cart";
    public static String URI_SCAN_BUY = "scanbuy/scan";
    public static String URI_SETTING = "usercenter/setting";
    public static String URI_TIPS = "scan/tips";
    public static String URI_SETTLE_SCAN_BUY = "cart/scanBuySettle"; //扫码购结算
    public static String URI_CHOOSE_PHOTO = "scan/photoChoose";
    public static String URI_SHOPPING_CART_PAY = "cart/webPay";
    public static final String URI_LOCATE_SELECT = "locate/select"; //选择定位
    public static String URI_MALL = "mall/main"; //商城
    public static String URI_IDCARD_AUTO_IDENTIFY = "usercenter/IDCardIdentify"; //身份证自动识别
    public static String URI_MEDIA_PLAY_VIDEO = "media/playVideo"; //播放视频
    //----- H5 end

    private static String ENDFORMAT = ".webp";
    /**
     * Same suffix as the private ENDFORMAT that both getImageUrl overloads append after the
     * quality marker.
     */
    public static final String ENDWEBP = ".webp";

    /**
     * Shared across the process through getLastNativePage and setLastNativePage. It holds "" until
     * the setter is first called.
     */
    private static String LAST_NATIVE_PAGE = "";


    /**
     * Read on every call to either getImageUrl overload, so reassigning it changes every image
     * address built afterwards. It starts equal to QUALITY_HIGH.
     */
    public static int QUALITY = 90;

    //图片压缩质量
    public static final int QUALITY_LOW = 50;
    public static final int QUALITY_HIGH = 90;

    public static String getAddressListUrl() {
        return getUrlPrefix() + "member/getAddressBookByPosition.do";
    }

    public static String getFullUrl(String url) {
        if (url == null) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getUrlPrefix() + url;
    }

    /**
     * Uses the same case-sensitive scheme test as getFullUrl, so the two always agree on which
     * inputs count as full.
     */
    public static boolean isFullUrl(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * A full url in moreUrl is returned unchanged. Otherwise moreUrl is appended verbatim to the
     * "newCategory" config url, and "?" is added only when the base has none, so a base that
     * already has a query needs moreUrl to carry its own separator. Returns "" when moreUrl or the
     * config url is empty.
     */
    public static String getCommodityMoreUrl(Context context, String moreUrl) {
        StringBuffer buffer = new StringBuffer();
        if (TextUtils.isEmpty(moreUrl)) {
            return "";
        }
        if (isFullUrl(moreUrl)) {
            buffer.append(moreUrl);
            return buffer.toString();
        } else {
            buffer.append(UrlProvider.getConfigUrl(context, "newCategory"));
            if (TextUtils.isEmpty(buffer)) {
                return "";
            }

            if (buffer.toString().contains("?")) {
                buffer.append(moreUrl);
            } else {
                buffer.append("?");
                buffer.append(moreUrl);
            }
        }
        return buffer.toString();
    }

    /**
     * Always appends both parameters, even when one is empty or null; a null value is rendered as
     * the text "null". When the configured base already has a "?", "shopIds=" is added with no
     * separator, so a base such as "x?a=1" would give "x?a=1shopIds=..." unless it ends in "?" or
     * "&".
     */
    public static String getCategoryUrl(Context context, String shopIds, String landmarkId) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(shopIds) && !TextUtils.isEmpty(landmarkId)) {

        }
        buffer.append(UrlProvider.getConfigUrl(context, "newCategory"));
        if (TextUtils.isEmpty(buffer)) {
            return "";
        }

        // A base without a query gets "?shopIds=S&landmarkId=L", and one with a query gets
        // "shopIds=S&landmarkId=L" added directly.
        if (!buffer.toString().contains("?")) {
            buffer.append("?shopIds=");
            buffer.append(shopIds);
            buffer.append("&landmarkId=");
            buffer.append(landmarkId);
        } else {
            buffer.append("shopIds=");
            buffer.append(shopIds);
            buffer.append("&landmarkId=");
            buffer.append(landmarkId);
        }

        return buffer.toString();
    }

    /**
     * A relative path is joined to a fixed image host on daily builds and to the "image" config
     * base otherwise. It returns "" and logs a warning when either the path or the configured base
     * is empty. Full URLs pass through unchanged.
     */
    public static String getItemImageUrl(Context context, String url) {
        StringBuffer buffer = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("dev", "注意检测到url为空---getItemImageUrl");
            return "";
        }

        if (UrlProvider.isFullUrl(url)) {
            buffer.append(url);
        } else {
            if (isDaily()) {
                buffer.append("http://imgsize.shop.example/img/");
            } else {
                buffer.append(UrlProvider.getConfigUrl(context, "image"));
            }
            if (TextUtils.isEmpty(buffer)) {
                SLog.w("dev", "注意检测到配置系统上的的url为空,TAG名:", "image", "---getItemImageUrl");
                return "";
            }

            buffer.append(url);
        }
        return buffer.toString();
    }

    /**
     * Resolves the address exactly as the two-argument overload does, then hands it to
     * getImageUrl(context, url, size) to add the size and quality suffix.
     */
    public static String getItemImageUrl(Context context, String url, int size) {
        StringBuffer buffer = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("dev", "注意检测到url为空---getItemImageUrl");
            return "";
        }

        if (UrlProvider.isFullUrl(url)) {
            buffer.append(url);
        } else {
            if (isDaily()) {
                buffer.append("http://imgsize.shop.example/img/");
            } else {
                buffer.append(UrlProvider.getConfigUrl(context, "image"));
            }
            if (TextUtils.isEmpty(buffer)) {
                SLog.w("dev", "注意检测到配置系统上的的url为空,TAG名:", "image", "---getItemImageUrl");
                return "";
            }

            buffer.append(url);
        }
        return UrlProvider.getImageUrl(context, buffer.toString(), size);
    }

    /**
     * Checks run in a fixed order: the daily passthrough, then size <= 0, then empty, then png,
     * then suffixing. The size test therefore runs before the empty test, and a non-positive size
     * with an empty url still returns "" through getImageUrl(url).
     */
    public static String getImageUrl(Context context, String url, int size) {

        //日常编译出来的图片为原图
        if (UrlProvider.isDaily() &&
                null != url && null != UrlProvider.getConfigUrl(context, "image") &&
                url.startsWith(UrlProvider.getConfigUrl(context, "image"))) {
            return url;
        }


        // A zero or negative size means "no width". Only the quality and format suffix is added.
        if (size <= 0) {
            return getImageUrl(url);
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        //png 原图返回
        if (url.contains(".png")) {
            return url;
        }

        if (!url.contains("@")) {
            return url + "@" + size + "w_" + UrlProvider.QUALITY + "Q" + ENDFORMAT;
        } else {
            return url + "|" + size + "w_" + UrlProvider.QUALITY + "Q" + ENDFORMAT;
        }
    }

    /**
     * True only for the exact build type "debug". The predicates below overlap: "release" and
     * "beta" satisfy both isRelease and isOnline.
     */
    public static boolean isDebug() {
        String buildType = BuildConfigUtils.getBuildType();
        if (buildType.equals("debug")) {
            return true;
        }
        return false;
    }

    /**
     * Counts "beta" as release, but not "onlineDev", which isOnline does accept.
     */
    public static boolean isRelease() {
        String buildType = BuildConfigUtils.getBuildType();
        if (buildType.equals("release") || buildType.equals("beta")) {
            return true;
        }
        return false;
    }

    public static boolean isGray() {
        String buildType = BuildConfigUtils.getBuildType();
        if (buildType.equals("gray")) {
            return true;
        }
        return false;
    }

    /**
     * The production-host test used by every host chooser in this class. It matches "release",
     * "onlineDev" and "beta".
     */
    public static boolean isOnline() {
        String buildType = BuildConfigUtils.getBuildType();
        if (buildType.equals("release") || buildType.equals("onlineDev") || buildType.equals("beta")) {
            return true;
        }
        return false;
    }

    /**
     * True only for "daily". getImageUrl and the getItemImageUrl overloads use it to switch image
     * handling, and several host choosers pair it with isDebug.
     */
    public static boolean isDaily() {
        String buildType = BuildConfigUtils.getBuildType();
        if (buildType.equals("daily")) {
            return true;
        }
        return false;
    }

    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        //png 原图返回
        if (url.contains(".png")) {
            return url;
        }

        if (!url.contains("@")) {
            return url + "@" + UrlProvider.QUALITY + "Q" + ENDFORMAT;
        } else {
            return url + "|" + UrlProvider.QUALITY + "Q" + ENDFORMAT;
        }
    }

    /**
     * Resolves a relative path against the "detail" config base, then adds itemId and shopId only
     * where they are missing. Null ids are never appended, and an empty url or an empty base
     * returns "".
     */
    public static String getGoodDetailUrl(Context context, String url, String itemId, String shopId) {
        StringBuffer buffer = new StringBuffer();
        if (TextUtils.isEmpty(url)) {
            SLog.w("dev", "注意检测到url为空---getGoodDetailUrl");
            return "";
        }

        if (UrlProvider.isFullUrl(url)) {
            buffer.append(url);
        } else {
            buffer.append(UrlProvider.getConfigUrl(context, "detail"));
            if (TextUtils.isEmpty(buffer)) {
                SLog.w("dev", "注意检测到配置系统上的的url为空,TAG名:", "detail", "---getGoodDetailUrl");
                return "";
            }

            buffer.append(url);
        }

        // Neither id is present and both values are non-null, so both are added in one go. For
        // example, "p?x=1" with itemId 5 and shopId 9 becomes "p?x=1&itemId=5&shopId=9".
        if (!buffer.toString().contains("itemId=") && itemId != null && !buffer.toString().contains("shopId=") && shopId != null) {
            if (buffer.toString().contains("?")) {
                buffer.append("&");
                buffer.append("itemId=");
                buffer.append(itemId);
                buffer.append("&shopId=");
                buffer.append(shopId);
            } else {
                buffer.append("?");
                buffer.append("itemId=");
                buffer.append(itemId);
                buffer.append("&shopId=");
                buffer.append(shopId);
            }
        } else if (buffer.toString().contains("itemId=") && !buffer.toString().contains("shopId=") && shopId != null) {
            // The url already carries itemId, so only "&shopId=" is added. The "&" is safe here
            // because an existing itemId implies a query is present.
            buffer.append("&shopId=");
            buffer.append(shopId);
        } else if (!buffer.toString().contains("shopId=") && shopId != null) {
            // Reached when itemId is null or the url has no itemId but shopId is still missing.
            // Only shopId is added, with "?" or "&" chosen by whether a query exists.
            if (buffer.toString().contains("?")) {
                buffer.append("&shopId=");
                buffer.append(shopId);
            } else {
                buffer.append("?shopId=");
                buffer.append(shopId);
            }
        }
        return buffer.toString();
    }

    /**
     * Passes a null itemId, so only the shopId branches of the four-argument method can fire.
     */
    public static String getGoodDetailUrl(Context context, String url, String shopIds) {
        return getGoodDetailUrl(context, url, null, shopIds);
    }

    public static String getCheckLuckGameUrl() {
        return getUrlPrefix() + "market/api/luck_game/check_luck_game.json";
    }

    /**
     * Every API path in this class that is built from a prefix goes through here, so changing it
     * moves all of them at once.
     */
    public static String getUrlPrefix() {
        return getHttpsUrlPrefix();
    }

    /**
     * The online check comes first, so "onlineDev" uses the production host. After that, "gray"
     * goes to the gray host and "daily" or "debug" to the daily host. Any other build type falls
     * back to the gray host. The scheme comes from BuildConfigUtils.getHttpType.
     */
    public static String getHttpsUrlPrefix() {
        String buildType = BuildConfigUtils.getBuildType();
        String httpType = BuildConfigUtils.getHttpType();

        if (isOnline()) {
            return httpType + "://www.shop.example/";
        } else if (buildType.equals("gray")) {
            return httpType + "://gray.shop.example/";
        } else if (buildType.equals("daily") || isDebug()) {
            return httpType + "://daily.shop.example/";
        } else {
            return httpType + "://gray.shop.example/";
        }
    }

    /**
     * Only online and gray builds are told apart. Every other build type, including unknown ones,
     * gets the daily mobile host over plain http.
     */
    public static String getHttpsMUrlPrefix() {
        String buildType = BuildConfigUtils.getBuildType();
        if (isOnline()) {
            return "https://h5.m.shop.example/";
        } else if (buildType.equals("gray")) {
            return "https://gray.m.shop.example/";
        } else {
            return "http://daily.m.shop.example/";
        }
    }

    /**
     * The fallback is used only when the "action_new" key is null. An empty configured string is
     * returned as it is.
     */
    public static String getActionUrl(Context context) {
        String url = getConfigUrl(context, "action_new");
        if (url != null) {
            return url;
        } else {
            return getUrlPrefix() + "content/getshopmode/list.jsonp?boardCodes=start-new";
        }
    }

    /**
     * Uses Constants.isDebug rather than this class's isDebug, so the debug decision here may come
     * from a different flag. Gray and any unmatched build type share the last host.
     */
    public static String getGoPayHttpsUrlPrefix() {
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            return BuildConfigUtils.getHttpType() + "://gopay.shop.example/";
        } else if (buildType.equals("daily") || Constants.isDebug()) {
            return BuildConfigUtils.getHttpType() + "://dailygopay.shop.example/";
        } else {
            return BuildConfigUtils.getHttpType() + "://graygopay.shop.example/";
        }
    }

    /**
     * A configured "DFireUrl" wins. Without one, online builds get the production address and
     * every other build the pre-production address.
     */
    public static String getDFireUrl() {
        String dFireUrl = getConfigUrl("DFireUrl");
        if (dFireUrl == null) {
            if (isOnline()) {
                return "https://meal.2dfire.com/third_app/dinner/index";
            } else {
                return "https://meal.2dfire-pre.com/third_app/dinner/index";
            }
        } else {
            return dFireUrl;
        }
    }

    /**
     * Same pattern as getDFireUrl: the "BoxmarsURL" config value wins, and otherwise the choice is
     * by isOnline.
     */
    public static String getBoxMarsUrl(Context context) {
        String boxMarsUrl = getConfigUrl(context, "BoxmarsURL");
        if (boxMarsUrl == null) {
            if (isOnline()) {
                return "http://h5.boxmars.com/sjlh/index.html";
            } else {
                return "https://test.marsooo.com/sjlh/index.html";
            }
        } else {
            return boxMarsUrl;
        }
    }


    /**
     * The context is ignored. The call is forwarded to the single-argument lookup.
     */
    public static String getConfigUrl(Context context, String key) {
        return getConfigUrl(key);
    }

    /**
     * Returns null when the config or its url table has not been loaded, or when the key is
     * absent. Callers rely on that null to fall back, as getActionUrl, getDFireUrl and
     * getBoxMarsUrl do.
     */
    public static String getConfigUrl(String key) {
        IConfig configModule = ModuleManager.getModule(IConfig.class);
        ConfigJsonInfo jsonInfo = configModule.getConfig();
        if (jsonInfo != null && jsonInfo.getConfigUrl() != null) {
            return jsonInfo.getConfigUrl().get(key);
        }

        return null;
    }

    /**
     * Returns url unchanged when it is empty, when the config or its url table is missing, or when
     * no redirect rules are configured.
     */
    public static String getUrlIfNeedRedirect(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        IConfig configModule = ModuleManager.getModule(IConfig.class);
        ConfigJsonInfo jsonInfo = configModule.getConfig();
        if (jsonInfo == null || jsonInfo.getConfigUrl() == null) {
            return url;
        }

        List<LinkRedirectInfo> redirectInfos = jsonInfo.getRedirectUrl();
        if (redirectInfos == null || redirectInfos.size() == 0) {
            return url;
        }

        String finalUrl = null;
        for (int i = 0; i < redirectInfos.size(); i++) {
            String origin = redirectInfos.get(i).getOrigin();
            if (url.contains(origin)) {
                finalUrl = redirectInfos.get(i).getTarget() + url.substring(origin.length(), url.length());
                break;
            }
        }

        if (finalUrl == null) {
            finalUrl = url;
        }

        return finalUrl;
    }


    public static String getLastNativePage() {
        return LAST_NATIVE_PAGE;
    }

    public static void setLastNativePage(String lastNativePage) {

        UrlProvider.LAST_NATIVE_PAGE = lastNativePage;
    }


    /**
     * Returns null for an empty url. The key and value are appended without encoding: "a" becomes
     * "a?k=v", and "a?x=1" becomes "a?x=1&k=v".
     */
    public static String appendUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String finalUrl = url;
        if (finalUrl.contains("?")) {
            finalUrl += "&";
        } else {
            finalUrl += "?";
        }

        finalUrl = finalUrl + key + "=" + value;

        return finalUrl;
    }

    /**
     * Reads the "hotLine" config value, which must look like a URL (contain "://"), and returns
     * everything after its first "tel=". Any exception is caught.
     */
    public static String getHotLine(Context context) {
        try
        {
            IConfig configModule = ModuleManager.getModule(IConfig.class);
            ConfigJsonInfo jsonInfo = configModule.getConfig();
            if (jsonInfo != null && jsonInfo.getConfigUrl() != null) {
                String url = jsonInfo.getConfigUrl().get("hotLine");
                if (!TextUtils.isEmpty(url) && url.contains("://")) {
                    String tel = "tel=";
                    int indexBggin = url.indexOf(tel);
                    if (indexBggin > -1) {
                        indexBggin = indexBggin + tel.length();
                        return url.substring(indexBggin, url.length());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback number, used when the config is missing, the value has no "://" or "tel=", or
        // an exception was raised.
        return "01234567890";
    }

    /**
     * Strips hyphens and dials the result only if it is non-empty and made only of digits, so
     * "12-34" dials 1234. Anything else dials the same fallback number as getHotLine.
     */
    public static Uri getHotLineUri(Context context) {
        String number = getDigitsOnly(UrlProvider.getHotLine(context));
        if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
            return Uri.parse("tel:" + number);
        }
        return Uri.parse("tel:01234567890");
    }

    /**
     * Returns null for empty input. Only "-" is removed, so spaces or a leading "+" stay and make
     * getHotLineUri use its fallback.
     */
    public static String getDigitsOnly(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return number.replace("-", "");
    }

    /**
     * Appends with "&" directly, so the configured "messageCenter" value is expected to carry a
     * query already. A null config value or an unassigned SHOP_IDS is rendered as the text "null".
     */
    public static String getMessageCenterUrl(Context context) {
        return UrlProvider.getConfigUrl(context, "messageCenter") + "&cityCode=" + Uri.encode(CITY_CODE) + "&shopIds=" + SHOP_IDS;
    }

    /**
     * Built the same way as getMessageCenterUrl, from the "userCoupons" key, with the same
     * dependence on CITY_CODE and SHOP_IDS.
     */
    public static String getCouponUrl(Context context) {
        return UrlProvider.getConfigUrl(context, "userCoupons") + "&cityCode=" + Uri.encode(CITY_CODE) + "&shopIds=" + SHOP_IDS;
    }

    /**
     * Chooses the web-view config file by build type: online, then daily or debug, and otherwise
     * the gray file.
     */
    public static String getWebViewConfigUrl() {
        String url = "Https://cdn.shop.example/appconfig/online/lianhua-android-config.json";
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            url = "https://cdn.shop.example/appconfig/online/lianhua-android-config.json";
        } else if (buildType.equals("daily") || isDebug()) {
            url = "https://webresources.cloud.example/appconfig/daily/lianhua-android-config.json";
        } else {
            //gray
            url = "http://webresources.cloud.example/appconfig/gray/lianhua-android-config.json";
        }

        return url;
    }

    /**
     * Returns the checksum file that matches getWebViewConfigUrl for the same build, using the
     * same branch order.
     */
    public static String getWebViewConfigMD5Url() {
        String url = "https://cdn.shop.example/appconfig/online/lianhua-android-config-md5.json";
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            url = "https://cdn.shop.example/appconfig/online/lianhua-android-config-md5.json";
        } else if (buildType.equals("daily") || isDebug()) {
            url = "https://webresources.cloud.example/appconfig/daily/lianhua-android-config-md5.json";
        } else {
            //gray
            url = "https://webresources.cloud.example/appconfig/gray/lianhua-android-config-md5.json";
        }

        return url;
    }

    @Deprecated
    public static String getUploadImageUrl() {
        String url = "https://sp.shop.example/sp/upload/new";
        if (isOnline() || isGray()) {
            url = "https://sp.shop.example/sp/upload/new";
        }

        return url;
    }

    /**
     * Returns the same stream-upload endpoint for every build type.
     */
    public static String getUploadImageStreamUrl() {
        String url = "https://sp.shop.example/sp/upload/stream";
        if (isOnline() || isGray()) {
            url = "https://sp.shop.example/sp/upload/stream";
        }

        return url;
    }


    public static String getMsgCenterUrl() {
        return getUrlPrefix() + "msgcenter/msgbox/homepoint";
    }

    /**
     * Values are concatenated without encoding, so shopIds must already be URL-safe.
     */
    public static String getCategoryInitUrl(String shopIds, int pageSize) {
        return getUrlPrefix() + "itemcenter/buyer/open/item/categoryItem/init_new.jsonp?shopIds=" + shopIds + "&pageSize=" + pageSize;
    }

    /**
     * userId is sent only when it is non-empty.
     */
    public static String getCategoryInitUrlV2(String shopIds, String userId) {
        String url = getUrlPrefix();
        if (TextUtils.isEmpty(userId)) {
            url += "ib/buyer/category/item/init?shopIds=" + shopIds;
        } else {
            url += "ib/buyer/category/item/init?shopIds=" + shopIds + "&userId=" + userId;
        }
        return url;
    }

    public static String getShopInitUrl(String shopId) {
        return getUrlPrefix() + "shop/shop/homepage?shopId=" + shopId;
    }

    /**
     * Paging is by pageBegin and frontCatId. The V2 form below pages by offset and parent and
     * child category instead.
     */
    public static String getCategoryPageUrl(String shopIds, long categoryId, int pageBegin, int pageSize) {
        return getUrlPrefix() + "itemcenter/buyer/open/item/categoryItem/page_new.jsonp?shopIds=" + shopIds
                + "&pageBegin=" + pageBegin + "&frontCatId=" + categoryId
                + "&pageSize=" + pageSize;
    }

    /**
     * All values are sent as given. A null childId or userId is rendered as the text "null",
     * unlike getShopCategoryPageUrl, which substitutes "0".
     */
    public static String getCategoryPageUrlV2(String shopIds, int offset, int pageSize, long parendId, String childId, long sortBy, String userId) {
        return getUrlPrefix() + "ib/buyer/category/item/page?shopIds=" + shopIds
                + "&offset=" + offset + "&pageSize=" + pageSize
                + "&parentCatId=" + parendId
                + "&childCatIds=" + childId + "&sortBy=" + sortBy
                + "&userId=" + userId;
    }

    /**
     * An empty or null childId is replaced with "0" before the query is built.
     */
    public static String getShopCategoryPageUrl(String shopId, int offset, int pageSize, long parendId, String childId, long sortBy) {
        if (TextUtils.isEmpty(childId)) {
            childId = "0";
        }
        return getUrlPrefix() + "shop/shop/homepageItem?shopId=" + shopId
                + "&offset=" + offset + "&pageSize=" + pageSize
                + "&parentCatId=" + parendId
                + "&childCatIds=" + childId + "&sortBy=" + sortBy;
    }

    /**
     * The phone number and cart item ids are concatenated without encoding.
     */
    public static String getCheckSpecialPriceUrl(long itemId, String phone, String shopCartItemIds) {
        return getUrlPrefix() + "market/api/specialPrice/checkSpecialPrice.jsonp?itemId=" + itemId
                + "&mobile=" + phone
                + "&shopCartItemIds=" + shopCartItemIds;
    }

    /**
     * Takes the same parameters as getCheckSpecialPriceUrl but goes to the item-limit judge
     * endpoint.
     */
    public static String getCheckSpecialPriceUrlV2(long itemId, String phone, String shopCartItemIds) {
        return getUrlPrefix() + "market/api/item_limit/judge.jsonp?itemId=" + itemId
                + "&mobile=" + phone
                + "&shopCartItemIds=" + shopCartItemIds;
    }

    public static String getQueryOrderUrl() {
        return getUrlPrefix() + "trade/buyer/order/queryOrderList";
    }

    public static String getConfirmOrderUrl() {
        return getUrlPrefix() + "trade/order/confirmOrder";
    }

    public static String getDeleteOrderUrl() {
        return getUrlPrefix() + "trade/order/deleteOrder";
    }

    /**
     * Joins with "&", so the "improve_order" config value must already contain a query.
     */
    public static String getImproveOrderUrl(Context context, long orderId) {
        return UrlProvider.getConfigUrl(context, "improve_order") + "&orderId=" + orderId;
    }

    public static String getShopDoUrl() {
        return getUrlPrefix() + "landmark/homepage/selfAppHomePage";
    }

    /**
     * Builds the same address as getShopDoUrl.
     */
    public static String getLocateDoUrl() {
        return getUrlPrefix() + "landmark/homepage/selfAppHomePage";
    }

    public static String getLandmarkByKeyUrl() {
        //queryLandmarkByKey 根据关键字查询地标
        return getUrlPrefix() + "landmark/landmark/queryLandmarkByKey";
    }

    public static String getLandmarkUrl() {
        return getUrlPrefix() + "landmark/landmark/queryNearLandmark";
    }


    /**
     * Removes each "page=new-app-page" parameter and keeps the others in order. Returns null for
     * empty input.
     */
    public static String reconstructUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String resultUrl = url;
        if (url.contains("?")) {
            // Only the text before the first "?" and the text between it and the next "?" are
            // used.
            String[] data = url.split("[?]");
            String prefix = data[0];
            String suffix = data.length > 1 ? data[1] : "";
            if (suffix.contains("&")) {
                data = suffix.split("&");
                resultUrl = prefix;
                boolean needAppend = true;
                for (String param : data) {
                    // Skipped parameters are never written. The "?" is added only before the first
                    // kept one, so "a?page=new-app-page&x=1" becomes "a?x=1", and a url whose
                    // parameters are all skipped becomes just "a".
                    if (param.equals("page=new-app-page")) {
                        continue;
                    }
                    if (needAppend) {
                        resultUrl = prefix + "?";
                        resultUrl += param;
                        needAppend = false;
                    } else {
                        resultUrl += ("&" + param);
                    }

                }
            } else {
                // A query made only of this parameter collapses to the bare path. Any other single
                // parameter is left in place.
                if (suffix.equals("page=new-app-page")) {
                    resultUrl = prefix;
                }
            }
        }

        return resultUrl;
    }

    /**
     * A host without a scheme, with the same branch order as getWebViewConfigUrl.
     */
    public static String getDomain() {
        String url = "www.shop.example";
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            url = "www.shop.example";
        } else if (buildType.equals("daily") || isDebug()) {
            url = "daily.shop.example";
        } else {
            //gray
            url = "gray.shop.example";
        }

        return url;
    }

    /**
     * The plain-http counterpart of getHttpsMUrlPrefix, with the same three-way choice.
     */
    public static String getMUrlPrefix() {
        String url = "http://h5.m.shop.example/";
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            url = "http://h5.m.shop.example/";
        } else if (buildType.equals("gray")) {
            //gray
            url = "http://gray.m.shop.example/";
        } else {
            url = "http://daily.m.shop.example/";
        }

        return url;
    }

    public static String getDomainV2() {
        String url = "shop.example";
        String buildType = BuildConfigUtils.getBuildType();

        if (isOnline()) {
            url = "shop.example";
        } else if (buildType.equals("daily") || isDebug()) {
            url = "daily.shop.example";
        } else {
            //gray
            url = "gray.shop.example";
        }

        return url;
    }

    /**
     * True only for full http(s) addresses ending in lowercase ".gif". Relative paths and a query
     * after the extension give false.
     */
    public static boolean isGif(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.endsWith(".gif")) {
                return true;
            }
        }

        return false;
    }

    /**
     * A plain substring test on the host fragment below, anywhere in the url, including in a path
     * or query.
     */
    public static boolean isdFireUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("2dfire.com")) {
            return true;
        }


        return false;
    }


    public static String getWelcomeAdsUrl() {
        return getUrlPrefix() + "/content/page.jsonp?pageCode=startPage";
    }


    public static String getKidUrl() {
        return getUrlPrefix() + "member/ka/getKaIdByOrgId.do";
    }

    /**
     * Returns a fixed plain-http stream endpoint regardless of build type.
     */
    public static String getUploadImgUrl() {
        String uploadImgUrl = "http://sp.shop.example/sp/upload/stream";
        BuildConfigUtils.getHttpType();

        return uploadImgUrl;
    }

    public static String getOrderStatusMsgUrl() {
        return getUrlPrefix() + "lianhua/message/getOrderStatusMsgList";
    }

    public static String getTheaterPageOverview() {
        return getUrlPrefix() + "landmark/homepage/queryAppHomePageOverview";
    }

    public static String getScoreCouponUrl() {
        return getUrlPrefix() + "/lianhua/kamember/points/couponAndItemList";
    }


    // ----------------- Native Page Uri ----------------------

    public static String getNativeUrlPrefix() {
        // Every native page string in this class, except the deprecated login address, starts with
        // this scheme followed by "go.native/".
        return "lianhuajingxuan://";
    }

    public static String getFocusShowPage() {
        return "lianhuajingxuan://go.native/focusShow";
    }

    public static String getTheaterPage() {
        return "lianhuajingxuan://go.native/mainHome";
    }

    public static String getMallShop() {
        return "lianhuajingxuan://go.native/mallShop";
    }

    public static String getDeliveryHomePage() {
        return "lianhuajingxuan://go.native/deliveryHome";
    }

    public static String getMapPage() {
        return "lianhuajingxuan://go.native/mapLocation";
    }

    public static String getChoiceAddressPage() {
        return "lianhuajingxuan://go.native/choiceAddress";
    }

    public static String getGuidePage() {
        return "lianhuajingxuan://go.native/guide";
    }

    public static String getActionPage() {
        return "lianhuajingxuan://go.native/action";
    }

    public static String getLoginByPwdReferrer() {
        return "lianhuajingxuan://go.native/loginPwd";
    }

    public static String getWxAuthReferrer() {
        return "lianhuajingxuan://go.native/wx_authorization";
    }

    public static String getWxBindMobileReferrer() {
        return "lianhuajingxuan://go.native/binding_mobile";
    }

    public static String getTaobaoAuthUrl() {
        return "lianhuajingxuan://go.native/taobao_authorization";
    }

    public static String getTaobaoBindMobileUrl() {
        return "lianhuajingxuan://go.native/taobaobinding_mobile";
    }

    public static String getResetPwdReferrer() {
        return "lianhuajingxuan://go.native/reset_pwd";
    }

    public static String getLoginPage() {
        return "lianhuajingxuan://go.native/login";
    }

    /**
     * Uses a different scheme and path layout from the current native pages.
     */
    @Deprecated
    public static String getLogonPageOldVersion() {
        return "daguanjia://go/login";
    }

    public static String getCategoryPage() {
        return "lianhuajingxuan://go.native/category";
    }

    public static String getScanBuy() {
        return "lianhuajingxuan://go.native/scanBuy";
    }

    public static String getScanBuyShoppingCart() {
        return "lianhuajingxuan://go.native/scanbuy/cart";
    }

    public static String getScanBuyWebPay() {
        return "lianhuajingxuan://go.native/scanbuy/webPay";
    }

    public static String getScanBuySettlementBill() {
        return "lianhuajingxuan://go.native/scanbuy/settlement";
    }

    public static String getShopListPage() {
        return "lianhuajingxuan://go.native/shopList";
    }

    public static String getSearchPlacePage() {
        return "lianhuajingxuan://go.native/searchPlace";
    }

    public static String getShopPage() {
        return "lianhuajingxuan://go.native/shop";
    }

    public static String getShopSearchPage() {
        return "lianhuajingxuan://go.native/shopSearch";
    }


    public static String getPersonalCenterPage() {
        return "lianhuajingxuan://go.native/personalCenter";
    }

    public static String getOrderPage() {
        return "lianhuajingxuan://go.native/orders";
    }

    public static String getInviteUserPage() {
        return "lianhuajingxuan://go.native/shareAward";
    }

    public static String getCouponListReferrer() {
        return "lianhuajingxuan://go.native/couponList";
    }

    public static String getFeedbackPage() {
        return "lianhuajingxuan://go.native/feedback";
    }

    public static String getSettingsPage() {
        return "lianhuajingxuan://go.native/settings";
    }

    public static String getBindMobilePage() {
        return "lianhuajingxuan://go.native/bindingMobile";
    }

    public static String getResetPwdPage() {
        return "lianhuajingxuan://go.native/changePwd";
    }

    public static String getAddressListPage() {
        return "lianhuajingxuan://go.native/addressList";
    }

    public static String getWebViewPayPage() {
        return "lianhuajingxuan://go.native/nativePayWebview";
    }

    public static String getBindCardPage() {
        return "lianhuajingxuan://go.native/bindCard";
    }
    //----------------Native Page Uri-------------------------

    public static String H5_BACK_PARAM = "back";
    /**
     * Read by getMessageCenterUrl and getCouponUrl, and null until assigned.
     */
    public static String SHOP_IDS;
    /**
     * URL-encoded with Uri.encode when it is appended, unlike SHOP_IDS, which is appended raw.
     */
    public static String CITY_CODE;

}
