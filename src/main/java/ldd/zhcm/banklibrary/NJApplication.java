/*
 * Application subclass whose startup only runs the platform's default initialisation.
 */
package ldd.zhcm.banklibrary;

import android.app.Application;

public class NJApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
