/*
 * Builds one row of the permission list by inflating the item layout and setting the given label
 * and icon, with full width and layout weight 1 in a LinearLayout parent.
 */
package com.raldavik.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionItem {

    public View createView(Context context, String name , int resID){
        // Inflated without a parent, so the layout parameters are set on the next line.
        View root = LayoutInflater.from(context).inflate(R.layout.permission_item,null);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        TextView nameText = (TextView) root.findViewById(R.id.per_name);
        ImageView imageView = (ImageView) root.findViewById(R.id.per_img);
        nameText.setText(name);
        imageView.setImageResource(resID);
        return root;
    }
}
