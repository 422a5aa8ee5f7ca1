/*
 * Hosts the order screen: on first creation it places the order fragment in the content container,
 * and it sends the back key through at most one registered listener, which a fragment sets and
 * later removes.
 */
package com.raldavik.sjlh.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.BaseFragmentActivity;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.component.BaseFragment;
import com.raldavik.sjlh.order.view.OrderFragment;

public class OrderActivity extends BaseFragmentActivity {

    private BackListener backListener;

    public interface BackListener {
        boolean dealPressBack();
        void onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a fresh start adds the fragment, because after a restore the fragment manager has
        // already re-created it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            BaseFragment fragment = OrderFragment.instance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content,fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getOrderPage();
    }

    @Override
    public void onBackPressed() {
        if(backListener != null) {
            // A registered listener takes over the back key: the listener's own back handling runs
            // only if dealPressBack returns true, and when it returns false nothing happens, so
            // the activity stays open.
            if(backListener.dealPressBack()) {
                backListener.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void remoteBackListener(BackListener backListener) {
        // Clears the listener only when the caller passes the one currently registered, so a stale
        // fragment cannot remove a newer fragment's listener.
        if(this.backListener != null && this.backListener.equals(backListener)) {
            this.backListener = null;
        }
    }
}
