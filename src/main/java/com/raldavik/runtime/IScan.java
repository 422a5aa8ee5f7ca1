/*
 * Contract for a scanner module: opens a scan screen with parameters and renders QR code bitmaps
 * of given size.
 */
package com.raldavik.runtime;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

public interface IScan {
    void openScan(Context context, String url, Map<String,String> paramMap);
    Bitmap createQRCodeBitmap(String s, int heightPX, int widthPX);
}
