/*
 * Renders a promotion row made of one large banner image and three goods slots. A view is reused
 * whenever the recycled view carries a ViewHolder tag. getView inflates and wires the holder once.
 * Then, on every call, it hands the row to the shared ItemOnClickListener and binds items 0 to 2:
 * image, hot badge, prices, and either brand with name or ad text. Each image's tag holds its slot
 * index, -1 for the banner, and onClick uses it to open the banner's or the item's content URL.
 * Rows with fewer than three items produce a hidden view.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.PopularShowV4;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.MoneyTextView;
import com.raldavik.widget.view.RectangleImageView;

import java.util.List;

public class PopularWorkshopV4 extends AbstractViewWorkshop {
    int mealBigWidth;
    int mealSmallWidth;
    private int cornerWidth;
    private int cornerHeight;
    private int paddingTop;
	/**
	 * init runs first so the inherited context and inflater are set before getView uses them. The
	 * badge sizes are converted from dp once here and reused for every slot; for example, 36 dp
	 * becomes 108 px at a density of 3.
	 */
	public PopularWorkshopV4(Context context, LayoutInflater inflater) {
		init(context, inflater);
        cornerWidth =  DisplayUtils.dip2px(context, 36);
        cornerHeight =  DisplayUtils.dip2px(context, 16);
        paddingTop = DisplayUtils.dip2px(context, 4);
	}

	@Override
	public int getViewType(MartShowRow row) {
		// Every row rendered here reports the same type, so any recycled view handed back for this
		// type is expected to carry this layout.
		return MartShowFactory.VIEW_TYPE_POPULAR_V4;
	}

	@Override
	public View getView(MartShowRow row, View convertView) {
		ViewHolder holder;

		// Inflation and view lookup happen only in this branch, once per inflated view. Later
		// calls skip findViewById and take the holder back out of the tag.
		if (null == convertView || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.view_popular, null);

			holder = new ViewHolder();
			// One listener per inflated view is shared by all four images. It tells them apart by
			// the Integer tag set on each image, which onClick casts back.
			holder.itemOnClickListener = new ItemOnClickListener();
			holder.mealBig = (ImageView) convertView.findViewById(R.id.item_image_0);
			// -1 marks the banner. The small images get 0, 1 and 2, which match positions in the
			// row's item list.
			holder.mealBig.setTag(-1);
			holder.mealBig.setOnClickListener(holder.itemOnClickListener);

			holder.mealFirst = (RectangleImageView) convertView.findViewById(R.id.item_image_1);
			holder.mealFirst.setTag(0);

			holder.mealFirst.setOnClickListener(holder.itemOnClickListener);

			holder.itemName1 = (TextView) convertView.findViewById(R.id.item_name_1);
			holder.itemBrand1 = (TextView) convertView.findViewById(R.id.item_brand_1);
			holder.itemGoodsAd1 = (TextView) convertView.findViewById(R.id.item_ad_1);
			holder.itemPrice1 = (MoneyTextView) convertView.findViewById(R.id.item_price_1);
			holder.itemCheapPrice1 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_1);

			holder.mealSecond = (RectangleImageView) convertView.findViewById(R.id.item_image_2);
			holder.mealSecond.setTag(1);
			holder.mealSecond.setOnClickListener(holder.itemOnClickListener);

			holder.itemName2 = (TextView) convertView.findViewById(R.id.item_name_2);
			holder.itemBrand2 = (TextView) convertView.findViewById(R.id.item_brand_2);
			holder.itemGoodsAd2 = (TextView) convertView.findViewById(R.id.item_ad_2);
			holder.itemPrice2 = (MoneyTextView) convertView.findViewById(R.id.item_price_2);
			holder.itemCheapPrice2 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_2);

			holder.mealThird = (RectangleImageView) convertView.findViewById(R.id.item_image_3);
			holder.mealThird.setTag(2);
			holder.mealThird.setOnClickListener(holder.itemOnClickListener);

			holder.itemName3 = (TextView) convertView.findViewById(R.id.item_name_3);
			holder.itemBrand3 = (TextView) convertView.findViewById(R.id.item_brand_3);
			holder.itemGoodsAd3 = (TextView) convertView.findViewById(R.id.item_ad_3);
			holder.itemPrice3 = (MoneyTextView) convertView.findViewById(R.id.item_price_3);
			holder.itemCheapPrice3 = (MoneyTextView) convertView.findViewById(R.id.item_cheap_price_3);

			mealBigWidth = DisplayUtils.getScreenWidthPixels(context);
			mealSmallWidth = holder.mealFirst.getLayoutParams().width;

			// The holder is stored in the tag only after every view has been found and wired.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast assumes every row routed to this workshop is a PopularRowV4.
		PopularShowV4.PopularRowV4 popularRow = (PopularShowV4.PopularRowV4) row;
        // The listener is given the current row first, so clicks resolve against this row.
        holder.itemOnClickListener.setData(row);
        // With fewer than three items nothing is bound and the view is hidden, so a recycled
        // view does not show the previous row's content. Items beyond the third are never shown.
        convertView.setVisibility(popularRow.getItemList().size() >= 3 ? View.VISIBLE : View.GONE);
        if (popularRow.getItemList().size() >= 3) {
            List<ScrollingRow.ScrollMoreCell> itemList = popularRow.getItemList();

            String mealBigUrl = popularRow.getImgUrl();
            // The banner image comes from the row itself, not from one of its items.
            ImageLoader.displayImage(holder.mealBig, mealBigUrl);

            String firstImgUrl = itemList.get(0).getImgUrl();
            ImageLoader.displayImage(holder.mealFirst, firstImgUrl);

            // The item's hot icon is drawn in the image's left corner at the fixed badge size,
            // with the same 4 dp offset passed for both padding arguments.
            holder.mealFirst.setLeftCornerImg(itemList.get(0).getItemHotIcon(), cornerWidth, cornerHeight, paddingTop, paddingTop);
            // Prices are held in hundredths and divided by 100 before formatting. With price 2999
            // and promotion 1999, 19.99 is shown as the current price and 29.99 as the original.
            // With promotion 0, or a promotion not below the price (2999 and 2999), only 29.99 is
            // shown and the original-price view is hidden.
            float promotionPrice = itemList.get(0).getItemPromotionPrice();
            float itemPrice = itemList.get(0).getItemPrice();
            if (promotionPrice != 0f && itemPrice > promotionPrice) {
                String promotionPriceText = resources.getString(R.string.item_goods_price, promotionPrice/100f);
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice1.setTextValue(promotionPriceText);
                holder.itemPrice1.setOriginalValue(itemPriceText);

                holder.itemPrice1.setVisibility(View.VISIBLE);
            } else {
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice1.setTextValue(itemPriceText);
                holder.itemPrice1.setVisibility(View.GONE);
            }
            // An ad text, when present, replaces both brand and name. Each branch sets all three
            // visibilities, so a recycled slot never keeps the other mode's views showing.
            if (TextUtils.isEmpty(itemList.get(0).getItemAdText())) {
                holder.itemBrand1.setText(itemList.get(0).getItemBrand());
                holder.itemName1.setText(itemList.get(0).getItemName());
                holder.itemBrand1.setVisibility(View.VISIBLE);
                holder.itemName1.setVisibility(View.VISIBLE);
                holder.itemGoodsAd1.setVisibility(View.GONE);
            } else {
                holder.itemGoodsAd1.setText(itemList.get(0).getItemAdText());
                holder.itemBrand1.setVisibility(View.GONE);
                holder.itemName1.setVisibility(View.GONE);
                holder.itemGoodsAd1.setVisibility(View.VISIBLE);
            }


            // The second slot repeats the first slot's steps with item 1 and its own views.
            String secondImgUrl = itemList.get(1).getImgUrl();
            ImageLoader.displayImage(holder.mealSecond, secondImgUrl);
            holder.mealSecond.setLeftCornerImg(itemList.get(1).getItemHotIcon(), cornerWidth, cornerHeight, paddingTop, paddingTop);

            promotionPrice = itemList.get(1).getItemPromotionPrice();
            itemPrice = itemList.get(1).getItemPrice();
            if (promotionPrice != 0f && itemPrice > promotionPrice) {
                String promotionPriceText = resources.getString(R.string.item_goods_price, promotionPrice/100f);
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice2.setTextValue(promotionPriceText);
                holder.itemPrice2.setOriginalValue(itemPriceText);
                holder.itemPrice2.setVisibility(View.VISIBLE);
            } else {
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice2.setTextValue(itemPriceText);
                holder.itemPrice2.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(itemList.get(1).getItemAdText())) {
                holder.itemBrand2.setText(itemList.get(1).getItemBrand());
                holder.itemName2.setText(itemList.get(1).getItemName());
                holder.itemBrand2.setVisibility(View.VISIBLE);
                holder.itemName2.setVisibility(View.VISIBLE);
                holder.itemGoodsAd2.setVisibility(View.GONE);
            } else {
                holder.itemGoodsAd2.setText(itemList.get(1).getItemAdText());
                holder.itemBrand2.setVisibility(View.GONE);
                holder.itemName2.setVisibility(View.GONE);
                holder.itemGoodsAd2.setVisibility(View.VISIBLE);
            }

            // The third slot repeats the same steps with item 2.
            String thirdImgUrl = itemList.get(2).getImgUrl();
            ImageLoader.displayImage(holder.mealThird, thirdImgUrl);
            holder.mealThird.setLeftCornerImg(itemList.get(2).getItemHotIcon(), cornerWidth, cornerHeight, paddingTop, paddingTop);

            promotionPrice = itemList.get(2).getItemPromotionPrice();
            itemPrice = itemList.get(2).getItemPrice();
            if (promotionPrice != 0f && itemPrice > promotionPrice) {
                String promotionPriceText = resources.getString(R.string.item_goods_price, promotionPrice/100f);
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice3.setTextValue(promotionPriceText);
                holder.itemPrice3.setOriginalValue(itemPriceText);
                holder.itemPrice3.setVisibility(View.VISIBLE);
            } else {
                String itemPriceText = resources.getString(R.string.item_goods_price, itemPrice/100f);

                holder.itemCheapPrice3.setTextValue(itemPriceText);
                holder.itemPrice3.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(itemList.get(2).getItemAdText())) {
                holder.itemBrand3.setText(itemList.get(2).getItemBrand());
                holder.itemName3.setText(itemList.get(2).getItemName());
                holder.itemBrand3.setVisibility(View.VISIBLE);
                holder.itemName3.setVisibility(View.VISIBLE);
                holder.itemGoodsAd3.setVisibility(View.GONE);
            } else {
                holder.itemGoodsAd3.setText(itemList.get(2).getItemAdText());
                holder.itemBrand3.setVisibility(View.GONE);
                holder.itemName3.setVisibility(View.GONE);
                holder.itemGoodsAd3.setVisibility(View.VISIBLE);
            }
        }

		return convertView;
	}

	/**
	 * Holds the looked-up views of one inflated layout. It is kept as that view's tag so a
	 * recycled view can be rebound without searching the hierarchy again.
	 */
	private static class ViewHolder {
		RectangleImageView mealFirst;
		RectangleImageView mealSecond;
		RectangleImageView mealThird;
		ImageView mealBig;

		TextView itemName1;
		TextView itemBrand1;
		TextView itemGoodsAd1;
		MoneyTextView itemPrice1;
		MoneyTextView itemCheapPrice1;

		TextView itemName2;
		TextView itemBrand2;
		TextView itemGoodsAd2;
		MoneyTextView itemPrice2;
		MoneyTextView itemCheapPrice2;

		TextView itemName3;
		TextView itemBrand3;
		TextView itemGoodsAd3;
		MoneyTextView itemPrice3;
		MoneyTextView itemCheapPrice3;

		ItemOnClickListener itemOnClickListener;
	}

	/**
	 * This is an inner class rather than a static one so onClick can reach the workshop's context.
	 * setData must run with the current row before a click is handled, because onClick casts the
	 * stored row.
	 */
	class ItemOnClickListener extends SPMListener {


		private MartShowRow martShow;
		
		public void setData(MartShowRow martShow) {
			this.martShow = martShow;
		}

        @Override
        public void onClick(View v) {
            PopularShowV4.PopularRowV4 popularRow = (PopularShowV4.PopularRowV4) martShow;
            int tag = (Integer) v.getTag();
            // This stops an item index that is past the end of the list; the banner's -1 always
            // passes. For example, with two items, tag 2 returns without navigating.
            if (tag >= popularRow.getItemList().size()) {
                return;
            }

            String url;
            // A banner click opens the row's own content URL, and an item click opens the URL of
            // the item at that index. Both are expanded by UrlProvider before being passed to
            // startActivity.
            if (tag == -1) {
                url = UrlProvider.getFullUrl(popularRow.getContentUrl());
            } else {
                url = UrlProvider.getFullUrl(popularRow.getItemList().get(tag).getContentUrl());
            }
            startActivity(PopularWorkshopV4.this.context, url);
        }
	}
}
