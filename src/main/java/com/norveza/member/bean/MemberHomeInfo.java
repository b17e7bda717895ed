/*
 * Holds the data for the member home page: a list of purchasable MemberInfo plans, a list of
 * PayMode entries, a list of VipPrivilege entries and an optional VipUser. MemberHomeFeed passes
 * this class to executeSync and hands the returned instance to MemberHomeItems.buildItems. The
 * list getters substitute an empty list for a missing field, so callers can iterate without null
 * checks. getVipUser has no such fallback and can return null.
 */
package com.norveza.member.bean;

import com.bravadex.android.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class MemberHomeInfo {

    /**
     * Stays null until setMonthlyInfo is called; getMonthlyInfo hides that from readers.
     */
    private List<MemberInfo> monthlyInfo;
    private List<PayMode> payMode;
    private List<VipPrivilege> vipPrivilege;
    private VipUser vipUser;

    public List<MemberInfo> getMonthlyInfo() {
        // A null field yields a new empty ArrayList on every call. That list is not stored, so
        // adding to it changes nothing here; setMonthlyInfo must be used to attach a list.
        if (monthlyInfo == null) {
            return new ArrayList<>();
        }
        return monthlyInfo;
    }

    public void setMonthlyInfo(List<MemberInfo> monthlyInfo) {
        this.monthlyInfo = monthlyInfo;
    }

    public List<PayMode> getPayMode() {
        // Same rule as getMonthlyInfo: a missing field gives a fresh empty list that is not kept.
        if (payMode == null) {
            return new ArrayList<>();
        }
        return payMode;
    }

    public void setPayMode(List<PayMode> payMode) {
        this.payMode = payMode;
    }

    public List<VipPrivilege> getVipPrivilege() {
        // Null also returns a fresh empty list here, and later reads still see the field as null.
        if (vipPrivilege == null) {
            return new ArrayList<>();
        }
        return vipPrivilege;
    }

    public void setVipPrivilege(List<VipPrivilege> vipPrivilege) {
        this.vipPrivilege = vipPrivilege;
    }

    /**
     * Unlike the list getters, there is no fallback, so callers must handle null when no VipUser
     * was set.
     */
    public VipUser getVipUser() {
        return vipUser;
    }

    public void setVipUser(VipUser vipUser) {
        this.vipUser = vipUser;
    }

    @Override
    public String toString() {
        return "MemberHomeInfo{" +
                "monthlyInfo=" + monthlyInfo +
                ", payMode=" + payMode +
                ", vipPrivilege=" + vipPrivilege +
                ", vipUser=" + vipUser +
                '}';
    }

    /**
     * Pairs an int monthlyType with a long endTime. Both default to 0 when never set, so a stored
     * 0 cannot be told apart from a missing value.
     */
    public static class VipUser {
        private int monthlyType;
        private long endTime;

        public int getMonthlyType() {
            return monthlyType;
        }

        public void setMonthlyType(int monthlyType) {
            this.monthlyType = monthlyType;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            return "VipUser{" +
                    "monthlyType=" + monthlyType +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    public static class VipPrivilege {
        private String icon;
        private String title;
        private String desc;
        /**
         * isFirst and isLast are left out of toString and change only through setFirst and
         * setLast.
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

        /**
         * Each text getter passes the stored value through StringUtils2.safeString rather than
         * returning the raw field, while toString prints the raw fields.
         */
        public String getIcon() {
            return StringUtils2.safeString(icon);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return StringUtils2.safeString(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return StringUtils2.safeString(desc);
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "VipPrivilege{" +
                    "icon='" + icon + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }

    public static class PayMode {
        private int payModeId;
        private String payModeDesc;
        private String icon;
        /**
         * Kept as a plain int rather than a boolean; it is only stored and returned here.
         */
        private int selected;

        public int getPayModeId() {
            return payModeId;
        }

        public void setPayModeId(int payModeId) {
            this.payModeId = payModeId;
        }

        public String getPayModeDesc() {
            return StringUtils2.safeString(payModeDesc);
        }

        public void setPayModeDesc(String payModeDesc) {
            this.payModeDesc = payModeDesc;
        }

        public String getIcon() {
            return StringUtils2.safeString(icon);
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        @Override
        public String toString() {
            return "PayMode{" +
                    "payModeId=" + payModeId +
                    ", payModeDesc='" + payModeDesc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", selected=" + selected +
                    '}';
        }
    }
}
