/*
 * Drives a voice-command panel: it inflates the panel's views, starts and stops recording through
 * the shared SpeechController, and reacts to that controller's callbacks by updating the panel and
 * reporting START, END or SHOULD_CLOSE to one listener. A result containing "付款" opens the member
 * barcode page after two seconds, or the captcha login page when the user is not logged in. In the
 * login case a flag is kept, so that a later "login_status_changed" action with a true message
 * opens the barcode page. getContentView must run before startSpeech and match, because those
 * touch the views without null checks. destroy releases the controller and the action watcher. All
 * delayed work is posted to a main-looper Handler.
 */
package com.raldavik.sjlh.theater.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.speech.SpeechController;
import com.raldavik.toast.ToastUtils;

public class SpeechCommand implements SpeechController.SpeechListener, SActionManager.SActionWatcher {
    private Context mContext;
    private SpeechController mSpeechController;
    private View mContentView;
    private TextView mSpeechTitleText;
    private TextView mSpeechtryText;
    private TextView mSpeechPrumpText;
    private LottieAnimationView mSpeechAnimationView;
    private ImageView mSpeechStatusImg;
    private TextView mSpeechBttomPromptText;
    private OnSpeechStatusChangeListener mSpeechStatusChangeListener;
    /**
     * Bound to the main looper so the delayed navigation and close callbacks run on the UI thread,
     * whichever thread posts them.
     */
    private Handler mHander = new Handler(Looper.getMainLooper());
    private BridgeProvider mBridgeProvide;
    /**
     * Set when the barcode request had to go through login first; onTrigger consumes it once login
     * succeeds and then clears it.
     */
    private boolean isGoMenberBarcode = false;


    /**
     * Set by cancelSpeech and reset by startSpeech; onResult and onError check it so an outcome
     * arriving after a cancel closes the panel instead of being matched.
     */
    boolean isCancel = false;
    /**
     * START and END mirror the controller's start and stop callbacks; SHOULD_CLOSE asks the host
     * to dismiss the panel and is sent on cancel, error, blank or unmatched text, and after
     * navigation.
     */
    public enum Status {
        START,
        END,
        SHOULD_CLOSE;
    }
    public interface OnSpeechStatusChangeListener {
        void onSpeechStatusChange(Status status, String prompt);
    }
    /**
     * Registers this object as the controller's speech listener and as the watcher of
     * "login_status_changed"; destroy undoes both.
     */
    public SpeechCommand(Context context) {
        mContext = context;
        mSpeechController = SpeechController.instance(mContext);
        mSpeechController.registerSpeechListener(this);
        mBridgeProvide = BridgeProvider.instance(mContext);
        SActionManager.getInstance().registerActionWatch(this, "login_status_changed");
    }

    public View getContentView() {
        // Inflates a new layout on every call and replaces the cached view references, so
        // callbacks update only the most recently returned view.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_theater_speech, null);
        mSpeechTitleText = mContentView.findViewById(R.id.speech_title);
        mSpeechtryText = mContentView.findViewById(R.id.speech_tryText);
        mSpeechPrumpText = mContentView.findViewById(R.id.speech_prump);
        mSpeechAnimationView = mContentView.findViewById(R.id.speech_animationView);
        mSpeechStatusImg = mContentView.findViewById(R.id.speech_img);
        mSpeechBttomPromptText = mContentView.findViewById(R.id.speech_bottomPromptText);
        return mContentView;
    }

    /**
     *
     * 开始语音识别
     *
     *
     */
    public void startSpeech() {
        // Cleared first so a cancel from the previous session cannot suppress this session's
        // result.
        isCancel = false;
        mSpeechController.startRecord();
        mSpeechAnimationView.playAnimation();
        mSpeechAnimationView.setVisibility(View.VISIBLE);
        mSpeechStatusImg.setVisibility(View.GONE);
        mSpeechPrumpText.setVisibility(View.VISIBLE);
        // Resets the bottom prompt to the "swipe up to cancel" hint and its normal colour, undoing
        // any change made by cancelingSpeech in an earlier session.
        mSpeechBttomPromptText.setTextColor(Color.parseColor("#666666"));
        mSpeechBttomPromptText.setText("向上滑，取消语音识别");
    }

