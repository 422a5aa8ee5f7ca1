/*
 * Declares hooks to retry the network or server, start location, and supply an error view.
 */
package com.raldavik.sjlh.common.parser;

import android.view.View;

public interface ErrorGuard {

    void onReconnectNetwork();

    void onReconnectServer();

    void onStartSystemLocation();

    View getErrorView(ConnectionCode code);
}
