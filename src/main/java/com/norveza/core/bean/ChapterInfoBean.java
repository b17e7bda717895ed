/*
 * Describes a window of three chapters (previous, current and next) around a current chapter,
 * together with payment, authorization and reading flags. Each per-chapter attribute lives in a
 * fixed three-element array indexed by PRE_CHAPTER, CUR_CHAPTER and NEXT_CHAPTER. The Pre, Cur and
 * Next setters each write one slot, while every array getter reads only the current slot. Scalar
 * fields such as msg, authState, payType, trialChapter and contentType hold single values that are
 * set and read directly without checks.
 */
package com.norveza.core.bean;

import java.util.Arrays;

/**
 * 章节信息
 */
public class ChapterInfoBean {
    /**
     * Slot indexes shared by every array below. For example, setPreName writes names[0],
     * setCurName writes names[1] and setNextName writes names[2]. They are per-instance final
     * fields, and toString prints their values.
     */
    private final int PRE_CHAPTER = 0;
    private final int CUR_CHAPTER = 1;
    private final int NEXT_CHAPTER = 2;

    private String bookId;

    private String uid;

    /**
     * Each array is created here with length 3 and never reassigned, so int slots start at 0 and
     * String slots at null until a setter fills them.
     */
    private int[] oids = new int[3];

    private String[] cids = new String[3];

    private String[] contentKeys = new String[3];

    /**
     * Pay modes, paid flags, prices and word counts are kept as Strings here, unlike the int
     * payMode and long chapterWordCount in ChapterCatalogBean, so those values must be converted
     * before storing.
     */
    private String[] payModes = new String[3];

    private String[] paids = new String[3];

    private String[] discountPrices = new String[3];

    private String[] wordCounts = new String[3];

    private String[] names = new String[3];

    private String[] originalPrices = new String[3];

    private int[] chapterStates = new int[3];

    private String[] volumeIds = new String[3];

    private String[] sourceIds = new String[3];

    private int[] downloadStates = new int[3];

    private String[] chapterTitles = new String[3];

    private String[] updateTimes = new String[3];

    private int[] payStates = new int[3];

    // 当前章节的chapter类型
    private String curChapterType;

    // 当前章节的chapter信息
    private String curChapterInfo;

    /**
     * Both update flags start false and change only through their setters; their getters use the
     * get prefix rather than is.
     */
    private boolean needUpdateMonthPay = false;

    private boolean needUpdatePayMode = false;

    private boolean readHead = false;

    /**
     * Starts at 0 and, like authState and payType below, is stored exactly as given with no range
     * check.
     */
    private int payModeFlag = 0;

    private String msg;

    private int authState;

    private int payType;

    /**
     * 试读章节
     */
    private int trialChapter;
    /**
     * 导读内容
     */
    private String chapterIntro;

    private long sampleLength;

    private String authorWords;

    private int contentType;


    /**
     * Stored as an int, not a boolean, so any value passes through unchanged.
     */
    public void setTrialChapter(int trialChapter) {
        this.trialChapter = trialChapter;
    }

    public int getTrialChapter() {
        return trialChapter;
    }

    public String getChapterIntro() {
        return chapterIntro;
    }

    public void setChapterIntro(String chapterIntro) {
        this.chapterIntro = chapterIntro;
    }



