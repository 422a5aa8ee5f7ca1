/*
 * Fetches app, page, module and position lists from a remote service and hands each one to an
 * ISpmEdit editor through bindSpmList, labelled with one of the TAG constants. It also posts a new
 * spm mapping and reports the outcome with a toast. Each request passes a name to into(this,
 * name), and the result comes back to the method here whose @NetworkCallback annotation has that
 * same name and the matching SUCCESS or FAILED type. A failed request and a successful but null
 * response both bind null, so the editor cannot tell them apart. Every URL starts with a host
 * prefix chosen from the build type.
 */
package com.raldavik.statistics.autotrace.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.statistics.autotrace.model.bean.SpmAppList;
import com.raldavik.statistics.autotrace.model.bean.SpmModuleList;
import com.raldavik.statistics.autotrace.model.bean.SpmPageList;
import com.raldavik.statistics.autotrace.model.bean.SpmPositionList;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.Utilities;

import java.net.URLEncoder;

public class SpmModel {



    /**
     * Receives all four lists. The raw type lets each callback pass its own SpmInfo subclass list
     * through the one field.
     */
    private ISpmEdit mSpmEditor;

    /**
     * Used for the app version name sent with updateSpmMap and as the context for every toast.
     */
    private Context mContext;

    public SpmModel(Context context, ISpmEdit spmEditor) {
        mSpmEditor = spmEditor;
        mContext = context;
    }

    /**
     * The callbacks read this field only when a response arrives, so a request still in flight
     * delivers its list to the editor set here.
     */
    public void setSpmEditor(ISpmEdit spmEditor) {
        this.mSpmEditor = spmEditor;
    }

    /**
     * appList接口
     */
    private static String getAppListUrl() {
        return getHttpsUrlPrefix() + "baohe/crm/spm/appList.json";
    }

    /**
     * pageList接口
     */
    private static String getPageListUrl() {
        return getHttpsUrlPrefix() + "baohe/crm/spm/pageList.json";
    }

    /**
     * 根据appCode,pageCode 获取moduleCode
     */
    private static String getModuleListUrl() {
        return getHttpsUrlPrefix() + "baohe/crm/spm/moduleList.json";
    }


    /**
     * 根据appCode,pageCode,moduleCode获取DW的spm、position列表
     */
    private static String getPositionListUrl() {
        return getHttpsUrlPrefix() + "baohe/crm/spm/posList.json";
    }
    /**
     * 提交添加的spm
     */
    private static String getUpdateSpmMapUrl() {
        return getHttpsUrlPrefix() + "baohe/crm/spm/addOrUpdateSpmMap";
    }

    /**
     * Picks one of three hosts. "release", "onlineDev" or "beta" gives the first host. "daily" or
     * "debug" in any case, for example "Debug", gives the second. Anything else gives the third,
     * including "Release", because isOnline matches case-sensitively. buildType must not be null,
     * since equals and equalsIgnoreCase are called on it.
     */
    public static String getHttpsUrlPrefix(){
        String buildType = BuildConfigUtils.getBuildType();
        String httpType = BuildConfigUtils.getHttpType();
        if (isOnline(buildType)) {
            return httpType + "://ka.spm-service.example/";
        } else if (buildType.equalsIgnoreCase("daily") || buildType.equalsIgnoreCase("debug")){
            return httpType + "://dailyka.spm-service.example/";
        } else {
            return httpType + "://grayka.spm-service.example/";
        }
    }

    /**
     * release,onlineDev,beta 区别对待
     */
    public static boolean isOnline(String buildType){
        // Matching is exact and case-sensitive.
        return buildType.equals("release") ||
                buildType.equals("onlineDev") ||
                buildType.equals("beta");
    }

    //*******************************Accept Data**********************************

    public static final String TAG_APP_INFO = "appList";
    /**
     * These tags, together with TAG_APP_INFO, are the type argument of bindSpmList and tell the
     * editor which list it is receiving.
     */
    public static final String TAG_MODULE_INFO = "moduleList";
    public static final String TAG_PAGE_INFO = "pageList";
    public static final String TAG_POSITION_INFO = "positionList";

    /**
     * Sends a GET with the organizeId parameter and parses the JSON body as SpmAppList. The reply
     * is routed to the two "getAppList" callbacks below.
     */
    public void getAppList() {
        RequestBuilder.obtain()
                .get()
                .setUrl(getAppListUrl())
                .addParam("organizeId", Constants.getOidParam())
                .into(this, "getAppList")
                .buildJsonRequest(SpmAppList.class)
                .send();
    }

    @NetworkCallback(name = "getAppList", type = ResponseType.SUCCESS)
    private void onAppListSuccess(SpmAppList dataResponse) {
        // A null body is reported as a null list, the same as a failure, so the editor must accept
        // null.
        if (dataResponse == null) {
            mSpmEditor.bindSpmList(TAG_APP_INFO, null);
            return;
        }
        mSpmEditor.bindSpmList(TAG_APP_INFO, dataResponse.getEntry());
    }

    /**
     * The error is dropped, and the editor only sees a null list.
     */
    @NetworkCallback(name = "getAppList", type = ResponseType.FAILED)
    private void onAppListFailed(CommonError error) {
        mSpmEditor.bindSpmList(TAG_APP_INFO, null);

    }

