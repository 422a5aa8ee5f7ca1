/*
 * Contract for turning an arbitrary error object into a CommonError.
 */
package com.raldavik.network;

import com.raldavik.network.error.CommonError;

/**
 * error adapter
 */

public interface ErrorAdapter {
    CommonError errorTransform(Object origin);
}
