/*
 * Models a member profile response. IdCardProfile wraps one IdCardProfileEntry holding personal
 * details, shopping and sign-in statistics, points, card level, feature switches and an optional
 * DistributionInfo block. The accessors only store and return fields; the one method with logic is
 * DistributionInfo.isRealDistributor. IdCardProfile, IdCardProfileEntry and DistributionInfo all
 * implement Serializable, so a whole profile can be written as one object graph.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;

public class IdCardProfile extends CommonResponse implements Serializable {
    /**
     * Null until set, so callers must check it before reading any profile field.
     */
    private IdCardProfileEntry entry;

    public IdCardProfileEntry getEntry() {
        return entry;
    }

    public void setEntry(IdCardProfileEntry entry) {
        this.entry = entry;
    }

    /**
     * Java serialization throws NotSerializableException for any non-transient field whose type is
     * not serializable. This class is Serializable for that reason, since IdCardProfile holds it,
     * and so is DistributionInfo, which this class holds.
     */
    public static class IdCardProfileEntry implements Serializable{
        private String  address;
        private String  attributes;
        /**
         * The raw number and its display string are separate fields that nothing keeps in step;
         * setting one leaves the other unchanged.
         */
        private int     avgFeeOfOrder;
        private String     avgFeeOfOrderFormat;//平均订单费用
        private String  belongShop;
        private String  birth;
        private String  birthday;
        private String  cardNo;
        /**
         * Held as text, unlike the int fields totalSignTimes and signPoints, so it cannot be used
         * in arithmetic without parsing.
         */
        private String  continuedSignTimes;//持续签到时间
        private String  firstShoppingTime;
        private String  firstSignTime;
        private String  fromChannel;
        private String  gmtCreate;
        private String  gmtModify;
        private String  idcardNo;
        private long    kaUserId;
        /**
         * Stored as a number rather than text, so it keeps no formatting and reads 0 if it is
         * never set.
         */
        private long    mobile;
        private String  name;
        private String  nick;
        private long    openId;
        private String  options;
        private long    organizeId;
        private long    points;//积分
        private boolean showPoints;
        private long    coinNum;


        private String  recentShoppingTime;
        private String  recentSignTime;
        private String  sex;
        private int     signPoints;
        private int     status;
        private long    totalOrdersNum;//总订单数量
        /**
         * Same pattern as avgFeeOfOrder: a long total, plus a formatted string that is set on its
         * own.
         */
        private long    totalShoppingFee;
        private String     totalShoppingFeeFormat;
        private int     totalCouponsNum;//总优惠券数量
        private int     totalSignTimes;
        /**
         * bindCard and bindEntityCard are independent flags; setting one never changes the other.
         */
        private boolean bindCard;
        private String  rochannelName;
        private long    userAccountId;
        private int     version;
        private int     cardType;//会员卡类型
        private boolean bindEntityCard;//是否绑定过实体卡
        /**
         * This field and isEnableBuyCard keep the is prefix in the field name. Their getters reuse
         * that name, while their setters drop it (setSignModuleEnabled, setEnableBuyCard).
         */
        private boolean isSignModuleEnabled;//是否启用签到模块
        private boolean pointsExchangeEnabled;//是否启用积分兑换商城
        private boolean isEnableBuyCard;//是否启用购买功能

        /**
         * Starts at 1 rather than 0, so an entry whose level is never set reports level 1. The
         * level code and name have no initializer and stay null.
         */
        private int cardLeavel = 1;
        private String cardLeavelCode;
        private String cardLeavelName;

        /**
         * The switch and the page URL are stored separately, so the URL can be null while the
         * switch is true.
         */
        private boolean enabledQuickAfter;
        private String quickAfterSalePageUrl;

        /**
         * Null unless it is set, so it needs a null check before isRealDistributor can be called
         * on it.
         */
        private DistributionInfo userDistributorInfo;

        public static final class DistributionInfo implements Serializable {
            /**
             * These are the two distributorStatus values that isRealDistributor accepts.
             */
            public static int DISTRIBUTE_OPEN = 1;
            public static int DISTRIBUTE_CLOSE = 0;

            /**
             * The fields are package-private, so classes in this package can read and write them
             * without going through the accessors.
             */
            long distributorId;
            String distributorName;
            boolean canUseDistribute=false;
            boolean distributor=false;
            /**
             * Starts at -1, which matches neither constant, so isRealDistributor stays false until
             * the status is set to DISTRIBUTE_CLOSE or DISTRIBUTE_OPEN.
             */
            int distributorStatus = -1;

            public boolean isCanUseDistribute() {
                return canUseDistribute;
            }

            public void setCanUseDistribute(boolean canUseDistribute) {
                this.canUseDistribute = canUseDistribute;
            }

            public long getDistributorId() {
                return distributorId;
            }

            public void setDistributorId(long distributorId) {
                this.distributorId = distributorId;
            }

            public String getDistributorName() {
                return distributorName;
            }

            public void setDistributorName(String distributorName) {
                this.distributorName = distributorName;
            }

            public boolean isDistributor() {
                return distributor;
            }

            public void setDistributor(boolean distributor) {
                this.distributor = distributor;
            }

            public int getDistributorStatus() {
                return distributorStatus;
            }

            public void setDistributorStatus(int distributorStatus) {
                this.distributorStatus = distributorStatus;
            }

            /**
             * 是否真实的分销商
             */
            public boolean isRealDistributor (){
                // Example: canUseDistribute true with status -1 gives false, and with status 0 or
                // 1 gives true. canUseDistribute false gives false for any status. The distributor
                // flag is not consulted here.
                return canUseDistribute && (distributorStatus==DISTRIBUTE_CLOSE || distributorStatus==DISTRIBUTE_OPEN);
            }
        }

        /**
         * Returns 0 when never set, as do the other numeric getters except getCardLeavel.
         */
        public long getCoinNum() {
            return coinNum;
        }

        public void setCoinNum(long coinNum) {
            this.coinNum = coinNum;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAttributes() {
            return attributes;
        }

        public void setAttributes(String attributes) {
            this.attributes = attributes;
        }

        public int getAvgFeeOfOrder() {
            return avgFeeOfOrder;
        }

        public void setAvgFeeOfOrder(int avgFeeOfOrder) {
            this.avgFeeOfOrder = avgFeeOfOrder;
        }

        public String getAvgFeeOfOrderFormat() {
            return avgFeeOfOrderFormat;
        }

        public void setAvgFeeOfOrderFormat(String avgFeeOfOrderFormat) {
            this.avgFeeOfOrderFormat = avgFeeOfOrderFormat;
        }

        public String getBelongShop() {
            return belongShop;
        }

        public void setBelongShop(String belongShop) {
            this.belongShop = belongShop;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getRochannelName() {
            return rochannelName;
        }

        public void setRochannelName(String rochannelName) {
            this.rochannelName = rochannelName;
        }

        public String getContinuedSignTimes() {
            return continuedSignTimes;
        }

        public void setContinuedSignTimes(String continuedSignTimes) {
            this.continuedSignTimes = continuedSignTimes;
        }

        public String getFirstShoppingTime() {
            return firstShoppingTime;
        }

        public void setFirstShoppingTime(String firstShoppingTime) {
            this.firstShoppingTime = firstShoppingTime;
        }

        public String getFirstSignTime() {
            return firstSignTime;
        }

        public void setFirstSignTime(String firstSignTime) {
            this.firstSignTime = firstSignTime;
        }

        public String getFromChannel() {
            return fromChannel;
        }

        public void setFromChannel(String fromChannel) {
            this.fromChannel = fromChannel;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(String gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public String getGmtModify() {
            return gmtModify;
        }

        public void setGmtModify(String gmtModify) {
            this.gmtModify = gmtModify;
        }

        public String getIdcardNo() {
            return idcardNo;
        }

        public void setIdcardNo(String idcardNo) {
            this.idcardNo = idcardNo;
        }

        public long getKaUserId() {
            return kaUserId;
        }

        public void setKaUserId(long kaUserId) {
            this.kaUserId = kaUserId;
        }

        public long getMobile() {
            return mobile;
        }

        public void setMobile(long mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public long getOpenId() {
            return openId;
        }

        public void setOpenId(long openId) {
            this.openId = openId;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public long getOrganizeId() {
            return organizeId;
        }

        public void setOrganizeId(long organizeId) {
            this.organizeId = organizeId;
        }

        public long getPoints() {
            return points;
        }

        public void setPoints(long points) {
            this.points = points;
        }

        public boolean isShowPoints() {
            return showPoints;
        }

        /**
         * Sits between isShowPoints and setShowPoints, but reads the separate isSignModuleEnabled
         * field.
         */
        public boolean isSignModuleEnabled() {
            return isSignModuleEnabled;
        }

        public void setSignModuleEnabled(boolean signModuleEnabled) {
            isSignModuleEnabled = signModuleEnabled;
        }

        public void setShowPoints(boolean showPoints) {
            this.showPoints = showPoints;
        }

        public String getRecentShoppingTime() {
            return recentShoppingTime;
        }

        public void setRecentShoppingTime(String recentShoppingTime) {
            this.recentShoppingTime = recentShoppingTime;
        }

        public String getRecentSignTime() {
            return recentSignTime;
        }

        public void setRecentSignTime(String recentSignTime) {
            this.recentSignTime = recentSignTime;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getSignPoints() {
            return signPoints;
        }

        public void setSignPoints(int signPoints) {
            this.signPoints = signPoints;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTotalOrdersNum() {
            return totalOrdersNum;
        }

        public void setTotalOrdersNum(long totalOrdersNum) {
            this.totalOrdersNum = totalOrdersNum;
        }

        public long getTotalShoppingFee() {
            return totalShoppingFee;
        }

        public void setTotalShoppingFee(long totalShoppingFee) {
            this.totalShoppingFee = totalShoppingFee;
        }

        public String getTotalShoppingFeeFormat() {
            return totalShoppingFeeFormat;
        }

        public void setTotalShoppingFeeFormat(String totalShoppingFeeFormat) {
            this.totalShoppingFeeFormat = totalShoppingFeeFormat;
        }

        public int getTotalSignTimes() {
            return totalSignTimes;
        }

        public void setTotalSignTimes(int totalSignTimes) {
            this.totalSignTimes = totalSignTimes;
        }

        public boolean isBindCard() {
            return bindCard;
        }

        public void setBindCard(boolean bindCard) {
            this.bindCard = bindCard;
        }

        public long getUserAccountId() {
            return userAccountId;
        }

        public void setUserAccountId(long userAccountId) {
            this.userAccountId = userAccountId;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getTotalCouponsNum() {
            return totalCouponsNum;
        }

        public void setTotalCouponsNum(int totalCouponsNum) {
            this.totalCouponsNum = totalCouponsNum;
        }

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public boolean isBindEntityCard() {
            return bindEntityCard;
        }

        public void setBindEntityCard(boolean bindEntityCard) {
            this.bindEntityCard = bindEntityCard;
        }

        public boolean isPointsExchangeEnabled() {
            return pointsExchangeEnabled;
        }

        public void setPointsExchangeEnabled(boolean pointsExchangeEnabled) {
            this.pointsExchangeEnabled = pointsExchangeEnabled;
        }

        public boolean isEnableBuyCard() {
            return isEnableBuyCard;
        }

        public void setEnableBuyCard(boolean enableBuyCard) {
            isEnableBuyCard = enableBuyCard;
        }

        public int getCardLeavel() {
            return cardLeavel;
        }

        /**
         * Accepts any int, including 0 and negatives, because nothing checks the range.
         */
        public void setCardLeavel(int cardLeavel) {
            this.cardLeavel = cardLeavel;
        }

        public String getCardLeavelCode() {
            return cardLeavelCode;
        }

        public void setCardLeavelCode(String cardLeavelCode) {
            this.cardLeavelCode = cardLeavelCode;
        }

        public String getCardLeavelName() {
            return cardLeavelName;
        }

        public void setCardLeavelName(String cardLeavelName) {
            this.cardLeavelName = cardLeavelName;
        }

        public boolean isEnabledQuickAfter() {
            return enabledQuickAfter;
        }

        public void setEnabledQuickAfter(boolean enabledQuickAfter) {
            this.enabledQuickAfter = enabledQuickAfter;
        }

        public String getQuickAfterSalePageUrl() {
            return quickAfterSalePageUrl;
        }

        public void setQuickAfterSalePageUrl(String quickAfterSalePageUrl) {
            this.quickAfterSalePageUrl = quickAfterSalePageUrl;
        }

        /**
         * Returns the stored reference itself, so changes made through it show up in this entry.
         */
        public DistributionInfo getUserDistributorInfo() {
            return userDistributorInfo;
        }

        /**
         * Accepts null, which removes the distribution block; later callers must then check for
         * null again.
         */
        public void setUserDistributorInfo(DistributionInfo userDistributorInfo) {
            this.userDistributorInfo = userDistributorInfo;
        }
    }
}
