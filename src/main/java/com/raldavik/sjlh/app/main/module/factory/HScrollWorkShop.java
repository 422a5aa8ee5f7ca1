/*
 * Abstract base for horizontally scrolling rows, defining the image and more item types, a marker
 * cell class for the trailing more item, a holder for that item, and a listener that opens one
 * content URL whether the item is tapped or the list asks to load more. A subclass sets a
 * MoreHolder's textHeight and marginTop, calls setupView, then gives holder.listener its context
 * and URL with setContentUrl.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

/**
 * 描述： 横向可滚动的list view
 */

public abstract class HScrollWorkShop extends RecycleViewWorkshop {
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE //图片
        , ITEM_TYPE_MORE //更多
    }

    protected static class LoadMoreCell extends ScrollingRow.ScrollMoreCell {
    }

    protected static class MoreHolder extends RecyclerView.ViewHolder {

        ClickListener listener;

        View view;
        int textHeight;
        int marginTop;

        public MoreHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        /**
         * 设置显示更多的view，可以设置布局属性，点击需要设置ClickListener
         */
        public void setupView(String moreText) {
            // A fresh listener replaces the previous one on every call, so setContentUrl must come
            // after setupView; until then the listener's context and URL are null.
            listener = new ClickListener();
            view.setOnClickListener(listener);
            //设置默认text
            TextView moreTextView = (TextView) view.findViewById(R.id.more_text);
            if (!TextUtils.isEmpty(moreText)) {
                moreTextView.setText(moreText);
            }
            // The height and top margin come from the holder's fields, which stay 0 until a
            // subclass sets them; the cast needs the text view's parent to be a RelativeLayout.
            if (moreTextView.getLayoutParams() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreTextView.getLayoutParams();
                layoutParams.height = textHeight;
                layoutParams.setMargins(0, marginTop, 0, 0);
            }

        }

        public void setupView() {
            setupView(null);
        }
    }


    /**
     * more点击处理
     */
    protected static class ClickListener implements View.OnClickListener, HScrollMoreRecyclerView.LoadMoreListener {

        private String contentUrl;
        private Context context;

        void setContentUrl(Context context, String url) {
            this.context = context;
            contentUrl = url;
        }

        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(context, contentUrl);
        }

        @Override
        public void onLoadMore() {
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }
}
