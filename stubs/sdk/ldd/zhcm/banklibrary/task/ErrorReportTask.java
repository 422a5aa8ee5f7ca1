package ldd.zhcm.banklibrary.task;

/**
 * Stand-in for the identity SDK's ErrorReportTask (vendor code not available); see VendorServiceTask.
 */
public class ErrorReportTask extends VendorServiceTask {

    public ErrorReportTask(String message) {
        super(null);
    }
}
