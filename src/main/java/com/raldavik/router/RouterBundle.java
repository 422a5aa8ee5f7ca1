/*
 * Builds one routing entry from a JSON object: its package, base URI, type and a table that maps
 * full route strings to class names. The router later stores the matched alias and query on this
 * object, and getIntent turns them into an explicit intent.
 */
package com.raldavik.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterBundle {

    String packageName;
    String type;
    String uriString = "";
    Uri uri;
    String alias;  // alias of activity
    String query;
    Map<String,String> rules;

    public RouterBundle(JSONObject jsonObject) {
        try {
            initWithMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initWithMap(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("pkg")) {
            String packageName = jsonObject.getString("pkg");
            if (packageName != null) this.packageName = packageName;
        }

        if (jsonObject.has("uri")) {
            uriString = jsonObject.getString("uri");
            uri = Uri.parse(uriString);
        }

        if (jsonObject.has("type")) {
            type = jsonObject.getString("type");
        }

        rules = new HashMap<>();

        if (jsonObject.has("rules")) {
            JSONObject ruleJson = jsonObject.getJSONObject("rules");
            Iterator<String> keys = ruleJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = ruleJson.getString(key);
                if (TextUtils.isEmpty(value)) continue;
                // A value starting with a dot is relative to the pkg entry: pkg "a.b" with ".Main"
                // gives "a.b.Main".
                if (value.startsWith(".")) {
                    value = packageName + value;
                }
                rules.put(uriString+"/"+key, value);
            }
        }
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, alias));
        // The leading "?" lets the router parse this extra back into a URI that holds only a
        // query.
        if (query != null) intent.putExtra("routing-query", "?" + query);
        return intent;
    }
}