    /**
     * Lists the pages for one appCode. The reply is bound under TAG_PAGE_INFO.
     */
    public void getPageList(String appCode){
        RequestBuilder.obtain()
                .get()
                .setUrl(getPageListUrl())
                .addParam("appCode", appCode)
                .into(this, "getPageList")
                .buildJsonRequest(SpmPageList.class)
                .send();
    }

    @NetworkCallback(name = "getPageList", type = ResponseType.SUCCESS)
    private void onPageListSuccess(SpmPageList dataResponse) {
        if (dataResponse == null) {
            mSpmEditor.bindSpmList(TAG_PAGE_INFO, null);
            return;
        }
        mSpmEditor.bindSpmList(TAG_PAGE_INFO, dataResponse.getEntry());
    }

    @NetworkCallback(name = "getPageList", type = ResponseType.FAILED)
    private void onPageListFailed(CommonError error) {
        mSpmEditor.bindSpmList(TAG_PAGE_INFO, null);
    }

    /**
     * Narrows the query to one page of one app. The reply is parsed as SpmModuleList.
     */
    public void getModuleList(String appCode, String pageCode){
        RequestBuilder.obtain()
                .get()
                .setUrl(getModuleListUrl())
                .addParam("appCode", appCode)
                .addParam("pageCode", pageCode)
                .into(this, "getModuleList")
                .buildJsonRequest(SpmModuleList.class)
                .send();
    }

    @NetworkCallback(name = "getModuleList", type = ResponseType.SUCCESS)
    private void onModuleListSuccess(SpmModuleList dataResponse) {
        if (dataResponse == null) {
            mSpmEditor.bindSpmList(TAG_MODULE_INFO, null);
            return;
        }
        mSpmEditor.bindSpmList(TAG_MODULE_INFO, dataResponse.getEntry());
    }

    @NetworkCallback(name = "getModuleList", type = ResponseType.FAILED)
    private void onModuleListFailed(CommonError error) {
        mSpmEditor.bindSpmList(TAG_MODULE_INFO, null);
    }

    /**
     * Asks for positions under an app, page and module triple. Each SpmPositionInfo in the reply
     * carries an spmStr.
     */
    public void getPositionList(String appCode, String pageCode, String moduleCode){
        RequestBuilder.obtain()
                .get()
                .setUrl(getPositionListUrl())
                .addParam("appCode", appCode)
                .addParam("pageCode", pageCode)
                .addParam("moduleCode", moduleCode)
                .into(this, "getPositionList")
                .buildJsonRequest(SpmPositionList.class)
                .send();
    }

    @NetworkCallback(name = "getPositionList", type = ResponseType.SUCCESS)
    private void onPositionListSuccess(SpmPositionList dataResponse) {
        if (dataResponse == null) {
            mSpmEditor.bindSpmList(TAG_POSITION_INFO, null);
            return;
        }
        mSpmEditor.bindSpmList(TAG_POSITION_INFO, dataResponse.getEntry());
    }

    @NetworkCallback(name = "getPositionList", type = ResponseType.FAILED)
    private void onPositionListFailed(CommonError error) {
        mSpmEditor.bindSpmList(TAG_POSITION_INFO, null);
    }


    /**
     * Sends a form-encoded POST. os is fixed to "Android", appVersion comes from mContext, and
     * spmTitle is URL-encoded before it is added as a parameter. The activity passed to into() is
     * handed back as the second argument of both updateSpmMap callbacks.
     */
    public void updateSpmMap(Activity activity,
                             String appCode,
                             String spm,
                             String xpathCode,
                             String spmTitle) {

        RequestBuilder.obtain()
                .postFormEncode()
                .setUrl(getUpdateSpmMapUrl())
                .addParam("appCode", appCode)
                .addParam("os", "Android")
                .addParam("appVersion", Utilities.getVersionName(mContext))
                .addParam("spm", spm)
                .addParam("xpathcode", xpathCode)
                .addParam("spmTitle", URLEncoder.encode(spmTitle))
                .into(this, "updateSpmMap", activity)
                .buildJsonRequest(CommonResponse.class)
                .send();
    }

    @NetworkCallback(name = "updateSpmMap", type = ResponseType.SUCCESS)
    private void getUpdateSpmSuccess(CommonResponse response, Activity activity) {
        // Success needs both a body and isStatus() true. A reply whose status is false shows the
        // same failure toast as a network error. Only on success is the activity finished, and
        // only when it is non-null.
        if (response != null && response.isStatus()) {
            Toast.makeText(mContext, "标记成功", Toast.LENGTH_SHORT).show();
            if (null != activity) {
                activity.finish();
            }
        } else {
            Toast.makeText(mContext, "标记失败", Toast.LENGTH_SHORT).show();
        }
    }

    @NetworkCallback(name = "updateSpmMap", type = ResponseType.FAILED)
    private void getUpdateSpmFailure(CommonError error, Activity activity) {
        // The error and the activity are both ignored, and the activity stays open.
        Toast.makeText(mContext, "标记失败", Toast.LENGTH_SHORT).show();
    }
}
