/*
 * Maps each home-page view type to a RecyclerView workshop that creates and binds the holders for
 * that row type. getWorkshop looks in the inherited workshopMap first, builds a workshop from the
 * switch on a miss and caches it. onCreateViewHolder and onBindViewHolder cast the workshop to
 * RecycleViewWorkshop and pass the work to it. If a view type has no case, all three methods
 * return null or do nothing.
 */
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

	public RecyclerView.ViewHolder onCreateViewHolder(int viewType) {
		// The cast throws ClassCastException if the workshop for this type is not a
		// RecycleViewWorkshop.
		RecycleViewWorkshop workshop = (RecycleViewWorkshop)getWorkshop(viewType);
		if (workshop != null) {
			return workshop.getViewHolder();
		}
		// Unknown view types get a null holder, so callers must give this method only types that
		// getWorkshop resolves.
		return null;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, MartShowRow row) {
		RecycleViewWorkshop workshop = (RecycleViewWorkshop)getWorkshop(row.getViewType());
		if (workshop != null) {
			workshop.bindViewHolder(holder, row);
			// The row keeps a reference to the workshop that bound it, set after binding.
			row.setShop(workshop);
		}
	}

	@Override
	public AbstractViewWorkshop getWorkshop(int viewType) {
		// A cache hit returns the same workshop instance every time, so one workshop serves every
		// row of its type.
		AbstractViewWorkshop shop = workshopMap.get(viewType);
		if (shop != null)
			return shop;

		// Workshops are created lazily per view type and cached
		switch (viewType) {
			// Each workshop is built with the factory's inherited context and inflater.
			case VIEW_TYPE_ADS:
				shop = new AdsWorkshop(context, inflater);
				break;
			case VIEW_TYPE_POPULAR:
				shop = new BrandListWorkshop(context, inflater);
				break;
			case VIEW_TYPE_HEAD:
				shop = new LHBrandheadWorkshop(context, inflater);
				break;
			case VIEW_TYPE_SCROLL_DAILY:
				shop = new LHScrollDailyWorkShop(context, inflater);
				break;
			case VIEW_TYPE_HAPPY_LIFE:
				shop = new HappyLifeWorkshopV5(context, inflater);
				break;
			case VIEW_TYPE_FAVORITE:
				shop = new FavoriteWorkShop(context, inflater);
				break;
			case VIEW_TYPE_SCROLL_CATEGORY:
				shop = new ScrollCategoryWorkShop(context, inflater);
				break;
			case VIEW_TYPE_SCROLL_BRAND_SHOP:
				shop = new LHScrollBrandShopWorkShop(context, inflater);
				break;
			case VIEW_TYPE_BRAND_SHOP_V2:
				shop = new LHBrandShopV2(context, inflater);
				break;
			case VIEW_TYPE_LIANHUATOOL:
				shop = new LianhuaToolWorkShop(context, inflater);
				break;
			case VIEW_TYPE_LIANHUATOOL_V2:
				shop = new LianhuaToolV2WorkShop(context, inflater);
				break;
			case VIEW_TYPE_STATION:
				shop = new LHScrollStation(context, inflater);
				break;
			case VIEW_TYPE_ADS_V2:
				shop = new AdsWorkshopV2(context, inflater);
				break;
			case VIEW_TYPE_NO_SERVER_SHOP_ITEM:
				shop = new LHNoServerShopItemWorkshop(context, inflater);
				break;
			case VIEW_TYPE_HOME_BOTTOM:
				shop = new BottomStubShop(context, inflater);
				break;
			case VIEW_TYPE_SEARCH_BAR:
				shop = new LHSearchBar(context, inflater);
				break;

			case VIEW_TYPE_STATION_v2:
				shop = new LHStationV2(context, inflater);
				break;
			case VIEW_TYPE_BRAND_DIVISION:
				shop = new Fence(context, inflater);
				break;

			case VIEW_TYPE_QUICK_TOOL:
				shop = new LHQuickTool(context, inflater);
				break;
			case VIEW_TYPE_LH_ACTIVE_V1:
				shop = new LHActiveWorkshopV2(context, inflater);
				break;

			case VIEW_TYPE_SELECET_MARKET_ACT:
				shop = new LHMarketAct(context, inflater);
				break;
			case VIEW_TYPE_MESSAGE:
				shop = new MsgScreen(context, inflater);
				break;
			case VIEW_TYPE_HOME_TOP:
				shop = new LHHomeTop(context, inflater);
				break;
		}

		// Only workshops that were found are cached, so an unknown type runs the switch again on
		// each call and keeps returning null.
		if (shop != null)
			workshopMap.put(viewType, shop);

		return shop;
	}
}
