/*
 * Response-shaped model with a top-level status and message, plus a data block that groups
 * free-read, recharge, monthly, book-offer and operation sections. Every class here is
 * Serializable and exposes only getters, so instances are filled by deserialization rather than by
 * code in this file, and any section can be null when it is absent. Operation details sit two
 * levels down: data, then OperationInfo, then ReadOperationInfo, which carries the title, route
 * URL, module id, type and jump type.
 */
package com.norveza.y4.aggregate;

import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;

import java.io.Serializable;
import java.util.List;

public class ReadAggregateInfo implements Serializable {
    private static final long serialVersionUID = -4417694959288732280L;

    private String status;

    private String message;

    private ReadAggregateDataInfo data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ReadAggregateDataInfo getData() {
        return data;
    }

    /**
     * Each section is read independently and may be null, so callers must check every getter
     * before reading into it.
     */
    public static class ReadAggregateDataInfo implements Serializable {

        private static final long serialVersionUID = 5523013605826886468L;

        private ReadAggregateFreeReadInfo freeReadInfo;

        private ReadAggregateRechargeInfo pay;

        private ReadAggregateMonthInfo month;

        private List<BookDiscountAndPrivilegeData> bookOffer;

        /**
         * Java serialization uses the field name, not the getter name, so the serialized form
         * keeps the name operation even though the getter is getOperationInfo.
         */
        private OperationInfo operation;

        public ReadAggregateFreeReadInfo getFreeReadInfo() {
            return freeReadInfo;
        }

        public ReadAggregateRechargeInfo getPay() {
            return pay;
        }

        public ReadAggregateMonthInfo getMonth() {
            return month;
        }

        public List<BookDiscountAndPrivilegeData> getBookOffer() {
            return bookOffer;
        }

        public OperationInfo getOperationInfo() {
            return operation;
        }

    }

    /**
     * A wrapper that only adds one level of nesting around ReadOperationInfo, so reaching it takes
     * two null checks.
     */
    public static class OperationInfo implements Serializable{
        private static final long serialVersionUID = -1160299792229810412L;

        private ReadOperationInfo readOperation;

        public ReadOperationInfo getReadOperationInfo() {
            return readOperation;
        }
    }

    /**
     * The fields have no setters, so title, routeUrl, moduleId and jumpType stay null and type
     * stays 0 when the source data omits them.
     */
    public static class ReadOperationInfo implements Serializable{
        private static final long serialVersionUID = -1160299792229810412L;

        private String title;
        private String routeUrl;
        private String moduleId;
        private int type;
        private String jumpType;

        public String getJumpType() {
            return jumpType;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getRouteUrl() {
            return routeUrl;
        }

        public String getModuleId() {
            return moduleId;
        }
    }

    /**
     * Unlike its sibling classes, this one is not static, so each instance holds a reference to an
     * enclosing ReadAggregateInfo.
     */
    public class ReadAggregateFreeReadInfo implements Serializable {
        private static final long serialVersionUID = 8178713384515321245L;
        /* 是否为大促活动书 */
        private boolean isActivityBook;

        public boolean isActivityBook() {
            return isActivityBook;
        }

    }

    /**
     * Only the copywriting field has a getter; price is kept in the serialized form but cannot be
     * read through this class.
     */
    public static class ReadAggregateRechargeInfo implements Serializable {

        private static final long serialVersionUID = 8023659201129466274L;

        private String price;

        private String copywriting;

        public String getCopywriting() {
            return copywriting;
        }

    }

    /**
     * Only the copywriting field is exposed; money and ticketValue are carried but have no
     * getters.
     */
    public static class ReadAggregateMonthInfo implements Serializable {

        private static final long serialVersionUID = -4590435289650242454L;

        private String money;

        private String ticketValue;

        private String copywriting;

        public String getCopywriting() {
            return copywriting;
        }

    }
}
