/*
 * Feedback screen that sends the user's text, a contact and a location to the server. The location
 * comes from the launching Intent, and a TextWatcher keeps the trimmed content in a field. The
 * submit click reads the contact and posts everything as JSON. The submit button stays disabled
 * while the content is empty and while a request is pending. The success and failure callbacks,
 * matched by the request name submitUserComment, either re-enable it or close the screen.
 */
package com.raldavik.sjlh.app.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.view.STitle;
import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseFragmentActivity {

    //    返回
    private STitle sTitle;
    //    当前位置
    private TextView feedbackLocation;
    //    反馈内容
    private EditText feedbackContent;
    //    联系方式;
    private EditText feedbackContact;
    //    提交按钮;
    private Button feedbackOk;
    //    位置;
    private String location;
    //    联系方式;
    private String contact;
    //    内容;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initView must run first, because initDate and initListener use the views it looks up.
        initView();
        initDate();
        initListener();
    }



    private void initView() {
        sTitle = (STitle) findViewById(R.id.feedback_title);
        feedbackLocation = (TextView) findViewById(R.id.feedback_location);
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        feedbackContact = (EditText) findViewById(R.id.feedback_contact);
        feedbackOk = (Button) findViewById(R.id.feedback_ok);
    }

    private void initDate() {
        sTitle.setBack(this).setTitle("意见反馈");
        location = getIntent().getStringExtra("location");
        feedbackLocation.setText(location);
    }

    private void initListener() {
        feedbackOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact = feedbackContact.getText().toString().trim();
                // 提交之后禁用按钮，请求返回后恢复
                setOKButtonClickable(false);
                // The comment sent is the location and content joined by a comma. For example,
                // location "Gate 3" and content "late delivery" give "Gate 3,late delivery". A
                // missing location extra makes the first part the text null.
                submitUserComment(location + "," + content, contact);
            }
        });
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString().trim();
                // Whitespace-only input trims to an empty string and so keeps the button disabled.
                if (TextUtils.isEmpty(content)) {
                    setOKButtonClickable(false);
                } else {
                    setOKButtonClickable(true);
                }
            }
        });
        // The button starts disabled because no content has been typed yet. This call has to come
        // after setOnClickListener, which on its own makes the button clickable again.
        setOKButtonClickable(false);
    }

    private void submitUserComment(String comment, String contactInfo) {
        String url = UrlProvider.getFullUrl("member/submitUserComment.do");
        // The name given to into() must match the name on both @NetworkCallback methods below for
        // the response to reach them.
        RequestBuilder.obtain().postJson().setUrl(url)
                .addParam("kaId", Constants.getKAId())
                .addParam("comment", comment)
                .addParam("contactInfo", contactInfo)
                .addParam("landmarkId", Director.getInstance(this).getLandmarkId())
                .into(this, "submitUserComment")
                .buildJsonRequest(CommonResponse.class).send();
    }

    // 提交反馈成功
    @NetworkCallback(name = "submitUserComment", type = ResponseType.SUCCESS)
    public void submitUserCommentSuccess(CommonResponse commonResponse) {
        // A false status keeps the screen open, re-enables submission so the user can retry, and
        // shows the server's message.
        if (commonResponse.isStatus()) {
            finish();
            Toast.makeText(this, "提交成功,感谢您的意见", Toast.LENGTH_SHORT).show();
        } else {
            setOKButtonClickable(true);
            Toast.makeText(this, commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //    提交反馈失败
    @NetworkCallback(name = "submitUserComment", type = ResponseType.FAILED)
    public void submitUserCommentFailed(CommonResponse commonResponse) {
        setOKButtonClickable(true);
        Toast.makeText(this, "系统异常，请稍后重试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles both clickability and the background, which is grey when disabled, so the button's
     * look matches whether a tap is taken.
     */
    private void setOKButtonClickable(boolean clickable) {
        if (clickable) {
            feedbackOk.setClickable(true);
            feedbackOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_reconnect_shape));
        } else {
            feedbackOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.reconnect_shape_grey));
            feedbackOk.setClickable(false);
        }
    }
}
