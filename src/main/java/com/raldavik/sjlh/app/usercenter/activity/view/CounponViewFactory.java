/*
 * Inflates one coupon item layout and appends it to the given parent. Each call adds one more
 * item.
 */
package com.raldavik.sjlh.app.usercenter.activity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.sjlh.app.usercenter.R;

public class CounponViewFactory {

    public static void insert(Context context, ViewGroup parent) {
        // Inflating with a null root drops the root's layout attributes; addView then gives the
        // item the parent's default layout params.
        ViewGroup contentView = (ViewGroup) View.inflate(context, R.layout.activity_invite_conpon_item, null);
        TextView price = (TextView) contentView.findViewById(R.id.invite_coupon_price);
        TextView title = (TextView) contentView.findViewById(R.id.invite_coupon_title);
        TextView content = (TextView) contentView.findViewById(R.id.invite_coupon_content);


        parent.addView(contentView);
    }
}
