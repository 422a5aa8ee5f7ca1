/*
 * Holds a lazily created, process-wide table that maps URL fragments to mock keys and rewrites
 * matching request URLs onto BASE_URL. updateMockReflect fills the table once from a configuration
 * JSON, which getConfigUrl addresses. Until then mockReflects is null, so getMockUrl needs
 * updateMockReflect to have run first.
 */
package com.raldavik.network.mock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockWarehouse {
    public static final String BASE_URL = "https://www.easy-mock.com/mock/YOUR_MOCK_PROJECT_ID/https:/daily.mall.example";
    public static final String CONFIG_KEY = "Configuration";
    public static final String IDENTIFY = "identify-SDG";
    private static MockWarehouse mMockWarehouse;
    private volatile boolean alreadyInit = false;
    private Map<String, String> mockReflects;

    private MockWarehouse() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static MockWarehouse instance() {
        if (mMockWarehouse == null) {
            synchronized (MockWarehouse.class) {
                if (mMockWarehouse == null) {
                    mMockWarehouse = new MockWarehouse();
                }
            }
        }
        return mMockWarehouse;
    }

    public String getMockUrl(String url) {
        // Returns the first entry whose key occurs anywhere in url, and HashMap order decides
        // which entry wins when several keys match. An empty string means no key matched.
        for (Map.Entry<String, String> entry : mockReflects.entrySet()) {
            if (url.contains(entry.getKey())) {
                return BASE_URL + "/" + entry.getValue();
            }
        }
        return "";
    }

    public boolean isEmpty() {
        return mockReflects == null || mockReflects.size() == 0;
    }

    public boolean isInit() {
        return alreadyInit;
    }

    public void setIsInit() {
        alreadyInit = true;
    }

    public void updateMockReflect(String configJson) {
        // The flag is set before parsing, so isInit reports true even when the config is
        // malformed. A table that stays empty lets a later call parse again.
        alreadyInit = true;
        if (!isEmpty()) {
            return;
        }
        synchronized (MockWarehouse.class) {
            if (!isEmpty()) {
                return;
            }
            mockReflects = new HashMap<>();
            try {
                JSONObject mockConfig = new JSONObject(configJson);
                // Expected shape: an object with a reflects array whose items hold url and mockKey
                // strings.
                JSONArray reflectArray = mockConfig.getJSONArray("reflects");
                for (int i = 0; i < reflectArray.length(); i++) {
                    JSONObject itemObject = reflectArray.getJSONObject(i);
                    mockReflects.put(itemObject.getString("url"), itemObject.getString("mockKey"));
                }
            } catch (Exception e) {
                // Malformed config: keep whatever was parsed so far
            }
        }
    }

    public String getConfigUrl() {
        return BASE_URL + "/" + CONFIG_KEY;
    }
}
