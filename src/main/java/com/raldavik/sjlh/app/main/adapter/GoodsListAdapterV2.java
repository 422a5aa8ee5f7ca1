/*
 * Keeps its own goods list and count apart from the base adapter and shows them either one per row
 * or two per row in a grid, as chosen by setListStyle. bindGoodsList fills the list from a
 * CategoryBean, addGoodsList appends or replaces pages, resetCount drops null entries and sets the
 * count to the list size, and setSortBy reorders the goods by price. getCount and getView switch
 * on the style; grid rows map row n to goods 2n and 2n+1 and reuse onBindHolder from the base
 * class. goodsStateChanged copies cart counts from a map keyed by goods id onto each goods on the
 * UI thread.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GoodsListAdapterV2 extends GoodsListAdapter {
	
	/**
	 * 表示当前列表的类型--listview
	 */
	public static final int STYLE_GOODS_LIST = 0;
	/**
	 * 表示当前列表的类型--gridview
	 */
	public static final int STYLE_GOODS_GRID  = 1;
	
	/**
	 * Defaults to 0, STYLE_GOODS_LIST; any value other than the two constants falls back to the
	 * base class in getCount and getView.
	 */
	private int mGoodsListStyle;
	//商品的列表
	private List<Goods> mCommodityList  = null;
	//商品的数量
	private int mCount  = 0;
	/**
	 * Comparator接口实现商品按照综合或者是价格进行排序
	 */
	protected Comparator comparator = new Comparator<Goods>() {

		// Null goods compare as equal to anything, and any sort value other than 2 or 3 gives 0,
		// which leaves the order as it was.
		@Override
		public int compare(Goods o1, Goods o2) {
			if(o1 != null && o2 != null){
				/**
				 * 如果是综合进行排序
				 */
				if(mSortBy == 0L){
					// Goods carry no sorted key, so the stable sort keeps their order.
					return 0;
					/**
					 * 如果价格排序是高到底
					 */
				}else if(mSortBy ==2){
					// Example: prices of 300 and 500 put 500 first for 2 and 300 first for 3.
					return Long.compare(o2.getPrice(), o1.getPrice());
					/**
					 * 低到高
					 */
				}else if(mSortBy ==3){
					return Long.compare(o1.getPrice(), o2.getPrice());
				}
			   return 0;
			}
			return 0;
		}
	};
	
	//排序的方式，-1表示未设置
	private long mSortBy = -1L;

	public GoodsListAdapterV2(Context context, LayoutInflater inflate) {
		super(context, inflate);
	}

	@Override
	public void setCount(int count) {
		// The list is emptied while mCount takes the new value, so getCount reports count rows
		// whose getCommodity is null; getView then reports each of them to the GoodsListListener.
		mCommodityList = new ArrayList<Goods>(count);
		mCount = count;
		notifyDataSetChanged();
	}
	/**
	 * 设置排序
	 * @param sortBy
	 */
	public void setSortBy(long sortBy) {
		// Setting the current value again does nothing. Only 0 (the order stays), 2
		// (price high to low) and 3 (price low to high) resort the list.
		if(mSortBy == sortBy) {
			return;
		}
		mSortBy = sortBy;
		if(mCommodityList != null && (mSortBy == 0 || mSortBy ==2 || mSortBy == 3)) {
			Collections.sort(mCommodityList, comparator);
			notifyDataSetChanged();
		}
	}
	/**
	 * 获取当前商品的数量
	 */
	@Override
	public int getCount() {
		int count = 0;
		// Example in grid style: 5 goods give 5/2 + 1 = 3 rows, the last one holding a single
		// goods; a null list gives 0 in both styles, whatever mCount is.
		if(mGoodsListStyle == STYLE_GOODS_LIST) {
			count = mCommodityList != null ? mCount : 0;
		} else if(mGoodsListStyle == STYLE_GOODS_GRID) {
			
			// 由于是两列样式, 所以count需要做除2处理
			int total = mCommodityList == null ? 0 : mCount;
			count = total / 2 + (total % 2 != 0 ? 1 : 0);
		} else {
			count = super.getCount();
		}
		return count;
	}

	/**
	 * 获取当前商品的数量
	 * @return
	 */
	public int getCommodityCount() {
		// This is the goods count, not the row count; in grid style it can be almost twice
		// getCount.
		return mCount;
	}
	/**
	 * 根据当前位置获取到商品数组里面的当前位置商品
	 */
	@Override
	public Goods getCommodity(int position) {
		Goods cell = null;
		// Returns null for a null list or for a position outside 0 to size-1, so callers can probe
		// positions past the loaded goods, as the grid does for its second slot.
		if(mCommodityList == null || (mCommodityList != null && position >= 0 && position < mCommodityList.size())) {
			if(mCommodityList == null) {
				cell  = null;
			} else {
			    cell  = mCommodityList.get(position);
			}
		}
		return cell;
	}
	/**
	 * 数据bind的时候调用
	 */
	@Override
	public void bindGoodsList(CategoryBean data) {
		if(null == data) {
			return;
		}
		// categoryBean is replaced even when the entry has no item list, and in that case the
		// goods list and count stay as they were; each CommodityCell is converted to a Goods.
		categoryBean = data;
		CategoryBean.CategoryEntry entry =  data.getEntry();

		if(entry!=null && entry.getItemPage()!=null && entry.getItemPage().getCatItemList() != null) {
			mCount = entry.getItemPage().getCatItemList().size();
			mCommodityList = new ArrayList<Goods>(mCount);
			mCommodityList.clear();
			//吧获取到的商品都放入到商品的列表中
			for(Commodity.CommodityCell cell : entry.getItemPage().getCatItemList()) {
				mCommodityList.add(cell.converToGoods());
			}

			notifyDataSetChanged();
		}
	}
	/**
	 * 页面滚动加载新的数据是调用
	 */
	@Override
	public void addGoodsList(CategoryBean.ItemPage itemPage) {
		if (null != itemPage &&null != itemPage.getCatItemList()) {
			if (itemPage.getCatItemList().isEmpty()) {
				// An empty page shows the footer without changing the list; a null page or null
				// item list hides it.
				displayFooterView(true);

			} else {
				// A native offset inside the current list, as a reload after a sort gives, replaces
				// the goods from there on; otherwise the page is appended. mCount is left unchanged
				// here, and resetCount recomputes it.
				int index = itemPage.getNativeOffset();
				// Example: with 35 goods, an offset of 10 keeps goods 0 to 9 and inserts the page
				// after them, while an offset of 35 or -1 appends the page; mCommodityList must be
				// non-null here.
				if ( index >= 0 && index < mCommodityList.size()) {
					mCommodityList.subList(index, mCommodityList.size()).clear();
					mCommodityList.addAll(itemPage.getNativeOffset(),
							itemPage.getCatItemGoodsList());
				}else {
					mCommodityList.addAll(itemPage.getCatItemGoodsList());
					}
				displayFooterView(true);
				notifyDataSetChanged();
			}
		} else {
			displayFooterView(false);
		}
	}
	
	/**
	 * Example: a list of a, null, b becomes a, b with mCount 2; this needs a non-null list, so it
	 * follows bindGoodsList or setCount.
	 */
	public void resetCount() {
		List<Goods> newList = new ArrayList<Goods>();
		for (int i = 0; i < mCommodityList.size(); i++) {
			Goods cell = mCommodityList.get(i);
			if(cell == null) {
				continue;
			}
			newList.add(cell);
		}
		mCount = newList.size();
		mCommodityList = newList;
		notifyDataSetChanged();
	}
	/**
	 * 在主线程中根据购物车数据刷新每个商品的数量
	 */
	
	@Override
	public void goodsStateChanged(final Map<String, GoodsInfo> buyCartMap){
		((Activity)context).runOnUiThread(new Runnable() {
			//重写当前run所对应的方法
			@Override
			public void run() {
				// The context must be an Activity for the cast above; the list is read and changed
				// inside the posted task on the UI thread, where the rows are bound.
				if(mCommodityList == null) {
					return;
				}
				// One builder is reused for every goods: it holds the id as a string for the map
				// lookup and is emptied after each one; goods missing from the map get a count of
				// 0, so removed cart entries are reset.
				StringBuilder key = new StringBuilder();

				for (Goods cell : mCommodityList) {
					//拼接当前key-id
					key.append(cell.getId());
					String keyString = key.toString();
						//判断当前的map里面有没有对应的key值如果有可以从map里面获取到对应的info值
					if (buyCartMap.get(keyString) != null) {
						cell.setCurGoodsCount(buyCartMap.get(keyString).getCount());
					}else{
						cell.setCurGoodsCount(0);
					}
					key.delete(0, key.length());
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void clear() {
		// This needs a non-null list; mCount is not touched, so getCount keeps the old number
		// until a new bind or resetCount.
		mCommodityList.clear();
		displayFooterView(false);
	}

	/**
	 * The style changes how getCount and getView map positions, so the view is refreshed at once.
	 */
	public void setListStyle(int style) {
		this.mGoodsListStyle = style;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mGoodsListStyle == STYLE_GOODS_GRID) {
			GridViewHolder holder;
			// Unlike the base class, a view tagged with a list ViewHolder is discarded, and any
			// other tag is cast to GridViewHolder.
			if (convertView == null || convertView.getTag() == null || (convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater.inflate(R.layout.category_goods_grid_item, null);
				holder = instanceHolder(convertView);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Example: row 2 shows goods 4 and 5.
			int pos1 = position * 2;
			int pos2 = pos1 + 1;
			Goods goods1 = getCommodity(pos1);
			Goods goods2 = getCommodity(pos2);
			// onBindHolder hides the image parent of a slot with null goods; the lines below first
			// show both slot roots, then hide or report each missing slot.
			onBindHolder(holder.viewHolder1, goods1,pos1, true);
			onBindHolder(holder.viewHolder2, goods2,pos2, true);
			
			if(holder != null && holder.viewHolder1 != null && holder.viewHolder1.parent1 != null) {
				holder.viewHolder1.parent1.setVisibility(View.VISIBLE);
			}
			if(holder != null && holder.viewHolder2 != null && holder.viewHolder2.parent2 != null) {
				holder.viewHolder2.parent2.setVisibility(View.VISIBLE);
			}
			if(goods1 == null) {
				// A missing goods inside mCount is reported to the listener and its slot stays
				// visible, while one past mCount has its slot hidden. Example: with 5 goods, row 2
				// has goods 5 past the count, so the right slot is hidden.
				if(mCommodityList == null || (mCommodityList != null && pos1 >= 0 && pos1 < getCommodityCount())) {
					if(listListener != null) {
						listListener.onCommodityNotFound(pos1);
					}
				} else {
					if(holder != null && holder.viewHolder1 != null && holder.viewHolder1.parent1 != null) {
						holder.viewHolder1.parent1.setVisibility(View.INVISIBLE);
					}
				}
				// The divider follows the goods: it is gone for a missing one and visible
				// otherwise.
				holder.viewHolder1.divider.setVisibility(View.GONE);
			} else {
				holder.viewHolder1.divider.setVisibility(View.VISIBLE);
			}
			
			if(goods2 == null) {
				if(mCommodityList == null || (mCommodityList != null && pos2 >= 0 && pos2 < getCommodityCount())) {
					if(listListener != null) {
						listListener.onCommodityNotFound(pos2);
					}
				} else {
					if(holder != null && holder.viewHolder2 != null && holder.viewHolder2.parent2 != null) {
						holder.viewHolder2.parent2.setVisibility(View.INVISIBLE);
					}
				}
				holder.viewHolder2.divider.setVisibility(View.GONE);
			} else {
				holder.viewHolder2.divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}
	/**
	 * 数据源的填充工作
	 * @param convertView
	 * @return
	 */
	private GridViewHolder instanceHolder(View convertView) {
		// The tag is set to the grid holder before the children are read; only a view with exactly
		// two children gets its slot holders filled, otherwise their view fields stay null.
		GridViewHolder gridViewHolder = new GridViewHolder();
		gridViewHolder.viewHolder1 = new ViewHolder();
		gridViewHolder.viewHolder2 = new ViewHolder();
		convertView.setTag(gridViewHolder);
		ViewGroup itemView = (ViewGroup)convertView;
		if(itemView.getChildCount() == 2) {
			initHolder(gridViewHolder.viewHolder1, itemView.getChildAt(0));
			initHolder(gridViewHolder.viewHolder2, itemView.getChildAt(1));
		}
		return gridViewHolder;
	}
	/**
	 * 所填充数据的初始化
	 * @param holder
	 * @param convertView
	 */
	private void initHolder(ViewHolder holder, View convertView){
		
		//ViewHolder的属性初始化
		holder.parentView = convertView;
		holder.goodsImage = (CornerImageView)convertView.findViewById(R.id.goods_image);
		holder.goodsPrice = (MoneyTextView)convertView.findViewById(R.id.goods_price);
		holder.goodsName = (TextView)convertView.findViewById(R.id.goods_name);
		holder.goodsWeight = (TextView)convertView.findViewById(R.id.goods_weight);
		holder.oldGoodsPrice = (MoneyTextView)convertView.findViewById(R.id.goods_old_price);
		// The original price is drawn struck through in the grid layout.
		holder.oldGoodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.goodsTags = (ViewGroup)convertView.findViewById(R.id.goods_price_container);
		holder.soldOutImage = (ImageView)convertView.findViewById(R.id.goods_sold_out);
		holder.goodsCountContainer = (TradeButton)convertView.findViewById(R.id.goods_count_container);
		// Grid slots use smaller trade controls, 22 dp for each button and 72 by 23 dp overall,
		// converted to pixels.
		holder.goodsCountContainer.setFunctionViewWidth(DisplayUtils.dip2px(context, 22), DisplayUtils.dip2px(context,22));
		holder.goodsCountContainer.setRootSize(DisplayUtils.dip2px(context, 72), DisplayUtils.dip2px(context,23));
		holder.goodsBrandName = (TextView)convertView.findViewById(R.id.goods_brand_name);
		// One listener per slot, attached to whichever of the two slot roots this child contains;
		// at click time it finds the goods image inside the clicked view.
		holder.parentListener = new ParentListener();
		holder.parent1 = convertView.findViewById(R.id.goods_parent_1);
		if(holder.parent1 != null) {
			holder.parent1.setOnClickListener(holder.parentListener);
		}
		holder.parent2 = convertView.findViewById(R.id.goods_parent_2);
		if(holder.parent2 != null) {
			holder.parent2.setOnClickListener(holder.parentListener);
		}
		holder.divider = convertView.findViewById(R.id.divider);
	}

	/**
	 * Pairs the holders of the left and right slots of one grid row.
	 */
	protected static class GridViewHolder{

		ViewHolder viewHolder1;
		ViewHolder viewHolder2;
	}

}
