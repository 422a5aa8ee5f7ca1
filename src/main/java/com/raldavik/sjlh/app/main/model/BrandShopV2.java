/*
 * Builds the "brandShopBannerV2" section from a map of integer keys to items. The item under key 0
 * becomes a standalone banner in a Popular.PopularRow. All other items go into one BrandShopV2Row,
 * which is sorted and then trimmed to a multiple of three. When the banner row is present, it is
 * added before the grouped row.
 */
package com.raldavik.sjlh.app.main.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Desc:
 * "brandShopBannerV2" data: a map of index to item (title, subTitle, contentUrl, imgUrl).
 */
public class BrandShopV2 extends MartShow{
    private TypeReference typeReference = new TypeReference<Map<Integer,BrandShopV2Item>>(){};

    @Override
    public void fromJSONString(String json) {
        try {
            contentRows.clear();
            // Only contentRows is cleared; the items live in the rows themselves.
            Map<Integer, BrandShopV2Item> map = (Map<Integer, BrandShopV2Item>) JSON.parseObject(json, typeReference);
            Set<Map.Entry<Integer, BrandShopV2Item>> entries = map.entrySet();
            Iterator<Map.Entry<Integer, BrandShopV2Item>> iter = entries.iterator();
            if (!iter.hasNext()) {
                // An empty map leaves contentRows empty, with neither a banner nor a grouped row.
                return;
            }
            BrandShopV2Row row = new BrandShopV2Row();
            row.setParent(this);
            while (iter.hasNext()) {
                Map.Entry<Integer, BrandShopV2Item> entry = iter.next();
                // Key 0 is matched by value, so its position in the parsed map does not matter.
                if(entry.getKey().intValue() == 0){
                    //第一个。是单独的一个横幅宣传广告
                    BrandShopV2Item item = entry.getValue();
                    item.setSortedKey(entry.getKey());
                    Popular.PopularRow popularRow = new Popular.PopularRow();
                    popularRow.setParent(this);
                    popularRow.getMartShowCells().add(item);
                    this.contentRows.add(popularRow);
                }else {
                    //其他的商家都放进同一个row
                    BrandShopV2Item cell = entry.getValue();
                    cell.setSortedKey(entry.getKey());
                    row.getMartShowCells().add(cell);
                }
            }

            //排序
            Collections.sort(row.getMartShowCells(), cellComparator);

            //判断条目是否是完整的三个
            filterBrandShopItem(row);

            //添加row
            this.contentRows.add(row);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  确保每个item都是在3的整数倍，靠后面的舍弃
     */
    private void filterBrandShopItem(MartShowRow row){
        // Example: 8 items give remain 2, so the loop removes the last item twice and leaves 6; 9
        // items give remain 0 and nothing is removed.
        int remain = row.getMartShowCells().size()%BrandShopV2Row.ROW_ACCOUNT;
        if(remain != 0){
            List<MartShowCell> martShowCells = row.getMartShowCells();
            int count = martShowCells.size();
            for (int i = 0; i < remain; i++){
                // count is refreshed after each removal so the next pass removes the new last
                // element.
                martShowCells.remove(count-1);
                count = martShowCells.size();
            }
        }
    }

    @Override
    public String getJSONKey() {
        return "brandShopBannerV2";
    }

    public static class BrandShopV2Row extends MartShowRow{
        /**
         * Group size; filterBrandShopItem trims the grouped row to a multiple of this value.
         */
        public static final int ROW_ACCOUNT =  3;

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_BRAND_SHOP_V2;
        }
    }

    public static class BrandShopV2Item extends MartShowCell{
        private String imgUrl;
        private String contentUrl;
        private String title;
        private String subTitle;


        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }
    }
}
