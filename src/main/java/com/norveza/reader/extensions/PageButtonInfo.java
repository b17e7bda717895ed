/*
 * Holds one page button's data: its type, its texts, the MarkInfo it acts on, and flags. Its type
 * maps to a view type for PageViewFactory, and ButtonComparator orders buttons by a priority drawn
 * from that type.
 */
package com.norveza.reader.extensions;

import com.bravadex.android.readsdk.controller.MarkInfo;

import java.util.Comparator;

public class PageButtonInfo {

    private String btnText;
    private PageBtnTypeEnum btnType;

    private MarkInfo markInfo;
    private String originPriceText;
    private String subText;
    private boolean vipDiscount;
    private boolean mainButton;

    public void setVipDiscount(boolean vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public boolean isVipDiscount() {
        return vipDiscount;
    }

    public void setOriginPriceText(String originPriceText) {
        this.originPriceText = originPriceText;
    }

    public String getOriginPriceText() {
        return originPriceText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getSubText() {
        return subText;
    }

    public void setMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    public MarkInfo getMarkInfo() {
        return markInfo;
    }

    public PageBtnTypeEnum getBtnType() {
        return btnType;
    }

    public void setBtnType(PageBtnTypeEnum type) {
        this.btnType = type;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * 是否主按钮。Nothing sets it yet.
     */
    public boolean isMainButton() {
        return mainButton;
    }

    public boolean isErrorBtn() {
        return btnType == PageBtnTypeEnum.BOOK_ERROR;
    }

    /**
     * btnType must be set before this is called, because a switch on a null enum throws
     * NullPointerException; types not listed map to 1.
     */
    public int getViewType() {
        switch (btnType) {
            case PAY_BUY_MEMBER:
                return 2;
            case PAY_AD_UNLOCK_CHAPTER:
                return 3;
            default:
                return 1;
        }

    }

    /**
     * A raw Comparator whose compare casts both arguments to PageButtonInfo.
     */
    public static class ButtonComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareButtons((PageButtonInfo) o1, (PageButtonInfo) o2);
        }

        /**
         * 按钮排序规则，0为平级，-1为o1放前面，1为o2放前面
         */
        public int compareButtons(PageButtonInfo o1, PageButtonInfo o2) {
            // A null on either side compares equal. Otherwise the lower priority number sorts
            // first, so default types come before member, then ad unlock, then batch and
            // whole-book discount buttons.
            if (o1 == null || o2 == null) {
                return 0;
            }

            int rate1 = getPriority(o1.getBtnType());
            int rate2 = getPriority(o2.getBtnType());

            if (rate1 == rate2) {
                return 0;
            }
            if (rate1 < rate2) {
                return -1;
            } else {
                return 1;
            }
        }

        /**
         * btnType must be non-null here as well, for the same switch reason.
         */
        private int getPriority(PageBtnTypeEnum btnType) {
            switch (btnType){
                case PAY_BATCH_BUY_CHAPTER:
                case PAY_ALLBOOK_DISCOUNT_BUY:
                    return 4;
                case PAY_AD_UNLOCK_CHAPTER:
                    return 3;
                case PAY_BUY_MEMBER:
                    return 2;
                default:
                    return 1;
            }
        }
    }
}
