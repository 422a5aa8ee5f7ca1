/*
 * One line of a member cart as received in MemberCartEntry.lines. Besides plain accessors,
 * createItemInfo converts the line into an ItemInfo for a given shop, choosing between count and
 * weight by inputType and between uuid and inputCode as the item id by gdType and qty.
 */
package com.raldavik.cart.scanbuy;

import com.raldavik.sjlh.common.model.ItemInfo;

public class MemberCartItem{

    /**
     * Value 1 marks the lines MemberCartEntry counts as shopping bags, and switches how
     * createItemInfo picks the item id.
     */
    private int gdType;
    private String unit;
    private double amount;
    private String barcode;
    private String expireDate;//过期时间
    private String gdCode;
    private String gdGid;//商品Gid
    private String gdInputCode;//商品字典码 PLU等
    private String gdName;
    private String gdTag;//商品标示
    private String imgUrl;//商品图片地址
    private String inputCode;//数字输入码 PLU等
    /**
     * 0 means qty is a whole count; any other value makes createItemInfo treat qty as a weight and
     * makes getItemCounts count the line as one piece.
     */
    private int inputType;//类型 手动/称重
    private int lineNo;
    private double mbrPrice;//会员价格
    private String price;//单价
    /**
     * Cast to int wherever a count is needed, so a fractional value is truncated, e.g. 2.7 becomes
     * 2.
     */
    private double qty;//数量 重量- KG 数量-个等
    private String rtlPrc;//商品零售价
    private String uuid;
    private double totalBaseLinePrice;


    public int getGdType() {
        return gdType;
    }

    public void setGdType(int gdType) {
        this.gdType = gdType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getGdCode() {
        return gdCode;
    }

    public void setGdCode(String gdCode) {
        this.gdCode = gdCode;
    }

    public String getGdGid() {
        return gdGid;
    }

    public void setGdGid(String gdGid) {
        this.gdGid = gdGid;
    }

    public String getGdInputCode() {
        return gdInputCode;
    }

    public void setGdInputCode(String gdInputCode) {
        this.gdInputCode = gdInputCode;
    }

    public String getGdName() {
        return gdName;
    }

    public void setGdName(String gdName) {
        this.gdName = gdName;
    }

    public String getGdTag() {
        return gdTag;
    }

    public void setGdTag(String gdTag) {
        this.gdTag = gdTag;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInputCode() {
        return inputCode;
    }

    public void setInputCode(String inputCode) {
        this.inputCode = inputCode;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public double getMbrPrice() {
        return mbrPrice;
    }

    public void setMbrPrice(double mbrPrice) {
        this.mbrPrice = mbrPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public String getRtlPrc() {
        return rtlPrc;
    }

    public void setRtlPrc(String rtlPrc) {
        this.rtlPrc = rtlPrc;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getTotalBaseLinePrice() {
        return totalBaseLinePrice;
    }

    public void setTotalBaseLinePrice(double totalBaseLinePrice) {
        this.totalBaseLinePrice = totalBaseLinePrice;
    }


    /**
     * Copies this line's fields into a new ItemInfo tagged with the given shopId; only the
     * count-or-weight and item-id fields depend on conditions.
     */
    public ItemInfo createItemInfo(long shopId){
        ItemInfo itemInfo=new ItemInfo();
        if(inputType == 0) {
            // The cast truncates, so qty 2.7 yields a count of 2; the weight setter is not called
            // on this branch.
            itemInfo.setCount((int) qty);
        }else{
            // Weighed lines keep the fractional qty, e.g. 0.45, and the count setter is not
            // called.
            itemInfo.setWeight(qty);
        }
        if(gdType == 1) {
            // A bag line with qty above zero uses uuid, while one with qty 0 or less falls back to
            // inputCode; every non-bag line uses uuid.
            if(qty>0){
                itemInfo.setItemId(uuid);
            }else{
                itemInfo.setItemId(inputCode);
            }
        }else{
            itemInfo.setItemId(uuid);
        }
        itemInfo.setItemName(gdName);
        itemInfo.setOriginPrice(rtlPrc);
        itemInfo.setPrice(price);
        itemInfo.setLineNo(lineNo);
        // The item type mirrors inputType, so consumers can tell whether count or weight was set.
        itemInfo.setItemType(inputType);
        itemInfo.setShopId(shopId);
        itemInfo.setUnit(unit);
        itemInfo.setAmount(amount);
        itemInfo.setImgUrl(imgUrl);
        return itemInfo;
    }
}
