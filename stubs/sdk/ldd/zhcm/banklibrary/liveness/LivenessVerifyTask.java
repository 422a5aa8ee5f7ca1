package ldd.zhcm.banklibrary.liveness;

import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;
import ldd.zhcm.banklibrary.task.VendorServiceTask;

/**
 * Stand-in for the identity SDK's face verification (vendor code not available); see
 * VendorServiceTask.
 */
public class LivenessVerifyTask extends VendorServiceTask {

    public LivenessVerifyTask(RequestCallBack callBack) {
        super(callBack);
    }
}
