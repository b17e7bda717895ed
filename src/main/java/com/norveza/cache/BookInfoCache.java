/*
 * Keeps up to ten book records in an in-memory LRU cache behind the same data-access interface the
 * database layer implements. Every entry is keyed by bookId, userId and sourceId joined with
 * underscores; methods without a sourceId use the default key, whose source part is empty. Readers
 * get clones of cached beans, while update methods change the cached bean in place and do nothing
 * when the key is absent. Entries enter only through cacheBookInfo; saveOrUpdateBookInfo and
 * saveBookInfo merge into beans already there, and several interface queries simply return null.
 */
package com.norveza.cache;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.IBookInfoData;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookInfo2;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.support.global.AppLog;
import com.norveza.y4.ReaderDataConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍信息内存缓存类
 */
public class BookInfoCache implements IBookInfoData {

    /**
     * Created on the first getInstance call; the synchronized accessor guards this lazy creation.
     */
    private static BookInfoCache sInstance;

    /**
     * Prefixed log tag, used when a price fails to parse in saveBookInfo.
     */
    private String TAG = CommonUtils.addSqPrefix(BookInfoCache.class.getSimpleName());

    /**
     * With LruCache's default entry size of one, this holds at most ten beans; adding an eleventh
     * evicts the least recently used, and every get counts as a use.
     */
    private LruCache<String, BookInfoBean> cache;
    private final int CACHE_SIZE = 10;

    private BookInfoCache() {
        cache = new LruCache<>(CACHE_SIZE);
    }

    public static synchronized BookInfoCache getInstance(){
        if (sInstance == null) {
            sInstance = new BookInfoCache();
        }
        return sInstance;
    }

    /**
     * Evicts every entry; later reads return null until beans are cached again.
     */
    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * Gives the same key as buildKey with a null sourceId: book "123" and user "u9" give
     * "123_u9_". Entries stored with a non-empty sourceId are not reachable through this key.
     */
    private String buildDefaultKey(String bookId, String userId) {
        return buildKey(bookId, userId, "");
    }

    /**
     * Joins the parts with underscores, e.g. "123", "u9", "7" gives "123_u9_7". A null sourceId
     * becomes an empty suffix, while a null bookId or userId is appended as the text "null", so
     * lookups match only when callers pass the same ids used when storing.
     */
    private String buildKey(String bookId, String userId, String sourceId) {
        StringBuilder sb = new StringBuilder();

        sb.append(bookId).append("_").append(userId).append("_");

        if (sourceId == null) {
            sb.append("");
        } else {
            sb.append(sourceId);
        }
        return sb.toString();
    }

    /**
     * Stores the given bean itself, replacing any entry under the same key, so later in-place
     * updates also change the caller's object.
     */
    public void cacheBookInfo(BookInfoBean bookInfoBean) {
        if (bookInfoBean == null) {
            return;
        }
        String key = buildKey(bookInfoBean.getBookId(), bookInfoBean.getUserId(), bookInfoBean.getSourceId());
        cache.put(key, bookInfoBean);
    }

    /**
     * Converts the database model into a new bean before storing, so the cache does not hold the
     * caller's BookInfo object.
     */
    public void cacheBookInfo(BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        String key = buildKey(bookInfo.getBookId(), bookInfo.getUserId(), bookInfo.getSourceId());
        BookInfoBean bookInfoBean = new BookInfoBean();
        ReaderDataConverter.copyToBookInfoBean(bookInfo, bookInfoBean);
        cache.put(key, bookInfoBean);
    }

    /**
     * Converts the cloned cached bean into a fresh BookInfo; null on a miss.
     */
    @Override
    public BookInfo getBookInfo(String sourceId, String bookId, String userId) {
        BookInfoBean bookInfoBean = getBookInfoBean(sourceId, bookId, userId);
        if (bookInfoBean != null) {
            return ReaderDataConverter.copyToBookInfo(bookInfoBean, new BookInfo());

        }
        return null;
    }

    /**
     * Returns a clone, so callers can edit the result without changing the cached entry; the
     * lookup also marks the entry as recently used.
     */
    @Override
    public BookInfoBean getBookInfoBean(String sourceId, String bookId, String userId) {
        String key = buildKey(bookId, userId, sourceId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            return bookInfoBean.clone();
        }
        return null;
    }

