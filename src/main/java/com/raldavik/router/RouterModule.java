/*
 * Loads a JSON routing table from the app assets when the module is created, then resolves route
 * strings to activities or fragments. Strings without a web or file scheme get a base prefix, and
 * http or https links can be redirected to a registered web view route. Bundles are tried in table
 * order, and the first matching rule records its target class and query on that bundle before an
 * intent or fragment is built from it. A custom-scheme URI that an installed app can open goes
 * there instead, and a pending callback can be run or dropped when login actions arrive.
 */
package com.raldavik.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IRouter;
import com.raldavik.runtime.router.LoginBlock;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes URIs to the matching activity or fragment using the routing table from the assets.
 */

public class RouterModule extends IModule implements IRouter, SActionManager.SActionWatcher {
    private static final String ROUTING_TABLE_NAME = "routing_table.json";
    private static final String VERSION_KEY = "version";
    private static final String BUNDLES_KEY = "bundles";
    /**
     * Prefix that makeUri adds to route strings lacking an http, https or file scheme.
     */
    private String sBaseUri = "";
    /**
     * Stays null when the table cannot be read or parsed, and then no route matches.
     */
    private Manifest mManifest = null;
    private Handler mHandler;
    /**
     * Route string that http and https links are redirected to; null turns the redirect off.
     */
    private String mWebViewAlias;

    /**
     * Set by the three-argument openUri; it is run only if it is a LoginBlock.
     */
    private Runnable mPaddingCallback;

    /**
     * "login_status_changed" posts a waiting LoginBlock and then drops any callback, while
     * "login_cancel" drops only a LoginBlock. mHandler is created in onCreate, so these actions
     * are expected after it.
     */
    @Override
    public void onTrigger(String action, SActionMessage message) {
        if (TextUtils.isEmpty(action)) return;
        switch (action) {
            case "login_status_changed":
                if (mPaddingCallback != null && mPaddingCallback instanceof LoginBlock) {
                    mHandler.post(mPaddingCallback);
                }
                mPaddingCallback = null;
                break;
            case "login_cancel":
                if (mPaddingCallback != null && mPaddingCallback instanceof LoginBlock) {
                    mPaddingCallback = null;
                }
                break;
        }
    }

    /**
     * Parsed routing table: its version string and its bundles in file order.
     */
    private static final class Manifest {
        String version;

        List<RouterBundle> bundles;
    }

