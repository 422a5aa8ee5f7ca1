/*
 * Holds one order as received, mostly as plain fields with getters and setters. A few methods
 * derive display values from those fields. getStatusString and calculateType both branch on
 * status, and isAccept, logisticsStatus, fetchCode and orderType refine the status 2 and 3 cases.
 * getType always returns the computed value. Refund labels come from refundRequestStatus, dates
 * are formatted from millisecond timestamps, and showNewUserCoupon scans cardList for a matching
 * card type.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderInfo {

    private long bizOrderId;                // 订单Id
    private String orderMobile;             // 订单手机号
    private String outOrderId;
    private String orderCreateString;       // 订单创建时间String
    /**
     * Milliseconds since the epoch, since both date formatters hand it to java.sql.Date.
     */
    private long gmtCreate;                 // 订单创建时间
    private List<CardInfo> cardList;
    private int dailySequence;
    /**
     * 0-创建，1-待付款，2-待发货，3-配送中。 4-交易完成，5-商家取消订单超时，6-商家取消订单。 11-取消订单待退款,12-系统超时待退款,13-取消订单退款中,14-系统超时退款中,15-取消订单已退款,16-系统超时已退款, 17：待抓单，18：抓单失败
     */
    private int status;                     // 状态
    /**
     * getStatusString and calculateType read 0 as not yet accepted; calculateType also maps 1
     * separately, and other values fall through to its default.
     */
    private int isAccept;                   // 是否接单
    private int type;                       // 列表类型，由 calculateType 计算
    private String addressSnapshot;         // 地址快照
    private String buyerNick;               // 用户名
    private int buyAmount;                  // 购买的总商品数
    private int deliveryType;               // 送货类型
    private int payType;                    // 付款方式
    private List<SubOrderInfo> subOrders;   // 子订单
    private String sellerMobile;            // 店铺电话
    private String shopName;                // 店铺名
    private int totalPrice;                 // 总价
    /**
     * 0: 未退款
     * 1：全部退款：total_price
     * 2：退款部分订单金额 ：total_price - refund_amount
     */
    private int refundStatus;
    private int payStatus;
    private String refundStatusStr;
    private String buyerOrderStatusDescOnList;//状态
    private String deliveryerName;          // 配送员名
    private String deliveryerMobile;        // 配送员手机号码
    private int logisticsStatus;            // 配送状态 ： 0:待接单，1:已接单,2:配送中,3:已签收,4:配送超时异常单,5:配送中异常单 用于判断是否显示配送员名字,订单状态
    private String mobile;                  // 电话号码
    private int originalPrice;              // 预计省
    private long promotionPrice;            // 享受多少折扣,单位：分,未享受 promotionPrice 为0
    private long psf;                       // 配送费 单位分
    private long deliveryDeduct;            // 运费减免金额 单位分

    private int pointAmount;                // 分值抵扣金额

    private long sellerBenefit;             // 商家在该订单上的优惠部分,不包含平台，单位：分
    private long sellerCouponSubsidy;       // 商家在该订单上的优惠金额的优惠券补贴，单位：分
    private long sellerFullReduceSubsidy;   // 商家在该订单上的优惠金额的满减补贴，单位：分
    private long sellerPackageSubsidy;      // 商家在该订单上的优惠金额的打包费补贴，单位：分
    private long sellerPsfSubsidy;          // 商家在该订单上的优惠金额的基础配送费补贴，单位：分
    private long sellerSpecialSubsidy;      // 商家在该订单上的优惠金额的特殊营销补贴，单位：分
    private long validTime;                 // 自提码截至时间
    private long timeLeftToPay = 0;
    private long timeLeftToGroup = 0;       // 拼团失败剩余时间 单位s
    private long groupId;                   // 购买的拼团活动的Id
    private long groupPlanOverTime;         //拼团失败退款时间, 单位秒
    private int groupCurCount;              //团内已付款人数
    private boolean refundReceived;         //是否有获取到退款金额
    private int cancelledBy;                // 值含义： 0 任务超时未接，1 客服取消，2 商家取消，3 用户取消，4 商家拒绝订单，5 ems平台商品取消、6 ems平台撤单、7 等待商品调拨超过一段时间
    private long shopId;    //店铺Id
    private String fetchCode;  // 提货码， 为""或null时正常显示，有值时显示自提码
    private boolean isPreSale;

    private int evalCount;      // 当前订单可评价商品数量
    /**
     * Protected, unlike the other fields; getTimeSpendString divides it by 60 for display.
     */
    protected long timeSpend = 0;           // 配送时长
    private boolean evalExpire;
    private String comment;
    private int orderType;      // 1:普通订单, 2:拼团订单
    private int groupPeopleCount; // 拼团人数
    private long payDeadline;
    private String groupDetailUrl;
    private int refundRequestStatus;    /*退款码，1：申请退款中；6、商家同意退款；7、商家拒绝退款；8、商家超时未处理，系统自动同意退款
                                        30、 打款成功（退款打款）；31、打款失败（退款打款）; 32、 出款中*/
    private SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
    private DeliveryInfo fetchInfo;

    private long acceptTime;//接单时间

    /**
     * Compared with orderType in getStatusString to choose group-buy wording for an unaccepted
     * order without a fetch code.
     */
    public static final int ORDER_TYPE_NORMAL = 1; // 普通订单
    public static final int ORDER_TYPE_GROUP = 2;  // 拼团订单

    public static final int SEND_BY_EXPREES = 2;

    public long getPayDeadline() {
        return payDeadline;
    }

    public void setPayDeadline(long payDeadline) {
        this.payDeadline = payDeadline;
    }

    public String getGroupDetailUrl() {
        return groupDetailUrl;
    }

    public void setGroupDetailUrl(String groupDetailUrl) {
        this.groupDetailUrl = groupDetailUrl;
    }

    public List<CardInfo> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardInfo> cardList) {
        this.cardList = cardList;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public boolean isEvalExpire() {
        return evalExpire;
    }

    public void setEvalExpire(boolean evalExpire) {
        this.evalExpire = evalExpire;
    }

    public int getGroupPeopleCount() {
        return groupPeopleCount;
    }

    public void setGroupPeopleCount(int groupPeopleCount) {
        this.groupPeopleCount = groupPeopleCount;
    }

    public int getGroupCurCount() {
        return groupCurCount;
    }

    public void setGroupCurCount(int groupCurCount) {
        this.groupCurCount = groupCurCount;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public boolean isPreSale() {
        return isPreSale;
    }

    public void setPreSale(boolean preSale) {
        isPreSale = preSale;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    private String community;//小区

    public String getAddressSnapshot() {
        return addressSnapshot;
    }

    public void setAddressSnapshot(String addr) {
        this.addressSnapshot = addr;
    }

    public int getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getBuyerNick() {
        return buyerNick;
    }

    public void setBuyerNick(String buyerNick) {
        this.buyerNick = buyerNick;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrderMobile() {
        return orderMobile;
    }

    public void setOrderMobile(String orderMobile) {
        this.orderMobile = orderMobile;
    }

    public int getDailySequence() {
        return dailySequence;
    }

    public void setDailySequence(int dailySequence) {
        this.dailySequence = dailySequence;
    }

    public long getBizOrderId() {
        return bizOrderId;
    }

    public void setBizOrderId(long bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<SubOrderInfo> getSubOrders() {
        return subOrders;
    }

    public void setSubOrders(List<SubOrderInfo> subOrders) {
        this.subOrders = subOrders;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPointAmount() {
        return pointAmount;
    }

    public void setPointAmount(int pointAmount) {
        this.pointAmount = pointAmount;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getRefundStatusStr() {
        return refundStatusStr;
    }

    public void setRefundStatusStr(String refundStatusStr) {
        this.refundStatusStr = refundStatusStr;
    }

    public boolean isRefundReceived() {
        return refundReceived;
    }

    public void setRefundReceived(boolean refundReceived) {
        this.refundReceived = refundReceived;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Builds the list label from status first and from the other fields second. Example: status 2,
     * empty fetchCode, isAccept 0, orderType 2 and an empty buyerOrderStatusDescOnList give 拼团中.
     * The same order with a fetch code shows the fetch code instead, whatever isAccept is.
     */
    public String getStatusString() {
        if (status == 1) {
            return "待付款";
        } else if (status == 2) {
            // 有提货码时显示提货码
            if (!TextUtils.isEmpty(fetchCode)) {
                //已经获取到提货码
                return "自提码  " + fetchCode;
            } else {
                // Without a fetch code the accept flag decides: 0 means not yet accepted, and any
                // other value gives the awaiting-shipment text.
                if (isAccept == 0) {
                    if (orderType == ORDER_TYPE_GROUP) {
                        // For group orders the server's list description wins when present;
                        // otherwise it falls back to 拼团中.
                        if (TextUtils.isEmpty(buyerOrderStatusDescOnList)) {
                            return "拼团中";
                        } else {
                            return buyerOrderStatusDescOnList;
                        }
                    } else {
                        return "待接单";
                    }
                } else {
                    return "待发货";
                }
            }
        }else if (status == 3) {
            // logisticsStatus 1, 2 and 5 all read as delivering and 3 as delivered. A value of 0,
            // 4 or anything else falls through to the empty string.
            if (logisticsStatus == 1 || logisticsStatus == 2 || logisticsStatus == 5) {
                return "配送中";
            } else if (logisticsStatus == 3) {
                return "已送达";
            }
        } else if (status == 4) {
            return "交易完成";
        } else if (status == 5 || status == 6) {
            // A null or empty refundStatusStr shows 无退款; otherwise the server text is shown
            // unchanged.
            if (refundStatusStr == null || "".equals(refundStatusStr)) {
                return "无退款";
            } else {
                return refundStatusStr;
            }
        }
        // Reached by status 0, statuses 11 to 18, any unlisted value, and the status 3 cases that
        // matched no logistics value.
        return "";
    }

    /**
     * Maps refundRequestStatus 1, 6, 7 and 8 to labels, with 8 labelled as an automatic refund
     * after timeout. Any other code, including 30 to 32 from the field comment, gives an empty
     * string.
     */
    public String getRefundString(){
        switch (refundRequestStatus){
            case 1:
                return "申请退款中";
            case 6:
                return "商家同意退款";
            case 7:
                return "商家拒绝退款";
            case 8:
                return "超时自动退款";
            default:
                return "";
        }
    }

    /**
     * True only for code 1, so agreed, refused or paid-out requests all count as not refunding.
     */
    public boolean isRefunding(){
        return refundRequestStatus == 1;
    }

    public int getRefundRequestStatus() {
        return refundRequestStatus;
    }

    public void setRefundRequestStatus(int refundRequestStatus) {
        this.refundRequestStatus = refundRequestStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getSellerMobile() {
        return sellerMobile;
    }

    public void setSellerMobile(String sellerMobile) {
        this.sellerMobile = sellerMobile;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Formats gmtCreate afresh on every call with the MM-dd HH:mm pattern, so it follows later
     * changes to gmtCreate.
     */
    public String getOrderCreateString() {
        return formatDate2String(gmtCreate);
    }

    public void setOrderCreateString(String orderCreateString) {
        this.orderCreateString = orderCreateString;
    }

    private String payTypeString;

    /**
     * Chooses text from payType alone: 2 is online payment, 3 is cash on delivery, and anything
     * else returns null, which callers must handle.
     */
    public String getPayTypeString() {
        if (payType == 2) {
            return "在线支付";
        } else if (payType == 3) {
            return "货到付款";
        } else {
            return null;
        }
    }

    public void setPayTypeString(String payTypeString) {
        this.payTypeString = payTypeString;
    }

    /**
     * Reuses this order's single formatter with pattern MM-dd HH:mm in the default time zone. The
     * argument is milliseconds since the epoch; for example, 0 gives 01-01 00:00 when the zone is
     * UTC.
     */
    public String formatDate2String(long gmtCreate) {
        Date date = new Date(gmtCreate);
        return time.format(date);
    }

    /**
     * Creates a new formatter on each call with the full year, month, day and time pattern, unlike
     * formatDate2String, which keeps one per order.
     */
    public String formatDetailDate2String(long gmtCreate) {
        SimpleDateFormat detailTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(gmtCreate);
        return detailTime.format(date);
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDeliveryerMobile() {
        return deliveryerMobile;
    }

    public void setDeliveryerMobile(String deliveryerMobile) {
        this.deliveryerMobile = deliveryerMobile;
    }

    public int getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(int cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    public int getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsAccept() {
        return isAccept;
    }

    public void setIsAccept(int isAccept) {
        this.isAccept = isAccept;
    }

    /**
     * Computed on each call by calculateType from status, isAccept and logisticsStatus, so it
     * follows any later status change.
     */
    public int getType() {
        return calculateType();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeliveryerName() {
        return deliveryerName;
    }

    public void setDeliveryerName(String deliveryerName) {
        this.deliveryerName = deliveryerName;
    }

    public int getLogisticsStatus() {
        return logisticsStatus;
    }

    public void setLogisticsStatus(int logisticsStatus) {
        this.logisticsStatus = logisticsStatus;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public long getTimeSpend() {
        return timeSpend;
    }

    public void setTimeSpend(long timeSpend) {
        this.timeSpend = timeSpend;
    }

    public long getSellerBenefit() {
        return sellerBenefit;
    }

    public void setSellerBenefit(long sellerBenefit) {
        this.sellerBenefit = sellerBenefit;
    }

    public long getSellerCouponSubsidy() {
        return sellerCouponSubsidy;
    }

    public void setSellerCouponSubsidy(long sellerCouponSubsidy) {
        this.sellerCouponSubsidy = sellerCouponSubsidy;
    }

    public long getSellerFullReduceSubsidy() {
        return sellerFullReduceSubsidy;
    }

    public void setSellerFullReduceSubsidy(long sellerFullReduceSubsidy) {
        this.sellerFullReduceSubsidy = sellerFullReduceSubsidy;
    }

    public long getSellerPackageSubsidy() {
        return sellerPackageSubsidy;
    }

    public void setSellerPackageSubsidy(long sellerPackageSubsidy) {
        this.sellerPackageSubsidy = sellerPackageSubsidy;
    }

    public long getSellerPsfSubsidy() {
        return sellerPsfSubsidy;
    }

    public void setSellerPsfSubsidy(long sellerPsfSubsidy) {
        this.sellerPsfSubsidy = sellerPsfSubsidy;
    }

    public long getSellerSpecialSubsidy() {
        return sellerSpecialSubsidy;
    }

    public void setSellerSpecialSubsidy(long sellerSpecialSubsidy) {
        this.sellerSpecialSubsidy = sellerSpecialSubsidy;
    }

    public long getPsf() {
        return psf;
    }

    public void setPsf(long psf) {
        this.psf = psf;
    }

    public long getDeliveryDeduct() {
        return deliveryDeduct;
    }

    public void setDeliveryDeduct(long deliveryDeduct) {
        this.deliveryDeduct = deliveryDeduct;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public long getTimeLeftToPay() {
        return timeLeftToPay;
    }
    /**
     * Returns payDeadline unchanged, the same value getTimeLeftToGroupString returns.
     */
    public long getTimeLeftToPayString(){
        return payDeadline;
    }

    public void setTimeLeftToPay(long timeLeftToPay) {
        this.timeLeftToPay = timeLeftToPay;
    }

    public long getTimeLeftToGroup() {
        return timeLeftToGroup;
    }
    public long getTimeLeftToGroupString(){
        return payDeadline;
    }

    public void setTimeLeftToGroup(long timeLeftToGroup) {
        this.timeLeftToGroup = timeLeftToGroup;
    }

    public int getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(int evalCount) {
        this.evalCount = evalCount;
    }


    public long getGroupPlanOverTime() {
        return groupPlanOverTime;
    }

    public void setGroupPlanOverTime(long groupPlanOverTime) {
        this.groupPlanOverTime = groupPlanOverTime;
    }

    public String getFetchCode() {
        return fetchCode;
    }

    public void setFetchCode(String fetchCode) {
        this.fetchCode = fetchCode;
    }

    /**
     * Casts timeSpend to int and then divides by 60, truncating: 150 gives "2" and 59 gives "0".
     * Zero or a negative value gives null. A value above Integer.MAX_VALUE wraps in the cast
     * before the division.
     */
    public String getTimeSpendString() {
        if (timeSpend > 0) {
            return (int) timeSpend / 60 + "";
        } else {
            return null;
        }
    }

    /**
     * Collapses status into list types. Status 2 gives 1 when isAccept is 0 and 2 when it is 1.
     * Status 3 gives 3 for logisticsStatus 2 or 5 and 5 for logisticsStatus 3. Statuses 4 to 6 all
     * give 4. Every other case returns status itself: status 2 with isAccept 2 gives 2, status 3
     * with logisticsStatus 1 gives 3, and status 11 gives 11. Different branches can therefore
     * yield the same number.
     */
    private int calculateType() {
        if (status == 2) {
            if (isAccept == 0) return 1;
            if (isAccept == 1) return 2;
        } else if (status == 3) {
            if (logisticsStatus == 2 || logisticsStatus == 5) return 3;
            if (logisticsStatus == 3) return 5;
        } else if (status >= 4 && status <= 6) {
            return 4;
        }
        return status;
    }

    /**
     * A null or empty list gives false at once. Any exception thrown while scanning is printed and
     * also gives false.
     */
    public boolean showNewUserCoupon() {
        try {
            if (cardList == null || cardList.isEmpty()) {
                return false;
            }
            // Stops at the first non-null card with cardType 2 and returns true; null cards are
            // skipped, and later cards are not inspected.
            for (int i = 0; i < cardList.size(); i++) {
                CardInfo cardInfo = cardList.get(i);
                if (cardInfo != null && cardInfo.getCardType() == 2) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 卡券Model
    public static class CardInfo {
        // 卡券类型  2：新人专享； 3：源头直购
        int cardType;
        // 卡券Id
        long id;
        // 卡券价格
        long price;

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }

    /**
     * Declares no fields or methods, so fetchInfo only tells whether a value was set.
     */
    public static class DeliveryInfo {

    }

    public DeliveryInfo getFetchInfo() {
        return fetchInfo;
    }

    public void setFetchInfo(DeliveryInfo fetchInfo) {
        this.fetchInfo = fetchInfo;
    }
}
