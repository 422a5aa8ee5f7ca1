/*
 * Collects a typed value in a DivisionEditText and returns it through the inherited listener as OK
 * with the entered content, or as CANCEL with null. The OK button stays unselected, and ignores
 * taps, until the field holds at least one character. An optional hint and image URL must be set
 * before the dialog builds its view, since setupContentView reads them only once.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.view.DivisionEditText;
import com.raldavik.widget.dialog.AbsDialogWidget;

public class InputNumberDialog extends AbsDialogWidget {

    private TextView mTVCancel;
    private TextView mTVOk;
    private DivisionEditText mInputEdit;
    private ImageView mInputImage;

    private String mHintText;
    private String mImageUrl;

    public InputNumberDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_input_number;
    }

    @Override
    public void setupContentView(Window window) {

        mTVCancel = (TextView) window.findViewById(R.id.input_dialog_cancel);
        mTVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (dialogListener != null) {
                    dialogListener.onClick(AbsDialogWidget.CANCEL, null);
                }
                dismiss();
            }
        });

        mTVOk = (TextView) window.findViewById(R.id.input_dialog_ok);
        // The selected state doubles as the enabled flag: the click handler checks it and the text
        // listener sets it.
        mTVOk.setSelected(false);
        mTVOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!mTVOk.isSelected()) {
                    return;
                }
                // Read at tap time, after the selected check has passed.
                String inputContent = mInputEdit.getContent();
                if (dialogListener != null) {
                    dialogListener.onClick(AbsDialogWidget.OK, inputContent);
                }
                dismiss();
            }
        });

        mInputEdit = (DivisionEditText) window.findViewById(R.id.input_dialog_content);
        if (mHintText != null) {
            mInputEdit.setHint(mHintText);
        }
        mInputEdit.setFocusable(true);
        mInputEdit.setFocusableInTouchMode(true);
        mInputEdit.requestFocus();
        mInputEdit.setTextListener(new DivisionEditText.TextListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field unselects OK again, so deleting all text blocks confirmation.
                if (charSequence == null || charSequence.length() <= 0) {
                    mTVOk.setSelected(false);
                } else {
                    mTVOk.setSelected(true);
                }
            }
        });
        // Together with the focus request above, this keeps the keyboard up when the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mInputImage = (ImageView) window.findViewById(R.id.input_dialog_image);
        // With no URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(mImageUrl)) {
            ImageLoader.displayImage(mInputImage, mImageUrl);
        }
    }

    public void setInputHintText(String inputHintText) {
        this.mHintText = inputHintText;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
}
