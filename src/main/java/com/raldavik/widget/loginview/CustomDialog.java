/*
 * A two-button dialog whose layout is inflated in onCreate. Clicks on the cancel and confirm
 * buttons are routed by view id to the matching OnCustomClickListener, which receives the dialog
 * itself. Nothing here dismisses the dialog, so each listener decides whether to close it.
 */
package com.raldavik.widget.loginview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raldavik.widget.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private Button cancel_btn;
    private Button commit_btn;
    private OnCustomClickListener mCancelClickListener;
    private OnCustomClickListener mConfirmClickListener;


    public CustomDialog(Context context) {
        this(context, R.style.alert_dialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // By default, both the back press and touches outside the window cancel the dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first shown, so the buttons exist only from then on,
        // while listeners may be set earlier.
        init();
    }

    private void init() {
        this.setContentView(R.layout.widget_custom_dialog);
        cancel_btn = (Button) this.findViewById(R.id.custom_cancel_btn);
        commit_btn = (Button) this.findViewById(R.id.custom_commit_btn);

        // The dialog handles both buttons itself and tells them apart by the clicked view's id.
        cancel_btn.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
    }

    /**
     * Returns this so the setters can be chained. A null listener makes that button do nothing.
     */
    public CustomDialog setCancelClickListener(OnCustomClickListener cancelListner) {
        this.mCancelClickListener = cancelListner;
        return this;
    }

    public CustomDialog setConfirmClickListener(OnCustomClickListener confirmListner) {
        this.mConfirmClickListener = confirmListner;
        return this;
    }

    public interface OnCustomClickListener {
        public void onClick(CustomDialog dialog);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.custom_cancel_btn) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            }
        } else if (v.getId() == R.id.custom_commit_btn) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(this);
            }
        }

    }


}
