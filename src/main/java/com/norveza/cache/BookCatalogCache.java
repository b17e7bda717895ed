/*
 * Holds one book's chapter catalog in memory, keyed by the book, source and user ids, and answers
 * catalog reads and writes for that key only. setCatalog loads a list built from copy() of each
 * entry and sets the key. The other methods compare their ids with the stored key, mostly through
 * isKeyMatch, and return a failure value such as -1, 0, false, null or an empty list on mismatch.
 * Writers either change entries in place or swap in a whole new CopyOnWriteArrayList, so loops run
 * over a snapshot. destroy and the delete methods empty the list, after which methods that use
 * isKeyMatch fail until setCatalog runs again.
 */
package com.norveza.cache;

import android.text.TextUtils;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.IBookCatalogDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存级别的 Catalog。
 */
public class BookCatalogCache implements IBookCatalogDao {

    /**
     * The live catalog. It is volatile so that a list swapped in by setCatalog,
     * saveOrUpdateCatalog or updateCatalogList is seen by other threads. CopyOnWriteArrayList lets
     * loops run over a snapshot while clear or another writer runs. It is null until the first
     * setCatalog.
     */
    private volatile CopyOnWriteArrayList<ChapterCatalogBean> catalogList = null;

    /**
     * Composite key from buildKey for the catalog now held, e.g. "b1_s2_u3", or "b1__u3" when the
     * source id is null or empty. It is null after destroy, so no key can match it.
     */
    private String mKey; // bookId_sourceId_userId

    private static BookCatalogCache sInstance;

    private BookCatalogCache() {
    }

    /**
     * Lazy singleton; the synchronized getter makes concurrent first calls share one instance.
     */
    public static synchronized BookCatalogCache getInstance() {
        if (sInstance == null) {
            sInstance = new BookCatalogCache();
        }
        return sInstance;
    }

    /**
     * 先调用该方法用 Catalog 初始化成公共数据后才能用
     *
     * @param bookId bookId
     * @param sourceId sourceId
     * @param userId userId
     * @param catalogs catalogs
     */
    public void setCatalog(String bookId, String sourceId, String userId, List<ChapterCatalogBean> catalogs) {
        // buildKey returns null when bookId is null, and then nothing changes; a null catalogs
        // list is ignored the same way.
        String key = buildKey(bookId, sourceId, userId);
        if (key != null && catalogs != null) {
            // The new list is filled first. The old list is cleared before mKey changes, so readers
            // in between see an empty list and get no match.
            CopyOnWriteArrayList<ChapterCatalogBean> newList = new CopyOnWriteArrayList<>();
            // copy
            for (ChapterCatalogBean catalog: catalogs) {
                // Entries go in through copy() rather than as the caller's references.
                newList.add(catalog.copy());
            }
            if (catalogList != null) {
                catalogList.clear();
            }
            mKey = key;
            catalogList = newList;
        }
    }

    /**
     * 销毁内存里的 Catalog 列表
     */
    public void destroy() {
        // Clearing the key first makes isKeyMatch fail even before the list is emptied; the
        // emptied list then fails isKeyMatch on its own as well.
        mKey = null;
        if (catalogList != null) {
            catalogList.clear();
        }
    }

