/*
 * Runs a feedback form with free text capped at 300 characters and a live counter, an optional
 * contact field, and a horizontal strip of picked photos kept by PhotoAdapter. On submit the text
 * must be non-empty. A non-cancelable loading dialog then shows, and a CommentBean is filled from
 * the form plus shop, KA, landmark and organize ids from BridgeProvider and Constants. It is sent
 * with the adapter's photo paths through FeedbackPresenter.commitComment. The callback dismisses
 * the dialog, then either toasts success and closes the page or toasts failure and leaves the form
 * open for another try.
 */
package com.raldavik.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavik.feedback.adapter.PhotoAdapter;
import com.raldavik.feedback.bean.CommentBean;
import com.raldavik.feedback.presenter.FeedbackPresenter;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.toast.ToastUtils;
import com.raldavik.widget.dialog.LoadingDialog;

public class FeedbackActivity extends Activity implements IPageTracker {

    Button submit;
    EditText inputText;
    TextView counterText;
    RecyclerView photoListView;
    PhotoAdapter adapter;
    ViewGroup back;
    EditText phoneInput;
    LoadingDialog loadingDialog;
    /** Held here while it sends: requests keep their callback object only weakly. */
    FeedbackPresenter feedbackPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_);
        initView();
    }

    private void initView(){
        back = (ViewGroup)findViewById(R.id.feedback_back);
        submit = (Button)findViewById(R.id.feedback_submit);
        inputText = (EditText) findViewById(R.id.feedbackInput);
        counterText = (TextView)findViewById(R.id.counterText);
        photoListView = (RecyclerView)findViewById(R.id.photoList);
        phoneInput = (EditText)findViewById(R.id.phoneInput);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the raw length, so pasting 305 characters briefly shows
                // "305/300字" before the truncation below brings it to "300/300字".
                counterText.setText(String.valueOf(inputText.getText().toString().length()) + "/300字");
                // Any text over 300 characters is cut back to its first 300.
                if(inputText.getText().toString().length() > 300){
                    // setText fires this watcher again; on that pass the length is exactly 300, so
                    // only the counter is refreshed and the cut is not repeated.
                    inputText.setText(inputText.getText().toString().substring(0, 300));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter = new PhotoAdapter(this);
        photoListView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoListView.setLayoutManager(linearLayoutManager);
    }

    private void submitFeedback(){
        // On failure checkData has already shown its toast, so nothing is sent and no dialog
        // appears.
        if(!checkData())
            return;
        // 提交数据，成功后关闭页面，失败时提示
        BridgeProvider bridgeProvider = BridgeProvider.instance(this);
        loadingDialog = new LoadingDialog(this);
        // Not cancelable, so the back key cannot hide the dialog while the request is in flight;
        // only the callbacks below close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.stopAnim();

        CommentBean commentBean = new CommentBean();
        commentBean.setComment(inputText.getText().toString());
        commentBean.setContactInfo(phoneInput.getText().toString());
        commentBean.setShopId(bridgeProvider.getShopIds());
        commentBean.setKaId(Constants.getKAId());
        commentBean.setLandmardId(bridgeProvider.getJSLandmarkId());
        commentBean.setOrganizeId(Constants.getOidParam());

        feedbackPresenter = new FeedbackPresenter();
        // The adapter's own list is passed, and while fewer than three photos are picked it still
        // holds the empty-string entry that marks the add cell.
        feedbackPresenter.commitComment(commentBean, adapter.getPhotoPaths(), new FeedbackPresenter.CommitComentContract() {
            @Override
            public void commitCommentSuccess() {
                // The dialog is dismissed before finish so it is not left attached to a finished
                // activity.
                dissmissLoadingDialog();
                ToastUtils.show(FeedbackActivity.this, ToastUtils.SUCCESS, "您的建议我们已经收到，我们可能会和您联系，感谢您帮助鲸选变得更好");
                finish();
            }

            @Override
            public void commitCommentFailed() {
                dissmissLoadingDialog();
                ToastUtils.show(FeedbackActivity.this, ToastUtils.FAIL, "提交失败");
            }
        });
    }

    private void dissmissLoadingDialog(){
        // Guards calls made before any submit has created the dialog.
        if(loadingDialog != null){
            loadingDialog.stopAnim();
            loadingDialog.dismiss();
        }
    }

    private boolean checkData(){
        // Only an empty string fails here; text made only of spaces still passes.
        if( TextUtils.isEmpty(inputText.getText().toString())){
            ToastUtils.show(this, ToastUtils.ERROR, "您还未填写反馈意见，请填写后在发送");
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops SActionManager from delivering "get_photo_path" to the adapter of a
        // destroyed page.
        adapter.unregisterActionWatch();
        super.onDestroy();
    }

    @Override
    public String getReferrerId() {
        return UrlProvider.getFeedbackPage();
    }

}
