/*
 * Holds the shops list read from a JSON array, keyed "shopList" through getJSONKey, along with the
 * landmark id it was loaded for. Callers can cut the list down to its first shop, add shops by
 * bare id, or merge in shops whose ids are not yet present. getShopsParam joins the ids with
 * commas for a request parameter. match compares landmark id and shop ids with another ShopList.
 * classifyShops fills the two deprecated lists from the current shops by businessType, so it has
 * to be called again after the shops change.
 */
package com.raldavik.sjlh.common.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopList extends BaseModel {

    List<Shop> shops = new ArrayList<Shop>();
    String landmarkId;      //首页定位时的地标id

    /**
     * These lists are filled only by classifyShops and go stale when shops changes.
     */
    @Deprecated
    List<Shop> oneHourShops = new ArrayList<Shop>(); //一小时达shop
    @Deprecated
    List<Shop> globalShops = new ArrayList<Shop>(); //全球购shop

    /**
     * These values match the businessType codes that classifyShops sorts on: 1 for one-hour shops
     * and 2 for global shops.
     */
    public static final int POSITION_ALL = -1;
    public static final int POSITION_ONE_HOUR = 1;
    public static final int POSITION_GLOBAL_SALE = 2;

    @Override
    public void fromJSONString(String jsonString) {
        try {
            // The list is cleared before parsing, so if parsing fails the exception is printed and
            // the list is left empty.
            shops.clear();
            List<Shop> shops2 = JSON.parseArray(jsonString, Shop.class);
            if (shops2 != null) {
                shops.addAll(shops2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 去掉未使用shop, 只保留第一个shop。
     */
    public void removeUnusedShops() {
        if (shops == null || shops.isEmpty()) {
            return;
        }
        // A list of three shops ends up holding only its first one; an empty or null list is left
        // as it is.
        Shop shop = shops.get(0);
        shops.clear();
        shops.add(shop);
    }

    public void addShopId(long shopId) {
        Shop shop = new Shop();
        // The long is narrowed to int, so an id outside the int range wraps around. The new Shop
        // has only its id set.
        shop.id = (int) shopId;
        shops.add(shop);
    }

    public List<Shop> getShops() {
        return shops;
    }

    /**
     * 合并店铺
     *
     * @param shopList
     */
    public void addShops(List<Shop> shopList) {
        if (shopList == null) {
            return;
        }

        for (Shop realShop : shopList) {

            if (realShop == null) {
                continue;
            }
            boolean isExistShop = false;
            // Shops are compared by id only, with a nested scan. Because each new shop is added to
            // shops at once, a second shop with the same id in shopList is skipped too.
            for (Shop homeShop : shops) {
                if (homeShop.id == realShop.id) {
                    isExistShop = true;
                    break;
                }
            }
            if (!isExistShop) {
                shops.add(realShop);
            }
        }

    }

    public String getShopsParam() {
        return getShopsParam(shops);
    }

    private String getShopsParam(List<Shop> shopList) {
        StringBuilder builder = new StringBuilder();
        // Ids are joined with a comma after every one but the last, e.g. ids 3, 7 and 9 give
        // "3,7,9". An empty or null list gives "".
        for (int i = 0; shopList != null && i < shopList.size(); i++) {
            Shop shop = shopList.get(i);
            if (i == shopList.size() - 1) {
                builder.append(shop.getId());
            } else {
                builder.append(shop.getId()).append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public String getJSONKey() {
        return "shopList";
    }

    /**
     * 区分出是全球购还是一小时达
     */
    public void classifyShops() {
        oneHourShops.clear();
        globalShops.clear();
        for (Shop shop : shops) {
            // Shops whose businessType is neither 1 nor 2 go into neither list.
            if (shop.getBusinessType() == 1) {
                oneHourShops.add(shop);
            } else if (shop.getBusinessType() == 2) {
                globalShops.add(shop);
            }
        }
    }

    public List<Shop> getOneHourShops() {
        return oneHourShops;
    }

    public List<Shop> getGlobalShops() {
        return globalShops;
    }

    /**
     * 比较两个ShopList数据是否一样
     *
     * @param shopList
     * @return
     */
    public boolean match(ShopList shopList) {
        // An argument that is null or has no shops never matches, so two empty lists compare as
        // different.
        if (shopList == null || shopList.getShops().size() < 1) {
            return false;
        }

        // TextUtils.equals treats two null landmark ids as equal.
        if (!TextUtils.equals(landmarkId, shopList.getLandmarkId())) {
            return false;
        }
        List<Shop> mShops = shopList.getShops();
        if (shops.size() != mShops.size()) {
            return false;
        }
        // Order is ignored: with equal sizes, each local id only needs to appear somewhere in the
        // other list.
        for (Shop localShop : shops) {
            boolean isFind = false;
            for (Shop newShop : mShops) {
                if (localShop.getId() == newShop.getId()) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                //  查找对应店铺失败
                return false;
            }
        }
        return true;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    public void clearShops() {
        if (shops != null) {
            shops.clear();
        }
    }
    public static class Shop implements Serializable {

        /**
         * A fixed serialVersionUID lets serialized Shop objects be read back while the field set
         * stays compatible.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        private String lng;
        private String lat;
        private int tag;
        private int status;
        private int type;        //商户类型
        private int itemNum;    //商品数量
        private String city;
        private String address;
        private String name;
        /**
         * Read by classifyShops, where 1 marks a one-hour shop and 2 marks a global shop.
         */
        private int businessType;  //业务类型
        private double dist;
        private String distDesc;
        private String logoPicUrl; //商户logo
        private String dayStartTime;
        private String dayEndTime;
        //逻辑字段
        private boolean lastSelect;


        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getLng() {
            return lng;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLat() {
            return lat;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public int getTag() {
            return tag;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setItemNum(int itemNum) {
            this.itemNum = itemNum;
        }

        public int getItemNum() {
            return itemNum;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCity() {
            return city;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }


        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public double getDist() {
            return dist;
        }

        public void setDist(double dist) {
            this.dist = dist;
        }

        public String getDistDesc() {
            return distDesc;
        }

        public void setDistDesc(String distDesc) {
            this.distDesc = distDesc;
        }

        public String getLogoPicUrl() {
            return logoPicUrl;
        }

        public void setLogoPicUrl(String logoPicUrl) {
            this.logoPicUrl = logoPicUrl;
        }

        public String getDayStartTime() {
            return dayStartTime;
        }

        public void setDayStartTime(String dayStartTime) {
            this.dayStartTime = dayStartTime;
        }

        public String getDayEndTime() {
            return dayEndTime;
        }

        public void setDayEndTime(String dayEndTime) {
            this.dayEndTime = dayEndTime;
        }

        public boolean isLastSelect() {
            return lastSelect;
        }

        public void setLastSelect(boolean lastSelect) {
            this.lastSelect = lastSelect;
        }
    }
}
