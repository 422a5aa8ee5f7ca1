/*
 * Wraps URIs in ACTION_VIEW intents, checks whether any installed activity can resolve one, and
 * starts it from either an Activity or another context.
 */
package com.raldavik.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class ApplicationUtils {

    private ApplicationUtils() {
    }

    public static boolean canOpenUri(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> data = pm.queryIntentActivities(intent, 0);
        // Flags of 0 apply no filtering, so any resolving activity counts.
        return data.size() > 0;
    }

    public static Intent getIntentOfUri(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void openUri(Uri uri, Context context) {
        Intent intent = getIntentOfUri(uri);
        if (!(context instanceof Activity)) {
            // A non-Activity context has no task to join, so the activity starts in a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