    /**
     * Debug string covering the index constants, bookId, uid, the first eight arrays (oids through
     * names), curChapterType, curChapterInfo and msg. It leaves out originalPrices, chapterStates,
     * volumeIds, sourceIds, downloadStates, chapterTitles, updateTimes, payStates and the
     * remaining scalar fields.
     */
    @Override
    public String toString() {
        return "ChapterInfo [PRE_CHAPTER=" + PRE_CHAPTER + ", CUR_CHAPTER=" + CUR_CHAPTER + ", NEXT_CHAPTER="
                + NEXT_CHAPTER + ", bookId=" + bookId + ", uid=" + uid + ", oids=" + Arrays.toString(oids) + ", cids="
                + Arrays.toString(cids) + ", contentKeys=" + Arrays.toString(contentKeys) + ", payModes="
                + Arrays.toString(payModes) + ", paids=" + Arrays.toString(paids) + ", discountPrice="
                + Arrays.toString(discountPrices) + ", wordCounts=" + Arrays.toString(wordCounts) + ", name="
                + Arrays.toString(names) + "," + " curChapterType=" + curChapterType
                + ", curChapterInfo="  + curChapterInfo + ", msg=" + msg + "]";
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Like every Pre, Cur and Next setter, this overwrites one slot and leaves the other two
     * alone, so old previous or next values persist unless the caller sets all three.
     */
    public void setCurChapterOid(int oid) {
        oids[CUR_CHAPTER] = oid;
    }

    public void setPreChapterOid(int oid) {
        oids[PRE_CHAPTER] = oid;
    }

    public void setNextChapterOid(int oid) {
        oids[NEXT_CHAPTER] = oid;
    }

    public int getCurChapterOid() {
        return oids[CUR_CHAPTER];
    }


    public void setCurChapterId(String cid) {
        cids[CUR_CHAPTER] = cid;
    }

    public void setPreChapterId(String cid) {
        cids[PRE_CHAPTER] = cid;
    }

    public void setNextChapterId(String cid) {
        cids[NEXT_CHAPTER] = cid;
    }

    public String getCurChapterId() {
        return cids[CUR_CHAPTER];
    }

    public void setCurOriginalPrice(String originalPrice) {
        originalPrices[CUR_CHAPTER] = originalPrice;
    }

    public void setPreOriginalPrice(String originalPrice) {
        originalPrices[PRE_CHAPTER] = originalPrice;
    }

    public void setNextOriginalPrice(String originalPrice) {
        originalPrices[NEXT_CHAPTER] = originalPrice;
    }

    public String getCurOriginalPrice() {
        return originalPrices[CUR_CHAPTER];
    }

    /**
     * No method in this class writes contentKeys, so this returns null.
     */
    public String getCurContentKey() {
        return contentKeys[CUR_CHAPTER];
    }

    /**
     * Stores the pay mode string as given; getCurPayMode later returns exactly this value from
     * slot 1.
     */
    public void setCurPayMode(String payMode) {
        payModes[CUR_CHAPTER] = payMode;
    }

    public void setPrePayMode(String payMode) {
        payModes[PRE_CHAPTER] = payMode;
    }

    public void setNextPayMode(String payMode) {
        payModes[NEXT_CHAPTER] = payMode;
    }

    public String getCurPayMode() {
        return payModes[CUR_CHAPTER];
    }

    public void setCurPaid(String paid) {
        paids[CUR_CHAPTER] = paid;
    }

    public void setPrePaid(String paid) {
        paids[PRE_CHAPTER] = paid;
    }

    public void setNextPaid(String paid) {
        paids[NEXT_CHAPTER] = paid;
    }

    public String getCurPaid() {
        return paids[CUR_CHAPTER];
    }

    public void setCurDiscountPrice(String discountPrice) {
        discountPrices[CUR_CHAPTER] = discountPrice;
    }

    public void setPreDiscountPrice(String discountPrice) {
        discountPrices[PRE_CHAPTER] = discountPrice;
    }

    public void setNextDiscountPrice(String discountPrice) {
        discountPrices[NEXT_CHAPTER] = discountPrice;
    }

    public String getCurDiscountPrice() {
        return discountPrices[CUR_CHAPTER];
    }

    public void setCurWordCount(String wordCount) {
        wordCounts[CUR_CHAPTER] = wordCount;
    }

    public void setPreWordCount(String wordCount) {
        wordCounts[PRE_CHAPTER] = wordCount;
    }

    public void setNextWordCount(String wordCount) {
        wordCounts[NEXT_CHAPTER] = wordCount;
    }

    public String getCurWordCount() {
        return wordCounts[CUR_CHAPTER];
    }

    /**
     * Writes sourceIds[1]; the previous and next slots have no setter here.
     */
    public void setCurSourceId(String sourceId) {
        sourceIds[CUR_CHAPTER] = sourceId;
    }

    public void setCurChapterState(int chapterState) {
        chapterStates[CUR_CHAPTER] = chapterState;
    }

    public void setPreChapterState(int chapterState) {
        chapterStates[PRE_CHAPTER] = chapterState;
    }

    public void setNextChapterState(int chapterState) {
        chapterStates[NEXT_CHAPTER] = chapterState;
    }

    /**
     * Returns chapterStates[1], which is 0 if setCurChapterState was never called.
     */
    public int getCurChapterState() {
        return chapterStates[CUR_CHAPTER];
    }

    /**
     * bookId and uid have setters only in this class; toString is the one method here that reads
     * them.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getCurName() {
        return names[CUR_CHAPTER];
    }

    public void setCurName(String name) {
        this.names[CUR_CHAPTER] = name;
    }

    public void setPreName(String name) {
        this.names[PRE_CHAPTER] = name;
    }

    public void setNextName(String name) {
        this.names[NEXT_CHAPTER] = name;
    }

    public void setPrePayState(int payState) {
        payStates[PRE_CHAPTER] = payState;
    }

    public void setNextPayState(int payState) {
        payStates[NEXT_CHAPTER] = payState;
    }

    /**
     * Returns payStates[1]. setCurPayState writes that slot, while setPrePayState and
     * setNextPayState write slots 0 and 2.
     */
    public int getCurPayState() {
        return payStates[CUR_CHAPTER];
    }

    public void setCurPayState(int payState) {
        payStates[CUR_CHAPTER] = payState;
    }

    public String getCurChapterType() {
        return curChapterType;
    }

    public void setCurChapterType(String curChapterType) {
        this.curChapterType = curChapterType;
    }

    public String getCurChapterInfo() {
        return curChapterInfo;
    }

    public void setCurChapterInfo(String curChapterInfo) {
        this.curChapterInfo = curChapterInfo;
    }

    /**
     * Replaces the flag outright; nothing here resets it to false, so a true value stays until the
     * caller sets it again.
     */
    public void setNeedUpdateMonthPay(boolean needUpdateMonthPay) {
        this.needUpdateMonthPay = needUpdateMonthPay;
    }

    public boolean getNeedUpdateMonthPay() {
        return needUpdateMonthPay;
    }

    public boolean getNeedUpdatePayMode() {
        return needUpdatePayMode;
    }

    public void setNeedUpdatePayMode(boolean needUpdatePayMode) {
        this.needUpdatePayMode = needUpdatePayMode;
    }

    public void setReadHead(boolean readHead) {
        this.readHead = readHead;
    }

    public boolean getReadHead() {
        return readHead;
    }

    public int getPayModeFlag() {
        return payModeFlag;
    }

    public void setPayModeFlag(int payModeFlag) {
        this.payModeFlag = payModeFlag;
    }


    /**
     * Volume id, chapter title and update time are current-slot only: nothing in this class writes
     * their slots 0 or 2.
     */
    public void setCurVolumeId(String volumeId) {
        this.volumeIds[CUR_CHAPTER] = volumeId;
    }

    public String getCurVolumeId() {
        return volumeIds[CUR_CHAPTER];
    }

    /**
     * Writes chapterTitles[1]; no getter for this array exists in this class, and toString omits
     * it.
     */
    public void setCurChapterTitle(String chapterTitle) {
        this.chapterTitles[CUR_CHAPTER] = chapterTitle;
    }


    public String getCurUpdateTime() {
        return updateTimes[CUR_CHAPTER];
    }

    public void setCurUpdateTime(String updateTime) {
        this.updateTimes[CUR_CHAPTER] = updateTime;
    }

    public String getAuthorWords() {
        return authorWords;
    }

    public void setAuthorWords(String authorWords) {
        this.authorWords = authorWords;
    }

    public void setSampleLength(long sampleLength) {
        this.sampleLength = sampleLength;
    }

    public long getSampleLength() {
        return sampleLength;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