    /**
     *
     * 结束语音识别
     *
     */
    public void endSpeech() {
        // Only stops recording; the outcome still arrives later through onResult or onError.
        mSpeechController.endRecord();
    }

    /**
     * 取消语音识别
     */
    public void cancelSpeech() {
        // The flag is set before stopping so that whichever of onResult or onError follows closes
        // the panel instead of matching the text.
        isCancel = true;
        endSpeech();
    }

    /**
     * 即将取消语音识别，
     */
    public void cancelingSpeech() {
        // Only changes the prompt text and colour, not isCancel, so if cancelSpeech is never
        // called the result is still matched normally.
        setBottomPrumpt("松开手指，取消语音识别");
        if (mSpeechBttomPromptText != null) {
            mSpeechBttomPromptText.setTextColor(Color.parseColor("#FA4100"));
        }
    }

    /**
     * The null check lets this run before getContentView has inflated the views.
     */
    private void setBottomPrumpt(String prompt) {
        if (mSpeechBttomPromptText != null) {
            mSpeechBttomPromptText.setText(prompt);
        }
    }

    /**
     *
     * set 解析状态回调
     *
     * @param listener
     */
    public void setSpeechStatusChangeListener(OnSpeechStatusChangeListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and null stops all
        // status reports.
        mSpeechStatusChangeListener = listener;
    }
    @Override
    public void onStartSpeech() {
        // The null checks let controller callbacks arrive before getContentView without touching
        // missing views.
        if (mSpeechTitleText != null)
            mSpeechTitleText.setText("说出你想要的内容");
        if (mSpeechtryText != null)
            mSpeechtryText.setText("可以试试说：付款码");
        if (mSpeechPrumpText != null)
            mSpeechPrumpText.setVisibility(View.VISIBLE);
        if (mSpeechStatusChangeListener != null) {
            mSpeechStatusChangeListener.onSpeechStatusChange(Status.START,"开始语音");
        }
    }

    @Override
    public void onStopSpeech() {
        // Switches the title to "recognising..." and hides the prompt while waiting for onResult
        // or onError.
        if (mSpeechTitleText != null)
            mSpeechTitleText.setText("正在识别...");
        if (mSpeechPrumpText != null)
            mSpeechPrumpText.setVisibility(View.GONE);

        if (mSpeechStatusChangeListener != null) {
            mSpeechStatusChangeListener.onSpeechStatusChange(Status.END,"结束语音");
        }
    }


