/*
 * Gives click-listener subclasses three ways to open a screen: by URL through the shared page
 * generator, by a ready Intent, or by an Activity class with optional extras. The URL path checks
 * whether the URL contains either of two configured bases; if so and the user is not logged in, it
 * opens the captcha login route instead and stops. A match on the first base also swaps the URL
 * for the signed entry URL before opening. Each overload does nothing on a null context or missing
 * target.
 */
package com.raldavik.sjlh.app.main.module.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.utils.SignatureImpl;

/**
 * Spm监听器
 */
public abstract class SPMListener implements View.OnClickListener {

    /***
     * 根据规则启动activity
     *
     * @param context
     * @param url     进行统一处理的URLs
     */
    public void startActivity(Context context, String url){
        if(context != null && !TextUtils.isEmpty(url)){
            // Matching is by substring, so any URL that merely contains either base counts, and
            // the login check runs before any rewrite.
            if (url.contains(UrlProvider.getDFireUrl()) || url.contains(UrlProvider.getBoxMarsUrl(context))) {
                if(!PreferenceProvider.instance(context).getIsLogin()){
                    // 非登录状态下去登录
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA,context);
                    return;
                }
                if (url.contains(UrlProvider.getDFireUrl())) {
                    // The incoming URL is replaced entirely, so any path or query it carried is
                    // not passed on.
                    url = SignatureImpl.getdFireEnterUrl(context);
                }
            }
            NewPageGenerator.startNewPage(context, url);
        }
    }

    public void startActivity(Context context, Intent intent){
        if(context != null && intent != null){
            // Launch failures such as no matching activity are only printed, so callers get no
            // signal that nothing opened.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startActivity(Activity context, Class cls, Bundle bundle){
        if(context != null && cls != null){
            try {
                // The Intent is built inside the try so a failure here is swallowed the same way
                // as a failed launch.
                Intent intent = new Intent(context, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
