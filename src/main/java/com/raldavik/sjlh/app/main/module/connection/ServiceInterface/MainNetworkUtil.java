/*
 * Static helpers build request URLs and bodies from UrlProvider prefixes and caller parameters.
 * Most of them send through NetworkManager, which parses the reply into the caller's
 * OnResponseListener. Location and landmark requests are signed with SignatureTool, and failed
 * calls are recorded through AppTraceTool. Image upload is an instance method because
 * RequestBuilder routes its result back by name to this object's @NetworkCallback methods. The
 * paging counts are static fields shared by every caller.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.raldavik.network.BitmapBinary;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.model.InterfaceCallFailureStatistics;
import com.raldavik.sjlh.app.main.model.ResponseInfo;
import com.raldavik.sjlh.app.main.model.UploadImageBean;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureTool;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MainNetworkUtil extends NetworkBaseUtil {
    private static final String GET_ITEMS_URL_SUFFIX = "getItems.jsonp";
    private static final String LOCATE_URL_SUFFIX = "locate.do";
    private static final String SHOP_URL_SUFFIX = "shop.do";

    /**
     * 默认每一列显示四个
     */
    public static final int LINE_ITEM_COUNT = 4;

    /**
     * 默认每显示的分页组个数
     */
    public static final int PAGE_CAT_SIZE = 3;

    /**
     * Mutable static defaults; a call to either setter changes the value for every later reader.
     */
    private static int lineItemCount = LINE_ITEM_COUNT;
    private static int pageCatSize = PAGE_CAT_SIZE;

    public static int getLineItemCount() {
        return lineItemCount;
    }

    public static void setLineItemCount(int lineItemCount) {
        MainNetworkUtil.lineItemCount = lineItemCount;
    }

    public static void setPageCatSize(int pageCatSize) {
        MainNetworkUtil.pageCatSize = pageCatSize;
    }

    /**
     * 接口请求异常统计
     *
     * @param context
     * @param code
     * @param url
     * @param msg
     */
    public static void addInterfaceCallFailureStatistics(Context context, int code, String url, String msg) {
        // The failure bean is serialized to JSON with fastjson and stored under the
        // "interfaceCallFailure" key.
        final InterfaceCallFailureStatistics mHttpRequestStatis = new InterfaceCallFailureStatistics();
        mHttpRequestStatis.setCode(code);
        mHttpRequestStatis.setMsg(msg);
        mHttpRequestStatis.setUrl(url);
        String jsonString = JSON.toJSONString(mHttpRequestStatis);
        AppTraceTool.insert("interfaceCallFailure", jsonString);
    }

    /**
     * 接口失败处理
     *
     * @param error
     * @param context
     * @param url
     * @param listener
     */
    public static void onErrorResponse(CommonError error, Context context, String url, ResponseListener listener) {

        // The listener always gets a FAIL_CODE ResponseInfo; the server's code and message go only
        // to the request-fail trace.
        ResponseInfo responseInfo = new ResponseInfo();
        responseInfo.setCode(ResponseCode.FAIL_CODE);
        int code = ResponseCode.FAIL_CODE;
        String msg = "";
        if (error != null) {
            // Expects the response code to be a numeric string, because Integer.valueOf throws
            // NumberFormatException on null or non-digits.
            code = Integer.valueOf(error.getResponseCode());
            msg = error.getMessage();
        }

        com.raldavik.runtime.AppTraceTool.traceRequestFail(url,msg, code);

        // The failure is traced before this check, so it is recorded even when no listener is
        // given.
        if (listener == null) return;
        listener.onResponse(responseInfo);
    }

    /***
     * 定位请求
     *
     * @param context
     * @param x
     * @param y
     * @param type
     * @param listener
     */
    public static void getLocate(Context context, double x, double y, int type
            , ResponseListener listener) {
        // Delegates with a null nlid and FAIL_CODE as the default status code.
        getLocate(context, x, y, type, null, ResponseCode.FAIL_CODE, listener);
    }

    public static String getLocateUrl(Context context, double x, double y, int type
            , int responseDefaultStatusCode) {
        return null;
    }

    public static void getLocate(Context context, final double x, final double y, final int type, String nlid
            , int responseDefaultStatusCode, final ResponseListener listener) {
    }

    /**
     * 定位请求的通知服务端的Url
     *
     * @param context
     * @param x
     * @param y
     * @param type
     * @param nlid
     * @return 公钥为空或编码失败时返回 null
     */
    public static String getLocateNotifyUrl(Context context, double x, double y, final int type, String nlid) {
        // Only lat, lng and nlid are signed, with x as lat and y as lng. For example x=30.5,
        // y=120.1 and nlid="7" sign "lat=30.5&lng=120.1&nlid=7". The ak, md, dt, pc and oid
        // parameters are not covered.
        String signSource = "lat=" + x + "&lng=" + y + "&nlid=" + nlid;
        String sn = SignatureTool.getInstance().getParamSN(context, signSource);
        String publicKey = SignatureTool.getInstance().getPublicKey(context);
        // A missing public key ends the build with null before any URL is formed.
        if (publicKey == null) {
            return null;
        }
        String param;
        try {
            // Only the key is URL-encoded; sn and nlid are appended as given. getLocateParam
            // repeats lat and lng in the same order as the signed source.
            param = "ak=" + URLEncoder.encode(publicKey, "utf-8") + "&" + getLocateParam(x, y) + "&sn=" + sn
                    + "&md=" + type + "&dt=1&nlid=" + nlid + "&pc=lianhuaIndexV3&oid=" + Constants.getOidParam();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
            param = null;
        }
        if (param == null) {
            return null;
        }
        return UrlProvider.getLocateDoUrl() + "?" + param;
    }

    /**
     * 定位请求的公共部分
     * @param lat
     * @param lng
     * @return
     */
    public static String getLocateParam(double lat, double lng) {
        // Doubles print with Java's default formatting: lat=30.0 and lng=120.1 give
        // "lat=30.0&lng=120.1".
        StringBuffer sb = new StringBuffer();

        sb.append("lat=").append(lat).append("&lng=").append(lng);

        return sb.toString();

    }

    /**
     * 更新接口
     */
    public static void update(Activity activity,String appVersion,String udid,String os,String osVersion,OnResponseListener responseListener) {
        // Values are concatenated without URL encoding, so callers must pass strings that are
        // already safe in a query.
        String param = "appVersion="+appVersion+"&udid="+udid+"&os="+os+"&osVersion="+osVersion;
        String url = UrlProvider.getFullUrl("content/upgrade.jsonp?" + param);
        // The listener is called on the activity's UI thread, and responses are logged under the
        // tag "nyb".
        new NetworkManager(activity, url, responseListener)
                .setResponseRunUI(activity)
                .oPenLog("nyb")
                .connect();
    }

    /**
     * 获取开通城市
     *
     * @param listener
     */
    public static void getOpenCity(Activity activity,OnResponseListener listener) {
        String url = UrlProvider.getFullUrl("api/rest/opencity.do");
        new NetworkManager(activity, url, listener)
                .setResponseRunUI(activity)
                .connect();
    }

    /**
     * 根据城市名称，关键字获取地标列表
     *
     * @param context
     * @param cityName 　城市名称
     * @param key      关键字
     * @param webListener
     */
    public static NetworkManager getLocations(Activity context, String cityName, String key, int delayTime,OnResponseListener webListener) {
        // The city and key go into the query unencoded, and the result count is fixed at 20.
        String url = UrlProvider.getLandmarkUrl()+"?count=20&city="+cityName+"&key="+key;
        NetworkManager netWorkManager = new NetworkManager(context, url, webListener);
        // The manager is returned so the caller keeps a handle to the request; setDelayTime
        // ignores zero or negative values.
        netWorkManager.setResponseRunUI(context).setDelayTime(delayTime).connect();
        return netWorkManager;
    }

    /**
     * 添加地标
     * @param context
     * @param lat
     * @param lng
     * @param address
     * @param listener
     */
    public static void addLandmark(Activity context, double lat, double lng, String address, String name,final OnResponseListener listener){
        String url = UrlProvider.getFullUrl("api/rest/addLandmark.do");
        StringBuffer sb = new StringBuffer();
        sb.append("lng=" + lng);
        sb.append("&lat=" + lat);
        // The single-argument URLEncoder.encode uses the platform default charset, and address,
        // name and the public key must be non-null or it throws.
        sb.append("&address=" + URLEncoder.encode(address));
        sb.append("&name=" + URLEncoder.encode(name));
        String publicKey = SignatureTool.getInstance().getPublicKey(context);
        sb.append("&ak=" + URLEncoder.encode(publicKey));
        // 签名包含 ak 参数
        String param = SignatureTool.getInstance()
                .getParamSN(context, sb.toString());
        sb.append("&sn=" + URLEncoder.encode(param));
        sb.append("&t=" + 5);
        // NetworkManager.connect splits this body on '&' and '=' and URL-decodes each value, so
        // every pair must contain '=' and every value must be encoded here.
        new NetworkManager(context, url, listener).setPost().setBody(sb.toString()).setResponseRunUI(context).connect();
    }

    public static void getShopLandmarkRelation(Context context,String shopIds, String landmarkId,final ResponseListener listener) {
        String url = UrlProvider.getFullUrl("search/service/landmark/getShopLandmarkRelation.do?");
        StringBuffer sb = new StringBuffer();
        sb.append("shopids="+shopIds);
        sb.append("&landmarkid="+landmarkId);
        url += sb.toString();
    }

    /**
     * 根据地标获取收货地址
     * @param context
     * @param landmarkId
     */
    public static void getAddress(Activity context, String landmarkId,OnResponseListener onResponseListener) {
        String url = UrlProvider.getFullUrl("member/getAddressBookByPosition.do?");
        StringBuffer sb = new StringBuffer();
        // A null landmark id is sent as "0".
        sb.append("landmarkid=" + (landmarkId == null ? "0" : landmarkId));
        url += sb.toString();
        new NetworkManager(context, url, onResponseListener)
                .setResponseRunUI(context).connect();
    }

    /**
     * 选中地址
     * @param context
     */
    public static void choicedAddress(Activity context,String id) {
        String url = UrlProvider.getFullUrl("member/useAddress.do?");
        StringBuffer sb = new StringBuffer();
        sb.append("addressId="+ id);
        url += sb.toString();
        // No listener is given; NetworkManager substitutes a BaseEntity parser so failure
        // statistics are still checked.
        new NetworkManager(context, url, null)
                .setResponseRunUI(context).connect();
    }

    /**
     * 消息同步状态更新
     *
     * @param callBack
     */

    public static void messageState(Context context, String msgId, String sign, String device, final ResponseListener callBack) {
        Map map = new HashMap<>();
        map.put("mobile", sign);
        map.put("identity", device);
    }

    public static void couponState(Context context, String couponId, final ResponseListener responseListener) {
    }

    /**
     * 图片上传（本地图片）
     *
     * @param photoUrlPath 上传地址
     * @param imagePath    本地图片路径
     * @param listener     回调
     */
    public void uploadImage(Context context, String photoUrlPath, String imagePath, final UploadImageListener listener) {
        File photo = new File(imagePath);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        BitmapBinary bitmapBinary = new BitmapBinary(BitmapFactory.decodeFile(imagePath));

        // The name "uploadImage" ties the request to the two @NetworkCallback methods below, which
        // receive the listener as their extra argument.
        RequestBuilder.obtain()
                .postJson()
                .setUrl(photoUrlPath)
                .postStream(bitmapBinary)
                .into(this, "uploadImage", listener)
                .buildJsonRequest(UploadImageBean.class)
                .send();
    }

    @NetworkCallback(name = "uploadImage", type = ResponseType.SUCCESS)
    public void uploadImageSuccess(UploadImageBean uploadImageBean, UploadImageListener listener) {
        // A null bean, as from a reply that parsed to nothing, is reported through onFailed(null).
        if (uploadImageBean != null) {
            listener.onSuccess(uploadImageBean);
        } else {
            listener.onFailed(uploadImageBean);
        }
    }

    /**
     * A failure carries no bean, so the listener gets onFailed(null).
     */
    @NetworkCallback(name = "uploadImage", type = ResponseType.FAILED)
    public void uploadImageFailed(CommonError error, UploadImageListener listener) {
        listener.onFailed(null);
    }

}
