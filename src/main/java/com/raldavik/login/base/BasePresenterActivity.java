/*
 * Activity base that builds its screen from a view controller of type V and lets subclasses hook
 * into the lifecycle without overriding it. onCreate creates V by reflection from getVcClass,
 * initialises it, creates its progress dialog, sets its view as content and calls onBindVc;
 * afterCreate runs after that. The lifecycle and back-press methods are final and call before and
 * after hooks in a fixed order, and onResume also forwards to the IBase that LoginHelper returns.
 * The SMS observer field is shared by sendReceivedSmsBroadcast, which registers it, and onDestroy,
 * which unregisters it.
 */
package com.raldavik.login.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.raldavik.login.base.inf.IBase;
import com.raldavik.login.context.LoginHelper;
import com.raldavik.login.receiver.SmsObserver;
import com.raldavik.runtime.autotrace.IPageTracker;

public abstract class BasePresenterActivity<V extends BaseViewConstructor> extends Activity implements IPageTracker {
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * View controller
     */
    protected V vc;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // newInstance needs the controller class to have an accessible no-argument
            // constructor; if creation fails the exception is only printed, vc stays null, and
            // afterCreate still runs.
            vc = getVcClass().newInstance();
            // init gets a null parent, so the controller inflates its layout without a container.
            vc.init(getLayoutInflater(), null);
            // createProgressDialog reads the controller's parent view for its context, so init
            // must have set it first.
            vc.createProgressDialog();
            setContentView(vc.getView());
            onBindVc();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        afterCreate(savedInstanceState);
    }

    @Override
    protected final void onPause() {
        beforePause();
        super.onPause();
    }

    @Override
    protected final void onResume() {
        beforeResume();
        super.onResume();
        // Resume tracking runs only when LoginHelper returns an IBase for this activity.
        IBase impl = LoginHelper.getBaseImpl(this);
        if(impl != null){
            impl.onResume(this);
        }
        afterResume();
    }

    @Override
    protected final void onDestroy() {
        beforeDestroy();
        onDestroyVu();
        // This covers an observer that is still registered when the screen closes.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // The loading dialog is dismissed before the controller reference is dropped.
        vc.destroyLoading();
        vc = null;
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // A subclass returns true from handleBackPressed to consume the press and keep the
        // activity open.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    protected abstract Class<? extends V> getVcClass();

    protected void afterCreate(final Bundle savedInstanceState) {}

    protected void beforeResume() {}

    protected void afterResume() {}

    protected void beforePause() {}

    protected void beforeDestroy() {}

    protected void onDestroyVu() {}

    public boolean handleBackPressed() {
        return false;
    }

    protected abstract void onBindVc();

    protected SmsObserver observer;

    /**
     * 注册一个短信监听者，收到短信后填入验证码并注销
     */
    public void sendReceivedSmsBroadcast() {
        // Calling this again replaces any earlier observer, so only the newest one stays
        // registered.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        observer = new SmsObserver(new Handler(), this);
        observer.setOnReceivedMessageListener(new SmsObserver.MessageListener() {
            @Override
            public void onReceived(String msg) {
                // The observer unregisters itself after its first callback, whether or not a
                // message was found, so listening ends there.
                if(!TextUtils.isEmpty(msg)) {
                    setSmsToEditText(msg);
                }
                if (observer != null) {
                    getContentResolver().unregisterContentObserver(observer);
                }
            }
        });
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                observer);
    }

    public abstract void setSmsToEditText(String msg);

    private void requestPermission() {
        // Only RECEIVE_SMS is checked, but READ_SMS and RECEIVE_SMS are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                    MY_PERMISSION_REQUEST_CODE);
        }
    }
}
