// Stand-in for the Walle channel reader: a build without a channel block in its APK signature
// has no channel, so this answers null as the reader does for such an APK.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
