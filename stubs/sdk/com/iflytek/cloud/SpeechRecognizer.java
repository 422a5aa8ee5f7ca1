/* Stand-in for iFlytek MSC's dictation engine (not available here): it hears nothing, so each session ends with the no-speech error 10118. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private static final int ERROR_NO_SPEECH = 10118;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * This stub ignores every key and value and always reports success, so no setting changes a
     * session, while the iFlytek engine applies them to recognition.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public boolean isListening() {
        return listener != null;
    }

    public int startListening(final RecognizerListener recognizerListener) {
        listener = recognizerListener;
        recognizerListener.onBeginOfSpeech();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == recognizerListener) {
                    listener = null;
                    recognizerListener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
                }
            }
        });
        return 0;
    }

    /**
     * This stub ends the session at once with onEndOfSpeech and the no-speech error, while the
     * iFlytek engine stops recording and then delivers the result of what it heard.
     */
    public void stopListening() {
        RecognizerListener current = listener;
        listener = null;
        if (current != null) {
            current.onEndOfSpeech();
            current.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
        }
    }
}
