package ldd.zhcm.banklibrary.liveness;

import android.app.Activity;
import android.widget.Toast;

import com.linkface.liveness.util.LFLivenessSDKUtil;

/**
 * Stand-in for the identity SDK's liveness launcher (vendor code not available). The LinkFace
 * capture screen is not rebuilt and the licence is refused, so nothing is captured.
 */
public class LivenessConfig {

    public static final int requestCode = 1001;

    public static void startLiveness(Activity activity) {
        Toast.makeText(activity, LFLivenessSDKUtil.LICENSE_INVALID, Toast.LENGTH_LONG).show();
    }
}
