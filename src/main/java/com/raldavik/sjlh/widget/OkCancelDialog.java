/*
 * Shows a title, message and two buttons; each button reports OK or CANCEL with a null payload to
 * the inherited listener and then dismisses the dialog, whether or not a listener is set.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;
import com.raldavik.widget.dialog.AbsDialogWidget;

public class OkCancelDialog extends AbsDialogWidget {

    private TextView mTVOk;
    private TextView mTVCancel;
    private TextView mTVTitle;
    private TextView mTVContent;
    private String mOkText;
    private String mCancelText;

    public OkCancelDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_ok_cancel;
    }

    @Override
    public void setupContentView(Window window) {

        mTVOk = (TextView) window.findViewById(R.id.ok_cancel_dialog_ok);
        mTVOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dialogListener != null) {
                    dialogListener.onClick(AbsDialogWidget.OK, null);
                }
                dismiss();
            }
        });
        mTVCancel = (TextView) window.findViewById(R.id.ok_cancel_dialog_cancel);
        mTVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dialogListener != null) {
                    dialogListener.onClick(AbsDialogWidget.CANCEL, null);
                }
                dismiss();
            }
        });

        mTVContent = (TextView) window.findViewById(R.id.ok_cancel_dialog_content);
        mTVTitle = (TextView) window.findViewById(R.id.ok_cancel_dialog_title);

        // Null content becomes empty and a null title becomes the default header text.
        mTVContent.setText(mContent != null ? mContent : "");
        mTVTitle.setText(mTitle != null ? mTitle : "温馨提示");

        // Custom labels apply only when non-empty, so null or empty values keep the layout's own
        // button text.
        if (!TextUtils.isEmpty(mOkText)) {
            mTVOk.setText(mOkText);
        }

        if (!TextUtils.isEmpty(mCancelText)) {
            mTVCancel.setText(mCancelText);
        }

    }

    /**
     * Read only when the view is built, so call it before showing the dialog.
     */
    public void setButtonText(String oKText, String cancelText) {
        this.mOkText = oKText;
        this.mCancelText = cancelText;
    }
}
