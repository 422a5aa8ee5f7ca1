/*
 * Builds the cards for a category detail page directly from a MallCategoryEntry rather than from
 * keyed brick entries, which is why brickTransform is overridden and buildCard returns null. An
 * activity banner image comes first when activityVo has an activityBigPic. It is followed by a
 * fixed title and a one-column list of sale items from hotItem. mapData renames each hot item's
 * fields to new keys and assembles its detail link.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;
import android.util.Log;

import com.raldavik.sjlh.common.base.UrlProvider;
import com.garsabex.mall.R;
import com.garsabex.mall.bean.MallBrickStyle;
import com.garsabex.mall.bean.MallCategoryResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 瀑布流分类二级页转化
 * Vertical List Product
 */
public class CategoryTransformItemSale extends MallBrickTransform {

    public CategoryTransformItemSale(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "localCategoryFloor";
    }

    @Override
    public List<Object> brickTransform(MallBrickStyle brickStyle, Object item) {
        Log.d("simply", "brickTransform json:" + item);

        // Any other input type, including null, returns null rather than an empty list.
        if (! (item instanceof MallCategoryResponse.MallCategoryEntry)) {
            return null;
        }

        MallCategoryResponse.MallCategoryEntry categoryEntry = (MallCategoryResponse.MallCategoryEntry) item;
        if (categoryEntry == null) {
            return null;
        }

        Map<String, Object> activityVo = categoryEntry.getActivityVo();

        List<Object> objects = obtainList();
        if (activityVo != null) {

            String imageUrl = (String) activityVo.get("activityBigPic");
            String contentUrl = (String) activityVo.get("contentUrl");

            // The banner needs only the image URL; a null contentUrl is still passed on. Unlike
            // the brick banners, no spmContent is attached. Its ratio of 1.725 and its qb_px_30
            // margins match the single-image banner card.
            if (imageUrl != null) {
                Map<String, Object> container = obtainMap();
                optType(container, "container-oneColumn");

                Map<String, Object> style = obtainMap();
                optAspectRatio(style, "1.725");
                optMargin(style, 0, getDp(R.dimen.qb_px_30), 0, getDp(R.dimen.qb_px_30));

                optStyle(container, style);

                List<Object> images = obtainList();
                Map<String, Object> image = obtainMap();
                optType(image, "sdg-container-image");
                optImageUrl(image, imageUrl);
                optContentUrl(image, contentUrl);
                images.add(image);
                optItems(container, images);
                objects.add(container);
            }
        }
        List<Map<String, Object>> hotItems = categoryEntry.getHotItem();
        // The title and the list are skipped together when hotItem is null or empty. An entry with
        // neither part yields an empty card list.
        if (hotItems != null && ! hotItems.isEmpty()) {

            // Fixed title text, added before the hot item column.
            addTitle(objects, "\u70ed \u5356 \u63a8 \u8350");

            Map<String, Object> oneColumn = obtainMap();
            optType(oneColumn, "container-oneColumn");
            Map<String, Object> containerStyle = obtainMap();
            optVGap(containerStyle, 10);
            optPadding(containerStyle, 10, 0, 10, 0);
            optStyle(oneColumn, containerStyle);

            List<Object> items = obtainList();

            for (Map<String, Object> hotItem : hotItems) {

                Map<String, Object> item1 = obtainMap();
                optType(item1, "sdg-container-sale-item");
                optStyle(item1, new Object());

                Object translateData = mapData(hotItem);
                optData(item1, translateData);
                items.add(item1);
            }
            optItems(oneColumn, items);
            objects.add(oneColumn);
        }
        return objects;
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {
        return null;
    }

    /**
     * 接口数据未对应上模板，需要进行简单数据转换
     */
    private Object mapData(Map<String, Object> data) {
        // Null data gives an empty map. Otherwise, fields such as price, quantity, name, id and
        // bigPicUrl are copied under new names, and values missing from data are stored as null.
        Map<String, Object> map = obtainMap();
        if (data == null) {
            return map;
        }

        map.put("itemPrice", data.get("price"));
        map.put("itemPromotionPrice", data.get("promotionPrice"));
        map.put("stock", data.get("quantity"));
        map.put("shopId", data.get("shopId"));
        map.put("property", data.get("property"));
        map.put("itemDesc", data.get("description"));
        map.put("itemName", data.get("name"));
        map.put("itemId", data.get("id"));
        map.put("imgUrl", data.get("bigPicUrl"));

        // The detail link is the configured detail prefix followed by a query string; with id 123
        // and shopId 45 it ends in shopIds=45&itemId=123. Both id and shopId must be Integer
        // values, since the (int) casts throw on null or other types.
        String prefixConfig = UrlProvider.getConfigUrl("detail");
        int itemId = (int) data.get("id");
        map.put("contentUrl", prefixConfig + "page=new-app-page&tspBar=true&native_cache=true&shopIds=" +
                (int) data.get("shopId") + "&itemId=" + itemId);
        map.put("itemHotIcon", data.get("cornerMarkImgUrl"));
        map.put("spmContent", data.get("spmContent"));

        return map;
    }

}