    @Override
    public void onCreate() {
        JSONObject manifest = null;
        try {
            InputStream inputStream = mContext.getAssets().open(ROUTING_TABLE_NAME);
            // The buffer is sized by available() and filled by a single read; an IO or JSON error
            // leaves manifest null.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            String manifestData = new String(buffer, 0, length);
            manifest = new JSONObject(manifestData);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null manifest stays null here, leaving the router with no routes.
        mManifest = parseManifest(manifest);
        mHandler = new Handler();
        // Watching these two actions lets a pending login callback be run or dropped.
        SActionManager instance = SActionManager.getInstance();
        instance.registerActionWatch(this,"login_status_changed");
        instance.registerActionWatch(this,"login_cancel");
    }

    private Manifest parseManifest(JSONObject json) {
        if (json == null) return null;
        try {
            // A missing version key is logged and yields no manifest.
            String version = json.getString(VERSION_KEY);
            return parseManifest(version, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Manifest parseManifest(String version, JSONObject json) {
        // Only "1.0.0" is accepted; any other version throws a runtime exception, which onCreate
        // does not catch.
        if (!version.equals("1.0.0")) {
            throw new UnsupportedOperationException("Unknown version " + version);
        }
        Manifest manifest = null;
        try {
            JSONArray bundleJsonArray = json.getJSONArray(BUNDLES_KEY);
            int length = bundleJsonArray.length();
            List<RouterBundle> routerBundles = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // An element that is not a JSON object is skipped, and the rest of the array still
                // loads.
                try {
                    JSONObject jsonObject = bundleJsonArray.getJSONObject(i);
                    routerBundles.add(new RouterBundle(jsonObject));
                } catch (JSONException e) {
                    continue;
                }
            }
            manifest = new Manifest();
            manifest.version = version;
            manifest.bundles = routerBundles;
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return manifest;
    }

    @Override
    public String getName() {
        return IRouter.class.getName();
    }

    @Override
    public boolean openUri(Context context, String uriString) {
        if (context == null || TextUtils.isEmpty(uriString)) return false;

        // -1 for both animations and the request code means no transition and no result request.
        return openUri(context, makeUri(uriString), -1, -1, -1);
    }

    @Override
    public boolean openUri(Context context, String uriString, Runnable paddingCallback) {
        if (context == null || TextUtils.isEmpty(uriString)) return false;
        // The callback is stored before routing, whether or not the route resolves.
        mPaddingCallback = paddingCallback;
        return openUri(context, makeUri(uriString), -1, -1, -1);
    }

    @Override
    public boolean openUri(Context context, String uriString, int request) {
        if (context == null || TextUtils.isEmpty(uriString)) return false;

        return openUri(context, makeUri(uriString), -1, -1, request);
    }

    @Override
    public boolean openUriWithTransition(Context context, String uriString, int enterAnim, int exitAnim) {
        if (context == null || TextUtils.isEmpty(uriString)) return false;

        return openUri(context, makeUri(uriString), enterAnim, exitAnim, -1);
    }

    @Override
    public boolean openUriWithTransition(Context context, String uriString, int enterAnim, int exitAnim, int request) {
        if (context == null || TextUtils.isEmpty(uriString)) return false;

        return openUri(context, makeUri(uriString), enterAnim, exitAnim, request);
    }

    private boolean openUri(Context context, Uri uri, int enterAnim, int exitAnim, int request) {
        String scheme = uri.getScheme();
        // A scheme other than http, https or file goes to an installed handler when one exists, so
        // "tel:123" opens the dialer; otherwise routing falls through to the table.
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("file") && ApplicationUtils.canOpenUri(uri, context)) {
            ApplicationUtils.openUri(uri, context);
            return true;
        }

        RouterBundle bundle = getMatchBundle(uri);

        if (bundle != null) {
            // A result is only requested through an Activity. Other contexts start the target
            // in a new task without a result, even when a request code is given.
            if (request > 0 && (context instanceof Activity)) {
                ((Activity) context).startActivityForResult(bundle.getIntent(context), request);
            } else {
                Intent intent = bundle.getIntent(context);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            // A transition applies only when both animation ids are given and the context is an
            // Activity.
            if (enterAnim != -1 && exitAnim != -1) {
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public Intent buildIntent(Context context, String uriString) {
        Uri uri = makeUri(uriString);
        RouterBundle bundle = getMatchBundle(uri);
        // Null when no rule matches; otherwise the intent carries the alias and query just stored
        // on the bundle.
        return bundle != null ? bundle.getIntent(context) : null;
    }

    @Override
    public <T> T buildFragment(String type, String uriString, Context context) {
        // The type must start with "fragment"; ending in "v4" picks the support library Fragment,
        // otherwise the platform one.
        return createObject(type, makeUri(uriString), context);
    }

    @Override
    public void setWebViewAlias(String alias) {
        // The alias is kept only if it resolves to a bundle at this moment; otherwise the web
        // redirect is turned off.
        Uri uri = makeUri(alias);
        RouterBundle bundle = getMatchBundle(uri);
        if (bundle != null) {
            mWebViewAlias = alias;
        } else {
            mWebViewAlias = null;
        }
    }

    @Override
    public String getQueryParameter(Activity activity, String key) {
        // Gives "" when the activity carries no routing query, but the null from getQueryParameter
        // when the key is absent.
        Uri uri = getUri(activity);
        if (uri != null) {
            return uri.getQueryParameter(key);
        } else {
            return "";
        }
    }

    @Override
    public Uri getUri(Activity activity) {
        if (activity == null || activity.getIntent() == null) return null;

        Bundle extras = activity.getIntent().getExtras();

        if (extras == null) return null;

        // Stored by RouterBundle.getIntent as "?" plus the query, so "?id=5" parses to a URI whose
        // "id" parameter is "5".
        String query = extras.getString("routing-query");

        if (query == null) {
            return null;
        } else {
            return Uri.parse(query);
        }
    }

    private <T> T createObject(String type, Uri uri, Context context) {
        RouterBundle bundle = getMatchBundle(uri);
        if (bundle != null && type.startsWith("fragment")) {
            Object result;
            if (context instanceof Activity) {
                // Null when the bundle had no pkg entry.
                if (bundle.packageName == null) return null;
                String name = bundle.alias;
                if (type.endsWith("v4")) {
                    result = Fragment.instantiate(context, name);
                } else {
                    result = android.app.Fragment.instantiate(context, name);
                }
            } else {
                return null;
            }
            return (T) result;
        }
        return null;
    }

    private RouterBundle getMatchBundle(Uri uri) {
        String scheme = uri.getScheme();
        // With a web view alias set, a web link becomes the alias plus "?entry_url=" and the
        // URL-encoded link, so it matches the alias's rule and not a rule for the link itself.
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && mWebViewAlias != null) {
            uri = makeUri(mWebViewAlias + "?entry_url=" + URLEncoder.encode(uri.toString()));
        }
        if (mManifest != null) {
            // The first bundle in file order with a matching rule wins; because matchesRule writes
            // onto that shared bundle, its alias and query reflect only the latest match.
            for (RouterBundle bundle : mManifest.bundles) {
                if (matchesRule(bundle, uri)) {
                    return bundle;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    // On a match, stores the target alias and query on the bundle.
    private boolean matchesRule(RouterBundle bundle, Uri u) {
        if (bundle == null || u == null) return false;
        if (bundle.rules == null) return false;

        String query = u.getEncodedQuery();
        String uri = u.toString();
        int index = uri.indexOf("?");
        if (index > 0) {
            String paramLess = uri.substring(0, index);
            if (bundle.rules.keySet().contains(paramLess)) {
                bundle.alias = bundle.rules.get(paramLess);
                bundle.query = query;
                return true;
            }
        } else if (bundle.rules.keySet().contains(uri)) {
            bundle.alias = bundle.rules.get(uri);
            bundle.query = query;
            return true;
        }
        return false;
    }

    private Uri makeUri(String uriString) {
        // Strings already carrying an http, https or file scheme pass through unchanged; all
        // others get sBaseUri prepended.
        if (!uriString.startsWith("http://") && !uriString.startsWith("https://") && !uriString.startsWith("file://")) {
            uriString = sBaseUri + uriString;
        }

        return Uri.parse(uriString);
    }

    /**
     * No work is done on launch or on foreground and background changes.
     */
    @Override
    protected void appLaunch() {

    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }
}
