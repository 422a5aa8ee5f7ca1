/*
 * Shows coupon cards from a list of HomeCouponShow.CouponCell: the face value or a fixed label,
 * the coupon's name, its validity range and an optional limit text. For each row, the login state
 * read from PreferenceProvider decides whether the already-received label or the receive button is
 * visible. The button opens the captcha login route and then finishes the hosting Activity.
 * Amounts arrive in hundredths, and caculatePrice turns them into a trimmed decimal string.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter{

    private Context mContext;
    protected LayoutInflater inflater;

    private List<HomeCouponShow.CouponCell> couponCells;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CouponAdapter(Context mContext,List<HomeCouponShow.CouponCell> couponCells)
    {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);

        this.couponCells = couponCells;
    }
    @Override
    public int getCount() {
        return couponCells.size();
    }

    @Override
    public Object getItem(int position) {
        return couponCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view without a tag is inflated anew as well, so only views this adapter has tagged are
        // reused.
        if (null == convertView || null == convertView.getTag())
        {
            convertView = inflater.inflate(R.layout.coupon_item, null);
            holder = new ViewHolder();
            holder.symbol = (TextView) convertView.findViewById(R.id.symbol);
            holder.couponPrice = (TextView) convertView.findViewById(R.id.price);
            holder.couponType = (TextView) convertView.findViewById(R.id.coupon_type);

            holder.couponName = (TextView) convertView.findViewById(R.id.coupon_name);
            holder.couponTime = (TextView) convertView.findViewById(R.id.coupon_time);
            holder.getCoupon  = (TextView) convertView.findViewById(R.id.get_coupon_btn);
            holder.alreadyGetCoupon = (TextView) convertView.findViewById(R.id.already_get_coupon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        HomeCouponShow.CouponCell couponCell = couponCells.get(position);

        // Type strings "5" and "8" with a zero amount show a fixed text label instead of a number
        // and hide the currency symbol; every other case shows the formatted amount.
        if(couponCell.getHongbaoType().equals("5") && couponCell.getAmount() == 0 ){
            holder.symbol.setVisibility(View.GONE);
            holder.couponPrice.setText("全免");
        }else if(couponCell.getHongbaoType().equals("8") && couponCell.getAmount() == 0){
            holder.symbol.setVisibility(View.GONE);
            holder.couponPrice.setText("门店券");
        } else{
            // The symbol is made visible again here because a recycled row may have hidden it for
            // a label coupon.
            holder.symbol.setVisibility(View.VISIBLE);
            holder.couponPrice.setText(""+caculatePrice(couponCell.getAmount()));
        }

        holder.couponName.setText(couponCell.getShowName());
        // Start and end times are joined as given with "~", without any formatting.
        holder.couponTime.setText(couponCell.getStartTime() + "~" + couponCell.getEndTime());
        if(PreferenceProvider.instance(mContext).getIsLogin()){
            holder.alreadyGetCoupon.setVisibility(View.VISIBLE);
            holder.getCoupon.setVisibility(View.GONE);
        }else{
            holder.alreadyGetCoupon.setVisibility(View.GONE);
            holder.getCoupon.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the old one on each bind, so a recycled row never keeps a
        // listener from an earlier bind; the cast requires the adapter to have been built with an
        // Activity context, otherwise the tap throws ClassCastException.
        holder.getCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA,mContext);
                ((Activity)mContext).finish();
            }
        });
        // TextUtils.isEmpty treats both null and empty limit text as absent and hides the line.
        if(!TextUtils.isEmpty(couponCell.getLimitStr())){
            holder.couponType.setText(couponCell.getLimitStr());
            holder.couponType.setVisibility(View.VISIBLE);
        }else{
            holder.couponType.setVisibility(View.GONE);
        }

        return convertView;
    }

    private String formatTime(long time){
        Date dt = new Date(time);
        String sDateTime = this.dateFormat.format(dt);  //formatTime输出设置的日期格式


        return sDateTime;
    }

    /**
     * Treats price as hundredths: 1250 gives yuan 12 and fen 50, so "12.5"; 1205 gives "12.05";
     * 1200 gives "12" with no decimal point.
     */
    private String caculatePrice(int price){
        int yuan = price / 100;
        int fen = price - (yuan * 100);

        String result = ""+String.valueOf(yuan);
         if (fen != 0) {
             result += ".";
            // Single-digit hundredths need a leading zero, so 5 reads as ".05" rather than ".5".
            if (fen < 10)
            {
                result += "0" + String.valueOf(fen);

            }
            else
            {
                // a trailing zero is dropped, e.g. 50 becomes "5"
                if (fen % 10 == 0)
                {
                    result += String.valueOf(fen / 10);
                }
                else
                {
                    result += String.valueOf(fen);
                }
            }
         }
         return result;
    }
    private static class ViewHolder{
        TextView symbol;
        TextView couponPrice;
        TextView couponType;
        TextView couponName;
        TextView couponTime;
        TextView getCoupon;
        TextView alreadyGetCoupon;
    }
}
