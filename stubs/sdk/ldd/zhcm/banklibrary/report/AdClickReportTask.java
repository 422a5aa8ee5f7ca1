package ldd.zhcm.banklibrary.report;

import ldd.zhcm.banklibrary.task.VendorServiceTask;

/**
 * Stand-in for the identity SDK's ad report (vendor code not available); see VendorServiceTask.
 */
public class AdClickReportTask extends VendorServiceTask {

    public AdClickReportTask(String identifyId, String appInfo, String requestId, String userName, String linkType, String longitude, String latitude, String time, String linkOrigin, String phoneNumber) {
        super(null);
    }
}
