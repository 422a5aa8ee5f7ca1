/*
 * Shows a fullscreen, untitled loading screen while OneApplication.installFinish runs on an
 * AsyncTask background thread. When the task ends, the activity finishes and kills its own
 * process. Back presses are ignored while it waits.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.raldavik.sjlh.app.main.OneApplication;
import com.raldavik.sjlh.app.main.R;

public class LoadDexActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        setContentView(R.layout.dex_loading);
        new LoadDexTask().execute();
    }

    /**
     * The empty override blocks leaving the screen while installation is running.
     */
    @Override
    public void onBackPressed() {
    }

    class LoadDexTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {

            try { // 安装Dex文件（阻塞式）
                ((OneApplication) getApplication()).installFinish(LoadDexActivity.this.getApplication());
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // This runs whether or not installation threw, because exceptions are swallowed in the
            // background step.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