    //设置某一章节是否为购买过
    @Override
    public int updateCatalogToPaid(String bookId, String sourceId, String userId, String chapterId) {
        // Matches chapter ids exactly and case-sensitively. Returns 1 on the first hit, 0 when the
        // id is absent or null, and -1 on key mismatch or an empty cache.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return -1;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog != null && chapterId != null && chapterId.equals(catalog.getChapterId())) {
                catalog.setPayState(1);
                return 1;
            }
        }
        return 0;
    }

    //设置某些章节是否购买过
    @Override
    public int updateCatalogListToPaid(String bookId, String sourceId, String userId, List<String> chapterIds, int payType) {
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return -1;
        }
        // length counts down from the number of requested ids so the scan stops once that many
        // chapters have matched; e.g. ids [c2, c5] on a 100-chapter list stop right after c5 is
        // marked. A payType of 0 leaves each chapter's pay type as it was. The result is the
        // number of chapters marked.
        int successCount = 0;
        int length = chapterIds.size();
        for (ChapterCatalogBean catalog: catalogList) {
            if (chapterIds.contains(catalog.getChapterId())) {
                catalog.setPayState(1);
                if (payType != 0) {
                    catalog.setPayType(payType);
                }
                length--;
                successCount++;
                if (length == 0) {
                    break;
                }
            }
        }
        return successCount;
    }

    /**
     * Array form of attachUpdateCatalogToPaidOnBookCover; Arrays.asList wraps the array as a
     * fixed-size list.
     */
    @Override
    public boolean attachUpdateCatalogToPaid(String bookId, String userId, String[] strArr) {
        return attachUpdateCatalogToPaidOnBookCover(bookId, userId, Arrays.asList(strArr));
    }

    //设置某些章节为已购买，全部找到时返回 true
    @Override
    public boolean attachUpdateCatalogToPaidOnBookCover(String bookId, String userId, List<String> chapterIds) {
        // Matches with an empty source id, so this only succeeds when the catalog was loaded with
        // a null or empty source id.
        if (!isKeyMatch(bookId, "", userId)) {
            return false;
        }
        // Returns true only when the matched count reaches the list size. For ids [a, b, c] with
        // only a and b cached, a and b are still marked paid, but length ends at 1 and the result
        // is false.
        int length = chapterIds.size();
        for (ChapterCatalogBean catalog: catalogList) {
            if (!chapterIds.contains(catalog.getChapterId())) {
                continue;
            }
            catalog.setPayState(1);
            length--;
            if (length == 0) {
                break;
            }
        }
        return length == 0;
    }

    //设置某一章节是否下载
    @Override
    public int updateCatalogToDown(String bookId, String sourceId, String userId, String chapterId) {
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return -1;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            // The match ignores case, so "AB12" finds "ab12". A null chapterId throws
            // NullPointerException here instead of returning 0.
            if (chapterId.equalsIgnoreCase(catalog.getChapterId())) {
                catalog.setDownloadState(1);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Same case-insensitive lookup as updateCatalogToDown, but it sets the read-head download flag
     * instead of the chapter download flag.
     */
    @Override
    public int updateCatalogReadHeadToDown(String bookid, String sourceid, String userId, String chapterid) {
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return -1;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (chapterid.equalsIgnoreCase(catalog.getChapterId())) {
                catalog.setReadHeadDownloadState(1);
                return 1;
            }
        }
        return 0;
    }

    //设置某些章节是否下载完成
    @Override
    public int attachUpdateCatalogToDown(String bookId, String userId, List<String> chapterIds) {
        int ret = -1;
        // Returns -1 for a null or empty id list, or on a key mismatch under the empty source id.
        // Otherwise it returns the number of chapters marked downloaded, and returns early once
        // that count reaches the list size.
        if (chapterIds == null || chapterIds.isEmpty() || !isKeyMatch(bookId, "", userId)) {
            return ret;
        }
        ret = 0;
        int len = chapterIds.size();
        for (ChapterCatalogBean catalog: catalogList) {
            if (!chapterIds.contains(catalog.getChapterId())) {
                continue;
            }
            catalog.setDownloadState(1);
            len--;
            ret++;
            if (len == 0) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 根据批量的对应章节id，置为未下载
     *
     * @param userId   用户id
     * @param bookId    书籍id
     * @param sourceId  来源
     * @param chapterIds 章节id
     * @return 更新条数
     */
    public int batchUpdateCatalogToUnDown(String userId, String bookId, String sourceId, List<String> chapterIds) {
        int ret = -1;
        // The parameter order puts userId first, unlike the key order. This uses the same counting
        // as attachUpdateCatalogToDown but sets download state 0. The result is -1 only for bad
        // input or a mismatch, and 0 when none of the ids is found.
        if (chapterIds == null || chapterIds.isEmpty() || !isKeyMatch(bookId, (sourceId == null) ? "" : sourceId, userId)) {
            return ret;
        }
        int len = chapterIds.size();
        ret = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (chapterIds.contains(catalog.getChapterId())) {
                catalog.setDownloadState(0);
                len--;
                ret++;
                if (len == 0) {
                    return ret;
                }
            }
        }
        return ret;
    }

    //更新章节信息 (会替换 catalogList，注意跟 updateCatalogList 的区别）
    @Override
    public boolean saveOrUpdateCatalog(String userId, String bookId, String sourceId, List<ChapterCatalogBean> catalogs, boolean bRefresh) {
        // Builds the new list from the caller's catalogs in their order and drops nulls, so cached
        // chapters absent from the input disappear. bRefresh is not read.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return false;
        }
        // 记录下历史记录，做重用
        Map<String, ChapterCatalogBean> catalogMap = new LinkedHashMap<>();
        for (ChapterCatalogBean catalog: catalogList) {
            catalogMap.put(catalog.getChapterId(), catalog);
        }
        // 是否是删除的书籍
        BookInfoBean bookBean = BookInfoProvider.getInstance().getNorvezaBookInfo(bookId, userId);
        // A missing book record counts as not deleted.
        boolean isDeleteBook = bookBean != null && bookBean.getDeleteFlag() == 1;
        ChapterCatalogBean oldCatalog;
        CopyOnWriteArrayList<ChapterCatalogBean> newList = new CopyOnWriteArrayList<>();
        for (ChapterCatalogBean catalog: catalogs) {
            if (catalog == null) {
                continue;
            }
            // Example: old c7 is downloaded with url A, and incoming c7 is not downloaded with url
            // B. c7 gets download state 1, then is reset to 0 only if the book's delete flag is 1,
            // both URLs are non-empty and they differ ignoring case. An old state other than 1 is
            // never carried over.
            if (catalogMap.size() > 0 && catalogMap.containsKey(catalog.getChapterId())){
                oldCatalog = catalogMap.get(catalog.getChapterId());
                if (oldCatalog == null) {
                    continue;
                }
                // 对照原来的数据，如果原来的数据是已下载的章节，但是新章节是未下载状体，更新数据为已下载
                if (oldCatalog.getDownloadState() == 1) {
                    catalog.setDownloadState(1);
                    // 如果删除标识是1，那么表明这本书之前是删除过的，此时章节内容地址如果变化，则重置为未下载
                    if (isDeleteBook && !TextUtils.isEmpty(catalog.getChapterContentUrl())
                            && !TextUtils.isEmpty(oldCatalog.getChapterContentUrl())
                            && !catalog.getChapterContentUrl().equalsIgnoreCase(oldCatalog.getChapterContentUrl())) {
                        catalog.setDownloadState(0);
                    }
                }
            }
            // The incoming objects are stored as they are, with no copy() call.
            newList.add(catalog);
        }
        // Only the list reference is swapped; mKey stays, so the same key still matches afterward.
        catalogList = newList;

        return true;
    }

    /**
     * 更新章节信息，新的章节只能 append 到内存里 Catalog 的尾部
     * 已存在的章节用新的数据去覆盖 oldCatalog
     *
     * @param userId   用户 id
     * @param bookid    书籍id
     * @param sourceid  来源
     * @param catalogs 需要更改的内容
     * @param bRefresh 是否需要刷新
     * @return 更新是否成功
     */
    @Override
    public boolean updateCatalogList(String userId, String bookid, String sourceid, List<ChapterCatalogBean> catalogs, boolean bRefresh) {
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return false;
        }
        // getLastOid checks the key again and gives the highest oid among the current entries; -1
        // there aborts the update.
        int maxOid = getLastOid(userId, bookid, sourceid);
        if (maxOid == -1) {
            return false;
        }

        // LinkedHashMap keeps existing chapters in their current order and puts new ones after
        // them, which gives the append-only behaviour.
        Map<String, ChapterCatalogBean> catalogMap = new LinkedHashMap<>(catalogList.size());
        for (ChapterCatalogBean catalog: catalogList) {
            catalogMap.put(catalog.getChapterId(), catalog);
        }
        ChapterCatalogBean oldCatalog;
        for (ChapterCatalogBean catalog : catalogs) {
            if (catalog == null) {
                continue;
            }
            // New or id-less chapters get consecutive oids after the current maximum: with oids
            // 0..9 present, two new chapters receive 10 and 11. The incoming object itself is
            // stored.
            if (TextUtils.isEmpty(catalog.getChapterId()) || !catalogMap.containsKey(catalog.getChapterId())) {
                // append catalogList
                catalog.setOId(++maxOid);
                catalogMap.put(catalog.getChapterId(), catalog);
            } else {
                // For an existing chapter, the old object is kept, so its oid and position stay,
                // and its fields are overwritten. bookId, sourceId and name change only when the
                // new value is non-empty; the other fields change unconditionally, including
                // download and pay state.
                oldCatalog = catalogMap.get(catalog.getChapterId());
                if (!TextUtils.isEmpty(catalog.getBookId())) {
                    oldCatalog.setBookId(catalog.getBookId());
                }
                if (!TextUtils.isEmpty(catalog.getSourceId())) {
                    oldCatalog.setSourceId(catalog.getSourceId());
                }
                if (!TextUtils.isEmpty(catalog.getChapterName())) {
                    oldCatalog.setChapterName(catalog.getChapterName());
                }
                oldCatalog.setChapterId(catalog.getChapterId());
                oldCatalog.setVolumeId(catalog.getVolumeId());
                oldCatalog.setChapterState(catalog.getChapterState());
                oldCatalog.setPayMode(catalog.getPayMode());
                oldCatalog.setChapterPrice(catalog.getChapterPrice());
                oldCatalog.setTrialChapter(catalog.getTrialChapter());
                oldCatalog.setPayState(catalog.getPayState());
                oldCatalog.setPayType(catalog.getPayType());
                oldCatalog.setChapterContentUrl(catalog.getChapterContentUrl());
                oldCatalog.setAuthorWordsUrl(catalog.getAuthorWordsUrl());
                oldCatalog.setChapterSourceUrl(catalog.getChapterSourceUrl());
                oldCatalog.setChapterWordCount(catalog.getChapterWordCount());
                oldCatalog.setReadHeadUrl(catalog.getReadHeadUrl());
                oldCatalog.setDownloadState(catalog.getDownloadState());
                oldCatalog.setOriginalPrice(catalog.getOriginalPrice());
                oldCatalog.setSampleLength(catalog.getSampleLength());
                oldCatalog.setChapterContentType(catalog.getChapterContentType());
                oldCatalog.setShelf(catalog.getShelf());
                oldCatalog.setUpdateType(catalog.getUpdateType());
                oldCatalog.setCheckupParams(catalog.getCheckupParams());
            }
        }
        // The rebuilt list replaces the old one in a single assignment.
        catalogList = new CopyOnWriteArrayList<>(catalogMap.values());
        return true;
    }

    /**
     * 获取最大oid值(无论是否为附件章节的catalog)
     *
     * @param userId 用户id
     * @param bookId   书籍id
     * @param sourceId 来源
     * @return -1 失败 >= 0 成功
     */
    @Override
    public int getLastOid(String userId, String bookId, String sourceId) {
        // Scans every entry regardless of chapter state. The result is -1 on key mismatch or an
        // empty cache; otherwise it is the largest oid, and it stays -1 if no oid is above -1.
        int maxOid = -1;
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return maxOid;
        }

        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getOId() > maxOid) {
                maxOid = catalog.getOId();
            }
        }
        return maxOid;
    }

    @Override
    public int updateCatalogComicsUrls(BookCataLog cataLog) {
        if (cataLog == null) {
            return -1;
        }
        // A null or empty source id on the record is matched as the empty source. Chapter ids are
        // compared ignoring case, and cached entries with empty ids are skipped. The first match
        // gets the record's comics URLs and picture quality.
        String sourceId = TextUtils.isEmpty(cataLog.getSourceId()) ? "" : cataLog.getSourceId();
        if (!isKeyMatch(cataLog.getBookId(), sourceId, cataLog.getUserId())) {
            return -1;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            String cid = catalog.getChapterId();
            if (!TextUtils.isEmpty(cid) && cid.equalsIgnoreCase(cataLog.getChapterId())) {
                catalog.setComicsUrls(cataLog.getComicsUrls());
                catalog.setPicQuality(cataLog.getPicQuality());
                return 1;
            }
        }
        return 0;
    }

    /**
     * 根据用户id 书籍id 获取书籍目录某条数据
     *
     * @param userId   用户id
     * @param bookid    书籍id
     * @param sourceid  来源
     * @param chapterid 目录id
     * @return 书籍章节信息
     */
    @Override
    public ChapterCatalogBean getBookCatalogByCid(String userId, String bookid, String sourceid, String chapterid) {
        // Exact match; returns copy() of the entry rather than the stored object.
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return null;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog != null && chapterid != null && chapterid.equals(catalog.getChapterId())) {
                return catalog.copy();
            }
        }
        return null;
    }

    /**
     * 此作用是 根据书籍id获取每一条目录数据 包装成实体返回
     *
     * @param userId   用户id
     * @param bookid    书籍id
     * @param sourceid  来源
     * @param chapterid 目录id
     * @return 书籍章节信息
     */
    @Override
    public ChapterCatalogBean getBookCatalogBeanByCid(String userId, String bookid, String sourceid, String chapterid) {
        // Same as getBookCatalogByCid except that matching ignores case, and a null chapterid
        // throws instead of returning null.
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return null;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (chapterid.equalsIgnoreCase(catalog.getChapterId())) {
                return catalog.copy();
            }
        }
        return null;
    }

    /**
     * 根据用户id 书籍id 来源 目录位置返回
     *
     * @param userId       用户id
     * @param bookid        书籍id
     * @param sourceid      来源
     * @param chapterIndex 根据列表的位置获取
     * @return 书籍章节信息
     */
    @Override
    public ChapterCatalogBean getBookCatalogByChapterIndex(String userId, String bookid, String sourceid, int chapterIndex) {
        // chapterIndex is a list position, not an oid, and an index at or past the size gives
        // null. Unlike the id lookups, this returns the stored entry itself, so changes made to it
        // write through to the cache.
        if (!isKeyMatch(bookid, sourceid, userId) || catalogList.size() <= chapterIndex) {
            return null;
        }
        return catalogList.get(chapterIndex);
    }

    /**
     * 此方法为 获取需要下载的cId list列表
     *
     * @param userId     用户id
     * @param sourceId   来源
     * @param bookId       书籍id
     * @param chapterIdList 需要下载的cid列表
     * @return 需要下载的数据
     */
    @Override
    public List<String> getNeedDownLoadCidList(String userId, String sourceId, String bookId, List<String> chapterIdList) {
        // Checks emptiness and the key inline rather than through isKeyMatch, with the same
        // effect. Returns, in catalog order, the requested ids whose cached entry has download
        // state 0; ids not in the catalog are left out.
        if (catalogList == null || catalogList.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        String key = buildKey(bookId, sourceId, userId);
        if (key == null || !key.equals(mKey)) {
            return null;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (!chapterIdList.contains(catalog.getChapterId())) {
                continue;
            }
            if (catalog.getDownloadState() == 0) {
                list.add(catalog.getChapterId());
            }
        }
        return list;
    }

    /**
     * 根据书籍id删除目录记录
     *
     * @param bookId    书籍id
     * @param sourceId  来源
     * @param userId   用户id
     */
    @Override
    public int deleteBookCatalogByBookId(String bookId, String sourceId, String userId) {
        // Returns the number of entries removed, or -1. mKey is kept, but the empty list makes
        // later isKeyMatch calls fail.
        int ret = -1;
        if (isKeyMatch(bookId, sourceId, userId)) {
            ret = catalogList.size();
            catalogList.clear();
        }
        return ret;
    }

    /**
     * 做清除缓存的时候调用 删除目录数据
     *
     * @param bookMarkInfoList 删除的书籍信息列表
     */
    @Override
    public int deleteBookCatalogByList(List<BookMarkInfo> bookMarkInfoList) {
        // Only one catalog is held, so the first listed book that matches clears it and ends the
        // loop with 1; -1 means none matched.
        for (BookMarkInfo bookMarkInfo: bookMarkInfoList) {
            if (bookMarkInfo != null && isKeyMatch(bookMarkInfo.getBookId(), bookMarkInfo.getSourceId(), bookMarkInfo.getUserId())) {
                catalogList.clear();
                return 1;
            }
        }
        return -1;
    }

    /**
     * 根据章节oid获取章节数据列表 (适用于章节计数)
     *
     * @param userId        用户id
     * @param bookid         书籍id
     * @param sourceid       来源
     * @param chapterOId     目录的起始oid
     * @param chapterCount   需要获取的章节的范围
     * @return 返回指定的oid的某一范围的书籍章节列表
     */
    @Override
    public List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookid, String sourceid, int chapterOId, int chapterCount) {
        // Only null is checked here, so an empty cache with a matching key gives an empty list
        // rather than null.
        if (catalogList == null) {
            return null;
        }
        String key = buildKey(bookid, sourceid, userId);
        if (key == null || !key.equals(mKey)) {
            return null;
        }
        List<ChapterCatalogBean> list = new ArrayList<>();
        int count = chapterCount;
        // Walks in list order and copies entries whose oid is at least chapterOId until
        // chapterCount have been taken; with oids 0..9 in order, start 3 and count 4 give oids 3
        // to 6.
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getOId() >= chapterOId) {
                list.add(catalog.copy());
                count--;
            }
            if (count == 0) {
                break;
            }
        }
        return list;
    }

    /**
     * 传入章节id容器，获取对应章节的目录集合
     *
     * @param userId    用户id
     * @param bookId      书籍id
     * @param sourceId    来源
     * @param chapterIdList 章节id容器
     * @return 目录集合
     */
    public List<ChapterCatalogBean> getCatalogListByIdList(String userId, String bookId, String sourceId, List<String> chapterIdList) {
        // Returns null when the cache or the id list is missing or empty, but an empty list on key
        // mismatch. Matched entries are the stored objects, not copies.
        if (catalogList == null || chapterIdList == null || chapterIdList.isEmpty()) {
            return null;
        }
        List<ChapterCatalogBean> list = new ArrayList<>();
        String key = buildKey(bookId, sourceId, userId);
        if (key == null || !key.equals(mKey)) {
            return list;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (chapterIdList.contains(catalog.getChapterId())) {
                list.add(catalog);
            }
        }
        return list;
    }

    /**
     * 根据章节oid获取章节数据列表
     *
     * @param userId        用户id
     * @param bookid         书籍id
     * @param sourceid       来源
     * @param chapterOId     目录的起始oid
     * @param chapterCount   章节的范围
     * @return 返回书籍实体列表
     */
    @Override
    public List<ChapterCatalogBean> getBookCatalogBeanListFromChapterIndex(String userId, String bookid, String sourceid, int chapterOId, int chapterCount) {
        // Same selection as getBookCatalogListFromChapterIndex, but it uses isKeyMatch, so an
        // empty cache gives null.
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return null;
        }
        List<ChapterCatalogBean> list = new ArrayList<>();
        int count = chapterCount;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getOId() >= chapterOId) {
                list.add(catalog.copy());
                count--;
            }
            if (count == 0) {
                break;
            }
        }
        return list;
    }

    /**
     * 获取所有的目录
     *
     * @param userId     用户id
     * @param bookId       书籍id
     * @param sourceId     来源
     * @return 返回所有章节
     */
    @Override
    public List<ChapterCatalogBean> getAllCatalog(String userId, String bookId, String sourceId) {
        // Copies every entry, whatever its chapter state.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return null;
        }
        List<ChapterCatalogBean> list = new ArrayList<>();
        for (ChapterCatalogBean catalog: catalogList) {
            list.add(catalog.copy());
        }
        return list;
    }

    /**
     * 获取某本书籍的catalog list
     *
     * @return catalog list
     */
    @Override
    public List<ChapterCatalogBean> getAllChapterCatalog(String userId, String bookId, String sourceId) {
        // Only entries with chapter state 1 are returned; getChapterCount counts the same set.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return null;
        }
        List<ChapterCatalogBean> list = new ArrayList<>();
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1) {
                list.add(catalog.copy());
            }
        }
        return list;
    }

    /**
     * 根据书籍id获取章节数
     *
     * @param userId   用户id
     * @param bookid    书籍id
     * @param sourceid  来源
     * @return 章节总数 -1  获取失败
     */
    @Override
    public long getChapterCount(String userId, String bookid, String sourceid) {
        // Returns -1 only on mismatch or an empty cache; the int count is widened to long.
        if (!isKeyMatch(bookid, sourceid, userId)) {
            return -1;
        }
        int count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 根据书籍id获取章节数
     *
     * @param userId 用户id
     * @param bookId   书籍id
     * @return 章节数 -1 获取失败
     */
    @Override
    public long isDownLoadNorvezaBookCatalog(String userId, String bookId) {
        // Same count as getChapterCount, but keyed with an empty source id.
        if (!isKeyMatch(bookId, "", userId)) {
            return -1;
        }

        long count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * @param bookId 书籍id
     * @param userId   用户id
     * @return 下载状态
     */
    @Override
    public int updateAllCatalogToDown(String bookId, String userId) {
        // Marks only chapters with state 1 as downloaded and returns how many there were.
        if (!isKeyMatch(bookId, "", userId)) {
            return -1;
        }

        int count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1) {
                catalog.setDownloadState(1);
                count++;
            }
        }
        return count;
    }

    /**
     * Reverse of updateAllCatalogToDown: clears the download flag on chapters with state 1.
     */
    @Override
    public int updateAllCatalogToUnDown(String bookid, String userId) {
        if (!isKeyMatch(bookid, "", userId)) {
            return -1;
        }

        int count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1) {
                catalog.setDownloadState(0);
                count++;
            }
        }
        return count;
    }

    /**
     * 获取已经下载的章节数
     *
     * @param userId   用户id
     * @param bookid 书籍id
     * @return 下载的统计
     */
    @Override
    public long getChapterDownLoadCount(String userId, String bookid) {
        // Counts chapters that are both in state 1 and downloaded, keyed with an empty source id.
        if (!isKeyMatch(bookid, "", userId)) {
            return -1;
        }
        int count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog.getChapterState() == 1 && catalog.getDownloadState() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * @param bookId   书籍id
     * @param sourceId 来源
     * @param userId 用户id
     * @param chapterId 章节id
     * @param chapterPayMode 书籍付费类型
     * @param chapterContentUrl catalog content url
     */
    @Override
    public int updateCatalogPayModeAndUrl(String bookId, String sourceId, String userId, String chapterId, int chapterPayMode, String chapterContentUrl) {
        // A key mismatch returns 0 here, the same value as chapter-not-found.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return 0;
        }
        for (ChapterCatalogBean catalog: catalogList) {
            if (catalog != null && chapterId != null && chapterId.equals(catalog.getChapterId())) {
                catalog.setPayMode(chapterPayMode);
                catalog.setChapterContentUrl(chapterContentUrl);
                return 1;
            }
        }
        return 0;
    }

    /**
     * @param userId    用户id
     * @param bookId      书籍id 字符串
     * @param sourceId  来源
     * @return 更新的章节数 -1 失败
     */
    @Override
    public int updateCatalogAllToPaid(String userId, String bookId, String sourceId) {
        // Marks every entry paid regardless of chapter state, so the count equals the list size.
        if (!isKeyMatch(bookId, sourceId, userId)) {
            return -1;
        }
        int count = 0;
        for (ChapterCatalogBean catalog: catalogList) {
            catalog.setPayState(1);
            count++;
        }
        return count;
    }

    /**
     * Example: ("b1", null, "u3") gives "b1__u3". A null userId is concatenated as "null", and a
     * null bookId gives null, which never equals mKey.
     */
    private static String buildKey(String bookId, String sourceId, String userId) {
        return (bookId != null) ? bookId + "_" + (sourceId == null ? "" : sourceId) + "_" + userId : null;
    }

    private boolean isKeyMatch(String bookId, String sourceId, String userId) {
        // An empty list fails every match, which is how clear() invalidates the cache without
        // resetting mKey.
        if (catalogList == null || catalogList.isEmpty()) {
            return false;
        }
        String k = buildKey(bookId, sourceId, userId);
        return (k != null && k.equals(mKey));
    }

}
