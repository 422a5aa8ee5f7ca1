/*
 * Callback contract: doResponse receives a typed result, and finished signals completion.
 */
package com.raldavik.appupdate;

public interface UpdatedCallback<T> {
    void doResponse(T response);

    void finished();

}
