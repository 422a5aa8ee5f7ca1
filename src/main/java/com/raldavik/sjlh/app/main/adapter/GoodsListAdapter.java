/*
 * Binds a windowed list of goods to one row layout per item and turns a tap on a row into opening
 * the goods detail page. getView reuses a ViewHolder stored as the row's tag. onBindHolder builds
 * one BasicDealer per holder, with vendors for price and name text, tags, the add-to-cart
 * animation and the sold-out image, then feeds it each new Goods through update. A tap goes from
 * ParentListener, which reads the item position from the goods image's tag, to a delayed message
 * on the handler, which appends the one-hour shop ids and starts the page. Positions with no goods
 * are blanked and reported to the GoodsListListener.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.BasicDealer;
import com.raldavik.sjlh.common.trade.vendor.AnimToCarVendor;
import com.raldavik.sjlh.common.trade.vendor.OrdinaryPropertyVendor;
import com.raldavik.sjlh.common.trade.vendor.SaleOutVendor;
import com.raldavik.sjlh.common.trade.vendor.TagVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;

public class GoodsListAdapter extends WindowAdapter{
	
    public static final int PAGE_SIZE = 35;
	private static final String KEY_URL = "key_url";
	private static final String KEY_ID = "key_id";
	//处理点击商品后跳转的消息
	private static final int MSG_START_ACTIVITY = 1;
    //当前选择的位置
	private int selectPosition;
	
	
	/**
	 * Runs the detail-page start on the looper of the thread that builds the adapter, since the
	 * no-argument Handler constructor binds to that looper; clicks only post here, so a burst of
	 * taps can be cut down before any page opens.
	 */
	private Handler handler = new Handler() {

    		// URL and start time of the last page opened, used to ignore a repeat of the same URL
    		// within one second.
    		private String lastUrl = null;
    		private Long lastStartTime;

    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			if (msg.what == MSG_START_ACTIVITY) {
    				Bundle data = msg.getData();
    				if (data != null) {
    					String url = data.getString(KEY_URL);
    					
    					// Example: a page opened at 200 ms and the same URL arriving again at 700
    					// ms give a gap of 500 ms, under 1000, so the second start is dropped; a
    					// different URL opens at once.
    					long currTime = System.currentTimeMillis();
    					//拼接一小时达的店铺id
    					url +="&shopIds="+BridgeProvider.instance(context).getOneHourShopIds();
    					// 1秒内不能点击重复跳
    					if (TextUtils.equals(url, lastUrl)
    							&& (currTime - lastStartTime) < 1000) {
    						return;
    					}
    					NewPageGenerator.startNewPage(context, url);

    					lastUrl = url;
    					// The time is read again after startNewPage returns, so the one-second
    					// window counts from the end of the start call.
    					lastStartTime = System.currentTimeMillis();
    				}
    			}
    		}
    };
    /**
     * 内部类-点击事件
     *
     */
    protected class ParentListener implements View.OnClickListener {

    		@Override
    		public void onClick(View v) {

    			// Clicks come from whole row or grid-slot views, so the goods image is looked up
    			// inside the clicked view and its Integer tag is taken as the adapter position; a
    			// view without that image or without an Integer tag does nothing.
    			if (v == null) {
    				return;
    			}
    			View imageView = v.findViewById(R.id.goods_image);
    			if (imageView == null) {
    				return;
    			}
    			Goods goods = null;
    			int pos = -1;
    			if (imageView.getTag() instanceof Integer) {
    				pos = (Integer)imageView.getTag();
    				goods = getCommodity(pos);
    			}
    			if (goods == null || pos < 0) {
    				return;
    			}
    			Goods commodity = getCommodity(pos);
    			if (commodity == null) {
    				return;
    			}
    			//获取要跳转到商品详情页的url地址
    			String contentUrl = UrlProvider.getGoodDetailUrl(context,commodity.getContentUrl(), commodity.getShopId()+"");
    			// Any click still waiting is dropped and this one is posted 200 ms later, so of
    			// taps less than 200 ms apart only the last one opens a page.
    			handler.removeMessages(MSG_START_ACTIVITY);
    			Message msg = handler.obtainMessage();
    			Bundle bundle = new Bundle();
    			bundle.putString(KEY_URL, contentUrl);
    			bundle.putLong(KEY_ID, commodity.getId());

    			msg.what = MSG_START_ACTIVITY;
    			msg.setData(bundle);
    			handler.sendMessageDelayed(msg, 200);

    		}
    }
    /**
     * The tag colour, tag background and the sold-out and shop-closing drawables are loaded once
     * in the constructor.
     */
    private int  goodsTagTextColor;
    private Drawable goodsTagBgDrawable;
    private Drawable mSoldOut,mShopClosing;
    //左上角图标宽度
    protected int cornerWidth;
    //左上角图标高度
    protected int cornerHeight;

    /**
     * Shared with the handler and ParentListener, which build and open detail URLs with it.
     */
    protected Context context;
    private View footerView;
    private Resources resources;
    private String goodsSpm;
    private String addCartSpm;
    public void setAddCartSpm(String addCartSpm) {
		this.addCartSpm = addCartSpm;
	}
    public void setGoodsSpm(String goodsSpm) {
		this.goodsSpm = goodsSpm;
	}
    /**
     * 构造方法
     * @param context
     * @param inflater
     */
	public GoodsListAdapter(Context context, LayoutInflater inflater) {
		// The inflater and an empty contentList are assigned here, before any getView call,
		// because getView inflates rows through the inflater.
		super(context);
		this.context = context;
		this.resources = context.getResources();
		this.inflater = inflater;
		contentList = new ArrayList<>();
		
		goodsTagTextColor = Color.parseColor("#666666");
		goodsTagBgDrawable = resources.getDrawable(R.drawable.bg_goods_tags);
		
		mSoldOut = resources.getDrawable(R.drawable.ic_sold_out);
		mShopClosing = resources.getDrawable(R.drawable.ic_shop_closing);

		//设置左上角的宽度
		cornerWidth = DisplayUtils.dip2px(context, 36);
		//设置左上角的高度
		cornerHeight = DisplayUtils.dip2px(context, 16);
	}
	/**
	 * 获取底部的view
	 * @return
	 */
	public View getFooterView() {
		return footerView;
	}

	/**
	 * 设置底部view
	 * @param footerView
	 */
	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}
	/**
	 * 底部view是否展示
	 * @param show
	 */
	public void displayFooterView(boolean show){
		// Does nothing until setFooterView has supplied a view; GONE rather than INVISIBLE, so a
		// hidden footer takes no space.
		View footerView = getFooterView();
		if (footerView == null) {
			return;
		}
		footerView.setVisibility(show ? View.VISIBLE  : View.GONE);
	}
	/**
	 * 组装 view 视图
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A convertView without a ViewHolder tag, such as a grid row carrying a GridViewHolder, is
		// not reused, and a fresh list row is inflated.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(R.layout.category_goods_list_item, null);
			holder = instanceHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When no goods exist at pos, the listener is told first, then commodityNull clears the
		// row; the blank row keeps its holder so it can be reused later.
		Goods goods = getCommodity(pos);
		if(goods == null) {
			if(listListener != null) {
				listListener.onCommodityNotFound(pos);
			}
			return commodityNull(convertView);
		}
		onBindHolder(holder, goods,pos, false);
		return convertView;
	}
	/**
	 * 数据填充
	 * @param cell
	 */
	protected void onBindHolder(final ViewHolder holder, final Goods cell, final int position, final boolean isGrid) {

		//获取holder的parent
		final View parent = (View) holder.goodsImage.getParent();
		// A null cell hides the image's parent but keeps its space, so an empty grid slot stays
		// blank instead of collapsing.
		if(parent != null) {
			parent.setVisibility(cell != null ? View.VISIBLE : View.INVISIBLE);
		}
		
		if(cell == null) {
			return;
		}
		
		//首次绑定时创建商品的交易处理器及其各个组件
		if (holder.mMjorVendor == null) {
			// The dealer is built once per holder and keeps that holder's views, so later binds of
			// a recycled row only call update with the new goods; the adapter registers itself as
			// the goods-state listener.
			holder.mMjorVendor = new BasicDealer(context, cell, holder.goodsCountContainer, holder.goodsImage);
			//吧当前的监听器设置为商品监听状态的监听者
			holder.mMjorVendor.setGoodsStateLisener(this);
			//设置普通属性的监听器
			OrdinaryPropertyVendor property = new OrdinaryPropertyVendor(context);
			property.setRealPrice(holder.goodsPrice);
			property.setOriginPriceTextView(holder.oldGoodsPrice);
			property.setDescriptionTextView(holder.goodsWeight);
			property.setNameTextView(holder.goodsName);
			//把当前的监听器加入处理器
			holder.mMjorVendor.addVendor(property);
			//显示商品活动的监听器
			TagVendor tagsVendor = new TagVendor(context, inflater, holder.goodsTags, isGrid);
			//把当前的监听器加入处理器
			holder.mMjorVendor.addVendor(tagsVendor);
			//创建加入购物车动画的组件
			AnimToCarVendor carVendor = new AnimToCarVendor(context, holder.goodsCountContainer.getPlusView());

			holder.mMjorVendor.addVendor(carVendor);
			
			SaleOutVendor saleOutVendor = new SaleOutVendor(context, holder.goodsImage, holder.soldOutImage);
			holder.mMjorVendor.addVendor(saleOutVendor);
		}
		//监听器的数据更新
		holder.mMjorVendor.update(cell);

		//设置商品的品牌名
		if(!TextUtils.isEmpty(cell.getBrand())) {
			holder.goodsBrandName.setVisibility(View.GONE);
			holder.goodsBrandName.setText(cell.getBrand());
		}else {
			holder.goodsBrandName.setVisibility(View.GONE);
		}

		if(holder.goodsTitle != null && holder.goodsTitleContainer != null) {
			//得到当前的title的名字
			final String title = categoryBean.getBoundName(position);
			if(!TextUtils.isEmpty(title)) {
				holder.goodsTitle.setText(title);
				holder.goodsTitleContainer.setVisibility(View.VISIBLE);
			}else {
				holder.goodsTitleContainer.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 设置当前位置
	 * @param pos
	 */
	public void setSelection (final int pos){
		selectPosition = pos;
	}

	public void refreshWindow(final int pos, final int count) {
		//判断当前的位置是不是正在展示的位置相同
		if (pos != selectPosition) {
			selectPosition = -1;
		}
		//得到页面能展示的数据有多少
		if (count > visibleCount) {
			visibleCount = count;
		}
	}
	/**
	 * 列表项的 ViewHolder：找到各控件，整项点击进详情，并设为 convertView 的 tag
	 */
	private ViewHolder instanceHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.parentView = convertView;
		holder.goodsImage = (CornerImageView) convertView.findViewById(R.id.goods_image);
		holder.goodsPrice = (MoneyTextView) convertView.findViewById(R.id.goods_price);
		holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
		holder.goodsWeight = (TextView) convertView.findViewById(R.id.goods_weight);
		holder.oldGoodsPrice = (MoneyTextView) convertView.findViewById(R.id.goods_old_price);
		holder.goodsTags = (ViewGroup) convertView.findViewById(R.id.goods_price_container);
		holder.soldOutImage = (ImageView) convertView.findViewById(R.id.goods_sold_out);
		holder.goodsCountContainer = (TradeButton) convertView.findViewById(R.id.goods_count_container);
		holder.goodsBrandName = (TextView) convertView.findViewById(R.id.goods_brand_name);
		holder.divider = convertView.findViewById(R.id.divider);
		// One listener per row; it finds the position through the goods image's tag at click time,
		// so rebinding a recycled row needs no new listener.
		holder.parentListener = new ParentListener();
		convertView.setOnClickListener(holder.parentListener);
		convertView.setTag(holder);
		return holder;
	}
	/**
	 * ViewHolder类
	 *
	 *
	 */
	protected static class ViewHolder{
		
		View parentView;
		//点击事件相关监听事件
		View.OnClickListener parentListener;
		//点减事件相关的监听事件
		View.OnClickListener minusListener;
		//点加事件相关的监听事件
		View.OnClickListener plusListener;

		/**
		 * parent1 and parent2 are set only by the grid holders, as the clickable slot views whose
		 * visibility the grid getView toggles.
		 */
		View parent1;
		
		View parent2;
		//商品名
		TextView goodsName;
		//商品的图片
		CornerImageView goodsImage;
		//商品的价钱
		MoneyTextView goodsPrice;
		//商品的原价
		MoneyTextView oldGoodsPrice;
		//商品的单位
		TextView goodsWeight;
		//商品的标签位置
		ViewGroup goodsTags;
		//售罄所对应的控件
		ImageView soldOutImage;
		//商品数量 加减
		TradeButton goodsCountContainer;
		//商品品牌的标题
		TextView goodsTitle;
		//商品品牌标题的容器
		View goodsTitleContainer;
		//分割线
		View divider;
		//商品的品牌名字
		TextView goodsBrandName;


		/**
		 * Created lazily on the first bind and kept for the holder's life.
		 */
		BasicDealer mMjorVendor;
	}
	/**
	 * 商品没有找到所对应的方法
	 * @param convertView
	 * @return
	 */
	private View commodityNull(View convertView) { 
		// Expects the ViewHolder tag that getView sets on every row it inflates; it clears the
		// plus and minus button tags and hides the count so the blank row has no trade controls.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.goodsImage.setImageResource(R.drawable.skin_image_error_image);
		holder.goodsImage.setLeftCornerImg(null);
		holder.goodsPrice.setText("");
		holder.goodsName.setText("");
		holder.oldGoodsPrice.setText("");
		holder.goodsTags.setVisibility(View.INVISIBLE);
		
		holder.goodsCountContainer.getMinusView().setTag(null);
		holder.goodsCountContainer.getPlusView().setTag(null);
		holder.goodsCountContainer.setVisibility(View.GONE);
		holder.soldOutImage.setVisibility(View.GONE);
		
		holder.goodsBrandName.setVisibility(View.GONE);
		holder.goodsWeight.setText("");
		
		return convertView;
	}
	/**
	 * 当数据没有展示的时候所对应的监听对象接口
	 *
	 */
	public interface GoodsListListener {
		/**
		 * Called with the position of each row that is bound while its goods are missing.
		 */
		void onCommodityNotFound(int position);
	}
	/**
	 * 输入监听器
	 * @param listListener
	 */
	public void setGoodsListListener(GoodsListListener listListener) {
		this.listListener = listListener;
	}
}
