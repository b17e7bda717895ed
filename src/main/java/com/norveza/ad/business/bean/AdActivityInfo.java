/*
 * Holds the settings for one ad activity: where it came from, resource and delivery ids, prize and
 * chance counters, book and chapter position, and display flags. The only constructor is private
 * and takes an AdActivityInfoBuilder, so instances come from AdActivityInfoBuilder.build(). It
 * copies all of the builder's fields, through the setters except for showAd, which has none. The
 * setters are public, so a built object can still be changed. A field the builder never set
 * arrives as 0, false or null, except showAd, which defaults to true.
 */
package com.norveza.ad.business.bean;

import java.util.List;

public class AdActivityInfo {
    private String from;
    private long resourceId;
    private long deliveryId;
    /**
     * The list is stored by reference, both here and in the builder, so later changes made by the
     * caller through that list show up in this object.
     */
    private List<PriorityConfig> adPriorityConfigList;
    private long prizeId;
    /**
     * This empty-string default never survives construction. The constructor overwrites it with
     * the builder's prizeDesc, which is null unless withPrizeDesc was called.
     */
    private String prizeDesc = "";  //领奖任务描述
    private int chanceMaxCnt;
    private int chanceCurrentCnt;
    /**
     * Boxed Boolean, so unlike the primitive flags it stays null, rather than false, when
     * withAdNewUser is never called.
     */
    private Boolean adNewUser;
    private boolean disableSucToast;
    private String userType;
    private String extData;
    private String bookId;
    private String chapterId;
    /**
     * There is no setter, so this value is fixed when build() runs and comes only from the
     * builder.
     */
    private boolean showAd = true;
    private boolean isClientReward;
    private boolean autoReceive;


    private AdActivityInfo(AdActivityInfoBuilder builder) {
        setFrom(builder.from);
        setResourceId(builder.resourceId);
        setDeliveryId(builder.deliveryId);
        setAdPriorityConfigList(builder.adPriorityConfigList);
        setPrizeId(builder.prizeId);
        setPrizeDesc(builder.prizeDesc);
        setChanceMaxCnt(builder.chanceMaxCnt);
        setChanceCurrentCnt(builder.chanceCurrentCnt);
        setAdNewUser(builder.adNewUser);
        setUserType(builder.userType);
        setDisableSucToast(builder.disableSucToast);
        setExtData(builder.extData);
        setBookId(builder.bookId);
        setChapterId(builder.chapterId);
        setClientReward(builder.isClientReward);
        setAutoReceive(builder.autoReceive);
        // Assigned directly because showAd has no setter; the value comes from the builder's
        // getShowAd.
        showAd = builder.getShowAd();
    }

    public boolean getShowAd() {
        return showAd;
    }

    public boolean isClientReward() {
        return isClientReward;
    }

