/*
 * Screen that inflates the add-to-cart layout and reads the product cell passed in the intent
 * under EXTRA_COMMODITY. setupView binds the image, name, title and two price views by id.
 */
package com.raldavik.sjlh.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.widget.view.MoneyTextView;

/**
 * 添加购物车
 */
public class AddCartActivity extends BaseFragmentActivity {

    /**
     * Intent extra key under which callers put a serializable Commodity.CommodityCell.
     */
    public static final String EXTRA_COMMODITY = "commodity";

    private View mAddCart;

    private ImageView mCommodityImage;

    private TextView mCommodityName;

    private TextView mCommodityTitle;

    private MoneyTextView mPrice;

    private MoneyTextView mPriceOld;

    private Commodity.CommodityCell mCommodityCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_cart_activity);

        Intent intent = getIntent();
        // With no intent, onCreate returns early and mCommodityCell stays null.
        if (intent == null) {
            return;
        }

        // An absent extra gives null. An extra of another Serializable type throws
        // ClassCastException at this cast.
        mCommodityCell = (Commodity.CommodityCell)intent.getSerializableExtra(EXTRA_COMMODITY);
    }

    private void setupView() {

        mCommodityImage = (ImageView) findViewById(R.id.goods_image);
        mCommodityName = (TextView) findViewById(R.id.goods_name);
        mCommodityTitle = (TextView) findViewById(R.id.goods_title);
        mPrice = (MoneyTextView) findViewById(R.id.goods_price);
        mPriceOld = (MoneyTextView) findViewById(R.id.goods_old_price);

    }

    @Override
    public String getReferrerId() {
        return "unknown";
    }
}
