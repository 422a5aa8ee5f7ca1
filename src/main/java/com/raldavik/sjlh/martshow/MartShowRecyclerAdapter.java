/*
 * Feeds a RecyclerView with home-page MartShowRow items and passes view creation and binding to a
 * RecycleViewHolderFactory, chosen by each row's view type. The constructor registers the adapter
 * with CartManager, and onDestroy must be called to unregister it. Cart updates are posted to a
 * Handler, which copies goods counts into the cells of each row. onResume and onStop toggle
 * isActive, which controls whether those updates notify changed rows.
 */
package com.raldavik.sjlh.martshow;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.factory.AbstractViewWorkshop;
import com.raldavik.sjlh.cart.CartManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 多类型列表
 */
public class MartShowRecyclerAdapter extends RecyclerView.Adapter implements ICart.GoodsStateListener {

	private Context mContext;
	private RecycleViewHolderFactory mMartShowFactory;
	/**
	 * A raw list that holds only MartShowRow items, which the methods below cast back.
	 */
	private List mContentList = new ArrayList();
	private Handler mHandler;

	private boolean isActive;

	public MartShowRecyclerAdapter(Context context, RecycleViewHolderFactory factory) {
		mContext = context;
		mMartShowFactory = factory;
		// The Handler is bound to the Looper of the constructing thread, so cart callbacks change
		// the list on that thread.
		mHandler = new Handler();
		CartManager.getInstance(mContext).registerGoodsListener(this);

	}



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The factory returns null for an unknown type; onBindHomeInfo keeps only rows with a
		// workshop, so listed types resolve.
		return mMartShowFactory.onCreateViewHolder(viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MartShowRow row = (MartShowRow) mContentList.get(position);
		mMartShowFactory.onBindViewHolder(holder, row);
		// The row's layout alias tags the item view for tracing.
		AppTraceTool.bindTraceArea(holder.itemView, row.getLayoutAlias());
	}

	@Override
	public int getItemViewType(int position) {
		return ((MartShowRow) mContentList.get(position)).getViewType();

	}

	@Override
	public int getItemCount() {
		return mContentList.size();
	}

	public void onBindHomeInfo(HomeBean homeBean) {
		if (homeBean == null) {
			return;
		}
		mContentList.clear();

		List<MartShowRow> rows = homeBean.getContent();

		// Rows whose view type has no workshop are dropped, so every stored row can be created and
		// bound.
		for (MartShowRow row : rows) {
			AbstractViewWorkshop shop = mMartShowFactory.getWorkshop(row.getViewType());
			if (shop != null) {
				mContentList.add(row);
			}

		}
		CartManager.getInstance(mContext).updateGoodsState();
		notifyDataSetChanged();
	}

	/**
	 * Despite the method's name, rows are matched by view type, not by index. Only the first
	 * matching row is replaced. An empty list or no match leaves everything unchanged.
	 */
	public void bindRowByPosition(int viewType, MartShowRow data) {
		if (data == null) {
			return;
		}

		int rowPosition = -1;
		if(mContentList != null && !mContentList.isEmpty()) {
			for(int index = 0; index < mContentList.size(); index++) {
				if(viewType == ((MartShowRow)mContentList.get(index)).getViewType()) {
					rowPosition = index;
					break;
				}
			}
		} else {
			return;
		}

		if (rowPosition != -1) {
			mContentList.remove(rowPosition);
			mContentList.add(rowPosition, data);
			// The row is replaced in place and only that index is refreshed.
			notifyItemChanged(rowPosition);
		}
	}

	@Override
	public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {

		mHandler.post( new Runnable() {
			@Override
			public void run() {
				boolean changed;
				// One builder is reused as the lookup key, holding the cell id as text, and is
				// emptied after each cell.
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < mContentList.size(); i++) {
					changed = false;
					MartShowRow row = (MartShowRow) mContentList.get(i);
					List<MartShowCell> cellList = row.getMartShowCells();
					for (MartShowCell cell : cellList) {
						key.append(cell.getId());

						// E.g. a cell with id 42 and map entry "42" with count 3 gets count 3. A
						// cell that has no entry and a count of 2 is reset to 0. A cell with no
						// entry whose count is already 0 is not marked changed.
						if (goodsMap.get(key.toString()) != null) {
							cell.setGoodsCount(goodsMap.get(key.toString()).getCount());
							changed = true;
						} else if(cell.getGoodsCount() != 0){
							cell.setGoodsCount(0);
							changed = true;
						}

						if(key.length() > 0){
							key.delete(0, key.length());
						}
					}
					// Rows are refreshed one at a time, and only while isActive is false.
					if (changed && !isActive) {
						notifyItemChanged(i);
					}

				}
			}
		});

	}

	public void onResume() {
		this.isActive = true;
	}

	public void onStop() {
		this.isActive = false;
	}

	public void onDestroy() {
		CartManager.getInstance(mContext).unRegisterGoodsListener(this);
	}

}
