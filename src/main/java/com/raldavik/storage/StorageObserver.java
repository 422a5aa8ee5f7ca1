/*
 * Callback that receives the provider and the changed key, which may be null.
 */
package com.raldavik.storage;

public interface StorageObserver {

    void onChanged(Storage.Provider provider, String key);

}
