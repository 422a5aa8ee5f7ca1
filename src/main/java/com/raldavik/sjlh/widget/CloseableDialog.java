/*
 * Shows a title and message with a single close control that reports CANCEL to the listener
 * inherited from AbsDialogWidget and then dismisses, whether or not a listener is set.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;
import com.raldavik.widget.dialog.AbsDialogWidget;

public class CloseableDialog extends AbsDialogWidget {

    private TextView mTVTitle;
    private TextView mTVContent;
    private View mClose;

    public CloseableDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_close;
    }

    @Override
    public void setupContentView(Window window) {

        mTVTitle = (TextView) window.findViewById(R.id.cancel_dialog_title);
        mTVContent = (TextView) window.findViewById(R.id.cancel_dialog_content);
        mClose = window.findViewById(R.id.cancel_dialog_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dialogListener != null) {
                    // The close button sends CANCEL, the same code the other dialogs' cancel
                    // buttons send, then dismisses.
                    dialogListener.onClick(AbsDialogWidget.CANCEL, null);
                }
                dismiss();
            }
        });

        // A null title falls back to the default header text and a null message to an empty
        // string, so both views are always set and never keep the layout's own text.
        mTVTitle.setText(mTitle != null ? mTitle : "温馨提示");
        mTVContent.setText(mContent != null ? mContent : "");
    }

}
