/*
 * Fills a tag container for a goods item, with a rebate tag first for eligible users, then up to
 * the container's limit of property tags. The container is cleared on every update so a reused
 * view never keeps old tags. Grid layouts skip property tags and use an invisible placeholder to
 * keep row heights aligned.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.utils.DisplayUtils;

import java.util.List;

public class TagVendor extends SimpleVendor {

    private ViewGroup vgTag;
    /**
     * In grid mode property tags are never added; only the rebate tag or the placeholder can
     * appear.
     */
    private boolean isGrid;
    private LayoutInflater mInflater;

    public TagVendor(Context context, LayoutInflater inflater, ViewGroup tag, boolean isGrid) {
        super(context);
        vgTag = tag;
        mInflater = inflater;
        this.isGrid = isGrid;
    }

    @Override
    public void update(Goods goods) {
        vgTag.removeAllViews();
        addRebate(vgTag, goods);
        List<String> tags = goods.getPropertyTags();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dip2px(mContext, 8);
        if (tags != null && tags.isEmpty() == false && !isGrid) {
            vgTag.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.size(); i++) {
                TextView textView = (TextView) mInflater.inflate(R.layout.layout_goods_tag, null);
                vgTag.addView(textView, params);
                textView.setText(tags.get(i));
                textView.setVisibility(View.VISIBLE);
                // The limit counts every child, including the rebate tag; for example, a rebate
                // plus three property tags shows the rebate and only the first property tag.
                if (vgTag.getChildCount() == 2) {// 最多显示两个标签
                    break;
                }
            }
        }

        if (vgTag.getChildCount() > 0) {
            vgTag.setVisibility(View.VISIBLE);
        } else if (isGrid) {// 为了适配高度不对齐，放置空白布局
            vgTag.setVisibility(View.INVISIBLE);
            TextView textView = (TextView) mInflater.inflate(R.layout.layout_goods_tag, null);
            vgTag.addView(textView, params);
        } else {
            vgTag.setVisibility(View.GONE);
        }
    }

    /**
     * 添加返利
     * @param itemView
     * @param goods
     */
    private void addRebate(ViewGroup itemView, Goods goods) {
        if( itemView == null){
            return;
        }

        // The VIP level is stored as a string; Integer.parseInt throws NumberFormatException if it
        // is null or not numeric, and this runs before the login check.
        int vipLevel = Integer.parseInt(ModuleManager.getModule(IUser.class).get("vipLevel"));

        // The rebate tag is shown only to logged-in users at the VIP_BLUE level, and only for a
        // positive rebate.
        if (!BridgeProvider.instance(mContext).isLogin()
                || vipLevel != IUser.VIP_BLUE || goods.getRebate() <= 0 ){
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dip2px(mContext, 8);

        TextView textView = (TextView) mInflater.inflate(R.layout.layout_goods_tag, null);
        textView.setBackgroundResource(R.drawable.skin_catogery_item_rebate_bg);
        textView.setTextColor(Color.parseColor("#945C00"));
        textView.setText("返利");

        // Index 0 puts the rebate tag before any property tags added afterwards.
        itemView.addView(textView, 0, params);
    }

    @Override
    public void dealWith(Goods goods, int count, int operation) {

    }

}
