/*
 * Lists coupons on the settlement screen, with a "do not use" row first, and passes row taps to
 * the settlement object as add or remove requests for coupon codes. The adapter keeps its own copy
 * of the list; setCoupons replaces it and redraws. Selection marks come from each coupon's used
 * flag as given, and nothing in the adapter changes that flag, so a new selection shows only after
 * new coupons are passed in.
 */
package com.raldavik.cart.scanbuy;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.cart.R;

import java.util.ArrayList;
import java.util.List;

public class ScanBuyCouponAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Copy of the caller's coupons, with the NotUse row at index 0 whenever any coupons exist.
     */
    private List<ScanBuyCoupon> mCoupons;
    private ScanBuySettlement mSettlement;

    public ScanBuyCouponAdapter(Context context, List<ScanBuyCoupon> coupons, ScanBuySettlement settlement) {
        mContext = context;
        mCoupons = new ArrayList<>();
        if (coupons != null) {
            mCoupons.addAll(coupons);
        }
        addNotUseItem();

        mSettlement = settlement;
    }

    public void setCoupons(List<ScanBuyCoupon> coupons) {
        mCoupons.clear();
        if (coupons != null) {
            mCoupons.addAll(coupons);
        }
        addNotUseItem();
        notifyDataSetChanged();
    }

    private void addNotUseItem() {
        // 加上不使用的选项
        if (mCoupons.size() > 0) {
            NotUse ite = new NotUse();

            boolean all = true;
            for (ScanBuyCoupon coupon: mCoupons) {
                if (coupon.used) {
                    all = false;
                    break;
                }
            }
            ite.used = all;
            mCoupons.add(0, ite);
        }
    }

    @Override
    public int getCount() {
        return mCoupons.size();
    }

    @Override
    public Object getItem(int i) {
        return mCoupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // The layout is inflated once per recycled view, and its holder is stored in the tag for
        // reuse.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_scan_buy_coupon_item, viewGroup, false);
            v.setTag(new ViewHolder(v));
        }
        ScanBuyCoupon coupon = (ScanBuyCoupon) getItem(i);
        ViewHolder holder = (ViewHolder) v.getTag();

        boolean selected = coupon.isUsed();
        holder.imgSelect.setSelected(selected);

        // 判断是否为不使用优惠券
        if (coupon instanceof NotUse) {
            holder.tvNotUse.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.GONE);
            holder.tvToast.setVisibility(View.GONE);
        }
        // 优惠券item
        else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvToast.setVisibility(View.VISIBLE);
            holder.tvNotUse.setVisibility(View.GONE);


            // Shows the face value and the name on one line. The second line falls back to fixed
            // texts when the threshold or the expiry date is empty.
            String name = String.format("省%s元，%s",
                    coupon.getFaceValue(),
                    coupon.getName());

            holder.tvName.setText(name);

            String toast = String.format("%s | %s",
                    TextUtils.isEmpty(coupon.getConditionValueString()) ? "无金额门槛" : coupon.getConditionValueString(),
                    TextUtils.isEmpty(coupon.getExpiraDate()) ? "到期时间请参考纸质券" : coupon.getExpiraDate());

            holder.tvToast.setText(toast);
        }

        // The click listener is set once, when the view is created, so it reads this field to act
        // on the coupon the row shows now.
        holder.coupon = coupon;
        return v;
    }

    private class ViewHolder {

        TextView tvName;
        TextView tvToast;
        TextView tvNotUse;
        ImageView imgSelect;

        ScanBuyCoupon coupon;

        public ViewHolder(View v) {
            tvName = v.findViewById(R.id.scan_buy_coupon_name);
            tvToast = v.findViewById(R.id.scan_buy_coupon_toast);
            tvNotUse = v.findViewById(R.id.scan_buy_coupon_not_use);
            imgSelect = v.findViewById(R.id.scan_buy_coupon_select);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断是否为不使用优惠券
                    if (coupon instanceof NotUse) {
                        // 取消所有优惠券
                        List<String> codes = new ArrayList<>();
                        // Tapping NotUse asks to remove every real coupon code in the list, used
                        // or not.
                        for (ScanBuyCoupon coupon: mCoupons) {
                            if (!(coupon instanceof NotUse)) {
                                codes.add(coupon.code);
                            }
                        }

                        // 取消掉不使用优惠券
                        mSettlement.removeScanBuyCoupons(codes);
                    }

                    // 优惠券选中状态切换
                    else {
                        List<String> codes = new ArrayList<>();
                        codes.add(coupon.code);

                        // 如果已被选中，取消选中
                        if (coupon.used) {
                            mSettlement.removeScanBuyCoupons(codes);
                        }
                        // 选中
                        else {

                            mSettlement.addScanBuyCoupons(codes);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marker type for the leading row; adds no fields.
     */
    private class NotUse extends ScanBuyCoupon {

    }
}
