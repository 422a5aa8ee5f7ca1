/*
 * Wraps an iFlytek SpeechRecognizer as a process-wide singleton that runs one dictation session at
 * a time and forwards its callbacks to a single registered SpeechListener. startRecord stops any
 * running session, clears the fragment list and reapplies parameters before listening.
 * mRecognizerListener then appends each parsed fragment to mIatResult and, on the last one, hands
 * the joined text to the listener. Volume, start, stop and error events reach the listener only
 * while one is registered, but fragments are collected regardless, so getCurrentRecord can read
 * the joined text after the session ends.
 */
package com.raldavik.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;
import com.raldavik.speech.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class SpeechController {
    /**
     * Error codes handed to SpeechListener.onError, chosen in mRecognizerListener.onError.
     */
    public static final String ERROR_CODE_COMMON = "error_code_COMMON";
    public static final String ERROR_CODE_MUTE = "error_code_mute";
    private static final String TAG = "SpeechController";
    private final  String APP_ID = "YOUR_IFLYTEK_APP_ID";
    /**
     * String values passed unchanged to setParameter: the two delays feed vad_bos and vad_eos, and
     * "0" for asr_ptt asks for text without punctuation.
     */
    private final  String AUTO_CANCEL_DELAY = "3000";
    private final  String MUTE_CANCEL_DELAY = "3000";
    private final  String HAS_PUNCTUATION = "0";
    private final  String AUDIO_FORMAT ="wav";
    private final  String LANGUAGE ="zh_cn";
    private final  String RIGION ="mandarin";


    private Context mContext;
    private SpeechListener mSpeechListener;
    /**
     * Fragments of the current session in arrival order; only startRecord clears them, so after a
     * session ends the list still holds that session's text.
     */
    private List<String> mIatResult = new ArrayList<>();
    private SpeechRecognizer mIat;
    /**
     * The translation parameters are added in setParams only when this is "cloud" and
     * mTranslateEnable is true.
     */
    private String mEngineType = "cloud";
    private boolean mTranslateEnable = false;
    /**
     * The init result is only logged; a nonzero code does not block later calls on mIat.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                Log.d(TAG, "onInit: " + code);
            } else {
                Log.d(TAG, "onInit: succeed");
            }
        }
    };
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            if(speechLisenterAvailible()){
                mSpeechListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if(speechLisenterAvailible()){
                mSpeechListener.onStartSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if(speechLisenterAvailible()){
                mSpeechListener.onStopSpeech();
            }
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            //保存当前片段的结果，收到最后一个片段时回调拼接后的完整结果
            String text = JsonParser.parseIatResult(recognizerResult.getResultString());
            // Added even with no listener registered, which keeps getCurrentRecord usable; for
            // example, fragments "hel" and "lo" with isLast on the second give the listener
            // "hello".
            mIatResult.add(text);
            if(isLast){
                if(speechLisenterAvailible()){
                    StringBuilder sb = new StringBuilder();
                    for (String item :
                            mIatResult) {
                        sb.append(item);
                    }
                    mSpeechListener.onResult(sb.toString());
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            if(speechLisenterAvailible()){
                // Code 10118 is mapped to ERROR_CODE_MUTE with its own message, and every other
                // SDK code becomes ERROR_CODE_COMMON; the log line below runs whether or not a
                // listener is registered.
                if(speechError.getErrorCode() == 10118){
                    mSpeechListener.onError(ERROR_CODE_MUTE,"您好像没有说话哦");
                }else{
                    mSpeechListener.onError(ERROR_CODE_COMMON,"未知错误");
                }
            }
            Log.d(TAG, "onError: " + speechError.getErrorDescription()+" code" + speechError.getErrorCode());
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            Log.d(TAG, "onEvent: ");
        }
    };

    /**
     * Private so construction goes through instance(). The application context is kept so the
     * singleton does not hold the caller's Activity. It then configures the SDK with the app id
     * and creates the recognizer, whose init result arrives at mInitListener.
     */
    private SpeechController(Context context) {
        mContext = context.getApplicationContext();
        SpeechUtility.createUtility(mContext, new StringBuffer()
                .append("appid=")
                .append(APP_ID)
                .append(",")
                .append("engine_mode=msc").toString());
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    public void registerSpeechListener(SpeechListener speechListener) {
        mSpeechListener = speechListener;
    }

    /**
     * Clears only when the same listener instance is passed, so a stale unregister cannot drop a
     * newer registration.
     */
    public void unRegisterSpeechListener(SpeechListener speechListener) {
        if (speechListener == mSpeechListener) {
            mSpeechListener = null;
        }
    }

    /**
     * Drops the current listener unconditionally, unlike unRegisterSpeechListener.
     */
    public void clear(){
        if(mSpeechListener != null){
            mSpeechListener = null;
        }
    }


    public void startRecord() {
        // A running session is stopped before the list is cleared and parameters are reapplied, so
        // each call starts a fresh session.
        if (mIat.isListening()) {
            mIat.stopListening();
        }
        mIatResult.clear();
        setParams();
        mIat.startListening(mRecognizerListener);
    }


    public void endRecord() {
        mIat.stopListening();
    }

    /**
     * Returns "" while listening; otherwise joins mIatResult, giving the last session's text, or
     * "" before any session.
     */
    public String getCurrentRecord(){
        if(mIat.isListening()){
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        for(String item :mIatResult){
            sb.append(item);
        }
        return sb.toString();
    }


    /**
     * 参数设置
     */
    private void setParams() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        mIat.setParameter("language", LANGUAGE);
        mIat.setParameter("accent", RIGION);

        // 云端引擎开启翻译时设置源语言和目标语言
        if (mEngineType.equals("cloud") && mTranslateEnable) {
            mIat.setParameter("orilang", "cn");
            mIat.setParameter("translang", "en");
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", AUTO_CANCEL_DELAY);

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音
        mIat.setParameter("vad_eos", MUTE_CANCEL_DELAY);

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", HAS_PUNCTUATION);

        // 设置音频保存格式和路径
        mIat.setParameter("audio_format", AUDIO_FORMAT);
        // Audio of each session is written to msc/iat.wav under external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    //获取识别资源路径
    private String getResourcePath(){
        StringBuffer tempBuffer = new StringBuffer();
        //识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "iat/common.jet"));

        //识别sms_16k资源
        tempBuffer.append(";");
        tempBuffer.append(ResourceUtil.generateResourcePath(mContext, ResourceUtil.RESOURCE_TYPE.assets, "iat/sms_16k.jet"));

        return tempBuffer.toString();
    }



    /**
     * The first call constructs the controller and its recognizer; later calls share it.
     */
    public static SpeechController instance(Context context){
        return Instance.getInstance(context);
    }


    /**
     * Holds the lazily created controller; the synchronized getter keeps concurrent first calls
     * from building two controllers and recognizers.
     */
    public static class Instance{
        private static SpeechController mSpeechController;
        private static synchronized SpeechController getInstance(Context context){
            if (mSpeechController == null) {
                mSpeechController = new SpeechController(context);
            }
            return mSpeechController;
        }
    }


    /**
     * Checked by the recognizer callbacks before they touch mSpeechListener.
     */
    public boolean speechLisenterAvailible(){
        if(mSpeechListener != null){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Implementations receive joined text and mapped error codes rather than raw SDK results and
     * errors.
     */
    public interface SpeechListener {
        void onError(String errorCode, String message);

        void onResult(String result);

        void onStartSpeech();

        void onStopSpeech();

        void onVolumeChanged(int volume);
    }
}
