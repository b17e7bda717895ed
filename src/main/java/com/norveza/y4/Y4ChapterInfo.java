/*
 * Carries one chapter's state for a reader: identifiers, the content as text or raw bytes, pricing
 * fields, and layout numbers such as page counts, offsets and content size. It implements
 * BookInfo2.ChapterInfo, and its overridden getters return fields that are set here. It is
 * Serializable with a fixed serial version. Most members are plain accessors that store and return
 * values as given. The one derived answer is isTrialChapter, which trusts the trialChapter flag
 * when it is 1 or -1 and otherwise decides from discountPrice and originalPrice through
 * hasPositivePrice. Fields keep Java defaults until set, except oid, which starts at -1.
 */
package com.norveza.y4;

import android.text.TextUtils;

import com.norveza.android.reader.book.BookInfo2;

import java.io.Serializable;
import java.util.List;

public class Y4ChapterInfo implements BookInfo2.ChapterInfo, Serializable {
    /**
     * A fixed version keeps a serialized object readable after class changes that leave the fields
     * compatible. Without it, the JVM would derive a version from the class shape.
     */
    private static final long serialVersionUID = 7288490904968886389L;
    /**
     * The explicit null matches the default, so getCid returns null until setCid is called.
     */
    private String cid = null;
    private String chapterpath;
    private String aesKey;
    private String vid;
    private String chapterType;
    private String message;
    private String chaptercontent;
    private String authorWords;
    private String percent1;
    /**
     * Not transient, so the whole byte array is written out when the object is serialized. The
     * getter and setter pass the array reference itself, with no copy.
     */
    private byte[] chapterBytes;
    /**
     * Page count, the delta offsets, the content size and the start and end indexes are stored
     * exactly as set. No setter checks ranges or checks that startIndex does not exceed endIndex.
     */
    private int chapterPageCount;
    private int deltaX;
    private int deltaY;
    /**
     * volatile makes a write from one thread visible to reads on another without a lock. No other
     * field in this class is marked this way.
     */
    private volatile int endDeltaY;
    private int contentWidth;
    private int contentHeight;
    private int startIndex;
    private int endIndex;
    private int pageIndex;
    /**
     * 1 marks a trial chapter and -1 a non-trial chapter. Any other value, including the default
     * 0, makes isTrialChapter fall back to the prices.
     */
    private int trialChapter;
    private String payMode;
    private String discountPrice;
    private String wordCounts;
    private String picCount;
    private String name;
    private String contentKey;
    private int shelf;
    private String validSourceUrl;
    private int chapterIndex;
    private int bookmarkByteOffset;
    /**
     * Written by setNeedUpdateMontthPay and read by getNeedUpdateMonthPay. Because the two method
     * names are spelled differently, bean-style tools treat them as separate properties.
     */
    private boolean needUpdateMontthPay = false;
    private boolean needUpdatePayMode = false;
    private int picQuality;
    private boolean readHead=false;
    private boolean needClearDraw=false;
    private boolean isLoadingPreRead=false;
    private String originalPrice;
    private boolean mIsTitlePage;

