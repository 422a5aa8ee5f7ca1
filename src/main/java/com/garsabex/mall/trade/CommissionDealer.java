/*
 * Decides, for each goods item, whether the row shows the trade button or a share/buy layout, and
 * restyles the price text to match. Share mode applies when the current user module reports
 * distribution and the goods is a commission item. Both update and dealWith run showRealButton
 * before handing the goods to the base dealer. The share layout, share text and price view come in
 * through their setters, and all three must be set before update or dealWith runs because
 * showRealButton uses each of them.
 */
package com.garsabex.mall.trade;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldavik.runtime.IUser;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.trade.BasicDealer;
import com.raldavik.sjlh.common.trade.IDealer;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.TextViewUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;
import com.garsabex.mall.R;

/**
 *tradebutton的监听总类
 */
public class CommissionDealer extends BasicDealer implements IDealer {
    private View mShareLayout;
    private TextView mShareText;
    private boolean isSpecial = false;
    private MoneyTextView mNewPriceTv;

    public CommissionDealer(Context context, Goods goods, TradeButton btTrade, CornerImageView ivGoods, boolean isSpecial) {
        super(context, goods, btTrade, ivGoods);
        this.isSpecial = isSpecial;
    }

    public void setComissonShareLayout(View shareLayout) {
        this.mShareLayout = shareLayout;
        // The tag holds the goods id from when this setter ran, and update does not refresh it.
        this.mShareLayout.setTag(mGoods.getId());
        this.mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share mode is checked again at click time, so the action follows the user's
                // current state rather than the state at the last update.
                if ((ModuleManager.getModule(IUser.class).isDistribute() && mGoods.isCommission())) {
                    //分享赚模式，一个按钮，进入商品详情页分享弹框，直接购买模式，加入购物车
                    starGoodsDetailPage(mGoods.getContentUrl() + "&openShare=true");
                } else {
                    mPlusListener.addToCart(); // 直接加入购物车
                }
            }
        });
    }

    public void setShareText(TextView shareText) {
        this.mShareText = shareText;
    }

    @Override
    public void update(Goods goods) {
        showRealButton(goods);
        super.update(goods);
    }

    @Override
    public void dealWith(Goods goods, int toCartNumUpdate, int toCartPromPrice) {
        showRealButton(goods);
        super.dealWith(goods, toCartNumUpdate, toCartPromPrice);
    }

    private void showRealButton(Goods goods) {
        int distMode = 0;
        if ((ModuleManager.getModule(IUser.class).isDistribute() && goods.isCommission())) {
            distMode = 1;//分享赚模式，一个按钮，进入商品详情页分享弹框，直接购买模式，加入购物车

        } else {
            distMode = 0;//直接购买
        }

        // Share mode always hides the button and shows the layout. With no stock in direct-buy
        // mode, the layout is shown at first, but the else branch below may switch it back.
        if (goods.getCurGoodsCount() > 0 && distMode == 0) {
            mBtTrade.setVisibility(View.VISIBLE);
            mShareLayout.setVisibility(View.INVISIBLE);
        }  else {
            mBtTrade.setVisibility(View.INVISIBLE);
            mShareLayout.setVisibility(View.VISIBLE);
        }

        if (distMode != 0) {
            //直接购买按钮变为,分享文字，售价的样式恢复为原来的灰色
            mShareText.setText(R.string.share_goods);
            mNewPriceTv.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
            TextViewUtils.setTextSize(mNewPriceTv, mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_22));

        } else {
            //变为售价红色样式
            mNewPriceTv.setTextColor(mContext.getResources().getColor(R.color.red_text_color));
            TextViewUtils.setTextSize(mNewPriceTv, mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_30));
            // Example with zero stock and direct buy: a special item keeps the layout visible with
            // the buy text. Any other item ends with the button visible and the layout hidden, the
            // same as when stock is above zero.
            if (isSpecial) {
                mShareText.setText(R.string.buy_goods);
            } else {
                //直接购买(list)
                mShareLayout.setVisibility(View.INVISIBLE);
                mBtTrade.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setNewPriceText(MoneyTextView newPriceText) {
        this.mNewPriceTv = newPriceText;
    }

}
