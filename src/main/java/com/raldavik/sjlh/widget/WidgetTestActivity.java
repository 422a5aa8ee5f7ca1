/*
 * Gives a test screen with two buttons, one opening a PayListDialog and one opening an
 * AddCartDialog.
 */
package com.raldavik.sjlh.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldavik.sjlh.common.R;

public class WidgetTestActivity extends Activity {

    private View payListTest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_test);

        payListTest = findViewById(R.id.pay_list);
        payListTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh dialog, so nothing is kept between shows.
                new PayListDialog(WidgetTestActivity.this).show();
            }
        });
        findViewById(R.id.add_cart_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown without AddCartDialogInfo, so the sheet gets its layout but
                // setupContentView skips the title, tips and list.
                new AddCartDialog(WidgetTestActivity.this).show();
            }
        });
    }
}
