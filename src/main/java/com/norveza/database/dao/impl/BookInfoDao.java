/*
 * Stores per-user book records in the BookInfo table through one ORMLite RuntimeExceptionDao, and
 * uses ReaderDataConverter to convert between the table entity and the BookInfoBean that callers
 * pass around. In practice rows are keyed by book_id, source_id and user_id. Saving stores an
 * empty source id as "" and an empty user id as a fixed default id, and the lookups, deletes and
 * auto-buy updaters apply the same "" substitution so they reach the rows that saves write.
 * saveOrUpdateBookInfo reads any existing row through getBookInfo and merges the incoming fields
 * into it; saveBookInfo and callCatalogNeedUpdateForDiscount feed that merge from server data.
 * Most of the other methods are single-column updates or filtered queries that print SQLException
 * and fall back to null, -1, 0 or false.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.account2.AccountUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.BookInfo2;
import com.norveza.model.bean.gson.BookDiscountAndPrivilegeData;
import com.norveza.support.global.AppLog;
import com.norveza.y4.ReaderDataConverter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 书籍信息 dao
 */
public class BookInfoDao extends BaseDao {
    /**
     * Log tag used by saveBookInfo when a price fails to parse and when a save throws.
     */
    public static final String TAG = CommonUtils.addSqPrefix("bookinfodao");

    /**
     * Created lazily by getInstance and then shared by every caller, including saveBookInfo, which
     * goes back through getInstance to save.
     */
    private static BookInfoDao mInstance;
    /**
     * Every query, update, create and delete in this class goes through this DAO. Because it is a
     * RuntimeExceptionDao, its own create and update calls throw RuntimeException rather than
     * SQLException, so saveOrUpdateBookInfo has no catch and saveBookInfo catches
     * RuntimeException. The builders' query and update calls still throw SQLException, which the
     * other methods catch.
     */
    private RuntimeExceptionDao<BookInfo, Integer> mDao;

