package com.linkface.liveness.network;

/**
 * Stand-in for the LinkFace liveness SDK (vendor code not available): result of a licence
 * initialisation.
 */
public interface InitLicenseCallback {
    void onResult(boolean result, String reason);
}
