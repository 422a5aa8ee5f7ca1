/* Stand-in for Alibaba auth's activity-result relay (Taobao sign-in service, not available here): handles nothing. */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
