/*
 * Fills a LucencyDialogActivity dialog that appears after a VIP card purchase, as a ContentStub
 * that supplies its layout id and binds its views. initView finds the views, shows the avatar
 * string that the IUser module holds under "userAvatar", then reads a BuyVipCardResultBean from
 * the launching intent and passes it to updateUI. updateUI picks one of three cases: no result, a
 * result with coupons, or a result without coupons. The two plain cases call setShortStyle and
 * make the main button finish the activity. The coupon case keeps the layout as inflated and shows
 * a close icon.
 */
package com.raldavik.sjlh.app.usercenter.activity.stub;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.app.usercenter.activity.LucencyDialogActivity;
import com.raldavik.sjlh.app.usercenter.bean.BuyVipCardResultBean;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;

public class OpenVipSucceedStub extends LucencyDialogActivity.ContentStub {

    /**
     * Intent extra key for the result bean. initView casts the serializable extra straight to
     * BuyVipCardResultBean, so any other serializable type under this key throws
     * ClassCastException.
     */
    public static final String OPEN_VIP_INFO = "openVipInfo";

    private RelativeLayout mContainerRl;

    private ImageView mCrownIm;

    private ImageView mIconIm;

    private RelativeLayout mIconBgRl;

    private TextView mDescriptionTv;

    private TextView mBttonTv;

    private ImageView mCancelIm;

    public OpenVipSucceedStub(LucencyDialogActivity activity, ViewGroup mainLayout) {
        super(activity, mainLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_open_vip_succee;
    }

    @Override
    protected void initView(ViewGroup mainLayout) {

        mContainerRl = (RelativeLayout) mainLayout.findViewById(R.id.rl_open_vip_succeed_container);

        mCrownIm = (ImageView) mainLayout.findViewById(R.id.im_open_vip_succeed_crown);

        mIconIm = (ImageView) mainLayout.findViewById(R.id.circle_vip_open_succeed_user_icon);

        mIconBgRl = (RelativeLayout) mainLayout.findViewById(R.id.rl_vip_open_succeed_user_icon_bg);

        mDescriptionTv = (TextView) mainLayout.findViewById(R.id.tv_vip_open_succeed_description);

        mBttonTv = (TextView) mainLayout.findViewById(R.id.tv_vip_open_succeed_botton);
        mCancelIm = (ImageView) mainLayout.findViewById(R.id.iv_vip_open_succeed_close);
        // This listener only finishes the activity; updateUI decides afterwards whether the icon
        // is visible at all.
        mCancelIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        String iconUrl = ModuleManager.getModule(IUser.class).get(
                "userAvatar");
        // TextUtils.isEmpty treats null and "" alike, so a user with no avatar gets the bundled
        // header drawable and no crown.
        if(TextUtils.isEmpty(iconUrl)) {
            mCrownIm.setVisibility(View.GONE);
            mIconIm.setImageResource(R.drawable.skin_image_user_header_logo_blue);
        } else {
            ImageLoader.displayImage(mIconIm, iconUrl);
        }
        // This is null when the extra is absent; updateUI turns that case into the short layout
        // with a single confirm button.
        BuyVipCardResultBean vipCardResult = (BuyVipCardResultBean)activity.getIntent().getSerializableExtra(OPEN_VIP_INFO);
        updateUI(vipCardResult);
    }

    /**
     * The null check has to come first, because both later branches call vipCardResult.getEntry().
     * Example: an entry with sendOffLineCouponCount 3 takes the coupon branch and shows the
     * validity time, then a second line with the count 3. A count of 0 takes the else branch and
     * shows only the time.
     */
    private void updateUI(BuyVipCardResultBean vipCardResult) {
        if (vipCardResult == null) {
            setShortStyle();
            mBttonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            // The description keeps whatever text the layout defines, because this branch never
            // sets it.
            mBttonTv.setText("确定");
            mCancelIm.setVisibility(View.GONE);
            return;
        }
        if (BuyVipCardResultBean.hasCoupon(vipCardResult)) {
            mDescriptionTv.setText("会员有效期至 " + vipCardResult.getEntry().getValidtateTime() + "\n已获取 " + String.valueOf(vipCardResult.getEntry().getSendOffLineCouponCount()) + " 张优惠券");
            mBttonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two branches, this button does not finish the activity; it
                    // opens the page whose URL is configured under "userCoupons".
                    NewPageGenerator.startNewPage(activity, UrlProvider.getConfigUrl("userCoupons"));
                }
            });
            mBttonTv.setText("查看开卡礼包");
            // The icon is made visible because it is the only control left that finishes the
            // activity once the button no longer does.
            mCancelIm.setVisibility(View.VISIBLE);
        } else {
            setShortStyle();
            mDescriptionTv.setText("会员有效期至 " + vipCardResult.getEntry().getValidtateTime());
            mBttonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            mBttonTv.setText("确定");
        }
    }

    /**
     * Switches the card to its shorter form: a fixed height and top margin from dimension
     * resources, the short background, zero margins on the avatar background, and a hidden close
     * icon. The params are cast to RelativeLayout.LayoutParams, so both views must sit inside
     * RelativeLayout parents in the layout. Setting the params back is what requests a new layout
     * pass.
     */
    private void setShortStyle() {
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mContainerRl.getLayoutParams();
        containerLp.height = (int) activity.getResources().getDimension(R.dimen.qb_px_533);
        containerLp.setMargins(0, (int) activity.getResources().getDimension(R.dimen.qb_px_50), 0, 0);
        mContainerRl.setLayoutParams(containerLp);
        mContainerRl.setBackgroundResource(R.drawable.skin_open_vip_succeed_bg_shortt);

        RelativeLayout.LayoutParams iconBgLp = (RelativeLayout.LayoutParams) mIconBgRl.getLayoutParams();
        iconBgLp.setMargins(0, 0, 0, 0);
        mIconBgRl.setLayoutParams(iconBgLp);

        mCancelIm.setVisibility(View.GONE);
    }

}
