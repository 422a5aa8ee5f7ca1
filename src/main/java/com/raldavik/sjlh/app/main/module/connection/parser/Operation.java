/*
 * Turns the home operation response into one ordered list of display rows in contentRows. The
 * response is first split into pairs of top-level key and raw JSON text, and each pair goes to the
 * model registered in jsonMaps under that key. The models' rows are then joined in an order the
 * response chooses. With a content style, its cells fix the order; without one,
 * fromJSONStringBlow3P3 swaps in a smaller legacy registry, orders by the operation-order model
 * and falls back to byDefault. setContentStyle(int) must run before fromJSONString for its values
 * to apply, and the side models (paging, scene, icons, focus, coupons, shop sign) are read back
 * through getters.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.model.ActionAds;
import com.raldavik.sjlh.app.main.model.Ads;
import com.raldavik.sjlh.app.main.model.Ads2;
import com.raldavik.sjlh.app.main.model.BlockIconShow;
import com.raldavik.sjlh.app.main.model.BottomAds;
import com.raldavik.sjlh.app.main.model.BrandShopV2;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.Cooperation;
import com.raldavik.sjlh.app.main.model.DailySale;
import com.raldavik.sjlh.app.main.model.DeliveryShopSign;
import com.raldavik.sjlh.app.main.model.FavoriteShow;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.GroupBuy;
import com.raldavik.sjlh.app.main.model.HappyLifeShow;
import com.raldavik.sjlh.app.main.model.HeadStyle;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.HomeOperationOrder;
import com.raldavik.sjlh.app.main.model.HomeTitle;
import com.raldavik.sjlh.app.main.model.HomeTop;
import com.raldavik.sjlh.app.main.model.IconList;
import com.raldavik.sjlh.app.main.model.LHActiveMartShowV1;
import com.raldavik.sjlh.app.main.model.LianhuaTool;
import com.raldavik.sjlh.app.main.model.LianhuaToolV2;
import com.raldavik.sjlh.app.main.model.MarketAct;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MomentShow;
import com.raldavik.sjlh.app.main.model.MomentShowV4;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.model.NoPaddingBanner;
import com.raldavik.sjlh.app.main.model.Popular;
import com.raldavik.sjlh.app.main.model.PopularShowV4;
import com.raldavik.sjlh.app.main.model.QuickTool;
import com.raldavik.sjlh.app.main.model.Scene;
import com.raldavik.sjlh.app.main.model.ScrollBrandShopShow;
import com.raldavik.sjlh.app.main.model.ScrollCategoryShow;
import com.raldavik.sjlh.app.main.model.ScrollDailyShow;
import com.raldavik.sjlh.app.main.model.ScrollEventShow;
import com.raldavik.sjlh.app.main.model.ScrollGroupShow;
import com.raldavik.sjlh.app.main.model.ScrollPopularShow;
import com.raldavik.sjlh.app.main.model.SearchBar;
import com.raldavik.sjlh.app.main.model.SelfShop;
import com.raldavik.sjlh.app.main.model.SelfShopBanner;
import com.raldavik.sjlh.app.main.model.Station;
import com.raldavik.sjlh.app.main.model.StationV2;
import com.raldavik.sjlh.app.main.model.ThemeBuyShow;
import com.raldavik.sjlh.common.model.BaseModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Operation extends ConnectionBean {

    /**
     * Parses the response into an insertion-ordered map from key to the raw JSON text of each
     * value. Each model then parses only its own slice, and iteration follows the response order.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>(){};

    /**
     * Derived as value - 1 in setContentStyle(int) and pushed into three models at the start of
     * each parse.
     */
    private int homeIndex = 0;


    private Ads ads = new Ads();
    private Ads2 ads2 = new Ads2();
    private ActionAds actionAds = new ActionAds();
    private Category category = new Category();
    private LianhuaTool lianhuaTool = new LianhuaTool();
    private LianhuaToolV2 mLianhuaToolV2 = new LianhuaToolV2();
    private SelfShop selfShop = new SelfShop();
    private QuickTool quickTool = new QuickTool();
    private Popular popular = new Popular();
    private SelfShopBanner frameBanner = new SelfShopBanner();
    private MomentShow momentShow = new MomentShow();

    private Cooperation brandShop = new Cooperation();
    private BrandShopV2 brandShopV2 = new BrandShopV2();

    private BottomAds bottomAds = new BottomAds();


    /**
     * Not in the registry. Its parsed style cells decide which models are used and in what order.
     * setContentStyle(ContentStyle) replaces it.
     */
    private ContentStyle contentStyle = new ContentStyle();
    private ArrivesStyle arrivesStyle = new ArrivesStyle();
    private HomeOperationOrder operationOrder = new HomeOperationOrder();
    private DailySale dailySale = new DailySale();
    private GroupBuy groupBuy = new GroupBuy();
    private ScrollDailyShow scrollingDaily = new ScrollDailyShow();
    private ScrollGroupShow scrollingGroup = new ScrollGroupShow();
    private ScrollPopularShow scrollingPopular = new ScrollPopularShow();
    private BlockIconShow blockIcon = new BlockIconShow();
    private NoPaddingBanner noPaddingBanner = new NoPaddingBanner();
    private MomentShowV4 momentShowV4 = new MomentShowV4();
    private PopularShowV4 popularShowV4 = new PopularShowV4();
    private ThemeBuyShow themeBuyShow = new ThemeBuyShow();
    private HappyLifeShow happyLifeShow= new HappyLifeShow();
    private ScrollEventShow scrollEventShow=new ScrollEventShow();
    private ScrollCategoryShow scrollCategoryShow=new ScrollCategoryShow();
    private FavoriteShow favoriteShow=new FavoriteShow();
    private ZXPaging mZXPaging = new ZXPaging();
    private FocusShow focusShow = new FocusShow();
    private HomeCouponShow homeCouponShow = new HomeCouponShow();
    private Scene scene = new Scene();
    private LHActiveMartShowV1 lhActiveShow = new LHActiveMartShowV1();
    private IconList iconList = new IconList();
    private ScrollBrandShopShow mScrollBrandShopShow = new ScrollBrandShopShow();
    private Station mStation = new Station();
    private StationV2 mStationV2 = new StationV2();
    private MsgAisle msgAisle = new MsgAisle();
    private HomeTop homeTop = new HomeTop();
    private HomeTitle homeTitle = new HomeTitle();
    /**
     * Not put into jsonMaps. It is filled by the separate shop-sign pass after the style cells are
     * processed.
     */
    private DeliveryShopSign mShopSign = new DeliveryShopSign();
    private SearchBar mSearchBar = new SearchBar();
    private MarketAct marketAct = new MarketAct();
    /**
     * Snapshot of the full registry built in the constructor. It restores jsonMaps after the
     * legacy path has cleared and refilled it.
     */
    private Map<String, BaseModel> styleMaps;



    /**
     * Registers each layout model under its own key, where a later put with an equal key replaces
     * an earlier one. contentStyle, focusShow, homeCouponShow and mShopSign are left out and
     * handled separately in fromJSONString.
     */
    public Operation() {

        jsonMaps.put(ads.getJSONKey(), ads);
        jsonMaps.put(ads2.getJSONKey(), ads2);

        jsonMaps.put(actionAds.getJSONKey(), actionAds);

        jsonMaps.put(category.getJSONKey(), category);
        jsonMaps.put(lianhuaTool.getJSONKey(), lianhuaTool);

        jsonMaps.put(selfShop.getJSONKey(), selfShop);
        jsonMaps.put(popular.getJSONKey(), popular);
        jsonMaps.put(momentShow.getJSONKey(), momentShow);

        jsonMaps.put(brandShop.getJSONKey(), brandShop);

        jsonMaps.put(bottomAds.getJSONKey(), bottomAds);

        jsonMaps.put(frameBanner.getJSONKey(), frameBanner);

        jsonMaps.put(operationOrder.getJSONKey(), operationOrder);
        jsonMaps.put(dailySale.getJSONKey(), dailySale);
        jsonMaps.put(groupBuy.getJSONKey(), groupBuy);
        jsonMaps.put(scrollingDaily.getJSONKey(), scrollingDaily);
        jsonMaps.put(scrollingGroup.getJSONKey(), scrollingGroup);
        jsonMaps.put(scrollingPopular.getJSONKey(),scrollingPopular);
        jsonMaps.put(blockIcon.getJSONKey(), blockIcon);
        jsonMaps.put(noPaddingBanner.getJSONKey(), noPaddingBanner);
        jsonMaps.put(momentShowV4.getJSONKey(), momentShowV4);
        jsonMaps.put(popularShowV4.getJSONKey(), popularShowV4);
        jsonMaps.put(themeBuyShow.getJSONKey(), themeBuyShow);

        jsonMaps.put(scrollEventShow.getJSONKey(),scrollEventShow);
        jsonMaps.put(scrollCategoryShow.getJSONKey(),scrollCategoryShow);

        jsonMaps.put(happyLifeShow.getJSONKey(), happyLifeShow);
        jsonMaps.put(favoriteShow.getJSONKey(), favoriteShow);
        jsonMaps.put(mZXPaging.getJSONKey(),mZXPaging);
        jsonMaps.put(scene.getJSONKey(),scene);

        jsonMaps.put(lhActiveShow.getJSONKey(), lhActiveShow);
        jsonMaps.put(iconList.getJSONKey(),iconList);
        jsonMaps.put(mScrollBrandShopShow.getJSONKey(),mScrollBrandShopShow);
        jsonMaps.put(mStation.getJSONKey(), mStation);
        jsonMaps.put(quickTool.getJSONKey(), quickTool);
        jsonMaps.put(brandShopV2.getJSONKey(), brandShopV2);
        jsonMaps.put(homeTop.getJSONKey(), homeTop);
        jsonMaps.put(homeTitle.getJSONKey(), homeTitle);
        jsonMaps.put(msgAisle.getJSONKey(), msgAisle);
        jsonMaps.put(mSearchBar.getJSONKey(), mSearchBar);
        jsonMaps.put(marketAct.getJSONKey(), marketAct);
        jsonMaps.put(mLianhuaToolV2.getJSONKey(), mLianhuaToolV2);
        jsonMaps.put(mStationV2.getJSONKey(), mStationV2);
        // Copied after all puts, so the snapshot keeps the same insertion order.
        styleMaps = new LinkedHashMap<String, BaseModel>(jsonMaps);
    }

    @Override
    public void fromJSONString(String json) {
        try {
            // Cleared first so each call rebuilds the rows from scratch. If parsing yields null,
            // the method returns with an empty list.
            contentRows.clear();
            LinkedHashMap<String, String> map;
            map = (LinkedHashMap<String, String>) JSON.parseObject(json, typeReference);
            if (map == null) {
                return;
            }

            // Set before any model parses, so the values take effect in this pass.
            noPaddingBanner.setHomeIndex(homeIndex);
            category.setHomeIndex(homeIndex);
            lianhuaTool.setHomeIndex(homeIndex);

            // Paging, scene and icon data are parsed before the branch, so they are handled on
            // both paths, even when their key is absent and the string is null.
            String zxPage = map.get(mZXPaging.getJSONKey());
            mZXPaging.fromJSONString(zxPage);

            String sceneStr = map.get(scene.getJSONKey());
            scene.fromJSONString(sceneStr);

            String iconJson = map.get(iconList.getJSONKey());
            iconList.fromJSONString(iconJson);

            // Without a content style, fall back to the fixed-key layout
            String contentStyleV = map.get(contentStyle.getJSONKey());
            if (!TextUtils.isEmpty(contentStyleV)) {
                contentStyle.fromJSONString(contentStyleV);
                // Restores the full registry, which an earlier legacy parse may have replaced with
                // its small key set.
                jsonMaps.clear();
                jsonMaps.putAll(styleMaps);
            } else {
                // The legacy path returns here, so focus, coupon and shop-sign data are not read
                // for responses without a content style.
                fromJSONStringBlow3P3(map);
                return;
            }

            List<HeadStyle> headStyleList = contentStyle.getStyleCells();

            // Rows are appended in the order of the style cells. layoutName picks the data in the
            // response and layoutStyle picks the model, so two cells with the same style reuse one
            // model instance with different data. Cells whose style has no registered model are
            // skipped.
            for (HeadStyle headStyle : headStyleList) {
                String layoutName = headStyle.getLayoutName();
                String layoutStyle = headStyle.getLayoutStyle();
                String innerJson = map.get(layoutName);
                MartShow martShow = (MartShow) jsonMaps.get(layoutStyle);
                List<MartShowRow> innerRows;
                if (null != martShow) {
                    // A held model builds its rows without response data, and its rows take the
                    // style as their alias. It is used even when the response has nothing under
                    // the cell's name.
                    if (martShow.isHold()) {
                        martShow.fromJSONString(null);
                        innerRows = martShow.getContentRows();

                        if (null != innerRows) {
                            for (MartShowRow row : innerRows) {
                                row.setLayoutAlias(layoutStyle);
                            }
                            contentRows.addAll(innerRows);
                        }
                        continue;
                    }

                    // Otherwise a cell with no data adds nothing. The head style is applied after
                    // parsing, and the rows take the layout name as their alias.
                    if (!TextUtils.isEmpty(innerJson)) {
                        martShow.fromJSONString(innerJson);
                        martShow.updateHeadStyle(headStyle);

                        innerRows = martShow.getContentRows();
                        if (null != innerRows) {
                            for (MartShowRow row : innerRows) {
                                row.setLayoutAlias(layoutName);
                            }
                            contentRows.addAll(innerRows);
                        }
                    }
                }
            }

            // Separate pass over the same cells. If several cells use the shop-sign style, the
            // last one's data is what remains parsed.
            for (HeadStyle headStyle : headStyleList) {
                if(TextUtils.equals(headStyle.getLayoutStyle(),mShopSign.getJSONKey())){
                    String layoutName = headStyle.getLayoutName();
                    String shopSignJson = map.get(layoutName);
                    mShopSign.fromJSONString(shopSignJson);
                }
            }

            // Focus and coupon data sit under fixed top-level keys. When missing or empty, the
            // models keep what an earlier parse left.
            String focuseShowJson = map.get(focusShow.getJSONKey());
            if (!TextUtils.isEmpty(focuseShowJson)) {
                focusShow.fromJSONString(focuseShowJson);
            }

            String homeCouponStr = map.get(homeCouponShow.getJSONKey());
            if(!TextUtils.isEmpty(homeCouponStr)){
                homeCouponShow.fromJSONString(homeCouponStr);
            }
            addTestData();

        } catch (Exception e) {
            // Any exception ends the parse and leaves whatever rows were appended before it.
            e.printStackTrace();
        }
    }

    /**
     * Legacy layout path. It parses fixed keys into the models, hands the two banner models to
     * selfShop and category, then orders the non-empty models by the positions listed in
     * operationOrder. It does not clear contentRows itself; fromJSONString clears it before
     * calling here.
     */
    public void fromJSONStringBlow3P3(Map<String, String> map) {
        try {

            // The registry is rebuilt with these legacy keys only and stays that way until the
            // next content-style parse restores the full registry.
            jsonMaps.clear();
            jsonMaps.put("new-banner", ads);
            jsonMaps.put("actBanner", actionAds);
            jsonMaps.put("topCat", category);
            jsonMaps.put("jrfq_z", selfShop);
            jsonMaps.put("hdzy", popular);
            jsonMaps.put("changjing", momentShow);
            jsonMaps.put("brandShop", brandShop);

            jsonMaps.put("bottomActBanner", bottomAds);
            jsonMaps.put("jrfq_c", frameBanner);

            // The order model is registered under its own key, so the loop below parses the order
            // list from the response.
            jsonMaps.put(this.operationOrder.getJSONKey(), this.operationOrder);

            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            // Both lists are emptied before the entries are parsed and the banner models are
            // handed to them.
            selfShop.getContentRows().clear();
            category.getContentRows().clear();

            MartShow photoShow = null;
            MartShow actionShow = null;
            // Walks the response in its own order and ignores keys with no registered model. The
            // last SelfShopBanner and ActionAds parsed are remembered; either stays null when its
            // key is absent.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                MartShow show;
                if (null != (show = (MartShow) jsonMaps.get(key))) {
                    show.fromJSONString(value);
                    if (show instanceof SelfShopBanner) {
                        photoShow = show;
                    } else if (show instanceof ActionAds) {
                        actionShow = show;
                    }
                }
            }

            // The banner models are passed on even when null. They are skipped in the ordering
            // below, so they reach the output only through selfShop and category.
            selfShop.addSelfShopBanner((SelfShopBanner) photoShow);
            category.addActionBanner((ActionAds) actionShow);


            Map<Integer, MartShow> ordered = new HashMap<Integer, MartShow>();
            List<String> orders = operationOrder.getOperationOrder();

            // Every non-empty model except the two banners must have its key in the order list.
            // One missing key, or a null list, empties the map and stops the scan, so the whole
            // response falls back to byDefault. The lookup uses each model's getJSONKey(), which
            // need not equal the legacy key it was registered under.
            Iterator<Map.Entry<String, BaseModel>> itemIt = jsonMaps.entrySet().iterator();
            while (itemIt.hasNext()) {
                Map.Entry<String, BaseModel> item = itemIt.next();
                MartShow show = (MartShow) item.getValue();
                if (show instanceof SelfShopBanner || show instanceof ActionAds) {
                    continue;
                }
                if (!show.getContentRows().isEmpty()) {
                    int index = getOrderIndex(orders, show.getJSONKey());
                    if (index < 0) {
                        ordered.clear();
                        break;
                    }
                    ordered.put(index, show);
                }
            }

            if (ordered.isEmpty()) {
                byDefault();
                return;
            }

            // Emits rows by ascending order position. Only positions 0 to jsonMaps.size() - 1 are
            // scanned, ten with the entries above, so a model listed at position 10 or later adds
            // nothing. Example: an order list with popular's key at 0 and ads's key at 2 yields
            // popular's rows, then ads's.
            for (int i = 0; i < jsonMaps.size(); i++) {
                MartShow show = ordered.get(i);
                if (show != null) {
                    contentRows.addAll(show.getContentRows());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns the first position whose entry equals key. It returns -1 when
     * either argument is null or no entry matches.
     */
    private int getOrderIndex(List<String> orders, String key) {
        if (orders == null || key == null) {
            return -1;
        }

        for (int i = 0; i < orders.size(); i++) {
            String order = orders.get(i);
            if (key.equals(order)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The next fromJSONString parses the content style into this instance.
     */
    public void setContentStyle(ContentStyle contentStyle) {
        this.contentStyle = contentStyle;
    }

    /**
     * Fixed fallback order used when no usable operation order exists. frameBanner and actionAds
     * are not listed on their own; they were handed to selfShop and category.
     */
    private void byDefault() {
        if (!ads.getContentRows().isEmpty()) {
            contentRows.addAll(ads.getContentRows());
        }

        if (!category.getContentRows().isEmpty()) {
            contentRows.addAll(category.getContentRows());
        }

        if (!selfShop.getContentRows().isEmpty()) {
            contentRows.addAll(selfShop.getContentRows());
        }

        if (!popular.getContentRows().isEmpty()) {
            contentRows.addAll(popular.getContentRows());
        }
        if (!momentShow.getContentRows().isEmpty()) {
            contentRows.addAll(momentShow.getContentRows());
        }
        if (!brandShop.getContentRows().isEmpty()) {
            contentRows.addAll(brandShop.getContentRows());
        }
        if (!bottomAds.getContentRows().isEmpty()) {
            contentRows.addAll(bottomAds.getContentRows());
        }
    }

    /**
     * Sets the style key that fromJSONString reads and derives homeIndex from the same value; for
     * example, 1 gives key value 1 and homeIndex 0. Call it before fromJSONString, since the index
     * reaches the models only at the next parse. If contentStyle is null, only homeIndex changes.
     */
    public void setContentStyle(int value) {
        if (contentStyle != null) {
            contentStyle.setJSONKey(value);
        }
        homeIndex = value - 1;
    }

    public FocusShow getFocusShow(){
        return focusShow;
    }

    public HomeCouponShow getHomeCouponShow(){return homeCouponShow;}

    public ZXPaging getZXPaging(){return this.mZXPaging;}

    public Scene getScene(){return this.scene;}

    public IconList getIconList(){return this.iconList;}

    public DeliveryShopSign getShopSign(){
        return  mShopSign;
    }

    @Override
    public String getJSONKey() {
        return "adVO";
    }

    private void addTestData() {
    }

}
