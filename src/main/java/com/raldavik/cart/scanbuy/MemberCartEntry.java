/*
 * Holds one member cart as plain fields with getters and setters, including its line items,
 * coupons and payments. The helper methods derive values from those lists: a bag count and prompt
 * text from lines whose gdType is 1, a converted piece count from all lines, and amounts or flags
 * from payments matched against the pay type constants in PayTypeEntry. None of the helpers caches
 * a result or changes a field, so each call reflects whatever lists were last set.
 */
package com.raldavik.cart.scanbuy;

import android.text.TextUtils;

import java.util.List;

public class MemberCartEntry {

    private int couponTotal;//可用优惠券个数
    private List<ScanBuyCoupon> coupons;//优惠券信息
    /**
     * Scanned in list order by the pay-type helpers below; a null list makes them report 0 or
     * false.
     */
    private List<Payment> payments;//支付信息
    /**
     * Read by the bag and piece counting helpers; null and empty are both treated as a cart with
     * no lines.
     */
    private List<MemberCartItem> lines; //购物车条目列表
    private double bagAmount;
    private long shopId;
    private double amount;
    private double baseAmount;
    private double baseTotalPrice;
    private String cartId;
    private String checkCode;
    private String created;
    private double favAmount;
    private String flowNo;
    private String invoice;
    private String invoiceCode;
    private String memberInfo;
    private String parkingBarcode;
    private String print;
    private double realAmount;
    private double remainAmount;
    private int score;
    private String scoreDeduction;
    private String shopName;
    private String state;
    private String uuid;
    private String version;
    private String versionTime;
    private double totalFavAmount;

    public int getCouponTotal() {
        return couponTotal;
    }

    public void setCouponTotal(int couponTotal) {
        this.couponTotal = couponTotal;
    }

    public List<ScanBuyCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<ScanBuyCoupon> coupons) {
        this.coupons = coupons;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public double getBagAmount() {
        return bagAmount;
    }

    public void setBagAmount(double bagAmount) {
        this.bagAmount = bagAmount;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public double getFavAmount() {
        return favAmount;
    }

    public void setFavAmount(double favAmount) {
        this.favAmount = favAmount;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(String memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getParkingBarcode() {
        return parkingBarcode;
    }

    public void setParkingBarcode(String parkingBarcode) {
        this.parkingBarcode = parkingBarcode;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public double getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(double realAmount) {
        this.realAmount = realAmount;
    }

    public double getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(double remainAmount) {
        this.remainAmount = remainAmount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getScoreDeduction() {
        return scoreDeduction;
    }

    public void setScoreDeduction(String scoreDeduction) {
        this.scoreDeduction = scoreDeduction;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionTime() {
        return versionTime;
    }

    public void setVersionTime(String versionTime) {
        this.versionTime = versionTime;
    }

    public double getTotalFavAmount() {
        return totalFavAmount;
    }

    public void setTotalFavAmount(double totalFavAmount) {
        this.totalFavAmount = totalFavAmount;
    }

    public List<MemberCartItem> getLines() {
        return lines;
    }

    public void setLines(List<MemberCartItem> lines) {
        this.lines = lines;
    }

    public double getBaseTotalPrice() {
        return baseTotalPrice;
    }

    public void setBaseTotalPrice(double baseTotalPrice) {
        this.baseTotalPrice = baseTotalPrice;
    }

    /**
     * Counts the lines of the passed entry rather than this one, and returns the prompt text when
     * the entry is null, has no lines, or its bag total is zero.
     */
    public String getShoppingBagText(MemberCartEntry entry){
        if(entry!=null){
            if(entry.getLines()!=null && !entry.getLines().isEmpty()){
                int count = 0;
                for(MemberCartItem memberCartItem:entry.getLines()) {
                    if(memberCartItem.getGdType()==1) {
                        // Each line's qty is truncated before adding, so bag lines with qty 2.0
                        // and 1.0 give 3, and the text reads "已选择3个购物袋"; a qty of 0.6 adds
                        // nothing.
                        count+=(int)memberCartItem.getQty();
                    }
                }
                return count>0?String.format("已选择%s个购物袋",count):"请选择购物袋";
            }
        }
        return "请选择购物袋";
    }


    /**
     * Same bag total as getShoppingBagText but over this entry's own lines, returning 0 instead of
     * prompt text when the list is null or empty.
     */
    public int getShoppingBagCount(){
            if(getLines() != null && !getLines().isEmpty()){
                int count = 0;
                for(MemberCartItem memberCartItem:getLines()) {
                    if (memberCartItem.getGdType() == 1) {
                        count += (int) memberCartItem.getQty();
                    }
                }
                return count;
            }
        return 0;
    }

    /**
     * 折合件数
     */
    public int getItemCounts() {
        // Example: a line with inputType 0 and qty 3 plus a line with inputType 1 and qty 0.45
        // gives 3 + 1 = 4.
        int count = 0;
        if (lines != null && !lines.isEmpty()) {
            for (MemberCartItem item : getLines()) {
                if (item.getInputType() == 0) {
                    count += (int) item.getQty();
                } else {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * LH卡需要支付的金额
     */
    public double getLHCardAmount() {
        if (payments == null) {
            return 0;
        }

        // Only the first payment with the LH card pay type is used; later matches are ignored.
        for (Payment payment : payments) {
            if (TextUtils.equals(payment.getPayType(), PayTypeEntry.PAY_TYPE_LHCARD)) {
                return payment.getAmount();
            }
        }
        return 0;
    }

    /**
     * 用户是否已经打开LH卡支付
     */
    public boolean isLHCardPaymentOn() {
        if (payments == null) {
            return false;
        }

        // True as soon as an LH card payment exists, even if its amount is 0.
        for (Payment payment : payments) {
            if (TextUtils.equals(payment.getPayType(), PayTypeEntry.PAY_TYPE_LHCARD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the amount of the first payment that is either Alipay or WeChat Pay; amounts of both
     * are not summed, and 0 comes back when payments is null or holds neither.
     */
    public double getThirdPartyAmount() {
        if (payments == null) {
            return 0;
        }

        for (Payment payment : payments) {
            if (TextUtils.equals(payment.getPayType(), PayTypeEntry.PAY_TYPE_ALIPAY)
                || TextUtils.equals(payment.getPayType(), PayTypeEntry.PAY_TYPE_WXPAY)) {
                return payment.getAmount();
            }
        }
        return 0;
    }
}
