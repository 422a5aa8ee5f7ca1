/*
 * Shop list for one landmark: fromJSONString fills shops from a JSON array, addShops and addShopId
 * extend it, and getShopsParam joins the ids into a comma-separated string. match compares two
 * lists by landmarkId and by their sets of shop ids, and classifyShops splits the shops into
 * one-hour and global lists by businessType. Every method works on the single mutable shops list,
 * which getShops returns as is.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopList extends BaseModel{

    /**
     * Ordered shop list; only addShops checks for duplicate ids before adding.
     */
    List<Shop> shops = new ArrayList<Shop>();
    String landmarkId;

    /**
     * Derived lists, refreshed only by classifyShops, so they fall behind once shops changes.
     */
    @Deprecated
    List<Shop> oneHourShops = new ArrayList<>();
    @Deprecated
    List<Shop> globalShops = new ArrayList<>();

    /**
     * Serializable shop entry whose id is the key for deduplication, matching and the parameter
     * string.
     */
    public static class Shop implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String lng;
        private String lat;
        private int tag;
        private int status;
        private int type;
        private int itemNum;
        private String city;
        private String address;
        private String name;

        private int businessType;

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
    }

    @Override
    public void fromJSONString(String string) {
        try {
            // Clearing comes before parsing, so a parse failure or a null result leaves shops
            // empty rather than holding the previous entries.
            shops.clear();
            List<Shop> list = JSON.parseArray(string,Shop.class);
            if (list != null) {
                shops.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeUnusedShops() {
        // Keeps only the first shop; an empty list stays empty.
        if(shops != null && !shops.isEmpty()) {
            Shop shop = shops.get(0);
            shops.clear();
            shops.add(shop);
        }
    }

    public void addShopId(long shopId){
        Shop shop = new Shop();
        // The shop carries only an id, narrowed from long to int, and is added without a duplicate
        // check.
        shop.setId((int) shopId);
        shops.add(shop);
    }
    public List<Shop> getShops() {
        return shops;
    }

    public void addShops(List<Shop> shops){
        if(shops == null)
            return;
        for(Shop shop: shops){
            if(shop == null)
                continue;
            // Linear scan for each incoming shop; because this.shops grows during the loop,
            // duplicates inside the argument list are dropped too, keeping the first.
            boolean find = false;
            for(Shop temp : this.shops){
                if(temp.getId() == shop.getId()){
                    find = true;
                    break;
                }
            }
            if(!find){
                this.shops.add(shop);
            }
        }
    }

    public String getShopsParam() {
        return getShopsParam(shops);
    }

    private String getShopsParam(List<Shop> shops) {
        // Example: ids 3, 7 and 9 give "3,7,9"; a null or empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; shops != null && i < shops.size(); i++) {
            if (i == shops.size() - 1) {
                sb.append(shops.get(i).getId());
            } else {
                sb.append(shops.get(i).getId());
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void classifyShops() {
        // Clearing first keeps repeated calls from duplicating entries; businessType 1 goes to
        // oneHourShops, 2 to globalShops, and any other value to neither.
        oneHourShops.clear();
        globalShops.clear();

        for(Shop shop: shops){
            if (shop.getBusinessType() == 1) {
                oneHourShops.add(shop);
            }else if (shop.getBusinessType() == 2) {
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
     * 判断数据只相等
     */
    public boolean match(ShopList sl) {
        // A null or empty other list never matches, and the landmarkIds must be equal, two nulls
        // counting as equal under TextUtils.equals.
        if(sl == null || sl.getShops().size() < 1) {
            return false;
        } else if(!TextUtils.equals(landmarkId, sl.getLandmarkId())) {
            return false;
        }

        boolean isEquals = true;
        boolean isExist = false;

        List<Shop> shops2 = sl.getShops();

        // 优先判断数量
        if(this.shops.size() != shops2.size()) {
            return false;
        }

        // With equal sizes, each id here must appear in the other list, and order is ignored, so
        // ids [1,2] match ids [2,1] under the same landmark.
        for(Shop shop : this.shops) {
            isExist = false;

            for(Shop shop2 : shops2) {
                if(shop.getId() == shop2.getId()) {
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {
                isEquals = false;
                break;
            }
        }

        return isEquals;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public void setLandmarkId(String landmarkId) {
        this.landmarkId = landmarkId;
    }

    public void clearShops() {
        if(shops != null) {
            shops.clear();
        }
    }

    /**
     * Overrides BaseModel's null key with "shopList".
     */
    public String getJSONKey() {
        return "shopList";
    }
}
