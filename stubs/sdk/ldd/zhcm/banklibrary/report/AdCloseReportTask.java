package ldd.zhcm.banklibrary.report;

import ldd.zhcm.banklibrary.task.VendorServiceTask;

/**
 * Stand-in for the identity SDK's ad report (vendor code not available); see VendorServiceTask.
 */
public class AdCloseReportTask extends VendorServiceTask {

    public AdCloseReportTask(String requestId, String time) {
        super(null);
    }
}
