/*
 * Binds a section-head row. The head's flags switch a blank spacer, a divider and the title block
 * on or off, and non-empty title texts are clipped before display. All views are looked up once in
 * the holder constructor, and bindViewHolder expects the row to be a MartShowHead.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowHead;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 品牌制造处
 */
public class LHBrandheadWorkshop extends RecycleViewWorkshop {

    public LHBrandheadWorkshop(Context context, LayoutInflater inflater) {

        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View convertView = inflater.inflate(R.layout.brand_title_lh, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow data) {
        MartShowHead head=(MartShowHead)data;
        ViewHolder viewHolder = (ViewHolder) holder;
        // Visibility is reset from the flags on every bind because recycled holders keep whatever
        // the previous head set.
        viewHolder.blankView.setVisibility(head.isShowBlank? View.VISIBLE: View.GONE);
        viewHolder.dividerView.setVisibility(head.showDivider? View.VISIBLE: View.GONE);
        viewHolder.titleLayout.setVisibility(head.showTitle? View.VISIBLE:View.GONE);
        // When both texts are null or empty, the title block is hidden even if showTitle is true;
        // otherwise showTitle alone decides its visibility.
        if (TextUtils.isEmpty(head.titleText)&& TextUtils.isEmpty(head.subTitle)) {
            viewHolder.titleLayout.setVisibility(View.GONE);
        } else {
            String titleText = head.titleText;
            String subTitleText = head.subTitle;
            // Titles longer than 8 characters keep their first 8 and get "..." appended, so a
            // 10-character title shows as 8 characters plus the ellipsis. Subtitles are cut the
            // same way after 13.
            if (titleText != null && titleText.length() > 8) {
                titleText = titleText.substring(0, 8) + "...";
            }
            if (subTitleText != null && subTitleText.length() > 13) {
                subTitleText = subTitleText.substring(0, 13) + "...";
            }

            viewHolder.title.setText(titleText);
            viewHolder.subTitle.setText(subTitleText);
        }
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        View blankView;
        View dividerView;
        View titleLayout;
        TextView title;
        TextView subTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.divider_view);
            blankView = itemView.findViewById(R.id.blank_view);
            titleLayout = itemView.findViewById(R.id.title_layout);
            title = (TextView) itemView.findViewById(R.id.title_name);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title_name);
        }
    }

}
