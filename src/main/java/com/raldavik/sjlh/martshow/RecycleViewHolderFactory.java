package com.raldavik.sjlh.martshow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.factory.AbstractViewWorkshop;
import com.raldavik.sjlh.app.main.module.factory.AdsWorkshop;
import com.raldavik.sjlh.app.main.module.factory.AdsWorkshopV2;
import com.raldavik.sjlh.app.main.module.factory.BottomStubShop;
import com.raldavik.sjlh.app.main.module.factory.BrandListWorkshop;
import com.raldavik.sjlh.app.main.module.factory.FavoriteWorkShop;
import com.raldavik.sjlh.app.main.module.factory.Fence;
import com.raldavik.sjlh.app.main.module.factory.HappyLifeWorkshopV5;
import com.raldavik.sjlh.app.main.module.factory.LHActiveWorkshopV2;
import com.raldavik.sjlh.app.main.module.factory.LHBrandShopV2;
import com.raldavik.sjlh.app.main.module.factory.LHBrandheadWorkshop;
import com.raldavik.sjlh.app.main.module.factory.LHHomeTop;
import com.raldavik.sjlh.app.main.module.factory.LHMarketAct;
import com.raldavik.sjlh.app.main.module.factory.LHNoServerShopItemWorkshop;
import com.raldavik.sjlh.app.main.module.factory.LHQuickTool;
import com.raldavik.sjlh.app.main.module.factory.LHScrollBrandShopWorkShop;
import com.raldavik.sjlh.app.main.module.factory.LHScrollDailyWorkShop;
import com.raldavik.sjlh.app.main.module.factory.LHScrollStation;
import com.raldavik.sjlh.app.main.module.factory.LHSearchBar;
import com.raldavik.sjlh.app.main.module.factory.LHStationV2;
import com.raldavik.sjlh.app.main.module.factory.LianhuaToolV2WorkShop;
import com.raldavik.sjlh.app.main.module.factory.LianhuaToolWorkShop;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.module.factory.MsgScreen;
import com.raldavik.sjlh.app.main.module.factory.ScrollCategoryWorkShop;

public class RecycleViewHolderFactory extends MartShowFactory{

	public RecycleViewHolderFactory(Context context) {
		super(context);
	}

	/**
	 * Every workshop returned by getWorkshop must be a RecycleViewWorkshop or the cast throws. An
	 * unknown view type yields null; onBindHomeInfo drops such rows before they reach here.
	 */
	public RecyclerView.ViewHolder onCreateViewHolder(int viewType) {
		RecycleViewWorkshop workshop = (RecycleViewWorkshop)getWorkshop(viewType);
		if (workshop != null) {
			return workshop.getViewHolder();
		}
		return null;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
		RecycleViewWorkshop workshop = (RecycleViewWorkshop)getWorkshop(row.getViewType());
		if (workshop != null) {
			workshop.bindViewHolder(holder, row);
			// The row keeps the workshop that bound it.
			row.setShop(workshop);
		}
	}

	@Override
	public AbstractViewWorkshop getWorkshop(int viewType) {
		// workshopMap, context and inflater come from MartShowFactory. One cached workshop serves
		// every row of its view type.
		AbstractViewWorkshop shop = workshopMap.get(viewType);
		if (shop != null)
			return shop;

		// Workshops are created lazily per view type and cached
		switch (viewType) {
			case 0:
				shop = new AdsWorkshop(context, inflater);
				break;
			case 3:
				shop = new BrandListWorkshop(context, inflater);
				break;
			case 6:
				shop = new LHBrandheadWorkshop(context, inflater);
				break;
			case 10:
				shop = new LHScrollDailyWorkShop(context, inflater);
				break;
			case 18:
				shop = new HappyLifeWorkshopV5(context, inflater);
				break;
			case 19:
				shop = new FavoriteWorkShop(context, inflater);
				break;
			case 17:
				shop = new ScrollCategoryWorkShop(context, inflater);
				break;
			case 29:
				shop = new LHScrollBrandShopWorkShop(context, inflater);
				break;
			case 34:
				shop = new LHBrandShopV2(context, inflater);
				break;
			case 26:
				shop = new LianhuaToolWorkShop(context, inflater);
				break;
			case 41:
				shop = new LianhuaToolV2WorkShop(context, inflater);
				break;
			case 31:
				shop = new LHScrollStation(context, inflater);
				break;
			case 28:
				shop = new AdsWorkshopV2(context, inflater);
				break;
			case 25:
				shop = new LHNoServerShopItemWorkshop(context, inflater);
				break;
			case 37:
				shop = new BottomStubShop(context, inflater);
				break;
			case 39:
				shop = new LHSearchBar(context, inflater);
				break;

			case 42:
				shop = new LHStationV2(context, inflater);
				break;
			case 38:
				shop = new Fence(context, inflater);
				break;

			case 32:
				shop = new LHQuickTool(context, inflater);
				break;
			case 22:
				shop = new LHActiveWorkshopV2(context, inflater);
				break;

			case 40:
				shop = new LHMarketAct(context, inflater);
				break;
			case 33:
				shop = new MsgScreen(context, inflater);
				break;
			case 35:
				shop = new LHHomeTop(context, inflater);
				break;
		}

		if (shop != null)
			workshopMap.put(viewType, shop);

		return shop;
	}
}
