/*
 * Parses raw shop-page response bytes into a JSONArray of Tangram card data. onCreate must run
 * first: it initialises TangramBuilder with an image setter that forwards to the IImageLoader
 * module, and it fills mallBrickTrans, the map from style string to transformer that both parse
 * paths read. parse picks a path by response class. The home path reads a style map from the
 * mallContentStyleV1 entry, orders its bricks by integer key and hands each brick its own entry
 * string, concatenating the results; the category path sends the whole entry to one transformer.
 * Any missing piece or exception yields null instead of throwing.
 */
package com.garsabex.mall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.runtime.IImageLoader;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.ITangram;
import com.raldavik.runtime.ModuleManager;
import com.garsabex.mall.bean.MallBrick;
import com.garsabex.mall.bean.MallBrickStyle;
import com.garsabex.mall.bean.MallCategoryResponse;
import com.garsabex.mall.bean.MallHomeResponse;
import com.garsabex.mall.bean.transform.BrickTransformCyclePage;
import com.garsabex.mall.bean.transform.BrickTransformItemSale;
import com.garsabex.mall.bean.transform.BrickTransformShopBanner;
import com.garsabex.mall.bean.transform.BrickTransformThreeAct;
import com.garsabex.mall.bean.transform.BrickTransformTodaySale;
import com.garsabex.mall.bean.transform.CategoryTransformItemSale;
import com.garsabex.mall.bean.transform.MallBrickTransform;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.util.IInnerImageSetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 购物页所有的数据都在这儿解析处理
 */
public class TangramModule extends IModule implements ITangram {
    /**
     * Style names for brick layouts; in this class only STYLE_CATEGORY_FLOOR is read, as the
     * lookup key for the category transformer.
     */
    public static final String STYLE_MALL_CYCLE_PAGE = "mallCyclePage"; //无限循环子model
    public static final String STYLE_MALL_SHOP_BANNER = "mallShopBanner"; //tab列表广告子model
    public static final String STYLE_MALL_THREE_ACT = "mallThreeActStyle"; //头部三个活动子model
    public static final String STYLE_MALL_TODAY_SALE = "mallTodaySale"; //福袋子model
    public static final String STYLE_MALL_ITEM_SALE = "mallItemSale"; //商品子model
    public static final String STYLE_CATEGORY_FLOOR = "localCategoryFloor"; //category楼层商品

    /**
     * Key in the home response entry whose string value holds the JSON style map describing every
     * brick.
     */
    public static final String CONTENT_STYLE_MALL = "mallContentStyleV1"; //装修content样式

    /**
     * Transformers keyed by the style each one reports; filled in onCreate, and a later
     * transformer reporting the same style replaces an earlier one.
     */
    private Map<String, MallBrickTransform> mallBrickTrans = new HashMap<>();
    /**
     * The anonymous subclass keeps the generic type, so fastjson builds a LinkedHashMap with
     * Integer keys that keeps the JSON order until sorting.
     */
    private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, MallBrickStyle>>() {
    };

    /**
     * Orders bricks by ascending sort key, which the home path copies from the style map key; e.g.
     * keys 3, 1, 2 sort to 1, 2, 3. A null brick compares as equal.
     */
    private Comparator cellComparator = new Comparator<MallBrick>() {
        @Override
        public int compare(MallBrick o1, MallBrick o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            int sort1 = o1.getSortKey();
            int sort2 = o2.getSortKey();
            return sort1 < sort2 ? -1 : 1;
        }
    };

    /**
     * Registers each transformer under the style it reports, so cellTransform can find one from a
     * brick's layout style; mContext must already be set.
     */
    private void initMallBrickTransformer() {
        BrickTransformCyclePage cyclePage = new BrickTransformCyclePage(mContext);
        mallBrickTrans.put(cyclePage.getBrickStyle(), cyclePage);
        BrickTransformItemSale itemSale1 = new BrickTransformItemSale(mContext);
        mallBrickTrans.put(itemSale1.getBrickStyle(), itemSale1);
        BrickTransformShopBanner shopBanner = new BrickTransformShopBanner(mContext);
        mallBrickTrans.put(shopBanner.getBrickStyle(), shopBanner);
        BrickTransformThreeAct threeAct = new BrickTransformThreeAct(mContext);
        mallBrickTrans.put(threeAct.getBrickStyle(), threeAct);
        BrickTransformTodaySale todaySale = new BrickTransformTodaySale(mContext);
        mallBrickTrans.put(todaySale.getBrickStyle(), todaySale);
        CategoryTransformItemSale itemSale = new CategoryTransformItemSale(mContext);
        mallBrickTrans.put(itemSale.getBrickStyle(), itemSale);
    }


