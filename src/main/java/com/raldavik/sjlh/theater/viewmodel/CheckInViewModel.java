/*
 * Sends a sign-in request and reports success through a LiveData, saving today's date in
 * preferences whenever the server answers with a true status. autoSignIn builds the request with
 * the handler name "signIn", and the network library delivers the success response to the method
 * annotated with that name. Separately, bindCheckInInfo walks home-page data and marks category
 * items that link to the configured sign-in URL with the check-in cover tip.
 */
package com.raldavik.sjlh.theater.viewmodel;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.raldavik.livebus.GeneralLiveData;
import com.raldavik.livebus.GeneralViewModel;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.CheckInInfo;
import com.raldavik.sjlh.common.model.CheckInStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckInViewModel extends GeneralViewModel {
    private CheckInInfo mCheckInInfo;
    /**
     * Field initialisers run after super(application), so getApplication() already returns the
     * application here; mPreference depends on mContext and must stay below it.
     */
    private Context mContext = getApplication();
    private PreferenceProvider mPreference = PreferenceProvider.instance(mContext);

    /**
     * Only true is posted, and only for a successful response whose response code is "100".
     */
    private GeneralLiveData<Boolean> mSignInSucceedLiveData = new GeneralLiveData<>();
    public CheckInViewModel(@NonNull Application application) {
        super(application);
    }

    public GeneralLiveData<Boolean> getSignInSucceedLiveData() {
        return mSignInSucceedLiveData;
    }

    /**
     * Does nothing unless home data, check-in info and its entry are all present, the sign module
     * is enabled and the cover tip is non-empty.
     */
    private void bindCheckInInfo(HomeBean theaterHomeData) {
        if (theaterHomeData == null || mCheckInInfo == null || mCheckInInfo.getEntry() ==null){
            return;
        }
        CheckInInfo.CheckInInfoEntry checkInInfoEntry = mCheckInInfo.getEntry();
        if (!checkInInfoEntry.isSignModuleEnabled() ||TextUtils.isEmpty(checkInInfoEntry.getCoverTip())) {
            return;
        }
        String signInUrl = UrlProvider.getConfigUrl(getApplication(),"signIn");
        // Visits only CategoryRow rows and their CategoryItem cells, skipping null cell lists and
        // null cells; every matching item gets the tip, not just the first.
        List<MartShowRow> martShowRows = theaterHomeData.getContent();
        for (MartShowRow row : martShowRows) {
            if (row instanceof Category.CategoryRow) {
                List<MartShowCell> rowItems = row.getMartShowCells();
                if (rowItems == null) {
                    continue;
                }
                for (MartShowCell rowItem : rowItems) {
                    if (rowItem == null) {
                        continue;
                    }
                    if (rowItem instanceof Category.CategoryItem) {
                        MartShowCell cell = rowItem;
                        String keyNav = cell.getContentUrl();
                        if (Utils.matchHostPath(keyNav, signInUrl)) {
                            ((Category.CategoryItem)cell).setShowCheckInTips(true);
                            ((Category.CategoryItem)cell).setTips(checkInInfoEntry.getCoverTip());
                        }
                    }
                }
            }
        }
    }

    public void autoSignIn(){
        RequestBuilder builder = RequestBuilder.obtain();
        // Posts JSON to the sign URL, parses the body as CheckInStatus and routes the response to
        // this object's callbacks named "signIn".
        builder.setUrl(getSignIUrl())
                .postJson()
                .into(this, "signIn")
                .buildJsonRequest(CheckInStatus.class)
                .send();
    }

    @NetworkCallback(name = "signIn", type = ResponseType.SUCCESS)
    private void checkInnSuccess(CommonResponse commonResponse) {
        if (commonResponse == null) {
            return;
        }
        // The date is saved whenever the status is true, even when the response code is not "100",
        // so the LiveData fires for only some of the saved sign-ins.
        if (commonResponse.isStatus()) {

            if (TextUtils.equals(commonResponse.getResponseCode(), "100")) {
                mSignInSucceedLiveData.postValue(true);
            }
            String date = getDate();
            mPreference.setLastCheckInDate(date);
        }
    }
    private String getDate() {

        // Uses the default locale and time zone, giving a four-digit year, two-digit month and
        // two-digit day separated by hyphens.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        return df.format(now);
    }
    private String getSignIUrl() {
        return UrlProvider.getFullUrl("kamember/api/user/sign.do");
    }
}
