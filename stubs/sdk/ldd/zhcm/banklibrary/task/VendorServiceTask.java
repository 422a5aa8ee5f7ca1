package ldd.zhcm.banklibrary.task;

import android.os.AsyncTask;

import com.linkface.liveness.util.LFLivenessSDKUtil;

import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;

/**
 * Stand-in for the identity SDK's service calls (vendor code not available). The vendor's
 * real-name and licence service is not rebuilt: every call is refused as unlicensed, and a
 * waiting callback hears the refusal.
 */
public class VendorServiceTask extends AsyncTask<String, Void, Void> {

    private final RequestCallBack callBack;

    public VendorServiceTask(RequestCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callBack != null) {
            callBack.onFailure(LFLivenessSDKUtil.LICENSE_INVALID);
        }
    }
}
