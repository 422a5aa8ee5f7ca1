/*
 * Implements the scan service as a module: openScan turns a controller type and extra parameters
 * into a scan container route and opens it through Router, and QR code rendering is passed to
 * QRCodeUtil. The lifecycle hooks do nothing.
 */
package com.garsabex.scan;

import android.content.Context;
import android.graphics.Bitmap;

import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IScan;
import com.raldavik.runtime.Router;
import com.garsabex.scan.utils.QRCodeUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ScanModule extends IModule implements IScan {

    @Override
    public void onCreate() {

    }

    protected void appLaunch() {}

    protected void enterBackground() {}

    protected void enterForeground() {}

    public String getName()
    {
        // The module reports the IScan interface name as its own name.
        return IScan.class.getName();
    }

    @Override
    public void openScan(Context context, String type, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // For type "a" and params {x=1} the route becomes "scan/scanContainer?controller=a&x=1";
        // extra pairs follow the map's iteration order, and keys and values are appended as they
        // are.
        builder.append("scan/scanContainer?controller=" + type);
        if (params != null && !params.isEmpty()) {
            Set<String> set = params.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                final String k = iterator.next();
                final String v = params.get(k);
                builder.append("&").append(k).append("=").append(v);
            }
        }
        Router.openUri(builder.toString(), context);
    }

    @Override
    public Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix) {
        // Renders content as a QR code bitmap of the given pixel size.
        return QRCodeUtil.createQRCodeBitmap(content, widthPix, heightPix);
    }
}