    /**
     * The context argument is not read; the database helper is always obtained from
     * NorvezaApplication.getContext().
     */
    private BookInfoDao(Context context) {
        mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()).
                getRuntimeExceptionDao(BookInfo.class);
    }

    /**
     * Synchronized, so two threads making the first call cannot each construct an instance and
     * hold different DAOs.
     */
    public static synchronized BookInfoDao getInstance() {
        if (mInstance == null) {
            mInstance = new BookInfoDao(NorvezaApplication.getContext());
        }
        return mInstance;
    }

    //默认值为-1
    private static final int DEFAULT_VALUE = -1;

    /**
     * 扫描入库的历史
     */
    private static final int SCAN_HISTORY = 1;

    /**
     * 根据 bookId 查询 BookInfo (没有存到数据库中会返回null)
     *
     * @param bid bookId
     * @param uid userId
     * @return BookInfo
     */
    public BookInfo getBookInfo(String sourceId, String bid, String uid) {
        // When bid or uid is empty, returns null without querying, the same result as a missing
        // row; saveOrUpdateBookInfo then inserts a new row instead of merging.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("book_id", bid);
            // A null or empty sourceId is queried as "", the value both saveOrUpdateBookInfo
            // overloads store for a missing source id, so a book saved without a source is found
            // again here.
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().eq("user_id", uid);
            List<BookInfo> list = builder.query();
            // If several rows share the same book, source and user, the first row the query
            // returns is used; no ordering is applied, so which duplicate wins depends on the
            // database.
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (SQLException e) {
            // SQL errors are only printed, so the caller gets the same null as for a book that was
            // never stored.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据 bookId 查询 BookInfo (没有存到数据库中会返回null)
     *
     * @param bid bookId
     * @param uid userId
     * @return BookInfoBean
     */
    public BookInfoBean getBookInfoBean(String sourceId, String bid, String uid) {
        // Same guard and key as getBookInfo: both bid and uid are required, and an empty sourceId
        // is matched as "".
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            //查询指定 bookid, source_id 的 bookInfo
            where.eq("book_id", bid);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            //获取指定 userid 的 bookInfo
            where.and().eq("user_id", uid);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                BookInfoBean bookInfoBean = new BookInfoBean();

                // The row is copied into a fresh BookInfoBean, so callers get the bean type and
                // edits to it do not touch the entity.
                return ReaderDataConverter.copyToBookInfoBean(list.get(0), bookInfoBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 书旗源 书籍信息
     *
     * @param bid bookid
     * @param uid userid
     */
    public BookInfoBean getNorvezaBookInfo(String bid, String uid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            // Unlike getBookInfo, source_id is not in the filter. The match is by book, user and
            // source_type 1 only, so a row with any source id can be returned.
            Where<BookInfo, Integer> where = builder.where();
            where.eq("book_id", bid);
            where.and().eq("user_id", uid);
            where.and().eq("source_type", 1);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                BookInfoBean bookInfoBean = new BookInfoBean();

                return ReaderDataConverter.copyToBookInfoBean(list.get(0), bookInfoBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取该 userid 对应的 所有书旗源 的书籍信息
     *
     * @param uid userid
     * @return BookInfoBean  的集合
     */
    public List<BookInfoBean> getNorvezaBookInfoList(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("user_id", uid);
            where.and().eq("source_type", 1);
            List<BookInfo> list = builder.query();
            // Returns null, not an empty list, both for an empty uid and when the user has no
            // source_type 1 rows; callers must check for null before iterating.
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }
                return bookInfoBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bookAuthorName 和 bookName 两个字段对应的应该是神马源的这一本书，
     * 就把神马源的BookInfo返回了
     *
     * @param bookAuthorName 神马源才用的字段
     * @param bookName       神马源才用的字段
     * @return BookInfoBean
     */
    public BookInfoBean getShenMaBookInfoBean(String bookAuthorName, String bookName) {
        // Both fields must be non-empty. The filter is source_type 3 plus author and book name,
        // with no user_id condition, so a row saved under any user can be returned.
        if (TextUtils.isEmpty(bookAuthorName) || TextUtils.isEmpty(bookName)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("source_type", 3);
            where.and().eq("book_author_name", bookAuthorName);
            where.and().eq("book_name", bookName);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                BookInfoBean bookInfoBean = new BookInfoBean();

                return ReaderDataConverter.copyToBookInfoBean(list.get(0), bookInfoBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bookAuthorName 和 bookName 两个字段对应的应该是神马源的这一本书，
     * 就把神马源的BookInfo返回了
     *
     * @param bookAuthorName 神马源才用的字段
     * @param bookName       神马源才用的字段
     * @return BookInfo
     */
    private BookInfo getShenMaBookInfo(String bookAuthorName, String bookName) {
        // Entity-returning twin of getShenMaBookInfoBean, with the same source_type 3, author and
        // name filter and the same null for empty input, no match or an SQL error.
        if (TextUtils.isEmpty(bookAuthorName) || TextUtils.isEmpty(bookName)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("source_type", 3);
            where.and().eq("book_author_name", bookAuthorName);
            where.and().eq("book_name", bookName);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取阅读历史
     */
    public List<BookInfoBean> getBrowsingHistorys(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("book_history_state", SCAN_HISTORY);
            where.and().eq("user_id", uid);
            // false sorts descending, so the most recently updated book comes first. Only rows
            // whose book_history_state equals SCAN_HISTORY (1) are included, and saveBookInfo sets
            // that state on every book it stores.
            builder.orderBy("book_update_time", false);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }
                return bookInfoBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取书架页面 书签列表对应的 BookInfo 信息，主要用来获取 书签列表要用的 CatalogUpdateTime 的值
     */
    public List<BookInfoBean> getBookInfoOfNorvezaBookMark(String uid, List<String> bookIdList) {
        // uid and bookIdList go straight into the query without an emptiness check. Any Exception,
        // not only SQLException, is caught below, and the method then returns null.
        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            // where.and(a, b, c) joins the three clauses built in its arguments into book_id IN
            // list AND user_id = uid AND (source_type = 1 OR source_type = 4). The nested where.or
            // combines the two source_type tests first, so the OR binds tighter than the ANDs.
            Where<BookInfo, Integer> where = builder.where();
            where.and(
                    where.in("book_id", bookIdList),
                    where.eq("user_id", uid),
                    where.or(
                            where.eq("source_type", Integer.valueOf(1)),
                            where.eq("source_type", Integer.valueOf(4))
                    )
            );
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }
                return bookInfoBeans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存或更新一本书的信息
     *
     * @param bookInfoBean 书籍数据
     * @return The number of rows in the database that were affected by the create statement.
     */
    public int saveOrUpdateBookInfo(BookInfoBean bookInfoBean) {
        // Stays -1 when the bean is null. Otherwise it becomes the row count from mDao.update or
        // mDao.create; failures in those calls surface as RuntimeException rather than as a return
        // value.
        int re = -1;
        BookInfo bookInfo = null;
        if (bookInfoBean != null) {
            // The merge works on the entity type, so the bean is first copied into a new BookInfo,
            // and the caller's bean is never modified by the normalisation below.
            bookInfo = ReaderDataConverter.copyToBookInfo(bookInfoBean, new BookInfo());
        }
        if (bookInfo != null) {
            BookInfo book = null;
            if (TextUtils.isEmpty(bookInfo.getUserId())) {
                // A missing user id is replaced by a fixed default id before the lookup, so all
                // saves without a user share one set of rows and user_id is never written empty.
                bookInfo.setUserId("8000000");
            }
            String bookId = bookInfo.getBookId();
            String srcId = "";
            // A null or empty source id is stored as "", the same value getBookInfo, delBookInfo
            // and the auto-buy updaters substitute, so later queries match the row written here.
            if (TextUtils.isEmpty(bookInfo.getSourceId())) {
                bookInfo.setSourceId(srcId);
            } else {
                srcId = bookInfo.getSourceId();
            }
            final String userId = bookInfo.getUserId();
            bookInfo.getSourceType();
            bookInfo.getBookAuthorName();
            bookInfo.getBookName();

            // Without a book id no lookup is done, and the record is inserted as a new row even if
            // an equivalent one already exists.
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId)) {
                book = getBookInfo(srcId, bookId, userId);
            }

            // Merge path: the stored row is the base, and each incoming field overwrites it only
            // when it carries a value. Strings count when non-empty, most ints when not
            // DEFAULT_VALUE (-1), and times and sizes when positive. For example, an incoming
            // price of -1 keeps the stored price, while 0 replaces it with 0.
            if (book != null) {
                //更新书库
                if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                    book.setBookId(bookInfo.getBookId());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookAuthorName())) {
                    book.setBookAuthorName(bookInfo.getBookAuthorName());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookCoverImgUrl())) {
                    book.setBookCoverImgUrl(bookInfo.getBookCoverImgUrl());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookHideState())) {
                    book.setBookHideState(bookInfo.getBookHideState());
                }
                // book_max_oid uses 0, not -1, as its "unset" marker, so an incoming -1 does
                // overwrite the stored value.
                if (bookInfo.getBookMaxOid() != 0) {
                    book.setBookMaxOid(bookInfo.getBookMaxOid());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookName())) {
                    book.setBookName(bookInfo.getBookName());
                }
                if (bookInfo.getBookPayMode() != DEFAULT_VALUE) {
                    book.setBookPayMode(bookInfo.getBookPayMode());
                }
                if (bookInfo.getBookPrice() != DEFAULT_VALUE) {
                    book.setBookPrice(bookInfo.getBookPrice());
                }
                if (bookInfo.getBookPayState() != DEFAULT_VALUE) {
                    book.setBookPayState(bookInfo.getBookPayState());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookStatus())) {
                    book.setBookStatus(bookInfo.getBookStatus());
                }
                // Only a positive update time replaces the stored one, so an incoming 0 never
                // clears it through this path.
                if (bookInfo.getBookUpdateTime() > 0) {
                    book.setBookUpdateTime(bookInfo.getBookUpdateTime());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookWordCount())) {
                    book.setBookWordCount(bookInfo.getBookWordCount());
                }
                if (bookInfo.getCoverHideState() != DEFAULT_VALUE) {
                    book.setCoverHideState(bookInfo.getCoverHideState());
                }
                if (bookInfo.getReadHideState() != DEFAULT_VALUE) {
                    book.setReadHideState(bookInfo.getReadHideState());
                }
                if (bookInfo.getBookHistoryState() != DEFAULT_VALUE) {
                    book.setBookHistoryState(bookInfo.getBookHistoryState());
                }
                // source_type uses the -1 marker. saveBookInfo always sends 1 or 5, so saves
                // coming from it always overwrite the stored type.
                if (-1 != bookInfo.getSourceType()) {
                    book.setSourceType(bookInfo.getSourceType());
                }
                // This field never keeps the stored value: 1 and 2 are copied, and anything else,
                // including 0 and -1, resets it to 0. A row set to 1 by callBookCatalogNeedUpdate
                // therefore returns to 0 on the next save unless the incoming data also carries 1
                // or 2; saveBookInfo always sends 0.
                if (bookInfo.getUpdateCatalog() == 1 || bookInfo.getUpdateCatalog() == 2) {
                    book.setUpdateCatalog(bookInfo.getUpdateCatalog());
                } else {
                    book.setUpdateCatalog(0);
                }
                if (!TextUtils.isEmpty(bookInfo.getHost())) {
                    book.setHost(bookInfo.getHost());
                }
                if (!TextUtils.isEmpty(bookInfo.getFurl())) {
                    book.setFurl(bookInfo.getFurl());
                }
                if (bookInfo.getFsize() > 0) {
                    book.setFsize(bookInfo.getFsize());
                }
                // Copied when the incoming size is positive, or when the stored size is still -1.
                // For example, stored -1 and incoming 0 gives 0, while stored 500 and incoming 0
                // keeps 500.
                if (bookInfo.getTsize() > 0 || book.getTsize() == -1L) {
                    book.setTsize(bookInfo.getTsize());
                }
                // Only a non-null value that differs from the stored one is copied. An empty
                // string still counts as a value here, whereas the private overload skips empty
                // strings.
                if (bookInfo.getCatalogUpdateTime() != null && !bookInfo.getCatalogUpdateTime().equals(book.getCatalogUpdateTime())) {
                    book.setCatalogUpdateTime(bookInfo.getCatalogUpdateTime());
                }
                // Any non-null batchBuy, including an empty string, replaces the stored one; the
                // private overload requires a non-empty value.
                if (bookInfo.getBatchBuy() != null) {
                    book.setBatchBuy(bookInfo.getBatchBuy());
                }
                if (!TextUtils.isEmpty(bookInfo.getBatchDiscount())) {
                    book.setBatchDiscount(bookInfo.getBatchDiscount());
                }
                if (!TextUtils.isEmpty(bookInfo.getMonthlyPaymentFlag())) {
                    book.setMonthlyPaymentFlag(bookInfo.getMonthlyPaymentFlag());
                }

                //无论怎样都要更新结束时间
                book.setMonthlyEndTime(bookInfo.getMonthlyEndTime());

                // Ticket, reward, feature and free-read states all use -1 as "leave unchanged"; 0
                // is a real value and is written.
                if (-1 != bookInfo.getRewardState()) {
                    book.setRewardState(bookInfo.getRewardState());
                }
                if (-1 != bookInfo.getRecommendTicketState()) {
                    book.setRecommendTicketState(bookInfo.getRecommendTicketState());
                }
                if (-1 != bookInfo.getMonthTicketState()) {
                    book.setMonthTicketState(bookInfo.getMonthTicketState());
                }
                if (-1 != bookInfo.getReadFeatureOpt()) {
                    book.setReadFeatureOpt(bookInfo.getReadFeatureOpt());
                }

                if (-1 != bookInfo.getFreeReadAct()) {
                    book.setFreeReadAct(bookInfo.getFreeReadAct());
                }

                if (!TextUtils.isEmpty(bookInfo.getExternalId())) {
                    book.setExternalId(bookInfo.getExternalId());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookClass())) {
                    book.setBookClass(bookInfo.getBookClass());
                }
                if (!TextUtils.isEmpty(bookInfo.getBagSecritKey())) {
                    book.setBagSecritKey(bookInfo.getBagSecritKey());
                }
                if (!TextUtils.isEmpty(bookInfo.getTryBagUrl())) {
                    book.setTryBagUrl(bookInfo.getTryBagUrl());
                }
                if (!TextUtils.isEmpty(bookInfo.getTryBugSha1())) {
                    book.setTryBugSha1(bookInfo.getTryBugSha1());
                }
                if (!TextUtils.isEmpty(bookInfo.getFormat())) {
                    book.setFormat(bookInfo.getFormat());
                }
                if (bookInfo.getLastBuyTime() > 0) {
                    book.setLastBuyTime(bookInfo.getLastBuyTime());
                }
                if (!TextUtils.isEmpty(bookInfo.getDisType())) {
                    book.setDisType(bookInfo.getDisType());
                }
                if (!TextUtils.isEmpty(bookInfo.getTitlePageIntro())) {
                    book.setTitlePageIntro(bookInfo.getTitlePageIntro());
                }
                if (!TextUtils.isEmpty(bookInfo.getOrgPrice())) {
                    book.setOrgPrice(bookInfo.getOrgPrice());
                }

                // Chapter count and VIP coupon support are copied unconditionally, so a bean that
                // never set them overwrites the stored values with the entity's defaults.
                book.setChapterNum(bookInfo.getChapterNum());
                book.setIsSupportVipCoupon(bookInfo.getIsSupportVipCoupon());

                if (!TextUtils.isEmpty(bookInfo.getCpIntro())) {
                    book.setCpIntro(bookInfo.getCpIntro());
                }

                // Only the exact marker "null_bid" means "leave unchanged"; any other value,
                // including null or an empty string, replaces the stored related id.
                if (!TextUtils.equals(bookInfo.getRelateAudioBid(), "null_bid")) {
                    book.setRelateAudioBid(bookInfo.getRelateAudioBid());
                }

                if (!TextUtils.equals(bookInfo.getRelateBid(), "null_bid")) {
                    book.setRelateBid(bookInfo.getRelateBid());
                }

                if (!TextUtils.isEmpty(bookInfo.getShareUrl())) {
                    book.setShareUrl(bookInfo.getShareUrl());
                }

                if (bookInfo.getReadCount() > 0) {
                    book.setReadCount(bookInfo.getReadCount());
                }

                if (!TextUtils.isEmpty(bookInfo.getRelateTopClass())) {
                    book.setRelateTopClass(bookInfo.getRelateTopClass());
                }
                if (!TextUtils.isEmpty(bookInfo.getAuthorId())){
                    book.setAuthorId(bookInfo.getAuthorId());
                }
                if (!TextUtils.isEmpty(bookInfo.getCheckupParam())){
                    book.setCheckupParam(bookInfo.getCheckupParam());
                }

                // The merged row, which still carries the stored row's identity, is written back
                // in full; its update count becomes the return value.
                re = mDao.update(book);
            } else {
                //数据库中没有则新建
                re = mDao.create(bookInfo);
            }
        }

        return re;
    }

    /**
     * 保存或更新一本书的信息
     *
     * @param bookInfo 书籍数据
     * @return The number of rows in the database that were affected by the create statement.
     */
    private int saveOrUpdateBookInfo(BookInfo bookInfo) {
        // Entity-level merge called only from callCatalogNeedUpdateForDiscount. Its rules match
        // the bean overload for most fields, with these differences: discount is always copied,
        // monthly end time only when positive, comment count uses the -1 marker, and batch buy and
        // catalog update time skip empty strings. External id, book class, bag key, the try-bag
        // URL and try-bug SHA1 values, last buy time, title page intro, chapter count and checkup
        // param are not merged.
        int re = -1;
        if (bookInfo != null) {
            BookInfo book = null;
            // There is no copy step here, so the user id and source id substitutions below change
            // the caller's entity itself.
            if (TextUtils.isEmpty(bookInfo.getUserId())) {
                bookInfo.setUserId("8000000");
            }
            String bookId = bookInfo.getBookId();
            String srcId = "";
            if (TextUtils.isEmpty(bookInfo.getSourceId())) {
                bookInfo.setSourceId(srcId);
            } else {
                srcId = bookInfo.getSourceId();
            }
            final String userId = bookInfo.getUserId();
            bookInfo.getSourceType();
            bookInfo.getBookAuthorName();
            bookInfo.getBookName();

            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId)) {
                book = getBookInfo(srcId, bookId, userId);
            }

            if (book != null) {
                //更新书库
                if (!TextUtils.isEmpty(bookInfo.getBookId())) {
                    book.setBookId(bookInfo.getBookId());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookAuthorName())) {
                    book.setBookAuthorName(bookInfo.getBookAuthorName());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookCoverImgUrl())) {
                    book.setBookCoverImgUrl(bookInfo.getBookCoverImgUrl());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookHideState())) {
                    book.setBookHideState(bookInfo.getBookHideState());
                }
                if (bookInfo.getBookMaxOid() != 0) {
                    book.setBookMaxOid(bookInfo.getBookMaxOid());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookName())) {
                    book.setBookName(bookInfo.getBookName());
                }
                if (bookInfo.getBookPayMode() != DEFAULT_VALUE) {
                    book.setBookPayMode(bookInfo.getBookPayMode());
                }
                if (bookInfo.getBookPrice() != DEFAULT_VALUE) {
                    book.setBookPrice(bookInfo.getBookPrice());
                }
                if (bookInfo.getBookPayState() != DEFAULT_VALUE) {
                    book.setBookPayState(bookInfo.getBookPayState());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookStatus())) {
                    book.setBookStatus(bookInfo.getBookStatus());
                }
                if (bookInfo.getBookUpdateTime() > 0) {
                    book.setBookUpdateTime(bookInfo.getBookUpdateTime());
                }
                if (!TextUtils.isEmpty(bookInfo.getBookWordCount())) {
                    book.setBookWordCount(bookInfo.getBookWordCount());
                }
                if (bookInfo.getCoverHideState() != DEFAULT_VALUE) {
                    book.setCoverHideState(bookInfo.getCoverHideState());
                }
                if (bookInfo.getReadHideState() != DEFAULT_VALUE) {
                    book.setReadHideState(bookInfo.getReadHideState());
                }
                if (bookInfo.getBookHistoryState() != DEFAULT_VALUE) {
                    book.setBookHistoryState(bookInfo.getBookHistoryState());
                }
                if (-1 != bookInfo.getSourceType()) {
                    book.setSourceType(bookInfo.getSourceType());
                }
                if (bookInfo.getUpdateCatalog() == 1 || bookInfo.getUpdateCatalog() == 2) {
                    book.setUpdateCatalog(bookInfo.getUpdateCatalog());
                } else {
                    book.setUpdateCatalog(0);
                }
                if (!TextUtils.isEmpty(bookInfo.getHost())) {
                    book.setHost(bookInfo.getHost());
                }
                if (!TextUtils.isEmpty(bookInfo.getFurl())) {
                    book.setFurl(bookInfo.getFurl());
                }
                if (bookInfo.getFsize() > 0) {
                    book.setFsize(bookInfo.getFsize());
                }
                if (bookInfo.getTsize() > 0 || book.getTsize() == -1L) {
                    book.setTsize(bookInfo.getTsize());
                }
                if (!TextUtils.isEmpty(bookInfo.getCatalogUpdateTime()) && !bookInfo.getCatalogUpdateTime().equals(book.getCatalogUpdateTime())) {
                    book.setCatalogUpdateTime(bookInfo.getCatalogUpdateTime());
                }
                if (!TextUtils.isEmpty(bookInfo.getBatchBuy())) {
                    book.setBatchBuy(bookInfo.getBatchBuy());
                }
                if (!TextUtils.isEmpty(bookInfo.getBatchDiscount())) {
                    book.setBatchDiscount(bookInfo.getBatchDiscount());
                }
                // Discount is copied even when empty, so the stored discount always follows the
                // incoming entity.
                book.setDiscount(bookInfo.getDiscount());
                if (!TextUtils.isEmpty(bookInfo.getMonthlyPaymentFlag())) {
                    book.setMonthlyPaymentFlag(bookInfo.getMonthlyPaymentFlag());
                }
                // An end time of 0 or less keeps the stored one here, while the bean overload
                // always overwrites it.
                if (bookInfo.getMonthlyEndTime() > 0) {
                    book.setMonthlyEndTime(bookInfo.getMonthlyEndTime());
                }
                if (-1 != bookInfo.getRewardState()) {
                    book.setRewardState(bookInfo.getRewardState());
                }
                if (-1 != bookInfo.getRecommendTicketState()) {
                    book.setRecommendTicketState(bookInfo.getRecommendTicketState());
                }
                if (-1 != bookInfo.getMonthTicketState()) {
                    book.setMonthTicketState(bookInfo.getMonthTicketState());
                }

                if (-1 != bookInfo.getReadFeatureOpt()) {
                    book.setReadFeatureOpt(bookInfo.getReadFeatureOpt());
                }

                if (-1 != bookInfo.getFreeReadAct()) {
                    book.setFreeReadAct(bookInfo.getFreeReadAct());
                }
                // Comment count is merged only in this overload, and -1 keeps the stored count.
                if (-1 != bookInfo.getCommentCount()) {
                    book.setCommentCount(bookInfo.getCommentCount());
                }

                if (!TextUtils.isEmpty(bookInfo.getFormat())) {
                    book.setFormat(bookInfo.getFormat());
                }
                if (!TextUtils.isEmpty(bookInfo.getOrgPrice())) {
                    book.setOrgPrice(bookInfo.getOrgPrice());
                }

                if (!TextUtils.isEmpty(bookInfo.getCpIntro())) {
                    book.setCpIntro(bookInfo.getCpIntro());
                }

                if (!TextUtils.equals(bookInfo.getRelateAudioBid(), "null_bid")) {
                    book.setRelateAudioBid(bookInfo.getRelateAudioBid());
                }

                if (!TextUtils.equals(bookInfo.getRelateBid(), "null_bid")) {
                    book.setRelateBid(bookInfo.getRelateBid());
                }

                if (!TextUtils.isEmpty(bookInfo.getShareUrl())) {
                    book.setShareUrl(bookInfo.getShareUrl());
                }

                if (bookInfo.getReadCount() > 0) {
                    book.setReadCount(bookInfo.getReadCount());
                }

                if (!TextUtils.isEmpty(bookInfo.getRelateTopClass())) {
                    book.setRelateTopClass(bookInfo.getRelateTopClass());
                }
                if (!TextUtils.isEmpty(bookInfo.getAuthorId())) {
                    book.setAuthorId(bookInfo.getAuthorId());
                }
                if (!TextUtils.isEmpty(bookInfo.getDisType())) {
                    book.setDisType(bookInfo.getDisType());
                }

                // Copied unconditionally, as in the bean overload.
                book.setIsSupportVipCoupon(bookInfo.getIsSupportVipCoupon());

                re = mDao.update(book);
            } else {
                //数据库中没有则新建
                re = mDao.create(bookInfo);
            }
        }

        return re;
    }

    /**
     * 根据 userid, bookid  清除书籍的 epub 的 请求参数
     *
     * @param bid bookId
     * @param uid userId
     */
    public boolean clearEpubKey(String bid, String uid) {
        // Requires both ids. The update blanks the key on every row for this user and book
        // regardless of source id, and returns true only when at least one row changed; empty
        // input, no match and SQL errors all give false.
        if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(uid)) {
            return false;
        }
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();

        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bid);
            bookBuilder.updateColumnValue("C_REQUEST_BOOK_IMG_KEY", "");
            int re = bookBuilder.update();
            return re > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据id删除一条记录
     *
     * @param bid bookId
     * @param uid userId
     */
    public void delBookInfo(String bid, String sourceId, String uid) {
        // bid and uid are not checked for emptiness. An empty sourceId is matched as "", so rows
        // saved without a source id can be deleted. Errors are printed, and the caller gets no
        // result either way.
        DeleteBuilder<BookInfo, Integer> bookBuilder = mDao.deleteBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("book_id", bid);
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = "";
            }
            where.and().eq("source_id", sourceId);
            where.and().eq("user_id", uid);
            bookBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户全部需要自动购买的数据库中的书籍信息
     *
     * @param userId userid
     * @return BookInfo 数据库实体类的集合
     */
    public List<BookInfo> getAllAutoBuyBookInfo(String userId, boolean needContainErrorBid) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("book_auto_buy_state", 1);
            // When needContainErrorBid is true, the source_type filter is dropped and auto-buy
            // rows of every source type are returned; otherwise only source_type 1 rows are
            // returned.
            if (!needContainErrorBid) {
                where.and().eq("source_type", 1);
            }
            where.and().eq("user_id", userId);
            // The query list is returned directly, so no match yields an empty list here, while
            // getAllAutoBuyBook returns null for the same case.
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户全部需要自动购买的数据库中的书籍信息
     *
     * @param userId userid
     * @return BookInfoBean  集合
     */
    public List<BookInfoBean> getAllAutoBuyBook(String userId, boolean needContainErrorBid) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("book_auto_buy_state", 1);
            if (!needContainErrorBid) {
                where.and().eq("source_type", 1);
            }
            where.and().eq("user_id", userId);
            List<BookInfo> list = builder.query();
            // Empty results become null, matching the other bean-list queries in this class.
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }
                return bookInfoBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新书籍的目录删除标记
     */
    public void updateNorvezaDelCatalogFlag(String bookId, String uid, int delCatalog) {
        // Writes delete_flag on every row for this user and book across all source ids, with no
        // emptiness check on the ids; errors are printed and swallowed.
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bookId);
            bookBuilder.updateColumnValue("delete_flag", delCatalog);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍自动购买状态
     *
     * @param bid      bookId
     * @param sourceId 源id
     * @param uid      userid
     * @param type     自动购买状态
     */
    public void updateAutoBuyBookState(String bid, String sourceId, String uid, int type) {
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            // An empty sourceId selects rows stored with "", matching saveOrUpdateBookInfo's
            // normalisation, so books saved without a source id can be updated.
            if (TextUtils.isEmpty(sourceId)) {
                where.and().eq("source_id", "");
            } else {
                where.and().eq("source_id", sourceId);
            }
            where.and().eq("book_id", bid);

            bookBuilder.updateColumnValue("book_auto_buy_state", type);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍自动购买状态UI选中状态
     *
     * @param bid       bookId
     * @param sourceId  源id
     * @param uid       userid
     * @param checkType checkbox 选中状态
     */
    public void updateAutoBuyUIBookState(String bid, String sourceId, String uid, int checkType) {
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            if (TextUtils.isEmpty(sourceId)) {
                where.and().eq("source_id", "");
            } else {
                where.and().eq("source_id", sourceId);
            }
            where.and().eq("book_id", bid);

            // Only buy_ui_state changes; book_auto_buy_state is left as it is.
            bookBuilder.updateColumnValue("buy_ui_state", checkType);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍自动购买状态和UI选中状态
     *
     * @param bid       bookId
     * @param sourceId  源id
     * @param uid       userid
     * @param autoType  自动购买状态
     * @param checkType checkbox 选中状态
     */
    public void updateAutoBuyBookAllState(String bid, String sourceId, String uid, int autoType, int checkType) {
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            if (TextUtils.isEmpty(sourceId)) {
                where.and().eq("source_id", "");
            } else {
                where.and().eq("source_id", sourceId);
            }
            where.and().eq("book_id", bid);

            // Both columns are set in the same UPDATE statement, so they change together for the
            // matched rows.
            bookBuilder.updateColumnValue("book_auto_buy_state", autoType);
            bookBuilder.updateColumnValue("buy_ui_state", checkType);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍自动购买状态和UI选中状态，根据userid，bid分批量更新
     *
     * @param bidList   该bookid集合
     * @param uid       userid
     * @param autoType  自动购买状态
     * @param checkType checkbox 选中状态
     */
    public void updateAutoBuyBookListAllState(List<String> bidList, String uid, int autoType, int checkType) {
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("source_id", "");
            where.and().in("book_id", bidList);

            bookBuilder.updateColumnValue("book_auto_buy_state", autoType);
            bookBuilder.updateColumnValue("buy_ui_state", checkType);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads source_type 1 rows of every user, with no user filter, and returns null when there are
     * none.
     */
    public List<BookInfoBean> getNorvezaBookInfoList() {
        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            //获取书旗源
            where.eq("source_type", 1);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }

                return bookInfoBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取不属于该用户的咪咕书籍数据源
     */
    public List<BookInfoBean> getMiguUselessBookInfoList(String uid) {
        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            //获取咪咕源
            where.eq("book_type", 10);
            where.and().ne("user_id", uid);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
                for (BookInfo info : list) {
                    bookInfoBeans.add(ReaderDataConverter.copyToBookInfoBean(info, new BookInfoBean()));
                }

                return bookInfoBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据 userid, bookid 更新自动购买买状态
     *
     * @param userId   userId
     * @param bookId   bookId
     * @param isCharge int
     * @param state    int
     */
    public void updateAutoBuyBookState(String userId, String bookId, int isCharge, int state) {
        // Differs from the four-argument String overload by its int third parameter. It updates
        // both auto-buy columns and does not filter on source_id, so the rows for this user and
        // book under every source change.
        UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", userId);
            where.and().eq("book_id", bookId);

            bookBuilder.updateColumnValue("book_auto_buy_state", isCharge);
            bookBuilder.updateColumnValue("buy_ui_state", state);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍当前下载个数
     */
    public int updateDownCount(String uid, String bid, int downCount) {
        // -1 means empty input or an SQL error; otherwise the result is the number of rows
        // updated, which is 0 when no row exists for this user and book.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return -1;
        }
        try {
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bid);

            bookBuilder.updateColumnValue("book_down_count", downCount);
            return bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新书籍免费是否开启信息
     */
    public int updateFreeReadActInfo(String uid, String bid, boolean isOpen) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return -1;
        }
        try {
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bid);

            // true is stored as 1 and false as 0; the return value follows updateDownCount's
            // convention.
            bookBuilder.updateColumnValue("N_FREE_READ_ACT", isOpen ? 1 : 0);
            return bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 通过 userid, bookid 标记书籍目录需要更新
     *
     * @param uid    userid
     * @param bookId bookid
     */
    public void callBookCatalogNeedUpdate(String uid, String bookId) {
        try {
            //更新某一本小说的目录更新状态
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("book_id", bookId);
            where.and().eq("user_id", uid);

            // update_catalog becomes 1 for every source's row of this user and book; the next
            // saveOrUpdateBookInfo on such a row resets it to 0 unless its data carries 1 or 2.
            bookBuilder.updateColumnValue("update_catalog", 1);
            bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 针对 discount 优惠 更新对应 bookInfo 的 数据
     */
    public void callCatalogNeedUpdateForDiscount(final String uid, final List<BookDiscountAndPrivilegeData> list, final List<BookInfoBean> bookInfoBeanList) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        Callable<Void> insertOrUpdateBooksCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Stays null when no existing beans are passed, and that null is handed to
                // createBookInfoFromDiscountAndPrivilegeInfo unchanged.
                Map<String, BookInfo> bookInfoMaps = null;
                if (bookInfoBeanList != null && !bookInfoBeanList.isEmpty()) {
                    bookInfoMaps = new HashMap<String, BookInfo>(16);
                    for (BookInfoBean bookInfoBean : bookInfoBeanList) {
                        BookInfo bookInfo = ReaderDataConverter.copyToBookInfo(bookInfoBean, new BookInfo());
                        // Keyed by book id, so when two beans share a book id the later one
                        // replaces the earlier.
                        bookInfoMaps.put(bookInfo.getBookId(), bookInfo);
                    }
                }
                //以 bookid 为键的已有书籍数据，用于生成需要保存的 BookInfo
                for (BookDiscountAndPrivilegeData discountData : list) {
                    if (discountData == null) {
                        continue;
                    }
                    BookInfo bookInfo = discountData.createBookInfoFromDiscountAndPrivilegeInfo(uid, bookInfoMaps);
                    // The BookInfo argument selects the private entity overload of
                    // saveOrUpdateBookInfo; a null result from the factory is skipped there and
                    // yields -1.
                    saveOrUpdateBookInfo(bookInfo);
                }
                if (bookInfoMaps != null && !bookInfoMaps.isEmpty()) {
                    bookInfoMaps.clear();
                }
                return null;
            }
        };
        try {
            // The whole loop is passed as one Callable to openTransactionManager, with the same
            // helper the DAO uses. Only SQLException from that call is caught, and it is printed.
            openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()), insertOrUpdateBooksCallable);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检测神马源中书籍是否需要更新了
     */
    public boolean hasShenMaCatalogToUpdate(String author, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(author)) {
            return false;
        }

        QueryBuilder<BookInfo, Integer> builder = mDao.queryBuilder();

        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("source_type", 3);
            where.and().eq("book_author_name", author);
            where.and().eq("book_name", name);
            List<BookInfo> list = builder.query();
            if (list != null && !list.isEmpty()) {
                // Only the first matching source_type 3 row is considered. Any update_catalog
                // above 0, which the merge limits to 1 or 2, counts as needing an update; empty
                // input, no match or an error give false.
                return list.get(0).getUpdateCatalog() > 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets update_catalog to 1 or 0 on every source_type 3 row with this author and name, across
     * users, and returns the row count. 0 is also returned for empty input and on error, so 0
     * alone doesn't tell these cases apart.
     */
    public int setUpdateShenMaCatalog(String author, String name, boolean isNeedUpdate) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(author)) {
            return 0;
        }

        UpdateBuilder<BookInfo, Integer> builder = mDao.updateBuilder();
        try {
            Where<BookInfo, Integer> where = builder.where();
            where.eq("source_type", 3);
            where.and().eq("book_author_name", author);
            where.and().eq("book_name", name);
            int updateCatalog = isNeedUpdate ? 1 : 0;
            builder.updateColumnValue("update_catalog", updateCatalog);
            return builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 把书城获取到的书籍信息保存到当前用户的书籍信息中
     *
     * @param bookInfo2 bookInfo2
     */
    public void saveBookInfo(BookInfo2 bookInfo2) {
        if (bookInfo2 == null) {
            return;
        }
        // The row is saved under the current user. If that id is empty, saveOrUpdateBookInfo
        // substitutes its default id.
        String uid = AccountUtil.getCurrentUserId();
        BookInfoBean b = new BookInfoBean();
        b.setUserId(uid);

        //添加书籍作者
        b.setBookAuthorName(bookInfo2.getAuthor());
        //添加bookId
        b.setBookId(bookInfo2.getBookId());
        //添加外部id
        b.setExternalId(bookInfo2.getExternalId());
        //添加书籍名
        b.setBookName(bookInfo2.getBookName());
        //添加书籍类型
        b.setBookType(String.valueOf(bookInfo2.getBookType()));
        //添加书籍封面url
        b.setBookCoverImgUrl(bookInfo2.getImageUrl());
        //添加书籍上次更新时间
        b.setBookUpdateTime(bookInfo2.getUpdateTime());
        //添加书籍简介
        b.setBookIntro(bookInfo2.getDescription());
        //添加书籍批量购买状态
        b.setBatchBuy(bookInfo2.getBatchBuy());
        //添加书籍批量数据
        b.setBatchDiscount(bookInfo2.getBatchDiscount());
        //设置是否选中
        b.setBuyCheckboxSelectState(1);

        // These states are copied as given; when any of them equals -1, the merge keeps the stored
        // value.
        b.setRewardState(bookInfo2.getRewardState());
        b.setRecommendTicketState(bookInfo2.getRecommendTicketState());
        b.setMonthTicketState(bookInfo2.getMonthTicketState());
        b.setMonthlyPaymentFlag(bookInfo2.getMonthlyFlag());
        if (!TextUtils.isEmpty(bookInfo2.getBookStatus())) {
            // Status is parsed into the pay state only when present; an absent status leaves
            // setBookPayState uncalled.
            b.setBookPayState(Integer.valueOf(bookInfo2.getBookStatus()));
        }
        //添加书籍分类
        b.setBookClass(bookInfo2.getBookClass());
        //添加书籍预览地址
        b.setTryBagUrl(bookInfo2.getTryBagUrl());
        //非加密key
        b.setUnSecritKey(bookInfo2.getTags());
        //章节数
        b.setChapterNum(bookInfo2.getChapterNum());
        b.setBookMaxOid(bookInfo2.getChapterNum());
        b.setTryBugSha1(bookInfo2.getSubtitle());
        b.setCatalogUpdateTime(bookInfo2.getShareUrl());
        b.setFsize(bookInfo2.getPublishTime());
        b.setTsize(bookInfo2.getCreateTime());
        //价格
        if (!TextUtils.isEmpty(bookInfo2.getPrice())) {
            try {
                // A price that isn't a valid float is logged under TAG, and the bean keeps
                // whatever price it already had.
                b.setBookPrice(Float.valueOf(bookInfo2.getPrice()));
            } catch (NumberFormatException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
        if (bookInfo2.getCommentCount() != DEFAULT_VALUE) {
            b.setBookStatus(String.valueOf(bookInfo2.getCommentCount()));
        }
        // Book type 10 maps to source_type 5 and everything else to 1, the source that
        // getNorvezaBookInfo and getNorvezaBookInfoList read.
        if (bookInfo2.getBookType() == 10) {
            b.setSourceType(5);
        } else {
            b.setSourceType(1);
        }
        // History state 1 equals SCAN_HISTORY, so every book saved here shows up in
        // getBrowsingHistorys.
        b.setBookHistoryState(1);
        //计费方式
        b.setBookPayMode(bookInfo2.getPayMode());
        //默认不开启下载目录更新
        b.setUpdateCatalog(0);
        //添加书籍格式
        b.setFormat(bookInfo2.getFormat());
        b.setShareUrl(bookInfo2.getAuthorId());
        //关联书籍id
        b.setRelateBid(bookInfo2.getRelationBookId());
        //cp简介
        b.setCpIntro(bookInfo2.getCpIntro());
        //关联书籍id
        b.setRelateBid(bookInfo2.getRelationBookId());
        b.setRelateTopClass(bookInfo2.getCpName());
        //添加书籍是否隐藏
        b.setBookHideState(bookInfo2.isHide() ? "Y" : "N");
        //设置书籍是否可以阅读
        b.setReadHideState(bookInfo2.isReadIsOpen() ? 1 : 0);
        //设置封面是否开放
        b.setCoverHideState(bookInfo2.isCoverIsOpen() ? 1 : 0);

        // getInstance returns this same singleton. A RuntimeException from the DAO's create or
        // update is caught and logged at debug level, so a failed save is not reported to the
        // caller.
        try {
            //入库
            BookInfoDao.getInstance().saveOrUpdateBookInfo(b);
        } catch (RuntimeException e) {
            AppLog.debug(TAG, e.getMessage());
        }
    }

    /**
     * -1 means empty input or an SQL error; otherwise the result is the row count. Every source's
     * row for this user and book gets the new time.
     */
    public int updateLastBuyTime(String bid, String uid, long boughtTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return -1;
        }
        try {
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bid);

            bookBuilder.updateColumnValue("C_BOOK_LAST_BUY_TIME", boughtTime);
            return bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * hasRead is stored as 1 or 0, with the same return convention as updateLastBuyTime.
     */
    public int updateReadInMonthlyState(String bid, String uid, boolean hasRead) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(bid)) {
            return -1;
        }
        try {
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bid);
            bookBuilder.updateColumnValue("N_HAS_READ_IN_MONTHLY", hasRead ? 1 : 0);
            return bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears update time, catalog update time and max oid for one exact user, book and source id.
     * sourceId is used as given, so "" must be passed to reach rows saved without one. The merge
     * writes these fields back only when new values are positive, non-null or non-zero, so a later
     * save can fill them again.
     */
    public int resetUpdateTime(String uid, String bookId, String sourceId) {
        try {
            UpdateBuilder<BookInfo, Integer> bookBuilder = mDao.updateBuilder();
            Where<BookInfo, Integer> where = bookBuilder.where();
            where.eq("user_id", uid);
            where.and().eq("book_id", bookId);
            where.and().eq("source_id", sourceId);
            bookBuilder.updateColumnValue("book_update_time", 0);
            bookBuilder.updateColumnValue("catalog_update_time", null);
            bookBuilder.updateColumnValue("book_max_oid", 0);
            return bookBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void callBookCatalogNeedUpdate(String uid, List<BookmarkUpdateItem> list) {

    }
}
