/*
 * Builds section header rows for a list from flags on a MartShowHead. Each flag shows or hides one
 * part: a top divider, a title with icon and text, a countdown, a more link or a lower divider.
 * The constructor builds one DividerDrawable that every inflated header shares, and getView reuses
 * a recycled view through its tagged ViewHolder. Each holder owns one MoreOnClickListener, and
 * getView stores the current row in it. A tap turns the row's more URL into a commodity URL and
 * asks the Workspace activity to switch screens with it.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.graphics.DividerDrawable;
import com.raldavik.sjlh.app.main.model.MartShowHead;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.view.CountdownView;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;

/**
 * 主header构造工厂
 */
public class BrandHeadWorkshop extends AbstractViewWorkshop {

    DividerDrawable dividerDrawable;
    private int brandTitleImageHeight;

    public BrandHeadWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);

        int upper = resources.getColor(R.color.color_home_divider_upper);
        int blow = resources.getColor(R.color.color_home_divider_blow);
        int divider = resources.getColor(R.color.color_home_divider);
        int height = resources.getDimensionPixelSize(R.dimen.height_home_divider);

        brandTitleImageHeight = context.getResources().getDimensionPixelSize(R.dimen.brand_title_image_height);

        // Sized once to the screen width at construction and the divider height dimension, then
        // set on every divider ImageView, so any change to it shows in all headers.
        dividerDrawable = new DividerDrawable();
        dividerDrawable.setBounds(0, 0, DisplayUtils.getScreenWidthPixels(context), height);
        dividerDrawable.setDividerColor(divider);
        dividerDrawable.setUpperColor(upper);
        dividerDrawable.setBlowColor(blow);
    }

    private static class ViewHolder {
        ImageView divider;
        View title;
        ImageView titleImage;
        TextView titleText;
        LinearLayout moreText;
        View blowDivider;
        CountdownView countdownView;
        MoreOnClickListener moreOnClickListener;
    }

    @Override
    public int getViewType(MartShowRow e) {
        return e.getViewType();
    }

    @Override
    public View getView(MartShowRow e, View convertView) {
        // Rows passed here must be MartShowHead, otherwise the cast throws.
        MartShowHead martShowHead = (MartShowHead) e;

        ViewHolder viewHolder;

        // A view without a ViewHolder tag is not reused; a fresh brand_title is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.brand_title, null);
            viewHolder = new ViewHolder();
            viewHolder.divider = (ImageView) convertView.findViewById(R.id.brand_divider);
            viewHolder.divider.setImageDrawable(dividerDrawable);
            viewHolder.title = convertView.findViewById(R.id.brand_title);
            viewHolder.titleImage = (ImageView) convertView.findViewById(R.id.brand_title_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.brand_title_text);
            viewHolder.moreText = (LinearLayout) convertView.findViewById(R.id.brand_title_more);
            viewHolder.blowDivider = convertView.findViewById(R.id.blower_divider);
            viewHolder.countdownView = (CountdownView) convertView.findViewById(R.id.brand_title_countdown);
            viewHolder.moreOnClickListener = new MoreOnClickListener();
            viewHolder.moreText.setOnClickListener(viewHolder.moreOnClickListener);

            convertView.setTag(viewHolder);
        }

        viewHolder.divider.setVisibility(martShowHead.showDivider ? View.VISIBLE : View.GONE);

        viewHolder.title.setVisibility(martShowHead.showTitle ? View.VISIBLE : View.GONE);

        viewHolder.blowDivider.setVisibility(martShowHead.blowDivider ? View.VISIBLE : View.GONE);

        viewHolder.countdownView.setVisibility(martShowHead.showCountDown ? View.VISIBLE : View.GONE);
        viewHolder.titleText.setText(martShowHead.titleText);
        viewHolder.moreOnClickListener.setData(e);

        // A resource id above zero takes precedence over iconUrl; with neither, the image view
        // keeps whatever a previous row set on it.
        if (martShowHead.showTitle) {
            if (martShowHead.titleImage > 0) {
                viewHolder.titleImage.setImageResource(martShowHead.titleImage);
            } else if (martShowHead.iconUrl != null) {
                ImageLoader.displayImage(viewHolder.titleImage, martShowHead.iconUrl);
            }
        }

        // The countdown was just made visible, so this checks its visibility after setStartTime.
        // If it is gone at that point the more link follows showMore; otherwise the more link is
        // hidden so the two never show together.
        if (martShowHead.showCountDown) {
            viewHolder.countdownView.setStartTime(martShowHead.buyTime);
            if (viewHolder.countdownView.getVisibility() == View.GONE) {
                viewHolder.moreText.setVisibility(martShowHead.showMore ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.moreText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.moreText.setVisibility(martShowHead.showMore ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    class MoreOnClickListener implements View.OnClickListener {
        private MartShowRow martShow;

        public void setData(MartShowRow martShow) {
            this.martShow = martShow;
        }

        @Override
        public void onClick(View v) {
            // Every getView stores its row here, so this is the row the header last showed.
            MartShowHead martShowHead = (MartShowHead) martShow;
            //标题更多
            final String url = UrlProvider.getCommodityMoreUrl(context, martShowHead.moreUrl);
            // Nothing happens for an empty URL or a context that is not a Workspace; otherwise
            // screen 1 is opened with the URL.
            if (!TextUtils.isEmpty(url) && context != null && context instanceof Workspace) {
                ((Workspace) context).setCurrentScreen(1, url);
            }
        }
    }
}