    public void setClientReward(boolean clientReward) {
        isClientReward = clientReward;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setAdPriorityConfigList(List<PriorityConfig> adPriorityConfigList) {
        this.adPriorityConfigList = adPriorityConfigList;
    }

    public List<PriorityConfig> getAdPriorityConfigList() {
        return adPriorityConfigList;
    }

    public void setPrizeId(long prizeId) {
        this.prizeId = prizeId;
    }

    public String getPrizeDesc() {
        return prizeDesc;
    }

    public void setPrizeDesc(String prizeDesc) {
        this.prizeDesc = prizeDesc;
    }

    public void setChanceMaxCnt(int chanceMaxCnt) {
        this.chanceMaxCnt = chanceMaxCnt;
    }

    public void setChanceCurrentCnt(int chanceCurrentCnt) {
        this.chanceCurrentCnt = chanceCurrentCnt;
    }

    public void setAdNewUser(Boolean adNewUser) {
        this.adNewUser = adNewUser;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public boolean isDisableSucToast() {
        return disableSucToast;
    }

    public void setDisableSucToast(boolean disableSucToast) {
        this.disableSucToast = disableSucToast;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public boolean isAutoReceive() {
        return autoReceive;
    }

    public void setAutoReceive(boolean autoReceive) {
        this.autoReceive = autoReceive;
    }

    @Override
    public String toString() {
        // Only the fields from "from" through "userType" appear in the text. extData, bookId,
        // chapterId, showAd, isClientReward and autoReceive are not included in logged output.
        return "AdActivityInfo{" +
                "from='" + from + '\'' +
                ", resourceId=" + resourceId +
                ", deliveryId=" + deliveryId +
                ", adPriorityConfigList=" + adPriorityConfigList +
                ", prizeId=" + prizeId +
                ", prizeDesc='" + prizeDesc + '\'' +
                ", chanceMaxCnt=" + chanceMaxCnt +
                ", chanceCurrentCnt=" + chanceCurrentCnt +
                ", adNewUser=" + adNewUser +
                ", disableSucToast=" + disableSucToast +
                ", userType='" + userType + '\'' +
                '}';
    }

    /**
     * Each with-method stores one value and returns the same builder, so calls can be chained in
     * any order before build(). Calling a with-method twice keeps the last value. The builder can
     * be reused: each build() creates a new AdActivityInfo from the values held at that moment.
     * Objects built earlier keep their values, apart from a shared priority list.
     */
    public static final class AdActivityInfoBuilder {
        private String from;
        private long resourceId;
        private long deliveryId;
        private List<PriorityConfig> adPriorityConfigList;
        private long prizeId;
        /**
         * No default here, so an AdActivityInfo built without withPrizeDesc ends up with a null
         * prizeDesc.
         */
        private String prizeDesc;
        private int chanceMaxCnt;
        private int chanceCurrentCnt;
        private Boolean adNewUser;
        private boolean disableSucToast;
        private String userType;
        private String extData;
        private String bookId;
        private String chapterId;
        private boolean isClientReward;
        private boolean autoReceive;
        /**
         * Defaults to true, so a built object shows ads unless withShowAd(false) was called.
         */
        private boolean showAd = true;

        public boolean getShowAd() {
            return showAd;
        }

        public AdActivityInfoBuilder() {
        }

        public AdActivityInfoBuilder withShowAd(boolean val) {
            showAd = val;
            return this;
        }
        public AdActivityInfoBuilder withFrom(String val) {
            from = val;
            return this;
        }

        public AdActivityInfoBuilder withResourceId(long val) {
            resourceId = val;
            return this;
        }

        public AdActivityInfoBuilder withDeliveryId(long val) {
            deliveryId = val;
            return this;
        }

        public AdActivityInfoBuilder withAdPriorityConfigList(List<PriorityConfig> val) {
            adPriorityConfigList = val;
            return this;
        }

        public AdActivityInfoBuilder withPrizeId(long val) {
            prizeId = val;
            return this;
        }

        public AdActivityInfoBuilder withPrizeDesc(String val) {
            prizeDesc = val;
            return this;
        }

        public AdActivityInfoBuilder withChanceMaxCnt(int val) {
            chanceMaxCnt = val;
            return this;
        }

        public AdActivityInfoBuilder withChanceCurrentCnt(int val) {
            chanceCurrentCnt = val;
            return this;
        }

        public AdActivityInfoBuilder withAdNewUser(Boolean val) {
            adNewUser = val;
            return this;
        }

        public AdActivityInfoBuilder withUserType(String val) {
            userType = val;
            return this;
        }

        public AdActivityInfoBuilder withDisableSucToast(boolean val) {
            disableSucToast = val;
            return this;
        }

        public AdActivityInfoBuilder withExtData(String val) {
            extData = val;
            return this;
        }

        public AdActivityInfoBuilder withBookId(String val) {
            bookId = val;
            return this;
        }

        public AdActivityInfoBuilder withChapterId(String val) {
            chapterId = val;
            return this;
        }

        public AdActivityInfoBuilder withClientReward(boolean val) {
            isClientReward = val;
            return this;
        }

        public AdActivityInfoBuilder withAutoReceive(boolean val) {
            autoReceive = val;
            return this;
        }

        /**
         * Each call returns a new instance; the builder itself is not reset.
         */
        public AdActivityInfo build() {
            return new AdActivityInfo(this);
        }
    }
}
