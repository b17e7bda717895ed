package com.norveza.payment.memberprivilege.bean;

import java.io.Serializable;

/**
 * 批量购买时的会员权益：批量类型、所选章节数与所用会员章券
 */
public class BatchBenefitsInfo implements Serializable {

    private int chapterBatchType;

    private int isCustomVipChapter;

    private int isFromDouTicket;

    private int selectBatchChapterCount;

    private int selectedVipChapterCount;

    public int getChapterBatchType() {
        return chapterBatchType;
    }

    public void setChapterBatchType(int chapterBatchType) {
        this.chapterBatchType = chapterBatchType;
    }

    public int getIsCustomVipChapter() {
        return isCustomVipChapter;
    }

    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
    }

    public int getIsFromDouTicket() {
        return isFromDouTicket;
    }

    public void setIsFromDouTicket(int isFromDouTicket) {
        this.isFromDouTicket = isFromDouTicket;
    }

    public int getSelectBatchChapterCount() {
        return selectBatchChapterCount;
    }

    public void setSelectBatchChapterCount(int selectBatchChapterCount) {
        this.selectBatchChapterCount = selectBatchChapterCount;
    }

    public int getSelectedVipChapterCount() {
        return selectedVipChapterCount;
    }

    public void setSelectedVipChapterCount(int selectedVipChapterCount) {
        this.selectedVipChapterCount = selectedVipChapterCount;
    }
}
