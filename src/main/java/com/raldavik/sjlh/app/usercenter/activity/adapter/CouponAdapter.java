/*
 * RecyclerView adapter for a list of items redeemable with points, shown in two forms. Items of
 * type shop show a remote image and open a commodity detail page; every other type is a coupon
 * with a built-in background that opens a coupon detail page. addDatas replaces the whole list and
 * refreshes, and onBindViewHolder reads each item by position from it. Holders are recycled
 * between both forms, so each branch resets the visibility of views the other may have hidden. The
 * two forms use different status codes to pick the button style and text.
 */
package com.raldavik.sjlh.app.usercenter.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.bean.ScoreCouponRes;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    /**
     * Backing list owned by the adapter; addDatas copies items into it rather than keeping the
     * caller's list.
     */
    List<ScoreCouponRes.ScoreCouponInfo> coupons;
    /**
     * Button backgrounds: normal for a redeemable item, blue and dim for the other statuses, which
     * show the item's own status text.
     */
    private int mButtonNomalStyle = R.drawable.skin_image_usercenter_coupon_button_normal;
    private int mButtonDimStyle = R.drawable.skin_image_usercenter_coupon_button_dim;
    private int mButtonBlueStyle = R.drawable.skin_image_usercenter_coupon_button_blue;
    Context mContext;

    public CouponAdapter(Context context) {
        mContext = context;
        coupons = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Views are looked up once here and stored in the holder, so binding needs no findViewById
        // calls.
        View view = inflater.inflate(R.layout.fragment_usercenter_coupon_item, null, false);
        ViewHolder holder = new ViewHolder(view);
        holder.moneyLogo = (TextView) view.findViewById(R.id.userCenter_coupon_item_moneyLogo);
        holder.numberText = (TextView) view.findViewById(R.id.userCenter_coupon_item_number);
        holder.nameText = (TextView) view.findViewById(R.id.userCenter_coupon_item_name);
        holder.descText = (TextView) view.findViewById(R.id.userCenter_coupon_item_description);
        holder.thresholdText = (TextView) view.findViewById(R.id.userCenter_coupon_item_threshold);
        holder.scoreText = (TextView) view.findViewById(R.id.userCenter_coupon_item_score);
        holder.button = (TextView) view.findViewById(R.id.userCenter_coupon_item_button);
        holder.bgImg = (ImageView) view.findViewById(R.id.userCenter_coupon_item_bg);
        holder.headerLayout = (RelativeLayout) view.findViewById(R.id.userCenter_coupon_item_headerLayout);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScoreCouponRes.ScoreCouponInfo coupon = coupons.get(position);
        // Shop items hide the amount, currency mark and description, and load their picture from
        // the item's image URL.
        if ("shop".equals(coupon.getType())) {
            holder.numberText.setVisibility(View.GONE);
            holder.moneyLogo.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);
            ImageLoader.displayImage(holder.bgImg, coupon.getImageUrl());
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//商品
                    // Appends commodity parameters to the configured integral-detail URL; with id
                    // 7 and itemId 42 the tail is &pageType=commodity&activityId=7&itemId=42. The
                    // leading & expects the configured URL to already carry a query string.
                    String uri = UrlProvider.getConfigUrl(mContext, "integral-detail")+"&pageType=commodity"+"&activityId="+coupon.getId()+"&itemId="+coupon.getItemId();
                    Router.openUri(uri, mContext);
                }
            });
            // Tapping the image opens the same detail page as the button.
            holder.bgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = UrlProvider.getConfigUrl(mContext, "integral-detail")+"&pageType=commodity"+"&activityId="+coupon.getId()+"&itemId="+coupon.getItemId();
                    Router.openUri(uri, mContext);
                }
            });
            // For shop items, status 20 gives a normal button with a fixed redeem label, 10 a blue
            // button, and any other status a dim one; the last two show the status text from the
            // item.
            if(coupon.getStatus().equals("20")){
                holder.button.setBackgroundResource(mButtonNomalStyle);
                holder.button.setText("立即兑换");
            } else if (coupon.getStatus().equals("10")) {
                holder.button.setBackgroundResource(mButtonBlueStyle);
                holder.button.setText(coupon.getStatusText());
            } else {
                holder.button.setBackgroundResource(mButtonDimStyle);
                holder.button.setText(coupon.getStatusText());
            }
            // Shop points are shown as given, without the points suffix that coupons get.
            holder.scoreText.setText(coupon.getPoints());
        } else {
            // Restores views that a shop row may have hidden when this holder was last bound; the
            // currency mark is set per coupon kind below.
            holder.numberText.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.VISIBLE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // postage_free coupons use the free-postage background and no currency mark. An amount
            // of 0 shows a fixed free-postage label instead of a number, so 0 gives the label
            // while 5 shows 5.
            if (coupon.getType().equals("postage_free")) {
                holder.bgImg.setImageResource(R.drawable.skin_image_usercenter_postage_free);
                holder.moneyLogo.setVisibility(View.GONE);
                if (coupon.getMoney().equals("0")) {
                    holder.numberText.setText(String.valueOf("免邮"));
                } else {
                    holder.numberText.setText(String.valueOf(coupon.getMoney()));
                }

            } else {
                holder.bgImg.setImageResource(R.drawable.skin_image_usercenter_chit);
                holder.moneyLogo.setVisibility(View.VISIBLE);
                holder.numberText.setText(String.valueOf(coupon.getMoney()));
            }
            // Replaces the empty listener set above. Coupon detail pages are keyed by ruleId, so
            // id 3 appends &pageType=coupon&ruleId=3.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//优惠卷
                    String uri = UrlProvider.getConfigUrl(mContext, "integral-detail")+"&pageType=coupon"+"&ruleId="+coupon.getId();
                    Router.openUri(uri, mContext);
                }
            });
            holder.bgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//优惠卷
                    String uri = UrlProvider.getConfigUrl(mContext, "integral-detail")+"&pageType=coupon"+"&ruleId="+coupon.getId();
                    Router.openUri(uri, mContext);
                }
            });
            // Coupons use status codes 1 and 2 where shop items use 20 and 10, mapped to the same
            // three button styles.
            if(coupon.getStatus().equals("1")){
                holder.button.setBackgroundResource(mButtonNomalStyle);
                holder.button.setText("立即兑换");
            } else if (coupon.getStatus().equals("2")) {
                holder.button.setBackgroundResource(mButtonBlueStyle);
                holder.button.setText(coupon.getStatusText());
            } else {
                holder.button.setBackgroundResource(mButtonDimStyle);
                holder.button.setText(coupon.getStatusText());
            }
            // Coupon points get the points suffix appended.
            holder.scoreText.setText(coupon.getPoints() + "积分");
        }
        holder.nameText.setText(coupon.getTitle());
        // The threshold and description both show the tip text; the description view is hidden for
        // shop rows.
        holder.thresholdText.setText(coupon.getTip());
        holder.descText.setText(coupon.getTip());
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Replaces rather than appends: the old items are dropped before the new ones are added, and
     * the whole list is redrawn. Passing null fails at addAll after the list has already been
     * cleared.
     */
    public void addDatas(List<ScoreCouponRes.ScoreCouponInfo> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    /**
     * View references are filled in by onCreateViewHolder, not by this constructor, so a holder
     * built elsewhere has null fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView moneyLogo;
        TextView numberText;
        TextView nameText;
        TextView thresholdText;
        TextView descText;
        TextView scoreText;
        TextView button;
        ImageView bgImg;
        RelativeLayout headerLayout;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


}
