/*
 * Shows a SpeechCommand's view inside the layout's speech container and drives it with three
 * buttons: start, end and leave. After building the command, the activity registers itself as its
 * status listener, so status callbacks arrive in onSpeechStatusChange, where SHOULD_CLOSE finishes
 * the screen. The match helper sends a command containing a fixed keyword to a configured URL
 * through Router, then closes the screen.
 */
package com.raldavik.sjlh.theater;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.theater.controller.SpeechCommand;

public class SpeeachTestActivity extends Activity implements SpeechCommand.OnSpeechStatusChangeListener {

    SpeechCommand mSpeechCommond;
    ViewGroup speechContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speeach_test);

        mSpeechCommond = new SpeechCommand(this);

        View contentView = mSpeechCommond.getContentView();
        // Gives the command's view full width and its own content height before it is placed in
        // the container.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        speechContainer = (ViewGroup)findViewById(R.id.speech_container);

        speechContainer.addView(contentView);

        mSpeechCommond.setSpeechStatusChangeListener(this);

        findViewById(R.id.speechStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSpeechCommond.startSpeech();

            }
        });

        findViewById(R.id.speechEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 mSpeechCommond.endSpeech();

            }
        });

        findViewById(R.id.speechOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
    }


    @Override
    public void onSpeechStatusChange(SpeechCommand.Status status, String command) {

        // Only SHOULD_CLOSE has an effect; every other status is ignored, and the command text is
        // not read here.
        switch (status){
            case SHOULD_CLOSE:
                finish();
                break;
            default:
                break;

        }

    }

    private void match(String command){


        // The keyword may appear anywhere in a longer phrase; command must be non-null because
        // contains is called on it directly.
        if(command.contains("付款码")){

            // Looks up the URL stored under the "member_barcode" config key, opens it, and then
            // finishes this screen.
            String url = UrlProvider.getConfigUrl(SpeeachTestActivity.this,"member_barcode");

            Router.openUri(url,SpeeachTestActivity.this);
            finish();

        }else {
            isEmptyString(command);
        }
    }

    /**
     * Returns true for null or zero-length input through TextUtils.isEmpty and false otherwise, so
     * whitespace-only text such as " " counts as non-empty.
     */
    private boolean isEmptyString(String command) {
        if (TextUtils.isEmpty(command)) {
            return true;
        }

        final int length = command.length();

        for(int i=0;i<length;i++){
        }

        return false;
    }



}
