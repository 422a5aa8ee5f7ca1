/*
 * Plain data holder for one scan-buy coupon: code, face value, name, condition text and expiry
 * date, all as strings, plus a used flag, each read and written through a getter and a setter.
 */
package com.raldavik.cart.scanbuy;

/**
 * A coupon of the scan-buy cart; used tells whether it is applied to the cart.
 */
public class ScanBuyCoupon {
    /**
     * used and code are package-private, so other classes in this package can read or write them
     * directly without the setters.
     */
    boolean used;
    String code;
    private String faceValue;
    private String name;
    private String conditionValueString;
    private String expiraDate;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConditionValueString() {
        return conditionValueString;
    }

    public void setConditionValueString(String conditionValueString) {
        this.conditionValueString = conditionValueString;
    }

    public String getExpiraDate() {
        return expiraDate;
    }

    public void setExpiraDate(String expiraDate) {
        this.expiraDate = expiraDate;
    }
}
