package ldd.zhcm.banklibrary.task;

import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;

/**
 * Stand-in for the identity SDK's FetchLinkFaceInfoTask (vendor code not available); see VendorServiceTask.
 */
public class FetchLinkFaceInfoTask extends VendorServiceTask {

    public FetchLinkFaceInfoTask(String token, RequestCallBack callBack) {
        super(callBack);
    }
}
