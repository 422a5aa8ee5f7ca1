/*
 * Renders a goods item's name with spec and unit, its description, brand, and real and original
 * prices into optional views set through setters; each null view is skipped. update refreshes
 * everything, while a cart operation only re-evaluates whether the original price stays visible.
 */
package com.raldavik.sjlh.common.trade.vendor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.common.R;
import com.raldavik.widget.view.MoneyTextView;

/**
 * 负责商品普通属性（非文字数量类，与原价和实际价格类）
 *
 */
public class OrdinaryPropertyVendor extends SimpleVendor {
	private MoneyTextView mtOriginPrice;
	private MoneyTextView mtRealPrice;
	private TextView tvName;
	private TextView tvDescription;
	/**
	 * When true, the original price stays visible even after the goods is in the cart or has no
	 * distinct promotion price.
	 */
	boolean isHoldOriginPriceWhenAdd = false;
	private TextView tvBrand;

	public OrdinaryPropertyVendor(Context context) {
		super(context);
	}

	/**
	 * Any operation rechecks visibility only. The price text is left as it is.
	 */
	@Override
	public void dealWith(Goods goods, int count, int operation) {
		// 加入购物车后重新判断原价区域是否显示
		tryShowOriginPrice(goods);
	}

	/**
	 * Visibility is decided before the prices are written; setAllPrice only sets text and never
	 * changes visibility.
	 */
	@Override
	public void update(Goods goods) {
		tryShowOriginPrice(goods);
		setAllPrice(goods);
		setNameAndDescription(goods);
		setBrand(goods);
	}

	private void setBrand(Goods goods) {
		if(tvBrand == null){
			return;
		}
		tvBrand.setText(goods.getBrand());
	}

	/**
	 * 设置商品名称（规格）和描述
	 *
	 * @param goods
	 */
	private void setNameAndDescription(Goods goods) {

		// Builds "name property/unit", e.g. name "Milk", property "250ml" and unit "box" give
		// "Milk 250ml/box". An empty property with unit "box" gives "Milk /box".
		String description = goods.getProperty();
		if (TextUtils.isEmpty(description)) {
			description = "";
		}
		if (!TextUtils.isEmpty(goods.getUnit())) {
			description = description + "/" + goods.getUnit();
		}

		if (tvName != null) {
			tvName.setText(goods.getName() + " " + description);
		}
		if (tvDescription != null) {
			tvDescription.setText(goods.getDescription());
		}
	}

	/**
	 * 判断原价区域需要显示吗
	 *
	 * @param goods
	 */
	private void tryShowOriginPrice(Goods goods) {

		if (mtOriginPrice == null) {
			return;
		}

		// 原价与促销价不同且未加入购物车时显示原价
		if (goods.getPrice() != goods.getPromotionPrice()
				&& goods.getCurGoodsCount() <= 0) {
			mtOriginPrice.setVisibility(View.VISIBLE);
		} else {
			if (isHoldOriginPriceWhenAdd) {
				mtOriginPrice.setVisibility(View.VISIBLE);
			} else {
				mtOriginPrice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置价格
	 */
	private void setAllPrice(Goods goods) {
		// Both texts are cleared first, so a view not set below, such as the original price in the
		// single-price case, stays empty.
		if (mtOriginPrice != null) {
			mtOriginPrice.setText("");
		}
		if (mtRealPrice != null) {
			mtRealPrice.setText("");
		}
		int count = goods.getCurGoodsCount();
		// Two prices appear only for a promotion cheaper than the price while the goods is not in
		// the cart; for example, price 1500 and promotion 1200 with count 0 show 15.0 as original
		// and 12.0 as real, assuming prices are in cents.
		boolean hasTwoPrice = goods.isPromotion() &&
				goods.getPromotionPrice() < goods.getPrice()
				&& count < 1;
		String originPriceStr = mContext.getResources().getString(
				R.string.item_goods_rmb_price,
				Float.valueOf((float) (goods.getPrice() / 100.0)));
		if (hasTwoPrice) {
			String promotionPriceStr = mContext.getResources().getString(
					R.string.item_goods_rmb_price,
					Float.valueOf((float) (goods.getPromotionPrice() / 100.0)));
			if (mtOriginPrice != null) {
				mtOriginPrice.setOriginalValue(originPriceStr);
			}
			if (mtRealPrice != null) {
				mtRealPrice.setTextValue(promotionPriceStr);
			}
		} else {
			// In the single-price case a promotion item shows its promotion price and any other
			// item shows its price.
			if (goods.isPromotion()) { // 优惠的，只显示促销价
				originPriceStr = mContext.getResources().getString(
						R.string.item_goods_rmb_price, Float
								.valueOf((float) (goods.getPromotionPrice() / 100.0)));
			}
			if (mtRealPrice != null) {
				mtRealPrice.setTextValue(originPriceStr);
			}
		}
	}

	public void setRealPrice(MoneyTextView mtRealPrice) {
		this.mtRealPrice = mtRealPrice;
	}

	public void setNameTextView(TextView tvName) {
		this.tvName = tvName;
	}

	public void setDescriptionTextView(TextView tvDescription) {
		this.tvDescription = tvDescription;
	}

	public void setOriginPriceTextView(MoneyTextView mtOriginPrice){
		this.mtOriginPrice = mtOriginPrice;
	}

	public void setBranTextView(TextView tvBrand){
		this.tvBrand = tvBrand;
	}

	/**
	 * 加入购物车后是否仍显示原价
	 *
	 * @param isHoldOriginPriceWhenAdd
	 */
	public void setHoldOriginPriceWhenAdd(boolean isHoldOriginPriceWhenAdd) {
		this.isHoldOriginPriceWhenAdd = isHoldOriginPriceWhenAdd;
	}

}