    @Override
    public void onResult(String result) {
        mSpeechAnimationView.cancelAnimation();
        //取消语音识别
        if (isCancel) {
            // The recognised text is discarded; the cancel toast is shown only when a listener is
            // set.
            if (mSpeechStatusChangeListener != null) {
                mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"语音识别已取消");
                ToastUtils.show(mContext, ToastUtils.ERROR, "语音识别已取消");
            }
            return;
        }
        match(result);
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
       // A cancel takes priority over the error code, so a cancelled session never shows the mute
       // or failure message.
       if (isCancel) {
            if (mSpeechStatusChangeListener != null) {
                mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"语音识别已取消");
                ToastUtils.show(mContext, ToastUtils.ERROR, "语音识别已取消");
            }
            return;
        }
        String mPracticeError = null;
        // "error_code_mute" gets the "no speech detected" toast and every other code a generic
        // failure toast; both paths close the panel.
        if (errorCode.equals("error_code_mute")) {
            mPracticeError = "未检测到语音";
            ToastUtils.show(mContext, ToastUtils.ERROR, mPracticeError);
            if(mSpeechStatusChangeListener!=null){
                mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"未检测到语音");
            }
        } else {
            mPracticeError = "语音识别失败";
            ToastUtils.show(mContext, ToastUtils.ERROR, mPracticeError);
            if (mSpeechStatusChangeListener != null) {
                mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"未知错误");
            }
        }

        mSpeechAnimationView.cancelAnimation();
    }

    /**
     * Shows the recognised text and swaps the animation for a status image, then picks an outcome:
     * text containing "付款" navigates, blank text closes at once, and anything else shows a
     * mismatch hint and closes after 3000 ms. For example, "打开付款码" contains "付款" and goes to
     * openMemberBarcodePage.
     */
    private void match(String result) {
        mSpeechBttomPromptText.setTextColor(Color.parseColor("#666666"));
        if (mSpeechTitleText != null)
            mSpeechTitleText.setText("听到了你说");
        if (mSpeechtryText != null)
            mSpeechtryText.setText(result);
        mSpeechAnimationView.cancelAnimation();
        mSpeechAnimationView.setVisibility(View.GONE);
        mSpeechStatusImg.setVisibility(View.VISIBLE);
        mSpeechPrumpText.setVisibility(View.GONE);
        // This is a substring test, so any sentence containing the word matches, not only the
        // suggested phrase.
        if (result.contains("付款")) {
            mSpeechStatusImg.setImageResource(R.drawable.skin_image_status_normal);
            openMemberBarcodePage();

        } else {

            // Reached for null, empty or all-space text, as decided by isEmptyString.
            if (isEmptyString(result)) {
                String mPracticeError = "未检测到语音";
                ToastUtils.show(mContext, ToastUtils.ERROR, mPracticeError);
                if(mSpeechStatusChangeListener!=null){
                    mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"未检测到语音");
                }
            } else {
                mSpeechStatusImg.setImageResource(R.drawable.skin_image_error_network);
                mSpeechBttomPromptText.setText("胖小鲸暂时只能识别[ 付款码 ]，努力进化中…");
                // The 3000 ms delay leaves the mismatch hint visible before SHOULD_CLOSE is sent.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mSpeechStatusChangeListener != null) {
                            mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"识别不匹配");
                        }
                    }
                },3000);
            }
        }
    }

    private void openMemberBarcodePage() {
        // Login state is read when the match happens, not when the 2000 ms delay ends.
        if (mBridgeProvide.isLogin()) {
            // The two-second delay keeps the matched text on screen before the configured
            // "member_barcode" URL opens and the panel is closed.
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Router.openUri(UrlProvider.getConfigUrl(mContext,"member_barcode"), mContext);
                    if (mSpeechStatusChangeListener != null) {
                        mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"页面跳转");
                    }
                }
            }, 2000);
        }else{
            mHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before the login page opens so the login_status_changed
                    // action that follows can finish the trip to the barcode page.
                    isGoMenberBarcode = true;
                    if (mSpeechStatusChangeListener != null) {
                        mSpeechStatusChangeListener.onSpeechStatusChange(Status.SHOULD_CLOSE,"去登陆");
                    }
                    Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA,mContext);
                }
            }, 2000);
        }
    }

    /**
     * Returns true for null, "" and strings made only of ' ' characters; any other character
     * counts as content, so " \t" returns false.
     */
    private boolean isEmptyString(String str) {

        if (TextUtils.isEmpty(str))
            return true;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c != ' ') {
                return false;
            }
        }
        // only spaces
        return true;
    }

    public void destroy() {
        mSpeechController.clear();
        SActionManager.getInstance().unregisterActionWatch(this);
    }

    @Override
    public void onTrigger(String sAction, SActionMessage message) {
        switch (sAction) {
            case "login_status_changed":
                // Boolean.valueOf returns true only for "true" in any case; any other message,
                // including null, counts as logged out.
                boolean isLogin = Boolean.valueOf(message.msg);
                if (isLogin) {
                    // Opens the barcode page only if this panel sent the user to log in, and
                    // clears the flag so later login changes do not reopen it.
                    if (isGoMenberBarcode) {
                        Router.openUri(UrlProvider.getConfigUrl(mContext,"member_barcode"), mContext);
                        isGoMenberBarcode = false;
                    }
                }
                break;
        }
    }
}
