/*
 * Exposes the share feature through the IModule and IShare runtime contract. getName returns the
 * IShare interface's class name, and the four lifecycle hooks do nothing. shareWeb packs its four
 * arguments into a WXShareBean and starts ShareActivity with the bean under the SHARE_DATA extra.
 */
package com.raldavik.share;

import android.content.Intent;

import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IShare;
import com.raldavik.share.activity.ShareActivity;
import com.raldavik.share.activity.WXShareBean;

public class ShareModule extends IModule implements IShare {
    @Override
    public String getName() {
        return IShare.class.getName();
    }

    @Override
    protected void enterBackground() {

    }

    @Override
    protected void enterForeground() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    protected void appLaunch() {

    }

    @Override
    public void shareWeb(String url, String title, String description, String imgUrl) {
        Intent intent = new Intent();
        intent.setClass(mContext, ShareActivity.class);
        // With this flag, startActivity also works when mContext is not an Activity context, which
        // Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        WXShareBean shareBean = new WXShareBean();
        shareBean.setUrl(url);
        shareBean.setTitle(title);
        shareBean.setDescription(description);
        shareBean.setImgUrl(imgUrl);
        intent.putExtra(ShareActivity.SHARE_DATA, shareBean);

        mContext.startActivity(intent);
    }
}
