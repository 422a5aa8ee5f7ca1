/*
 * Builds a shop banner brick from entries keyed by position: key 0 holds the header image and
 * every other key holds one product. The output is an optional title bar, then a one-column header
 * image card at ratio 3.517 when key 0 has a value, then a horizontal scroll container of
 * brand-sell product cards. A null or empty map returns null, so callers must handle a missing
 * card list.
 */
package com.garsabex.mall.bean.transform;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.raldavik.utils.DisplayUtils;
import com.garsabex.mall.R;
import com.garsabex.mall.bean.MallBrickStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Horizontal List Product
 */
public class BrickTransformShopBanner extends MallBrickTransform {

    public BrickTransformShopBanner(Context context) {
        super(context);
    }

    @Override
    public String getBrickStyle() {
        return "mallShopBanner";
    }

    @Override
    public List<Object> buildCard(MallBrickStyle brickStyle, TreeMap<Integer, HashMap<String, Object>> mapTreeMap) {

        if (mapTreeMap == null || mapTreeMap.isEmpty()) {
            return null;
        }

        List<Object> objects = new ArrayList<>();

        // The title bar is one white text item showing the style's titleName, built only when
        // titleBar is exactly "true".
        if (brickStyle != null && TextUtils.equals(brickStyle.getTitleBar(), "true")) {
            Map<String, Object> titleBar = obtainMap();
            optType(titleBar, "container-oneColumn");
            Map<String, Object> titleStyle = obtainMap();
            optMargin(titleStyle, 25, 0, 10, 0);
            optStyle(titleBar, titleStyle);

            List<Object> textItems = obtainList();
            Map<String, Object> titleNameText = obtainMap();
            optType(titleNameText, "sdg-container-text");
            Map<String, Object> titleNameStyle = obtainMap();
            optText(titleNameStyle, brickStyle.getTitleName());
            optTextColor(titleNameStyle, "#ffffff");
            optStyle(titleNameText, titleNameStyle);
            textItems.add(titleNameText);

            optItems(titleBar, textItems);

            objects.add(titleBar);
        }

        //转换头部banner
        HashMap<String, Object> mapImage = mapTreeMap.get(0);
        if (mapImage != null) {
            Map<String, Object> headerBanner = obtainMap();
            optType(headerBanner, "container-oneColumn");
            Map<String, Object> style1 = obtainMap();
            style1.put("aspectRatio", "3.517");
            optMargin(style1, 0, 0, 10, 0);
            optStyle(headerBanner, style1);

            List<Object> items = obtainList();
            Map<String, Object> image = obtainMap();
            optType(image, "sdg-container-image");
            optImageUrl(image, mapImage.get("imgUrl"));
            optContentUrl(image, mapImage.get("contentUrl"));
            optSpmContent(image, mapImage);
            items.add(image);
            optItems(headerBanner, items);
            objects.add(headerBanner);
        }

        // header is true only when key 0 maps to a non-null value. Keys {0,1,2} give a header and
        // two products; {0} gives only the header; {1,2} give only the scroller. A map holding
        // just a null at key 0 yields an empty scroller.
        boolean header = mapTreeMap.get(0) != null;
        int size = mapTreeMap.size();
        if ((header && size > 1) || (!header && size > 0)) {
            //转换下面的横滑商品
            Map<String, Object> horizontal = obtainMap();
            Map<String, Object> style2 = obtainMap();
            // The page width and height and the scroll side margins are read as pixel dimensions
            // and passed through DisplayUtils.px2dip before going into the style map.
            Resources resources = mContext.getResources();
            style2.put("pageWidth", DisplayUtils.px2dip(mContext, resources.getDimension(R.dimen.qb_px_260)));
            style2.put("pageHeight", DisplayUtils.px2dip(mContext, resources.getDimension(R.dimen.qb_px_310)));
            style2.put("scrollMarginLeft", DisplayUtils.px2dip(mContext, resources.getDimension(R.dimen.qb_px_20)));
            style2.put("scrollMarginRight", DisplayUtils.px2dip(mContext, resources.getDimension(R.dimen.qb_px_20)));
            style2.put("hasIndicator", false);
            optMargin(style2, 0, 0, 10, 0);

            List<Object> items = obtainList();
            for (Integer key : mapTreeMap.keySet()) {
                // Key 0 is the header and is never repeated as a product. Negative keys sort first
                // and are treated as products.
                if (key == 0) {
                    continue;
                }
                HashMap<String, Object> item = mapTreeMap.get(key);
                Map<String, Object> product = obtainMap();
                //商品
                optType(product, "sdg-container-brand-sell");

                optStyle(product, new Object());

                // Entry values go to optData unchanged, including a null value.
                optData(product, item);

                items.add(product);
            }

            optType(horizontal, "container-scroll");
            optStyle(horizontal, style2);
            optItems(horizontal, items);
            objects.add(horizontal);
        }

        return objects;
    }

}
