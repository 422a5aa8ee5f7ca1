package ldd.zhcm.banklibrary.task;

import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;

/**
 * Stand-in for the identity SDK's ReportIdentifyTask (vendor code not available); see VendorServiceTask.
 */
public class ReportIdentifyTask extends VendorServiceTask {

    public ReportIdentifyTask(String idNumber, String faceId, String phoneNumber, String authOrigin, String mobileOperator, String lng, String lat, String faceAuthScore, String faceComparisonScore, RequestCallBack callBack) {
        super(callBack);
    }
}