    private String chapterIntro;//章节简介
    private int payType;
    private boolean mHasBodyBackgroundImage;
    private boolean retryRequest;
    private long mSampleLength;
    private int mContentType;
    /**
     * mCatalogPayState is declared further down. This getter returns 0 until setCatalogPayState
     * runs.
     */
    @Override
    public int getCatalogPayState() {
        return mCatalogPayState;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
    @Override
    public int getPayType() {
        return payType;
    }

    private int mCatalogPayState;
    private boolean mHasBodyBackgroundColor;//是否有body背景色
    /**
     * This list is serialized with the object, so the list passed to setHideHeadFooterPages must
     * be a serializable List type, or writing the object fails with NotSerializableException. The
     * reference is stored as given, not copied.
     */
    private List<Integer> hideHeadFooterPages;

    /**
     * Returns the same field as getValidSourceUrl, so both reflect the last setValidSourceUrl
     * call.
     */
    @Override
    public String getChapterUrl() {
        return validSourceUrl;
    }

    @Override
    public int getShelf() {
        return shelf;
    }

    private int mSDKInnerFrontColor;
    private int mSDKInnerBgColor;
    public void setCatalogPayState(int catalogPayState) {
        this.mCatalogPayState = catalogPayState;
    }

    public boolean hasBodyBackgroundColor() {
        return mHasBodyBackgroundColor;
    }

    public void setHasBodyBackgroundColor(boolean hasBodyBackgroundColor) {
        this.mHasBodyBackgroundColor = hasBodyBackgroundColor;
    }



    public List<Integer> getHideHeadFooterPages() {
        return hideHeadFooterPages;
    }

    public void setHideHeadFooterPages(List<Integer> hideHeadFooterPages) {
        this.hideHeadFooterPages = hideHeadFooterPages;
    }

    public int getSDKInnerFrontColor() {
        return mSDKInnerFrontColor;
    }

    public void setSDKInnerFrontColor(int SDKInnerFrontColor) {
        this.mSDKInnerFrontColor = SDKInnerFrontColor;
    }

    public int getSDKInnerBgColor() {
        return mSDKInnerBgColor;
    }

    public void setSDKInnerBgColor(int SDKInnerBgColor) {
        this.mSDKInnerBgColor = SDKInnerBgColor;
    }

    public boolean hasBodyBackgroundImage() {
        return mHasBodyBackgroundImage;
    }

    public void setHasBodyBackgroundImage(boolean hasBodyBackgroundImage) {
        this.mHasBodyBackgroundImage = hasBodyBackgroundImage;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public void setDeltaY(int deltaY) {
        this.deltaY = deltaY;
    }

    public int getEndDeltaY(){
        return endDeltaY;
    }

    public void setEndDeltaY(int endDeltaY){
        this.endDeltaY=endDeltaY;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public void setDeltaX(int deltaX) {
        this.deltaX = deltaX;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getChapterPageCount() {
        return chapterPageCount;
    }

    public void setChapterPageCount(int chapterPageCount) {
        this.chapterPageCount = chapterPageCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public String getChapterType() {
        return chapterType;
    }

    /**
     * The parameter is stored as chapterType. This method holds the instance's lock while writing,
     * but getChapterType reads the field without taking it.
     */
    public synchronized void setChapterType(String loadingState) {
        this.chapterType = loadingState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getChaptercontent() {
        return chaptercontent;
    }

    /**
     * Sets the field that getChaptercontent returns. The setter and getter names differ only in
     * letter case.
     */
    public void setChapterContent(String chaptercontent) {
        this.chaptercontent = chaptercontent;
    }

    @Override
    public String getAuthorWords() {
        return authorWords;
    }

    public void setAuthorWords(String authorWords) {
        this.authorWords = authorWords;
    }

    /**
     * 设置试读
     *
     * @param trialChapter
     */
    public void setTrialChapter(int trialChapter) {
        this.trialChapter = trialChapter;
    }

    /**
     * 获取试读
     *
     * @return
     */
    @Override
    public int getTrialChapter() {
        return trialChapter;
    }


    public byte[] getChapterBytes() {
        return chapterBytes;
    }

    public void setChapterBytes(byte[] chapterBytes) {
        this.chapterBytes = chapterBytes;
    }

    public String getPercent1() {
        return percent1;
    }

    public void setPercent1(String percent1) {
        this.percent1 = percent1;
    }

    public String getChapterpath() {
        return chapterpath;
    }

    public void setChapterpath(String chapterpath) {
        this.chapterpath = chapterpath;
    }

    @Override
    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    @Override
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    @Override
    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getWordCounts() {
        return wordCounts;
    }

    public void setWordCounts(String wordCounts) {
        this.wordCounts = wordCounts;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValidSourceUrl() {
        return validSourceUrl;
    }

    public void setValidSourceUrl(String validSourceUrl) {
        this.validSourceUrl = validSourceUrl;
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex=chapterIndex;
    }

    public int getBookmarkByteOffset(){
        return bookmarkByteOffset;
    }

    public void setBookmarkByteOffset(int bookmarkByteOffset){
        this.bookmarkByteOffset=bookmarkByteOffset;
    }

    public void setNeedUpdateMontthPay(boolean needUpdateMontthPay){
        this.needUpdateMontthPay=needUpdateMontthPay;
    }

    public boolean getNeedUpdateMonthPay(){
        return needUpdateMontthPay;
    }
    public boolean getNeedUpdatePayMode(){
        return needUpdatePayMode;
    }
    public void setNeedUpdatePayMode(boolean needUpdatePayMode){
        this.needUpdatePayMode=needUpdatePayMode;

    }
    public int getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }
    public boolean getReadHead(){
        return readHead;
    }
    public void setReadHead(boolean head){
        this.readHead=head;
    }

    public void setNeedClearDraw(boolean needClearDraw){
        this.needClearDraw=needClearDraw;
    }

    public boolean getNeedClearDraw(){
        return needClearDraw;
    }

    public void setLoadingPreRead(boolean loadingPreRead){
        this.isLoadingPreRead=loadingPreRead;
    }
    public boolean getLoadingPreRead(){
        return isLoadingPreRead;
    }
    @Override
    public String getOriginalPrice(){
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isTitlePage() {
        return mIsTitlePage;
    }

    public void setIsTitlePage(boolean isTitlePage) {
        mIsTitlePage = isTitlePage;
    }
    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    private int mErrorCode;

    public String getChapterIntro() {
        return chapterIntro;
    }

    public void setChapterIntro(String chapterIntro) {
        this.chapterIntro = chapterIntro;
    }

    public boolean isRetryRequest() {
        return retryRequest;
    }

    public void setRetryRequest(boolean retryRequest) {
        this.retryRequest = retryRequest;
    }

    public long getSampleLength() {
        return mSampleLength;
    }

    public void setSampleLength(long sampleLength) {
        mSampleLength = sampleLength;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public void setShelf(int shelf) {
        this.shelf = shelf;
    }


    /**
     * 获取是否为试读章节
     * @return
     */
    public boolean isTrialChapter(){
        // An explicit flag wins: 1 always means trial and -1 always means not trial, without
        // looking at any price.
        if (trialChapter == 1) {
            return true;
        } else if (trialChapter == -1) {
            return false;
        }

        // 未明确标记时，没有正价格的章节按试读章节处理
        return !hasPositivePrice();
    }
    /**
     * Returns true when discountPrice or originalPrice parses as a float above zero. discountPrice
     * is tried first, and a positive value returns at once; otherwise originalPrice decides. For
     * example, discountPrice "0" with originalPrice "1.5" gives true, so isTrialChapter returns
     * false when trialChapter is 0. If both prices are null, the result is false and the chapter
     * counts as trial.
     */
    private boolean hasPositivePrice(){
        boolean hasPositivePrice = false;
        // Copying the field to a local means the empty check and the parse read the same string,
        // even if the setter runs in between.
        String discountPrice = this.discountPrice;
        try {
            // TextUtils.isEmpty is true for null and for an empty string, so neither reaches
            // parseFloat. Non-numeric text does reach it and throws.
            if (!TextUtils.isEmpty(discountPrice) && Float.parseFloat(discountPrice) > 0) {
                hasPositivePrice = true;
            }
        } catch (NumberFormatException e) {
            // A malformed discount price is logged and treated as not positive, so the check moves
            // on to originalPrice instead of failing.
            e.printStackTrace();
        }

        if (hasPositivePrice) {
            return true;
        }

        String originalPrice = this.originalPrice;
        try {
            // Applies the same test to originalPrice. A malformed value here is logged and leaves
            // the result false.
            if (!TextUtils.isEmpty(originalPrice) && Float.parseFloat(originalPrice) > 0) {
                hasPositivePrice = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return hasPositivePrice;
    }

    /**
     * Returns the same literal as serialVersionUID without reading that field, so the two values
     * must be edited together.
     */
    public static long getSerialversionuid() {
        return 7288490904968886389L;
    }

    /**
     * The initializer runs at construction even though the field is declared last, so a new object
     * reports oid -1 until setOid is called.
     */
    private int oid = -1;
}
