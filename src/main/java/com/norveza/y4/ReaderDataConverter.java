/*
 * Copies fields between the reader's chapter and book beans and the stored catalog and book
 * models, with one static method per direction and no state kept between calls. toChapterInfo
 * builds a Y4ChapterInfo for the current chapter and turns its text into UTF-8 bytes.
 * toReaderChapter and toBookChapter move catalog entries between ChapterCatalogBean, CatalogInfo
 * and ChapterDownloadInfo. The two copyTo methods fill an existing BookInfo or BookInfoBean in
 * place. Each of these returns null when the argument it checks is null, so callers must test the
 * result; toBookIds instead always returns a list.
 */
package com.norveza.y4;

import android.text.TextUtils;

import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ChapterDownloadInfo;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.book.epub.EpubFileUtils;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.database.model.BookInfo;
import com.norveza.y4.common.file.ReaderUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据转换工具类
 */
public class ReaderDataConverter {

    /**
     * 转换为当前章实体
     */
    public static Y4ChapterInfo toChapterInfo(int bookType,
            ChapterInfoBean chapterInfoBean) {
        // A null bean gives null, so callers that call setters on the result must check it first.
        if (chapterInfoBean == null) {
            return null;
        }
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setName(chapterInfoBean.getCurName());
        chapterInfo.setChapterType(chapterInfoBean.getCurChapterType());

        // A new Y4ChapterInfo is made on every call; name, chapter type and message are copied
        // before the branch on book type.
        Y4ChapterInfo info = new Y4ChapterInfo();
        info.setName(chapterInfoBean.getCurName());
        info.setChapterType(chapterInfoBean.getCurChapterType());
        info.setMessage(chapterInfoBean.getMsg());

        // For books that ReaderUtils.isBookType3 accepts, the chapter id is parsed as a number and
        // handed to ChapterInfoHelper.applyChapterIndex. Other books keep the id and oid as
        // strings and use the oid as the chapter index.
        if (ReaderUtils.isBookType3(bookType)) {
            int index = 0;
            try {

                // A null id also lands in the catch, because Integer.parseInt(null) throws
                // NumberFormatException; e.g. "12" gives 12, while null or "c12" gives 0.
                index = Integer.parseInt(chapterInfoBean.getCurChapterId());
            } catch (Exception e) {
                // 非数字章节id时使用索引0
            }
            ChapterInfoHelper.applyChapterIndex(info, index);

        } else {
            info.setCid(chapterInfoBean.getCurChapterId());
            info.setOid(chapterInfoBean.getCurChapterOid());
            info.setChapterIndex(chapterInfoBean.getCurChapterOid());
        }

        info.setContentKey(chapterInfoBean.getCurContentKey());
        info.setValidSourceUrl(chapterInfoBean.getCurOriginalPrice());

        // Only non-empty text is converted. For null or empty text, neither content nor bytes are
        // set, so both keep whatever a new Y4ChapterInfo starts with.
        if (!TextUtils.isEmpty(chapterInfoBean.getCurChapterInfo())) {
            // Charset.forName("UTF-8") cannot fail, since every Java platform must support UTF-8;
            // e.g. the character 读 becomes the three bytes E8 AF BB. Unpaired surrogates are
            // replaced by '?' during encoding.
            byte[] utf8Bytes = chapterInfoBean.getCurChapterInfo().getBytes(Charset.forName(
                    "UTF-8"));
            String utf8Str;
            try {
                // Decoding the same bytes gives back the source text, except for any '?'
                // substituted while encoding. The catch only handles the checked exception the
                // String constructor declares.
                utf8Str = new String(utf8Bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                utf8Str = new String(utf8Bytes, Charset.defaultCharset());
            }
            info.setChapterContent(utf8Str);
            // Content and bytes come from the same array, so the byte length is the UTF-8 size of
            // the text, e.g. 3 bytes per common CJK character.
            info.setChapterBytes(utf8Bytes);
        }

        info.setAuthorWords(chapterInfoBean.getAuthorWords());
        info.setTrialChapter(chapterInfoBean.getTrialChapter());
        info.setPayType(chapterInfoBean.getPayType());
        info.setShelf(chapterInfoBean.getCurPayState());

        // payState defaults to 1 when getCurPaid is empty or not an integer; e.g. "0" gives 0,
        // while "abc" prints a stack trace and keeps 1.
        int payState = 1;
        String curPaidState = chapterInfoBean.getCurPaid();
        if (!TextUtils.isEmpty(curPaidState)) {
            try {
                payState = Integer.valueOf(curPaidState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.setCatalogPayState(payState);
        info.setPayMode(chapterInfoBean.getCurPayMode());
        info.setDiscountPrice(chapterInfoBean.getCurDiscountPrice());
        info.setOriginalPrice(chapterInfoBean.getCurVolumeId());

        info.setNeedUpdateMontthPay(chapterInfoBean.getNeedUpdateMonthPay());
        info.setNeedUpdatePayMode(chapterInfoBean.getNeedUpdatePayMode());
        info.setReadHead(chapterInfoBean.getReadHead());

        info.setOriginalPrice(chapterInfoBean.getCurVolumeId());
        info.setChapterIntro(chapterInfoBean.getChapterIntro());
        info.setWordCounts(chapterInfoBean.getCurWordCount());
        info.setPicCount(chapterInfoBean.getCurUpdateTime());
        info.setSampleLength(chapterInfoBean.getSampleLength());
        info.setContentType(chapterInfoBean.getContentType());
        info.setValidSourceUrl(chapterInfoBean.getCurOriginalPrice());
        return info;
    }

    /**
     * 将ChapterCatalogBean转为CatalogInfo
     */
    public static CatalogInfo toReaderChapter(ChapterCatalogBean chapterCatalogBean) {
        // A null bean gives null. Otherwise each field is copied one to one into a new
        // CatalogInfo: getOId becomes the chapter index, getChapterContentUrl the chapter URL and
        // getmKey the value given to setAesKey.
        if (chapterCatalogBean == null) {
            return null;
        }

        CatalogInfo chapter = new CatalogInfo();
        chapter.setChapterIndex(chapterCatalogBean.getOId());
        chapter.setBookId(chapterCatalogBean.getBookId());
        chapter.setChapterId(chapterCatalogBean.getChapterId());
        chapter.setChapterName(chapterCatalogBean.getChapterName());
        chapter.setChapterState(chapterCatalogBean.getChapterState());
        chapter.setDownloadState(chapterCatalogBean.getDownloadState());
        chapter.setPayMode(chapterCatalogBean.getPayMode());
        chapter.setChapterPrice(chapterCatalogBean.getChapterPrice());
        chapter.setPayState(chapterCatalogBean.getPayState());
        chapter.setChapterUrl(chapterCatalogBean.getChapterContentUrl());
        chapter.setChapterSourceUrl(chapterCatalogBean.getChapterSourceUrl());
        chapter.setReadHeadDownloadState(chapterCatalogBean.getReadHeadDownloadState());
        chapter.setAesKey(chapterCatalogBean.getmKey());
        chapter.setOriginalPrice(chapterCatalogBean.getOriginalPrice());
        chapter.setPicCount(chapterCatalogBean.getPicCount());
        chapter.setWordCount(chapterCatalogBean.getChapterWordCount());
        chapter.setTrialChapter(chapterCatalogBean.getTrialChapter());
        chapter.setPayType(chapterCatalogBean.getPayType());
        chapter.setShelf(chapterCatalogBean.getShelf());
        return chapter;
    }

    /**
     * Builds a new catalog bean from a download record, copying only book id, download state, pay
     * mode, content URL and byte size; other fields keep ChapterCatalogBean's defaults. A null
     * record gives null.
     */
    public static ChapterCatalogBean toBookChapter(ChapterDownloadInfo chapterDownloadInfo) {
        if (chapterDownloadInfo == null) {
            return null;
        }
        ChapterCatalogBean catalogBean = new ChapterCatalogBean();
        catalogBean.setBookId(chapterDownloadInfo.getBookId());
        // The oid comes from EpubFileUtils.nextIndex applied to the chapter index, while the
        // chapter id is that same index written as decimal text, e.g. index 7 gives chapter id
        // "7".
        catalogBean.setOId(EpubFileUtils.nextIndex(chapterDownloadInfo.getChapterIndex()));
        catalogBean.setChapterId(String.valueOf(chapterDownloadInfo.getChapterIndex()));
        catalogBean.setDownloadState(chapterDownloadInfo.getDownloadState());
        catalogBean.setPayMode(chapterDownloadInfo.getPayMode());
        catalogBean.setChapterContentUrl(chapterDownloadInfo.getChapterUrl());
        catalogBean.setByteSize(chapterDownloadInfo.getByteSize());
        return catalogBean;
    }

    /**
     * 复制属性到 BookInfoBean
     * <p>
     * 部分属性未赋值
     */
    public static BookInfoBean copyToBookInfoBean(BookInfo bookInfo, BookInfoBean bookInfoBean) {
        // Only the target is checked: a null bean returns null. Otherwise the given bean is filled
        // in place and that same object is returned, so the result may be ignored when a non-null
        // bean was passed.
        if (bookInfoBean == null) {
            return null;
        }

        bookInfoBean.setId(bookInfo.getId());
        bookInfoBean.setUserId(bookInfo.getUserId());
        bookInfoBean.setBookId(bookInfo.getBookId());
        bookInfoBean.setBookName(bookInfo.getBookName());
        bookInfoBean.setSourceId(bookInfo.getSourceId());
        bookInfoBean.setBookAuthorName(bookInfo.getBookAuthorName());
        bookInfoBean.setBookCoverImgUrl(bookInfo.getBookCoverImgUrl());
        bookInfoBean.setBookType(bookInfo.getBookType());
        bookInfoBean.setBookClass(bookInfo.getBookClass());
        bookInfoBean.setBookPayMode(bookInfo.getBookPayMode());
        bookInfoBean.setBookPayState(bookInfo.getBookPayState());
        bookInfoBean.setBookPrice(bookInfo.getBookPrice());
        bookInfoBean.setBookDownCount(bookInfo.getBookDownCount());
        bookInfoBean.setBookUpdateTime(bookInfo.getBookUpdateTime());
        bookInfoBean.setBookWordCount(bookInfo.getBookWordCount());
        bookInfoBean.setBookStatus(bookInfo.getBookStatus());
        bookInfoBean.setBookIntro(bookInfo.getBookIntro());
        bookInfoBean.setReadHideState(bookInfo.getReadHideState());
        bookInfoBean.setBatchBuy(bookInfo.getBatchBuy());
        bookInfoBean.setBatchDiscount(bookInfo.getBatchDiscount());
        bookInfoBean.setBookAutoBuyState(bookInfo.getBookAutoBuyState());
        bookInfoBean.setBookMaxOid(bookInfo.getBookMaxOid());
        bookInfoBean.setCoverHideState(bookInfo.getCoverHideState());
        bookInfoBean.setBookHideState(bookInfo.getBookHideState());
        bookInfoBean.setBookHistoryState(bookInfo.getBookHistoryState());
        bookInfoBean.setBatchBuy(bookInfo.getBatchBuy());
        bookInfoBean.setBatchDiscount(bookInfo.getBatchDiscount());
        bookInfoBean.setFsize(bookInfo.getFsize());
        bookInfoBean.setTsize(bookInfo.getTsize());
        bookInfoBean.setSourceType(bookInfo.getSourceType());
        bookInfoBean.setUpdateCatalog(bookInfo.getUpdateCatalog());
        bookInfoBean.setHost(bookInfo.getHost());
        bookInfoBean.setFurl(bookInfo.getFurl());
        bookInfoBean.setDiscount(bookInfo.getDiscount());
        bookInfoBean.setCatalogUpdateTime(bookInfo.getCatalogUpdateTime());
        bookInfoBean.setDeleteFlag(bookInfo.getDeleteFlag());
        bookInfoBean.setBuyCheckboxSelectState(bookInfo.getBuyCheckboxSelectState());
        bookInfoBean.setMonthlyPaymentFlag(bookInfo.getMonthlyPaymentFlag());
        bookInfoBean.setMonthlyEndTime(bookInfo.getMonthlyEndTime());
        // Several getter and setter names differ on these lines, such as getReadInMonthly into
        // setHasReadInMonthly, getFreeReadAct into setFreeReadActState, getBagSecritKey into
        // setUnSecritKey and getCheckupParam into setCheckupParams. Renaming either side must keep
        // these pairs matched.
        bookInfoBean.setHasReadInMonthly(bookInfo.getReadInMonthly());
        bookInfoBean.setRewardState(bookInfo.getRewardState());
        bookInfoBean.setRecommendTicketState(bookInfo.getRecommendTicketState());
        bookInfoBean.setMonthTicketState(bookInfo.getMonthTicketState());
        bookInfoBean.setReadFeatureOpt(bookInfo.getReadFeatureOpt());
        bookInfoBean.setFreeReadActState(bookInfo.getFreeReadAct());
        bookInfoBean.setRequestBookState(bookInfo.getRequestBookState());
        bookInfoBean.setTryBugSha1(bookInfo.getTryBugSha1());
        bookInfoBean.setCommentCount(bookInfo.getCommentCount());
        bookInfoBean.setFormat(bookInfo.getFormat());
        bookInfoBean.setUnSecritKey(bookInfo.getBagSecritKey());
        bookInfoBean.setDisType(bookInfo.getDisType());
        bookInfoBean.setTitlePageIntro(bookInfo.getTitlePageIntro());
        bookInfoBean.setIsSupportVipCoupon(bookInfo.getIsSupportVipCoupon());
        bookInfoBean.setOrgPrice(bookInfo.getOrgPrice());
        bookInfoBean.setShareUrl(bookInfo.getShareUrl());
        bookInfoBean.setCpIntro(bookInfo.getCpIntro());
        bookInfoBean.setReadCount(bookInfo.getReadCount());
        bookInfoBean.setRelateBid(bookInfo.getRelateBid());
        bookInfoBean.setRelateAudioBid(bookInfo.getRelateAudioBid());
        bookInfoBean.setRelateTopClass(bookInfo.getRelateTopClass());
        bookInfoBean.setAuthorId(bookInfo.getAuthorId());
        bookInfoBean.setCheckupParams(bookInfo.getCheckupParam());

        return bookInfoBean;
    }

    /**
     * Mirror of copyToBookInfoBean with the same null rule: a null target gives null, and
     * otherwise the given BookInfo is filled in place and returned. It also copies getExternalId,
     * getTryBagUrl, getChapterNum and getLatBuyTime, which the other direction does not, while
     * read-in-monthly is not copied back. A round trip through both methods therefore does not
     * carry every field.
     */
    public static BookInfo copyToBookInfo(BookInfoBean bookInfoBean, BookInfo bookInfo) {
        if (bookInfo == null) {
            return null;
        }

        bookInfo.setId(bookInfoBean.getId());
        bookInfo.setUserId(bookInfoBean.getUserId());
        bookInfo.setBookId(bookInfoBean.getBookId());
        bookInfo.setBookName(bookInfoBean.getBookName());
        bookInfo.setSourceId(bookInfoBean.getSourceId());
        bookInfo.setBookAuthorName(bookInfoBean.getBookAuthorName());
        bookInfo.setBookCoverImgUrl(bookInfoBean.getBookCoverImgUrl());
        bookInfo.setBookType(bookInfoBean.getBookType());
        bookInfo.setBookPayMode(bookInfoBean.getBookPayMode());
        bookInfo.setBookPayState(bookInfoBean.getBookPayState());
        bookInfo.setBookPrice(bookInfoBean.getBookPrice());
        bookInfo.setBookDownCount(bookInfoBean.getBookDownCount());
        bookInfo.setBookUpdateTime(bookInfoBean.getBookUpdateTime());
        bookInfo.setBookWordCount(bookInfoBean.getBookWordCount());
        bookInfo.setBookStatus(bookInfoBean.getBookStatus());
        bookInfo.setBookIntro(bookInfoBean.getBookIntro());
        bookInfo.setReadHideState(bookInfoBean.getReadHideState());
        bookInfo.setBatchBuy(bookInfoBean.getBatchBuy());
        bookInfo.setBookAutoBuyState(bookInfoBean.getBookAutoBuyState());
        bookInfo.setBookMaxOid(bookInfoBean.getBookMaxOid());
        bookInfo.setCoverHideState(bookInfoBean.getCoverHideState());
        bookInfo.setBookHideState(bookInfoBean.getBookHideState());
        bookInfo.setBookHistoryState(bookInfoBean.getBookHistoryState());
        bookInfo.setBatchBuy(bookInfoBean.getBatchBuy());
        bookInfo.setBatchDiscount(bookInfoBean.getBatchDiscount());
        bookInfo.setFsize(bookInfoBean.getFsize());
        bookInfo.setTsize(bookInfoBean.getTsize());
        bookInfo.setSourceType(bookInfoBean.getSourceType());
        bookInfo.setUpdateCatalog(bookInfoBean.getUpdateCatalog());
        bookInfo.setHost(bookInfoBean.getHost());
        bookInfo.setFurl(bookInfoBean.getFurl());
        bookInfo.setDiscount(bookInfoBean.getDiscount());
        bookInfo.setCatalogUpdateTime(bookInfoBean.getCatalogUpdateTime());
        bookInfo.setDeleteFlag(bookInfoBean.getDeleteFlag());
        bookInfo.setBuyCheckboxSelectState(bookInfoBean.getBuyCheckboxSelectState());
        bookInfo.setMonthlyPaymentFlag(bookInfoBean.getMonthlyPaymentFlag());
        bookInfo.setMonthlyEndTime(bookInfoBean.getMonthlyEndTime());
        bookInfo.setRewardState(bookInfoBean.getRewardState());
        bookInfo.setRecommendTicketState(bookInfoBean.getRecommendTicketState());
        bookInfo.setMonthTicketState(bookInfoBean.getMonthTicketState());
        bookInfo.setReadFeatureOpt(bookInfoBean.getReadFeatureOpt());
        bookInfo.setFreeReadAct(bookInfoBean.getFreeReadActState());
        bookInfo.setExternalId(bookInfoBean.getExternalId());
        bookInfo.setRequestBookState(bookInfoBean.getRequestBookState());
        bookInfo.setBookClass(bookInfoBean.getBookClass());
        bookInfo.setTryBagUrl(bookInfoBean.getTryBagUrl());
        // The pairs here mirror those in copyToBookInfoBean: getUnSecritKey goes into
        // setBagSecritKey, and getCheckupParams into setCheckupParam below.
        bookInfo.setBagSecritKey(bookInfoBean.getUnSecritKey());
        bookInfo.setTryBugSha1(bookInfoBean.getTryBugSha1());
        bookInfo.setChapterNum(bookInfoBean.getChapterNum());
        bookInfo.setCommentCount(bookInfoBean.getCommentCount());
        bookInfo.setFormat(bookInfoBean.getFormat());
        bookInfo.setDisType(bookInfoBean.getDisType());
        bookInfo.setTitlePageIntro(bookInfoBean.getTitlePageIntro());
        bookInfo.setIsSupportVipCoupon(bookInfoBean.getIsSupportVipCoupon());
        bookInfo.setOrgPrice(bookInfoBean.getOrgPrice());
        bookInfo.setLastBuyTime(bookInfoBean.getLatBuyTime());
        bookInfo.setShareUrl(bookInfoBean.getShareUrl());
        bookInfo.setCpIntro(bookInfoBean.getCpIntro());
        bookInfo.setReadCount(bookInfoBean.getReadCount());
        bookInfo.setRelateBid(bookInfoBean.getRelateBid());
        bookInfo.setRelateAudioBid(bookInfoBean.getRelateAudioBid());
        bookInfo.setRelateTopClass(bookInfoBean.getRelateTopClass());
        bookInfo.setAuthorId(bookInfoBean.getAuthorId());
        bookInfo.setCheckupParam(bookInfoBean.getCheckupParams());
        return bookInfo;
    }

    /**
     * Returns a new list even for null or empty input, keeping the input order and any repeated
     * ids, e.g. three BookInfo entries give three ids.
     */
    public static List<String> toBookIds(List<BookInfo> notWifiDownloadingBookInfoList) {

        List<String> bookIdList = new ArrayList<>();
        if (notWifiDownloadingBookInfoList != null && !notWifiDownloadingBookInfoList.isEmpty()) {
            for (BookInfo bookInfo : notWifiDownloadingBookInfoList) {
                bookIdList.add(bookInfo.getBookId());
            }
        }
        return bookIdList;
    }
}
