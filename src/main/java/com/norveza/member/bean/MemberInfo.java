/*
 * Describes one purchasable membership plan: its business code, current and original price,
 * display tips and colours, renewal flag, product and play identifiers, an optional per-pay-mode
 * discount block and extra order data. MemberHomeInfo carries a list of these. MemberPayer reads
 * getBizCode, getMoney, getProductId, getPlayId and isAutoRenew to build a RechargeOrder and its
 * request parameters. Text getters route the fields through StringUtils2.safeString, and the map
 * and discount-list getters replace null with an empty collection. The nested object getters
 * return null when unset.
 */
package com.norveza.member.bean;

import com.bravadex.android.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberInfo {

    private String bizCode;
    /**
     * money is the price MemberPayer puts on the order; orgMoney is only stored and returned in
     * this code.
     */
    private float money;
    private float orgMoney;
    private String actTip;
    private String bottomTip;
    private String patchTip;
    private PatchColor patchColor;
    private int isAutoRenew;
    private String playTitle;
    private String productId;
    private String playId;
    private PayModeDiscount payModeDiscount;
    private Map<String, String> orderBizData;
    private boolean isSelect;
    /**
     * isFirst and isLast are left out of toString, while isSelect is printed.
     */
    private boolean isFirst;
    private boolean isLast;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public String getBizCode() {
        return StringUtils2.safeString(bizCode);
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getOrgMoney() {
        return orgMoney;
    }

    public void setOrgMoney(float orgMoney) {
        this.orgMoney = orgMoney;
    }

    public String getActTip() {
        return StringUtils2.safeString(actTip);
    }

    public void setActTip(String actTip) {
        this.actTip = actTip;
    }

    public String getBottomTip() {
        return StringUtils2.safeString(bottomTip);
    }

    public void setBottomTip(String bottomTip) {
        this.bottomTip = bottomTip;
    }

    public String getPatchTip() {
        return StringUtils2.safeString(patchTip);
    }

    public void setPatchTip(String patchTip) {
        this.patchTip = patchTip;
    }

    public PatchColor getPatchColor() {
        return patchColor;
    }

    public void setPatchColor(PatchColor patchColor) {
        this.patchColor = patchColor;
    }

    /**
     * Despite the boolean-style name, this returns the stored int; MemberPayer treats only the
     * value 1 as the auto-renew case and skips its installed-app check for any other value.
     */
    public int isAutoRenew() {
        return isAutoRenew;
    }

    public void setAutoRenew(int autoRenew) {
        isAutoRenew = autoRenew;
    }

    public String getPlayTitle() {
        return StringUtils2.safeString(playTitle);
    }

    public void setPlayTitle(String playTitle) {
        this.playTitle = playTitle;
    }

    /**
     * Product and play ids are the two values MemberPayRequest places into the request parameters,
     * and getProductId also fills the RechargeOrder.
     */
    public String getProductId() {
        return StringUtils2.safeString(productId);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPlayId() {
        return StringUtils2.safeString(playId);
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public PayModeDiscount getPayModeDiscount() {
        return payModeDiscount;
    }

    public void setPayModeDiscount(PayModeDiscount payModeDiscount) {
        this.payModeDiscount = payModeDiscount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Map<String, String> getOrderBizData() {
        if (orderBizData == null) {
            // Returns a new HashMap with initial capacity 16 when the field is null. Puts into
            // that map are lost because it is not assigned back.
            return new HashMap<>(16);
        }
        return orderBizData;
    }

    public void setOrderBizData(Map<String, String> orderBizData) {
        this.orderBizData = orderBizData;
    }

    @Override
    public String toString() {
        return "MemberInfo{" +
                "bizCode='" + bizCode + '\'' +
                ", money=" + money +
                ", orgMoney=" + orgMoney +
                ", actTip='" + actTip + '\'' +
                ", bottomTip='" + bottomTip + '\'' +
                ", patchTip='" + patchTip + '\'' +
                ", patchColor=" + patchColor +
                ", isAutoRenew=" + isAutoRenew +
                ", playTitle='" + playTitle + '\'' +
                ", productId='" + productId + '\'' +
                ", playId='" + playId + '\'' +
                ", payModeDiscount=" + payModeDiscount +
                ", isSelect=" + isSelect +
                ", orderBizData=" + orderBizData +
                '}';
    }

    /**
     * Holds two colour strings, one for day and one for night, each returned through
     * StringUtils2.safeString; their format is not checked here.
     */
    public static class PatchColor {
        private String dayColor;
        private String nightColor;

        public String getDayColor() {
            return StringUtils2.safeString(dayColor);
        }

        public void setDayColor(String dayColor) {
            this.dayColor = dayColor;
        }

        public String getNightColor() {
            return StringUtils2.safeString(nightColor);
        }

        public void setNightColor(String nightColor) {
            this.nightColor = nightColor;
        }

        @Override
        public String toString() {
            return "PatchColor{" +
                    "dayColor='" + dayColor + '\'' +
                    ", nightColor='" + nightColor + '\'' +
                    '}';
        }
    }

    /**
     * Groups an int switch with a list of PayModeDiscounts. The switch is only stored, so whether
     * the list applies is left to the code that reads it.
     */
    public static class PayModeDiscount {
        private int payModeDiscountSwitch;
        private List<PayModeDiscounts> payModeDiscountList;

        public int getPayModeDiscountSwitch() {
            return payModeDiscountSwitch;
        }

        public void setPayModeDiscountSwitch(int payModeDiscountSwitch) {
            this.payModeDiscountSwitch = payModeDiscountSwitch;
        }

        public List<PayModeDiscounts> getPayModeDiscountList() {
            // A null list becomes a fresh empty ArrayList that is not kept, so later reads see
            // null again.
            if (payModeDiscountList == null) {
                return new ArrayList<>();
            }
            return payModeDiscountList;
        }

        public void setPayModeDiscountList(List<PayModeDiscounts> payModeDiscountList) {
            this.payModeDiscountList = payModeDiscountList;
        }

        @Override
        public String toString() {
            return "PayModeDiscount{" +
                    "payModeDiscountSwitch=" + payModeDiscountSwitch +
                    ", payModeDiscount=" + payModeDiscountList +
                    '}';
        }
    }

    /**
     * One discount entry tied to a payModeId, carrying its own price, productId and tip.
     */
    public static class PayModeDiscounts {
        private float money;
        private String productId;
        private String tip;
        private int payModeId;

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        /**
         * Unlike the other text getters, this returns the raw field, so it can be null.
         */
        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getTip() {
            return StringUtils2.safeString(tip);
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public int getPayModeId() {
            return payModeId;
        }

        public void setPayModeId(int payModeId) {
            this.payModeId = payModeId;
        }

        @Override
        public String toString() {
            // Log output from this class and from PayModeDiscount both start with
            // PayModeDiscount{. Only the fields that follow tell them apart.
            return "PayModeDiscount{" +
                    "money=" + money +
                    ", productId=" + productId +
                    ", tip='" + tip + '\'' +
                    ", payModeId=" + payModeId +
                    '}';
        }
    }
}
