/*
 * Shows rule text in a LucencyDialogActivity. initView fills the rule TextView from the RULE extra
 * of the launching intent and wires the cancel icon to finish the activity.
 */
package com.raldavik.sjlh.app.usercenter.activity.stub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.activity.LucencyDialogActivity;

public class RuleStub extends LucencyDialogActivity.ContentStub {

    /**
     * Intent extra key read by getRuleDetail. If the extra is missing, getStringExtra returns
     * null, and TextView shows null as empty text.
     */
    public static final String RULE = "RULE";

    ImageView cancelBtn;
    TextView ruleContent;

    public RuleStub(LucencyDialogActivity activity, ViewGroup mainLayout) {
        super(activity, mainLayout);
    }

    @Override
    public void initView(ViewGroup parent) {
        ruleContent = (TextView) mainLayout.findViewById(R.id.invite_ruleDetail);
        ruleContent.setText(getRuleDetail());
        cancelBtn = (ImageView) mainLayout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite_rule;
    }

    /**
     * Reads the intent on each call rather than caching the value, so it reflects whatever intent
     * the activity currently holds.
     */
    public String getRuleDetail() {
        return activity.getIntent().getStringExtra(RULE);
    }
}
