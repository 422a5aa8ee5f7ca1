/*
 * Shows one of three contents over a dialog-style layout: the invite QR code, the rule text, or a
 * VIP-opened message, chosen by the CONTENT_TYPE extra. onCreate inflates the container and
 * getStub builds the matching ContentStub, whose constructor inflates the stub's own layout, lets
 * it set up its views and adds it to the container. finish plays a fade-out transition.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.activity.stub.OpenVipSucceedStub;
import com.raldavik.sjlh.app.usercenter.activity.stub.RQCodeStub;
import com.raldavik.sjlh.app.usercenter.activity.stub.RuleStub;

/**
 * <pre>
 * 邀请好友的二维码界面 规则说明界面 开通vip成功界面
 * </pre>
 */

public class LucencyDialogActivity extends FragmentActivity {
    public final static String CONTENT_TYPE="content_type";
    public final static String RQ_CODE_DIALOG ="RQCode_dialog"; //好友二维码
    public final static String RULE_DIALOG ="ruleDialog";//说明规则
  public final static String OPEN_VIP_SUCCEED_DIALOG = "openVipSucceedDialog";//开通vip成功的界面
    ViewGroup container;
    ContentStub stub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucency_dialog);
        container = (ViewGroup) findViewById(R.id.content_container);
        // The starting intent must carry extras with CONTENT_TYPE; a null type throws in getStub's
        // first equals call.
        stub = getStub(getIntent().getExtras().getString(CONTENT_TYPE),container);
    }

    private ContentStub getStub(String contentType,ViewGroup mainLayout) {
        if(contentType.equals(RQ_CODE_DIALOG)){
            return new RQCodeStub(this,mainLayout);
        }else if(contentType.equals(RULE_DIALOG)){
            return new RuleStub(this,mainLayout);
        }else if(TextUtils.equals(contentType,OPEN_VIP_SUCCEED_DIALOG)) {
            return new OpenVipSucceedStub(this,mainLayout);
        }
        // An unknown type yields no stub, leaving the container empty.
        return null;
    }

    public abstract static class ContentStub {
        protected LucencyDialogActivity activity;
        protected ViewGroup mainLayout;

        protected ContentStub(LucencyDialogActivity activity ,ViewGroup mainLayout ){
            this.activity = activity;
            // getLayoutId and initView are called from this constructor, before a subclass
            // constructor body runs, so subclass fields set in constructors are not yet assigned
            // inside them.
            this.mainLayout = (ViewGroup) View.inflate(this.activity,getLayoutId(),null);
            initView(this.mainLayout);
            mainLayout.addView(this.mainLayout);
        }
        protected abstract int getLayoutId();
        protected abstract void initView(ViewGroup mainLayout);
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing uses these fade animations.
        overridePendingTransition(R.anim.alpha_to_transparent, R.anim.keep);
    }

}
