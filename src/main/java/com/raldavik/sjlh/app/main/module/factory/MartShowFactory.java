/*
 * Maps integer row view types to workshop objects that build list rows, creating each workshop
 * lazily and caching it per factory. A caller passes a view type to getWorkshop. The factory first
 * looks in its map, and only on a miss walks an if-else chain to construct the matching workshop.
 * That workshop gets the context and inflater set up in the constructor, so every workshop built
 * here shares one LayoutInflater. A given type returns the same instance on each later call, and
 * types without a branch yield null.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.HashMap;
import java.util.Map;

public class MartShowFactory {
    /**
     * View type codes. Values 0 to 29 form one contiguous block, and every value in that block has
     * a branch in getWorkshop; the later codes 31 to 42 have no branch there.
     */
    public static final int VIEW_TYPE_ADS = 0;
    public static final int VIEW_TYPE_CATEGORY = 1;
    public static final int VIEW_TYPE_SELF_SHOP = 2;
    public static final int VIEW_TYPE_POPULAR = 3;
    public static final int VIEW_TYPE_MOMENT_SHOW = 4;
    public static final int VIEW_TYPE_COMMODITY = 5;
    public static final int VIEW_TYPE_HEAD = 6;
    public static final int VIEW_TYPE_EMPTY_BANNER = 7;
    public static final int VIEW_TYPE_DAILY_SALE = 8;
    public static final int VIEW_TYPE_GROUP_BUY = 9;
    public static final int VIEW_TYPE_SCROLL_DAILY = 10;
    public static final int VIEW_TYPE_SCROLL_POPULAR = 11;
    public static final int VIEW_TYPE_BLOCK_ICON = 12;
    public static final int VIEW_TYPE_MOMENT_V4 = 13; // 当日新鲜美味三个图
    public static final int VIEW_TYPE_POPULAR_V4 = 14;
    public static final int VIEW_TYPE_THEME_BUY = 15;
    public static final int VIEW_TYPE_SCROLL_EVENT = 16;
    public static final int VIEW_TYPE_SCROLL_CATEGORY = 17;
    public static final int VIEW_TYPE_HAPPY_LIFE = 18;
    public static final int VIEW_TYPE_FAVORITE = 19;
    public static final int VIEW_TYPE_FAVORITE_HEADER = 20;

    public static final int VIEW_TYPE_HEAD_V4_5 = 21;
    public static final int VIEW_TYPE_LH_ACTIVE_V1 = 22;
    public static final int VIEW_TYPE_LH_ACTION_ADS = 23;
    public static final int VIEW_TYPE_NO_SERVER_HEAD = 24;//没有接口时的品牌头
    public static final int VIEW_TYPE_NO_SERVER_SHOP_ITEM = 25;//没有接口时的店铺行
    public static final int VIEW_TYPE_LIANHUATOOL = 26;
    public static final int VIEW_TYPE_NO_SERVER_SHOW = 27;//没有接口的展示图
    public static final int VIEW_TYPE_ADS_V2 = 28;
    public static final int VIEW_TYPE_SCROLL_BRAND_SHOP = 29;

    /**
     * Codes 34 to 42, like 31 to 33 further down, are not handled by getWorkshop, so it returns
     * null for them.
     */
    public static final int VIEW_TYPE_BRAND_SHOP_V2 = 34;
    public static final int VIEW_TYPE_HOME_TOP = 35;
    public static final int VIEW_TYPE_HOME_TITLE = 36;
    public static final int VIEW_TYPE_HOME_BOTTOM = 37;
    public static final int VIEW_TYPE_BRAND_DIVISION = 38;
    public static final int VIEW_TYPE_SEARCH_BAR = 39;
    public static final int VIEW_TYPE_SELECET_MARKET_ACT = 40;
    public static final int VIEW_TYPE_LIANHUATOOL_V2 = 41;
    public static final int VIEW_TYPE_STATION_v2 = 42;


    /**
     * Equals 30, the number of codes in the contiguous range 0 to 29.
     */
    public static final int VIEW_TYPE_COUNT = 30;

    public static final int VIEW_TYPE_MESSAGE = 33;//消息
    public static final int VIEW_TYPE_QUICK_TOOL = 32;//工具条
    public static final int VIEW_TYPE_STATION = 31;

    /**
     * Context and inflater are set once in the constructor and handed to every workshop this
     * factory builds.
     */
    protected Context context = null;
    protected LayoutInflater inflater = null;
    /**
     * Cache keyed by view type; it is filled only by getWorkshop and nothing in this class removes
     * entries.
     */
    protected Map<Integer, AbstractViewWorkshop> workshopMap = null;

    /**
     * LayoutInflater.from needs a non-null Context, so ctx must not be null.
     */
    public MartShowFactory(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
        workshopMap = new HashMap<Integer, AbstractViewWorkshop>();
    }

    /**
     * Returns the cached workshop for viewtype if present; otherwise builds one from the chain
     * below, caches it and returns it. Example: the first call with 13 constructs a MealsWorkshop,
     * and a second call with 13 returns that same object without constructing again.
     */
    public AbstractViewWorkshop getWorkshop(int viewtype) {
        AbstractViewWorkshop workshop = null;
        workshop = workshopMap.get(viewtype);
        // A null map entry counts as a miss, so a type with no branch, for example 35, goes
        // through the whole chain on every call and stores null again each time.
        if (null != workshop) {
            return workshop;
        }
        // Each branch compares against a distinct constant, so branch order does not change the
        // result; adding a new type needs both a constant above and a branch here, or callers get
        // null.
        if (viewtype == VIEW_TYPE_ADS) {
            workshop = new AdsWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_ADS_V2) {
            workshop = new AdsWorkshopV2(context, inflater);
        } else if (viewtype == VIEW_TYPE_CATEGORY) {
            workshop = new CategoryWorkShopV4_5(context, inflater);
        } else if (viewtype == VIEW_TYPE_SELF_SHOP) {
            workshop = new BrickWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_POPULAR) {
            workshop = new BrandListWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_MOMENT_SHOW) {
            workshop = new ScrollBrandWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_COMMODITY) {
            workshop = new GridWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_HEAD) {
            workshop = new LHBrandheadWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_EMPTY_BANNER) {
            workshop = new EmptyBannerWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_DAILY_SALE) {
            workshop = new DailySaleWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_GROUP_BUY) {
            workshop = new GroupWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_SCROLL_POPULAR) {
            workshop = new ScrollPopularWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_BLOCK_ICON) {
            workshop = new BlockIconWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_MOMENT_V4) {
            workshop = new MealsWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_POPULAR_V4) {
            workshop = new PopularWorkshopV4(context, inflater);
        } else if (viewtype == VIEW_TYPE_THEME_BUY) {
            workshop = new ThemeBuyWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_SCROLL_EVENT) {
            workshop = new ScrollEventWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_SCROLL_CATEGORY) {
            workshop = new ScrollCategoryWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_HAPPY_LIFE) {
            workshop = new HappyLifeWorkshopV5(context, inflater);
        } else if (viewtype == VIEW_TYPE_FAVORITE) {
            workshop = new FavoriteWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_FAVORITE_HEADER) {
            workshop = new FavoriteHeaderWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_HEAD_V4_5) {
            workshop = new BrandHeadWorkshopV4_5(context, inflater);
        } else if (viewtype == VIEW_TYPE_LH_ACTIVE_V1) {
            workshop = new LHActiveWorkshopV2(context, inflater);
        } else if (viewtype == VIEW_TYPE_LH_ACTION_ADS) {
            workshop = new LHActionAdsWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_NO_SERVER_HEAD) {
            workshop = new LHNoServerHeadWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_NO_SERVER_SHOP_ITEM) {
            workshop = new LHNoServerShopItemWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_LIANHUATOOL) {
            workshop = new LianhuaToolWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_SCROLL_DAILY) {
            workshop = new LHScrollDailyWorkShop(context, inflater);
        } else if (viewtype == VIEW_TYPE_NO_SERVER_SHOW) {
            workshop = new LHNoServerShowWorkshop(context, inflater);
        } else if (viewtype == VIEW_TYPE_SCROLL_BRAND_SHOP) {
            workshop = new LHScrollBrandShopWorkShop(context, inflater);
        }
        // Stores the result even when it is null.
        workshopMap.put(viewtype, workshop);
        return workshop;
    }

}
