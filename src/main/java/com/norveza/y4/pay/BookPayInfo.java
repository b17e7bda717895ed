/*
 * Mutable carrier of one book's purchase and discount details: book id and name, prices, discount
 * texts and types, related book and audiobook ids, a speaker map, wallet and free-read data, and
 * several on/off switches and state codes. Values are filled in through setters. The
 * DiscountCheckCallback and PrivilegeCheckCallback interfaces in ReadPayListener hand a filled
 * instance to their listeners. Only batchBuy, discount, privilegeFree and walletInfo have getters
 * here. No setter validates or converts its argument, so whatever the caller passes, including
 * null, is stored as is.
 */
package com.norveza.y4.pay;

import com.norveza.model.bean.gson.AudioBookInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.model.bean.gson.EpubPrice;
import com.norveza.model.bean.gson.FreeReadAct;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no logic beyond plain assignment. A new instance has every reference field null, every
 * number 0 and every flag false until the matching setter runs.
 */
public class BookPayInfo {

    /**
     * 书籍信息
     */
    private String bookId;//书籍id
    private String bookName;//书籍名称
    private String batchBuy;
    /**
     * Prices and discount ratios are kept as text, so any arithmetic on them needs parsing by
     * whoever reads this object.
     */
    private String batchDiscount;//折扣比
    /**
     * disType is a String while discountType below is an int; they are separate fields, each set
     * only by its own setter.
     */
    private String disType;
    private String discount;//折扣
    private String orgPrice;//原价
    private String batchBuyTip;
    private String discountDesc;
    private String originalDiscount;
    private EpubPrice epubPrice;
    private String format;
    private String authorId;
    private String priceDesc;
    private String relationBookId;
    private String relationAudiobookId;
    private String relationTopclass;
    /**
     * A LinkedHashMap keeps its entries in insertion order. The setter stores the caller's map
     * object itself, so later changes to that map show through here.
     */
    private LinkedHashMap<String, String> ttsSpeaker;
    /**
     * Like the speaker map, the list passed to the setter is stored by reference, not copied.
     */
    private List<String> buyDiffCids;
    private FreeReadAct freeReadAct;
    private AudioBookInfo audiobookInfo;
    private BookDiscountUserWalletInfo walletInfo;
    /**
     * Stays 0 until setMonthlyEnd is called.
     */
    private long monthlyEnd;

    private boolean readPayOpen;
    private boolean readIsOpen;
    private boolean coverIsOpen;
    private boolean hide;

    private int discountType;
    private long commentCount;
    private int sourceType;
    private int rewardState;
    private boolean monthlyBuyable;

    private int updateCatalog;

    /**
     * One of the few fields with both a getter and a setter, so it can be read back after a
     * privilege check fills the object.
     */
    private boolean privilegeFree;

    /**
     * These int state codes have no getters here and are stored without range checks.
     */
    private int payState;
    private int recommendTicketState;
    private int monthTicketState;
    private int readFeatureOpt;

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setFreeReadAct(FreeReadAct freeReadAct) {
        this.freeReadAct = freeReadAct;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isPrivilegeFree() {
        return privilegeFree;
    }

    public void setPrivilegeFree(boolean priviledgeFree) {
        this.privilegeFree = priviledgeFree;
    }

    public void setMonthlyEnd(long monthlyEnd) {
        this.monthlyEnd = monthlyEnd;
    }

    /**
     * Returns null until setBatchBuy has run.
     */
    public String getBatchBuy() {
        return batchBuy;
    }

    public void setBatchBuy(String batchBuy) {
        this.batchBuy = batchBuy;
    }

    public void setBatchDiscount(String batchDiscount) {
        this.batchDiscount = batchDiscount;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setMonthlyBuyable(boolean monthlyBuyable) {
        this.monthlyBuyable = monthlyBuyable;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    public void setBatchBuyTip(String batchBuyTip) {
        this.batchBuyTip = batchBuyTip;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setOriginalDiscount(String originalDiscount) {
        this.originalDiscount = originalDiscount;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setEpubPrice(EpubPrice epubPrice) {
        this.epubPrice = epubPrice;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setReadIsOpen(boolean readIsOpen) {
        this.readIsOpen = readIsOpen;
    }

    public void setCoverIsOpen(boolean coverIsOpen) {
        this.coverIsOpen = coverIsOpen;
    }

    /**
     * Returns the wallet object that was set, or null if setWalletInfo was never called.
     */
    public BookDiscountUserWalletInfo getWalletInfo() {
        return walletInfo;
    }

    public void setWalletInfo(BookDiscountUserWalletInfo walletInfo) {
        this.walletInfo = walletInfo;
    }

    public void setReadPayOpen(boolean readPayOpen) {
        this.readPayOpen = readPayOpen;
    }

    public void setRelationAudiobookId(String relationAudiobookId) {
        this.relationAudiobookId = relationAudiobookId;
    }

    public void setRelationBookId(String relationBookId) {
        this.relationBookId = relationBookId;
    }

    public void setRelationTopclass(String relationTopclass) {
        this.relationTopclass = relationTopclass;
    }

    public void setAudiobookInfo(AudioBookInfo audiobookInfo) {
        this.audiobookInfo = audiobookInfo;
    }

    public void setTtsSpeaker(LinkedHashMap<String, String> ttsSpeaker) {
        this.ttsSpeaker = ttsSpeaker;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setRecommendTicketState(int recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public void setMonthTicketState(int monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public void setReadFeatureOpt(int readFeatureOpt) {
        this.readFeatureOpt = readFeatureOpt;
    }
}
