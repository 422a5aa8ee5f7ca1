/*
 * Builds a header row with a left title and a right text from a HeadRowV4_5, and opens the row's
 * content URL when the row is tapped. getView reuses a recycled view through its tagged ViewHolder
 * or inflates header_item_layout. On each bind it stores the context and the current row's content
 * URL in the holder's listener, which passes them to NewPageGenerator on a tap.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.HeadRowV4_5;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.common.base.NewPageGenerator;

/**
 * 主header构造工厂4_5版本
 */
public class BrandHeadWorkshopV4_5 extends AbstractViewWorkshop {


    public BrandHeadWorkshopV4_5(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    private static class ViewHolder {
        TextView titleText;
        TextView rightText;
        LinearLayout more;
        MoreOnClickListener moreOnClickListener;
        View view;
    }

    @Override
    public int getViewType(MartShowRow e) {
        // The same for every row, ignoring the row's own view type.
        return MartShowFactory.VIEW_TYPE_HEAD_V4_5;
    }

    @Override
    public View getView(MartShowRow e, View convertView) {
        // Rows passed here must be HeadRowV4_5, otherwise the cast throws.
        HeadRowV4_5 martShowHead = (HeadRowV4_5) e;
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.header_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.rightText = (TextView) convertView.findViewById(R.id.event_more_name);
            viewHolder.more = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            viewHolder.view = convertView;
            viewHolder.moreOnClickListener = new MoreOnClickListener();
            // The listener sits on the whole row view, so a tap anywhere in the row opens the
            // content URL.
            viewHolder.view.setOnClickListener(viewHolder.moreOnClickListener);
            convertView.setTag(viewHolder);
        }

        viewHolder.titleText.setText(martShowHead.getLeftText());
        viewHolder.rightText.setText(martShowHead.getRightText());
        viewHolder.moreOnClickListener.setContentUrl(context, martShowHead.getContentUrl());
        return convertView;
    }

    /**
     * Static, so it has no access to the workshop's context; setContentUrl supplies both the
     * context and the URL before the view is returned.
     */
    private static class MoreOnClickListener implements View.OnClickListener {

        private String contentUrl;
        private Context context;

        void setContentUrl(Context context, String contentUrl) {
            this.context = context;
            this.contentUrl = contentUrl;
        }

        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }

}