    @Override
    public void onCreate() {
        // The loader module is looked up on every image request, so images are skipped without
        // error while no IImageLoader module is registered.
        TangramBuilder.init(mContext, new IInnerImageSetter() {
            @Override
            public <IMAGE extends ImageView> void doLoadImageUrl(@NonNull IMAGE imageView, @Nullable String url) {
                IImageLoader loader = ModuleManager.getModule(IImageLoader.class);
                if (loader != null) {
                    loader.displayImage(imageView, url);
                }
            }
        }, ImageView.class);
        initMallBrickTransformer();
    }

    @Override
    protected void appLaunch() {
    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    public String getName() {
        // Returns the interface name rather than this class's name as the module name.
        return ITangram.class.getName();
    }


    @Override
    public JSONArray parse(byte[] data, Class clazz) {
        // Classes are compared by identity, so a subclass of either response type falls through to
        // null.
        if (MallHomeResponse.class == clazz) {
            return transformMallHomeResponse(data);
        } else if (MallCategoryResponse.class == clazz) {
            return transformMallCategoryResponse(data);
        }
        return null;
    }

    private JSONArray transformMallCategoryResponse(byte[] data) {
        try {
            //这里json数据是以content为最外层数据，但详细内容因为子brick类型不一样，所以要分别提取。
            MallCategoryResponse response = JSON.parseObject(data, MallCategoryResponse.class);
            Log.d("simply", "response:" + response);
            if (response == null) {
                return null;
            }
            // Category data always goes through this one transformer, called with no style object.
            MallBrickTransform transform = mallBrickTrans.get(STYLE_CATEGORY_FLOOR);
            Log.d("simply", "transform:" + transform);
            if (transform == null) {
                return null;
            }
            //这里分别按每个brick类型去处理数据，最终返回给adapter展示的是手淘格式的tangramJosn。
            List<Object> objects = transform.brickTransform(null, response.getEntry());
            // An empty transform result is treated like a failure and gives null rather than an
            // empty array.
            if (objects == null || objects.isEmpty()) {
                return null;
            }
            return new JSONArray(objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private JSONArray transformMallHomeResponse(byte[] data) {
        try {
            //这里json数据是以content为最外层数据，但详细内容因为子brick类型不一样，所以要分别提取。
            MallHomeResponse response = JSON.parseObject(data, MallHomeResponse.class);
            if (response == null) {
                return null;
            }
            Map<String, String> entry = response.getEntry();
            if (entry == null) {
                return null;
            }
            // The style map is itself a JSON string stored inside the entry map; if the key is
            // missing, fastjson either returns null or throws, and both end in a null result.
            Map<Integer, MallBrickStyle> style = (Map<Integer, MallBrickStyle>) JSON.parseObject(entry.get(CONTENT_STYLE_MALL), typeReference);
            if (style == null) {
                return null;
            }
            List<MallBrickStyle> brickStyles = new ArrayList<>();
            for (Map.Entry<Integer, MallBrickStyle> styleEntry : style.entrySet()) {
                MallBrickStyle brickStyle = styleEntry.getValue();
                // Copies the map key into the brick so the comparator can still order bricks once
                // they are out of the map.
                brickStyle.setSortKey(styleEntry.getKey());
                brickStyles.add(brickStyle);
            }
            // Makes page order follow the numeric keys, e.g. keys 10 and 2 put brick 2 first
            // whatever the JSON order.
            Collections.sort(brickStyles, cellComparator); //排序

            List<Object> itemsList = new ArrayList<>();
            //这里分别按每个brick类型去处理数据，最终返回给adapter展示的是手淘格式的tangramJosn。
            for (MallBrickStyle brickStyle : brickStyles) {
                List<Object> objects = cellTransform(entry, brickStyle);
                // A brick whose style has no registered transformer yields null and is skipped, so
                // one unknown style does not drop the whole page.
                if (objects == null) {
                    continue;
                }
                itemsList.addAll(objects);
            }

            // Unlike the category path, an empty list here still gives an empty JSONArray.
            return new JSONArray(itemsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Finds the transformer by the brick's layout style and feeds it the entry string stored under
     * the brick's layout name; e.g. a brick named "a" receives entry.get("a"), which is null when
     * the entry has no such key.
     */
    private List<Object> cellTransform(Map<String, String> entry, MallBrickStyle brickStyle) {
        String style = brickStyle.getLayoutStyle();
        String name = brickStyle.getLayoutName();
        MallBrickTransform brickTransform = mallBrickTrans.get(style);
        if (brickTransform == null) {
            return null;
        }
        String brickEntry = entry.get(name);
        return brickTransform.brickTransform(brickStyle, brickEntry);
    }

}
