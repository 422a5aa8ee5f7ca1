/*
 * Shows a bottom sheet from the pay list layout whose only setup is its fixed header text.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.view.Window;

import com.raldavik.sjlh.common.R;
import com.raldavik.widget.dialog.BottomDialogWidget;

public class PayListDialog extends BottomDialogWidget {

    public PayListDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widget_dialog_pay_list;
    }

    @Override
    public void setupContentView(Window window) {
        setDialogTitle(R.id.dialog_title, "选择支付方式");
    }
}
