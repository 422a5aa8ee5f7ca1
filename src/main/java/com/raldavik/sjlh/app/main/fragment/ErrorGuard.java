package com.raldavik.sjlh.app.main.fragment;

import android.view.View;

import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;

public interface ErrorGuard {

    /**
     * get the UI of the error
     * @param connectionCode the code to describe the error (use to get the UI by the code)
     * @return the View UI of connectionCode
     */
    View getErrorView(ConnectionCode connectionCode);

    /**
     * the callback of try again
     */
    void onReconnectNetwork();
    /**
     * Called when the retry button on the service error view is tapped.
     */
    void onReconnectServer();
    /**
     * Called after the system location settings are opened.
     */
    void onStartSystemLocation();
}