    /**
     * Looks up the default key and returns a clone only when sourceType is 1; any other source
     * type is treated as a miss.
     */
    @Override
    public BookInfoBean getNorvezaBookInfo(String bookId, String userId) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean == null) {
            return null;
        }
        if (bookInfoBean.getSourceType() == 1) {
            return bookInfoBean.clone();
        }
        return null;
    }

    /**
     * All-or-nothing batch read: it returns null as soon as one book is missing, and first rejects
     * lists longer than the current entry count, since those cannot all be present. Example: with
     * 3 cached beans, a 4-id list returns null without any lookup. An empty list yields an empty
     * list; bookIdList must not be null.
     */
    @Override
    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String userId, List<String> bookIdList) {

        if (bookIdList.size() > cache.size()) {
            return null;
        }

        List<BookInfoBean> bookInfoBeanList = new ArrayList<>();
        for (String bookId : bookIdList) {
            String key = buildDefaultKey(bookId, userId);

            BookInfoBean bookInfoBean = cache.get(key);
            if (bookInfoBean == null) {
                return null;
            } else {
                bookInfoBeanList.add(bookInfoBean.clone());
            }
        }
        // True whenever the loop completes, because each id either adds one clone or returns
        // early.
        if (bookInfoBeanList.size() == bookIdList.size()) {
            return bookInfoBeanList;
        }
        return null;
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public BookInfoBean getShenMaBookInfoBean(String sourceId, String userId) {
        return null;
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfo> getAllAutoBuyBookInfo(String sourceId, boolean isShenma) {
        return null;
    }

    /**
     * Adapts a database BookInfo for the merge below by copying it into a new bean.
     */
    private int saveOrUpdateBookInfo(BookInfo bookInfo) {
        BookInfoBean bookInfoBean = new BookInfoBean();
        ReaderDataConverter.copyToBookInfoBean(bookInfo, bookInfoBean);

        return saveOrUpdateBookInfo(bookInfoBean);
    }

    /**
     * Merges the incoming bean field by field into the cached bean under the same key, copying a
     * field only when it holds a real value: a non-empty string, a number other than -1, or a
     * positive count or time, depending on the field. Chapter count and VIP-coupon support are
     * copied unconditionally. Nothing is inserted when the key is absent, and 1 is returned
     * anyway; -1 only for a null argument.
     */
    @Override
    public int saveOrUpdateBookInfo(BookInfoBean bookInfoBean) {
        if (bookInfoBean == null) {
            return -1;
        }

        String key = buildKey(bookInfoBean.getBookId(), bookInfoBean.getUserId(), bookInfoBean.getSourceId());

        // Changes land on the cached object itself, so no put is needed afterwards.
        BookInfoBean oldBookInfoBean = cache.get(key);
        if (oldBookInfoBean != null) {

            //书籍ID
            if (!TextUtils.isEmpty(bookInfoBean.getBookId())) {
                oldBookInfoBean.setBookId(bookInfoBean.getBookId());
            }

            //书籍作者
            if (!TextUtils.isEmpty(bookInfoBean.getBookAuthorName())) {
                oldBookInfoBean.setBookAuthorName(bookInfoBean.getBookAuthorName());
            }

            //书籍封面地址
            if (!TextUtils.isEmpty(bookInfoBean.getBookCoverImgUrl())) {
                oldBookInfoBean.setBookCoverImgUrl(bookInfoBean.getBookCoverImgUrl());
            }

            //书籍的隐藏状态
            if (!TextUtils.isEmpty(bookInfoBean.getBookHideState())) {
                oldBookInfoBean.setBookHideState(bookInfoBean.getBookHideState());
            }

            //书籍的最新章节的OID
            if (bookInfoBean.getBookMaxOid() != 0) {
                // A maximum chapter id of 0 counts as not supplied, so the stored id is kept.
                oldBookInfoBean.setBookMaxOid(bookInfoBean.getBookMaxOid());
            }

            //书籍名称
            if (!TextUtils.isEmpty(bookInfoBean.getBookName())) {
                oldBookInfoBean.setBookName(bookInfoBean.getBookName());
            }

            //书籍付费模式
            if (bookInfoBean.getBookPayMode() != -1) {
                // -1 marks an unset value for this and the later int and float fields that are
                // checked against it.
                oldBookInfoBean.setBookPayMode(bookInfoBean.getBookPayMode());
            }

            //书籍价格
            if (bookInfoBean.getBookPrice() != -1) {
                oldBookInfoBean.setBookPrice(bookInfoBean.getBookPrice());
            }

            //书籍购买状态
            if (bookInfoBean.getBookPayState() != -1) {
                oldBookInfoBean.setBookPayState(bookInfoBean.getBookPayState());
            }

            //书籍状态
            if (!TextUtils.isEmpty(bookInfoBean.getBookStatus())) {
                oldBookInfoBean.setBookStatus(bookInfoBean.getBookStatus());
            }

            //书籍更新时间
            if (bookInfoBean.getBookUpdateTime() > 0) {
                // Only positive timestamps overwrite, so 0 keeps the stored update time.
                oldBookInfoBean.setBookUpdateTime(bookInfoBean.getBookUpdateTime());
            }

            //字数
            if (!TextUtils.isEmpty(bookInfoBean.getBookWordCount())) {
                oldBookInfoBean.setBookWordCount(bookInfoBean.getBookWordCount());
            }

            //封面隐藏状态
            if (bookInfoBean.getCoverHideState() != -1) {
                oldBookInfoBean.setCoverHideState(bookInfoBean.getCoverHideState());
            }

            //阅读页隐藏状态
            if (bookInfoBean.getReadHideState() != -1) {
                oldBookInfoBean.setReadHideState(bookInfoBean.getReadHideState());
            }

            //浏览历史状态
            if (bookInfoBean.getBookHistoryState() != -1) {
                oldBookInfoBean.setBookHistoryState(bookInfoBean.getBookHistoryState());
            }

            // 书籍来源类型
            if (-1 != bookInfoBean.getSourceType()) {
                oldBookInfoBean.setSourceType(bookInfoBean.getSourceType());
            }

            //目录更新标识，只保留1或2，其他值置为0
            if (bookInfoBean.getUpdateCatalog() == 1 || bookInfoBean.getUpdateCatalog() == 2) {
                // Only 1 and 2 are kept; every other incoming value, including -1, resets the flag
                // to 0, so unlike its neighbours this field is always overwritten.
                oldBookInfoBean.setUpdateCatalog(bookInfoBean.getUpdateCatalog());
            } else {
                oldBookInfoBean.setUpdateCatalog(0);
            }

            //书籍host地址
            if (!TextUtils.isEmpty(bookInfoBean.getHost())) {
                oldBookInfoBean.setHost(bookInfoBean.getHost());
            }

            //书籍下载地址
            if (!TextUtils.isEmpty(bookInfoBean.getFurl())) {
                oldBookInfoBean.setFurl(bookInfoBean.getFurl());
            }

            //书籍文件大小
            if( bookInfoBean.getFsize()>0){
                // Only a positive file size overwrites.
                oldBookInfoBean.setFsize(bookInfoBean.getFsize());
            }

            //书籍转码大小
            if (bookInfoBean.getTsize() > 0 || oldBookInfoBean.getTsize() == -1) {
                // Copies when the new size is positive or the stored one is still -1: stored -1
                // with new 0 becomes 0, while stored 500 with new 0 stays 500.
                oldBookInfoBean.setTsize(bookInfoBean.getTsize());
            }

            //目录更新时间
            if (bookInfoBean.getCatalogUpdateTime() != null
                    && !bookInfoBean.getCatalogUpdateTime().equals(oldBookInfoBean.getCatalogUpdateTime())) {
                // Copies any non-null catalog time that differs from the stored one; a null never
                // clears it.
                oldBookInfoBean.setCatalogUpdateTime(bookInfoBean.getCatalogUpdateTime());
            }

            //批量购买
            if (!(null == bookInfoBean.getBatchBuy())) {
                // Null means no batch-buy value was supplied.
                oldBookInfoBean.setBatchBuy(bookInfoBean.getBatchBuy());
            }


            //批量折扣
            if (!TextUtils.isEmpty(bookInfoBean.getBatchDiscount())) {
                oldBookInfoBean.setBatchDiscount(bookInfoBean.getBatchDiscount());
            }

            //包月标志
            if (!TextUtils.isEmpty(bookInfoBean.getMonthlyPaymentFlag())) {
                oldBookInfoBean.setMonthlyPaymentFlag(bookInfoBean.getMonthlyPaymentFlag());
            }

            //包月到期时间
            if (bookInfoBean.getMonthlyEndTime() > 0) {
                oldBookInfoBean.setMonthlyEndTime(bookInfoBean.getMonthlyEndTime());

            }

            //打赏状态
            if (-1 != bookInfoBean.getRewardState()) {
                oldBookInfoBean.setRewardState(bookInfoBean.getRewardState());
            }

            //推荐票状态
            if (-1 != bookInfoBean.getRecommendTicketState()) {
                oldBookInfoBean.setRecommendTicketState(bookInfoBean.getRecommendTicketState());
            }

            //月票状态
            if (-1 != bookInfoBean.getMonthTicketState()) {
                oldBookInfoBean.setMonthTicketState(bookInfoBean.getMonthTicketState());
            }

            //阅读功能操作
            if (-1 != bookInfoBean.getReadFeatureOpt()) {
                oldBookInfoBean.setReadFeatureOpt(bookInfoBean.getReadFeatureOpt());
            }

            //免费阅读活动状态
            if (-1 != bookInfoBean.getFreeReadActState()) {
                oldBookInfoBean.setFreeReadActState(bookInfoBean.getFreeReadActState());
            }

            //外部书籍ID
            if (!TextUtils.isEmpty(bookInfoBean.getExternalId())) {
                oldBookInfoBean.setExternalId(bookInfoBean.getExternalId());
            }

            //书籍阅读类
            if (!TextUtils.isEmpty(bookInfoBean.getBookClass())) {
                oldBookInfoBean.setBookClass(bookInfoBean.getBookClass());
            }

            //书籍解密的key
            if (!TextUtils.isEmpty(bookInfoBean.getUnSecritKey())) {
                oldBookInfoBean.setUnSecritKey(bookInfoBean.getUnSecritKey());
            }

            //书籍体验包地址
            if (!TextUtils.isEmpty(bookInfoBean.getTryBagUrl())) {
                oldBookInfoBean.setTryBagUrl(bookInfoBean.getTryBagUrl());
            }

            //书籍体验包sha1校验码
            if (!TextUtils.isEmpty(bookInfoBean.getTryBugSha1())) {
                oldBookInfoBean.setTryBugSha1(bookInfoBean.getTryBugSha1());
            }

            //书籍格式
            if (!TextUtils.isEmpty(bookInfoBean.getFormat())) {
                oldBookInfoBean.setFormat(bookInfoBean.getFormat());
            }

            //书籍发行类型
            if (!TextUtils.isEmpty(bookInfoBean.getDisType())) {
                oldBookInfoBean.setDisType(bookInfoBean.getDisType());
            }

            //扉页简介
            if (!TextUtils.isEmpty(bookInfoBean.getTitlePageIntro())) {
                oldBookInfoBean.setTitlePageIntro(bookInfoBean.getTitlePageIntro());

            }

            //原始价格
            if (!TextUtils.isEmpty(bookInfoBean.getOrgPrice())) {
                oldBookInfoBean.setOrgPrice(bookInfoBean.getOrgPrice());
            }

            //章节数
            oldBookInfoBean.setChapterNum(bookInfoBean.getChapterNum());

            //是否支持VIP券
            oldBookInfoBean.setIsSupportVipCoupon(bookInfoBean.getIsSupportVipCoupon());

            //CP简介
            if (!TextUtils.isEmpty(bookInfoBean.getCpIntro())) {
                // Chapter count and VIP-coupon support above were copied without a check, so a
                // default value in the incoming bean replaces the stored one.
                oldBookInfoBean.setCpIntro(bookInfoBean.getCpIntro());
            }

            /*关联的听书书籍ID*/
            if (!TextUtils.equals(bookInfoBean.getRelateAudioBid(), "null_bid")) {
                // The text "null_bid" means no relation was sent; any other value, null or empty
                // included, replaces the stored id.
                oldBookInfoBean.setRelateAudioBid(bookInfoBean.getRelateAudioBid());
            }

            /*关联的电子书书籍ID*/
            if (!TextUtils.equals(bookInfoBean.getRelateBid(), "null_bid")) {
                oldBookInfoBean.setRelateBid(bookInfoBean.getRelateBid());
            }

            //评论总数
            if (-1 != bookInfoBean.getCommentCount()) {
                // -1 means no comment count was supplied.
                oldBookInfoBean.setCommentCount(bookInfoBean.getCommentCount());
            }

            //书籍分享的网址
            if (!TextUtils.isEmpty(bookInfoBean.getShareUrl())) {
                oldBookInfoBean.setShareUrl(bookInfoBean.getShareUrl());
            }

            //阅读次数
            if (bookInfoBean.getReadCount() > 0) {
                // Only positive read counts overwrite; 0 keeps the stored count.
                oldBookInfoBean.setReadCount(bookInfoBean.getReadCount());
            }

            //关联的一级分类
            if (!TextUtils.isEmpty(bookInfoBean.getRelateTopClass())) {
                oldBookInfoBean.setRelateTopClass(bookInfoBean.getRelateTopClass());
            }

            //作者id
            if (!TextUtils.isEmpty(bookInfoBean.getAuthorId())) {
                oldBookInfoBean.setAuthorId(bookInfoBean.getAuthorId());
            }
            //内容简介
            if (!TextUtils.isEmpty(bookInfoBean.getBookIntro())) {
                oldBookInfoBean.setBookIntro(bookInfoBean.getBookIntro());
            }

            //书籍校验参数
            if (!TextUtils.isEmpty(bookInfoBean.getCheckupParams())) {
                oldBookInfoBean.setCheckupParams(bookInfoBean.getCheckupParams());
            }
        }

        // Returned whether or not a cached entry was merged.
        return 1;
    }

    /**
     * Blanks the decryption key of the default-key entry; true only when that entry exists.
     */
    @Override
    public boolean clearEpubKey(String bookId, String userId) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setUnSecritKey("");
            return true;
        }

        return false;
    }

    /**
     * Removes only the entry under this exact sourceId; entries for the same book under other
     * sources remain.
     */
    @Override
    public void delBookInfo(String bookId, String sourceId, String userId) {
        String key = buildKey(bookId, userId, sourceId);
        cache.remove(key);
    }

    /**
     * The DeleteFlag argument is stored as the auto-buy state.
     */
    @Override
    public void updateAutoBuyBookState(String bookId, String sourceId, String userId, int DeleteFlag) {
        String key = buildKey(bookId, userId, sourceId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBookAutoBuyState(DeleteFlag);
        }
    }

    /**
     * Stores the flag as the bean's deleteFlag on the default-key entry.
     */
    @Override
    public void updateNorvezaDelCatalogFlag(String bookId, String userId, int delCatalogFlag) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setDeleteFlag(delCatalogFlag);
        }
    }

    /**
     * Stores delFlag as the checkbox selection state, leaving the auto-buy state untouched.
     */
    @Override
    public void updateAutoBuyUIBookState(String bookId, String sourceId, String userId, int delFlag) {
        String key = buildKey(bookId, userId, sourceId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBuyCheckboxSelectState(delFlag);
        }
    }

    /**
     * Sets both the auto-buy state and the checkbox state with one lookup.
     */
    @Override
    public void updateAutoBuyBookAllState(String bookId, String sourceId, String userId, int delState, int delFlag) {
        String key = buildKey(bookId, userId, sourceId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBookAutoBuyState(delState);
            bookInfoBean.setBuyCheckboxSelectState(delFlag);
        }
    }

    /**
     * A null sourceId produces the default key, so only default-source entries are updated;
     * bookList must not be null.
     */
    @Override
    public void updateAutoBuyBookListAllState(List<String> bookList, String userId, int delState, int delFlag) {
        for (String bookId : bookList) {
            String key = buildKey(bookId, userId, null);

            BookInfoBean bookInfoBean = cache.get(key);
            if (bookInfoBean != null) {
                bookInfoBean.setBookAutoBuyState(delState);
                bookInfoBean.setBuyCheckboxSelectState(delFlag);
            }
        }
    }

    /**
     * Takes userId before bookId, unlike the sourceId overload, and updates the default-key entry.
     */
    @Override
    public void updateAutoBuyBookState(String userId, String bookId, int delState, int delFlag) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBookAutoBuyState(delState);
            bookInfoBean.setBuyCheckboxSelectState(delFlag);
        }
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfoBean> getAllAutoBuyBook(String bookId, boolean isShenma) {
        return null;
    }

    /**
     * Returns 1 after updating a cached entry and -1 when the book is not cached.
     */
    @Override
    public int updateDownCount(String userId, String bookId, int downCount) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBookDownCount(downCount);
            return 1;
        }

        return -1;
    }

    /**
     * Stores the flag as 1 or 0; returns 1 on a hit and -1 on a miss.
     */
    @Override
    public int updateFreeReadActInfo(String userId, String bookId, boolean freeReadActState) {
        String key = buildDefaultKey(bookId, userId);
        int freeReadActState2 = freeReadActState ? 1 : 0;

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setFreeReadActState(freeReadActState2);
            return 1;
        }

        return -1;
    }

    /**
     * The list form performs no update here.
     */
    @Override
    public void callBookCatalogNeedUpdate(String userId, List<BookmarkUpdateItem> bookList) {
    }

    /**
     * Sets the catalog update flag to 1, one of the two values the merge in saveOrUpdateBookInfo
     * preserves.
     */
    @Override
    public void callBookCatalogNeedUpdate(String userId, String bookId) {
        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setUpdateCatalog(1);
        }
    }

    /**
     * Builds a bookId map from the supplied beans, lets each non-null discount item create a
     * BookInfo from it, and merges each result into the cache; books not already cached are not
     * added. With a null or empty bean list the map stays null and is passed on as null.
     * discountList must not be null, and when two beans share a bookId the later one wins in the
     * map.
     */
    @Override
    public void callCatalogNeedUpdateForDiscount(String userId, List<BookDiscountAndPrivilegeData> discountList, List<BookInfoBean> bookInfoBeanList) {

        Map<String, BookInfo> bookInfoMap = null;
        if (bookInfoBeanList != null && bookInfoBeanList.size() > 0) {
            bookInfoMap = new HashMap<>(16);
            for (BookInfoBean bookInfoBean : bookInfoBeanList) {
                BookInfo bookInfo = ReaderDataConverter.copyToBookInfo(bookInfoBean, new BookInfo());
                bookInfoMap.put(bookInfo.getBookId(), bookInfo);
            }
        }

        for (BookDiscountAndPrivilegeData discountAndPrivilegeInfo : discountList) {
            if (discountAndPrivilegeInfo == null) {
                continue;
            }
            BookInfo bookInfo = discountAndPrivilegeInfo.createBookInfoFromDiscountAndPrivilegeInfo(userId, bookInfoMap);
            saveOrUpdateBookInfo(bookInfo);
        }
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfoBean> getBrowsingHistorys(String userId) {
        return null;
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfoBean> getMiguUselessBookInfoList(String userId) {
        return null;
    }

    /**
     * Overwrites fields of the current user's default-key entry with server book data; nothing
     * happens when that entry is not cached. Most fields are written unconditionally, so null or
     * empty values from newBook replace stored ones; only pay state, price and status are guarded.
     */
    @Override
    public void saveBookInfo(BookInfo2 newBook) {
        if (newBook != null) {
            String userId = AccountUtil.getCurrentUserId();
            String key = buildDefaultKey(newBook.getBookId(), userId);

            BookInfoBean findBookInfo = cache.get(key);
            if (findBookInfo == null) {
                return;
            }

            findBookInfo.setUserId(userId);
            findBookInfo.setBookAuthorName(newBook.getAuthor());
            findBookInfo.setBookId(newBook.getBookId());
            findBookInfo.setExternalId(newBook.getExternalId());
            findBookInfo.setBookName(newBook.getBookName());
            findBookInfo.setBookType(String.valueOf(newBook.getBookType()));
            findBookInfo.setBookCoverImgUrl(newBook.getImageUrl());
            findBookInfo.setBookUpdateTime(newBook.getUpdateTime());
            findBookInfo.setBookIntro(newBook.getDescription());
            findBookInfo.setBatchBuy(newBook.getBatchBuy());
            findBookInfo.setBatchDiscount(newBook.getBatchDiscount());
            findBookInfo.setBuyCheckboxSelectState(1);
            findBookInfo.setRewardState(newBook.getRewardState());
            findBookInfo.setRecommendTicketState(newBook.getRecommendTicketState());
            findBookInfo.setMonthTicketState(newBook.getMonthTicketState());
            findBookInfo.setMonthlyPaymentFlag(newBook.getMonthlyFlag());
            if (!TextUtils.isEmpty(newBook.getBookStatus())) {
                findBookInfo.setBookPayState(Integer.valueOf(newBook.getBookStatus()));
            }
            findBookInfo.setBookClass(newBook.getBookClass());
            findBookInfo.setTryBagUrl(newBook.getTryBagUrl());
            findBookInfo.setUnSecritKey(newBook.getTags());
            findBookInfo.setChapterNum(newBook.getChapterNum());
            findBookInfo.setBookMaxOid(newBook.getChapterNum());
            findBookInfo.setTryBugSha1(newBook.getSubtitle());
            findBookInfo.setCatalogUpdateTime(newBook.getShareUrl());
            findBookInfo.setFsize(newBook.getPublishTime());
            findBookInfo.setTsize(newBook.getCreateTime());
            if (!TextUtils.isEmpty(newBook.getPrice())) {
                // A price that is not a valid float is logged and the previous price kept.
                try {
                    findBookInfo.setBookPrice(Float.valueOf(newBook.getPrice()));
                } catch (NumberFormatException e) {
                    AppLog.error(TAG, e.getMessage());
                }
            }
            if (newBook.getCommentCount() != -1) {
                findBookInfo.setBookStatus(String.valueOf(newBook.getCommentCount()));
            }
            //书籍类型为10时来源类型为5，否则为1
            if (newBook.getBookType() == 10) {
                // Book type 10 maps to source type 5 and any other type to 1; since
                // getNorvezaBookInfo returns only source type 1, a type-10 book is then a miss
                // there.
                findBookInfo.setSourceType(5);
            } else {
                findBookInfo.setSourceType(1);
            }
            findBookInfo.setBookHistoryState(1);
            //付费模式
            findBookInfo.setBookPayMode(newBook.getPayMode());
            //重置目录更新标识
            findBookInfo.setUpdateCatalog(0);
            //书籍格式
            findBookInfo.setFormat(newBook.getFormat());
            //分享网址
            findBookInfo.setShareUrl(newBook.getAuthorId());
            findBookInfo.setRelateBid(newBook.getRelationBookId());
            findBookInfo.setCpIntro(newBook.getCpIntro());
            findBookInfo.setRelateBid(newBook.getRelationBookId());
            //关联的一级分类
            findBookInfo.setRelateTopClass(newBook.getCpName());
            //书籍的隐藏状态
            findBookInfo.setBookHideState(newBook.isHide() ? "Y" : "N");
            //阅读页隐藏状态
            findBookInfo.setReadHideState(newBook.isReadIsOpen() ? 1 : 0);
            //封面隐藏状态
            findBookInfo.setCoverHideState(newBook.isCoverIsOpen() ? 1 : 0);
        }
    }

    /**
     * Empty user or book ids are ignored; otherwise hasReadInMonthly is set to 1 on the
     * default-key entry.
     */
    @Override
    public void setMonthlyRead(String userId, String bookId) {

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }

        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setHasReadInMonthly(1);
        }
    }

    /**
     * Returns -1 for empty ids or a cache miss, and 1 after storing the time.
     */
    public int updateLastBuyTime(String bookId, String userId, long time) {

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return -1;
        }

        String key = buildDefaultKey(bookId, userId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setLastBuyTime(time);
            return 1;
        }
        return -1;
    }

    /**
     * Clears update time, catalog time and maximum chapter id, so the next merge in
     * saveOrUpdateBookInfo accepts any positive time, any non-null catalog time and any non-zero
     * id.
     */
    public void resetUpdateTime(String userId, String bookId, String sourceId) {
        String key = buildKey(bookId, userId, sourceId);

        BookInfoBean bookInfoBean = cache.get(key);
        if (bookInfoBean != null) {
            bookInfoBean.setBookUpdateTime(0);
            bookInfoBean.setCatalogUpdateTime(null);
            bookInfoBean.setBookMaxOid(0);
        }
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfoBean> getNorvezaBookInfoList() {
        return null;
    }

    /**
     * Not answered from memory; always returns null.
     */
    @Override
    public List<BookInfoBean> getNorvezaBookInfoList(String userId) {
        return null;
    }

}
