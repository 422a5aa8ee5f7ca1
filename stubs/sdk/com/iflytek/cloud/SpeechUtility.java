/* Stand-in for iFlytek MSC's setup (speech engine, not available here). */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        // This stub ignores the params string; the iFlytek library reads its app id from it.
        return new SpeechUtility();
    }
}
