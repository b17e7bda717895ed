/*
 * Holds one book's metadata, payment and reading-progress state and passes it between Android
 * components as a Parcelable. The parcel carries only the fields written in writeToParcel.
 * pageCount, checkupParams, readType and every transient field are not written, so after
 * unparcelling they hold their initial values: an empty catalog list, empty append maps, and null
 * chapter maps and read config. Append infos live in two concurrent maps keyed by string and are
 * turned into reader PageInfo or PageData lists on demand, filtered per entry by orientation and
 * scroll mode. The mark methods change pay and download state in place on the shared catalog and
 * chapter objects.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class ReadBookInfo implements Parcelable {
    private long lastOpenTime;
    private String bookId;
    private String bookName;
    private String imageUrl;
    private long totalSize;
    private long downloadSize;

    /**
     * 书籍类型
     */
    private int type;

    /**
     * 小说类型
     */
    private int subType;
    /**
     * 文件格式
     */
    private int fileFormat;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 本地文件路径
     */
    private String filePath;
    private long commentCount;// 评论数量
    private String author;
    private PayInfo payInfo;
    // 支付模式
    private int payMode;
    private String payParams;
    private String titlePageIntro; // 扉页介绍

    private String sourceId;
    // 是否免费
    private boolean isFree;
    // 目录版本号
    private String catalogVersion;
    private String authorId;
    private String shareUrl;
    private FeatureInfo featureInfo;
    /**
     * Field initialisers run for both constructors, so this is true for objects made with the
     * PayInfo constructor, and the parcel constructor then overwrites it with the stored byte.
     */
    private boolean isCatalogSortAsc = true;
    private long addTime;

    /**
     * 总页数
     */
    private int pageCount;

    private String checkupParams;

    /**
     * 阅读类型
     */
    private int readType;

    /**
     * 剩余免费章节数
     */
    private long freeChapterCount;
    // 是否是限免书籍
    private boolean isLimitedFree;
    // 书籍折扣
    private String discount;
    /**
     * 当前章节索引
     */
    private int currentChapterIndex;
    /**
     * 目录信息
     */
    private transient List<CatalogInfo> catalogInfoList = new ArrayList<>();

    /**
     * 目录章节信息
     */
    private transient Map<Integer, ChapterInfo> chapterInfoMap;

    /**
     * 目录章节信息
     */
    private transient Map<String, ChapterInfo> chapterKeyInfoMap;

    private transient Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> chapterExtraInfoMap;

    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException. Its weakly
     * consistent iteration lets the build methods run while other threads add or remove entries,
     * without ConcurrentModificationException. Both maps are final, so setPageAppendInfos and
     * clearPageAppendInfos change their contents, never the map objects.
     */
    private final transient Map<String, BookAppendExtInfo> pageAppendInfos = new ConcurrentHashMap<>();
    private final transient Map<String, BookAppendExtInfo> flowAppendInfos = new ConcurrentHashMap<>();

    /**
     * 额外页信息集合
     */
    private transient List<com.bravadex.android.readsdk.bean.CatalogInfo> pageExtraInfoList;

    /**
     * 书籍进度
     */
    private BookProgressData progressData;

    /**
     * 阅读进度是否需要同步
     */
    private boolean needsSync;

    private transient StringPair readConfig;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or moving a
     * field in one method without the other shifts every later read. Booleans travel as one byte,
     * and any non-zero byte means true.
     */
    protected ReadBookInfo(Parcel in) {
        type = in.readInt();
        subType = in.readInt();
        fileFormat = in.readInt();
        bookId = in.readString();
        bookName = in.readString();
        imageUrl = in.readString();
        commentCount = in.readLong();
        author = in.readString();
        authorId = in.readString();
        userId = in.readString();
        filePath = in.readString();
        payMode = in.readInt();
        payParams = in.readString();
        titlePageIntro = in.readString();
        sourceId = in.readString();
        isFree = in.readByte() != 0;
        currentChapterIndex = in.readInt();
        catalogVersion = in.readString();
        downloadSize = in.readLong();
        totalSize = in.readLong();
        freeChapterCount = in.readLong();
        isLimitedFree = in.readByte() != 0;
        discount = in.readString();
        addTime = in.readLong();
        isCatalogSortAsc = in.readByte() != 0;
        shareUrl = in.readString();
        // type has already been read here, so it picks the expected pay info class: 2 casts to
        // NovelPayInfo, 1 to EpubPayInfo, and any other value keeps a plain PayInfo. The cast
        // requires the object written for that type to be of the matching class.
        if (type == 2) {
            payInfo = (NovelPayInfo) in.readParcelable(NovelPayInfo.class.getClassLoader());
        } else if (type == 1) {
            payInfo = (EpubPayInfo) in.readParcelable(EpubPayInfo.class.getClassLoader());
        } else {
            payInfo = in.readParcelable(PayInfo.class.getClassLoader());
        }
        featureInfo = in.readParcelable(FeatureInfo.class.getClassLoader());
        progressData = in.readParcelable(BookProgressData.class.getClassLoader());
        needsSync = in.readByte() != 0;
        lastOpenTime = in.readLong();
    }

    /**
     * The Parcelable contract requires a public static field with this exact name, which Android
     * uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReadBookInfo> CREATOR = new Creator<ReadBookInfo>() {
        @Override
        public ReadBookInfo createFromParcel(Parcel in) {
            return new ReadBookInfo(in);
        }

        @Override
        public ReadBookInfo[] newArray(int size) {
            return new ReadBookInfo[size];
        }
    };

    /**
     * Used for new objects. It supplies a fresh FeatureInfo so getFeatureInfo returns non-null,
     * while all other fields keep their Java defaults or declared initial values until the setters
     * run.
     */
    public ReadBookInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        this.featureInfo = new FeatureInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the read order of the parcel constructor. Nested objects go through
     * writeParcelable, which records the class so the reader can recreate it, and a null reference
     * is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeInt(fileFormat);
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(imageUrl);
        dest.writeLong(commentCount);
        dest.writeString(author);
        dest.writeString(authorId);
        dest.writeString(userId);
        dest.writeString(filePath);
        dest.writeInt(payMode);
        dest.writeString(payParams);
        dest.writeString(titlePageIntro);
        dest.writeString(sourceId);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeInt(currentChapterIndex);
        dest.writeString(catalogVersion);
        dest.writeLong(downloadSize);
        dest.writeLong(totalSize);
        dest.writeLong(freeChapterCount);
        dest.writeByte((byte) (isLimitedFree ? 1 : 0));
        dest.writeString(discount);
        dest.writeLong(addTime);
        dest.writeByte((byte) (isCatalogSortAsc ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeParcelable(payInfo, flags);
        dest.writeParcelable(featureInfo, flags);
        dest.writeParcelable(progressData, flags);
        dest.writeByte((byte) (needsSync ? 1 : 0));
        dest.writeLong(lastOpenTime);
    }

    public void setLastOpenTime(long time) {
        this.lastOpenTime = time;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    /**
     * 设置阅读进度是否需要同步
     *
     * @param needsSync 阅读进度是否需要同步
     */
    public void setNeedsSync(final boolean needsSync) {
        this.needsSync = needsSync;
    }

    /**
     * 阅读进度是否需要同步
     *
     * @return 阅读进度是否需要同步
     */
    public boolean isNeedsSync() {
        return needsSync;
    }

    /**
     * 设置书籍进度
     *
     * @param progressData 书籍进度信息
     */
    public void setProgressData(final BookProgressData progressData) {
        this.progressData = progressData;
    }

    /**
     * 获取书籍进度
     */
    public BookProgressData getProgressData() {
        return progressData;
    }

    /**
     * 获取书籍进度对应的书签
     *
     * @return 书签，无书籍进度时返回新的 Bookmark
     */
    public Bookmark getBookmark() {
        if (progressData == null) return new Bookmark();
        else return progressData.toBookmark();
    }

    /**
     * 添加流内容扩展信息
     *
     * @param key  扩展信息标识
     * @param info 扩展信息
     */
    public void putFlowAppendInfo(String key, BookAppendExtInfo info) {
        // An existing key is replaced. A null key or info throws NullPointerException from the
        // concurrent map.
        flowAppendInfos.put(key, info);
    }

    /**
     * 获取扩展页信息集合
     *
     * @return 扩展页信息集合
     */
    public Map<String, BookAppendExtInfo> getPageAppendInfos() {
        // Returns the live map rather than a copy, so entries the caller adds or removes are seen
        // by buildPageAppendInfos and resolveSupportMode.
        return pageAppendInfos;
    }

    /**
     * 获取扩展流信息集合
     *
     * @return 扩展流信息集合
     */
    public Map<String, BookAppendExtInfo> getFlowAppendInfos() {
        return flowAppendInfos;
    }

    /**
     * Returns null when there are no page append infos, but an empty list when entries exist and
     * all are filtered out, so callers must handle both results. Each kept entry becomes a
     * PageInfo whose text is the map key. The entry's excludeSpecialChapter and breakPage flags
     * are stored as the drawn and visible values.
     */
    public List<com.bravadex.android.readsdk.bean.PageInfo> buildPageAppendInfos(boolean isPortrait, boolean isScrollMode) {
        if (pageAppendInfos.isEmpty()) {
            return null;
        }

        List<com.bravadex.android.readsdk.bean.PageInfo> pageInfoList = new ArrayList<>();
        for (Map.Entry<String, BookAppendExtInfo> entry : pageAppendInfos.entrySet()) {
            String key = entry.getKey();
            BookAppendExtInfo appendExtInfo = entry.getValue();

            // An entry without landscape support is dropped when not portrait, and one without
            // scroll support is dropped in scroll mode. It is kept only if it passes both checks.
            if (!appendExtInfo.isSupportLandScape() && !isPortrait) {
                continue;
            }

            if (!appendExtInfo.isSupportScrollMode() && isScrollMode) {
                continue;
            }

            com.bravadex.android.readsdk.bean.PageInfo pageInfo = new com.bravadex.android.readsdk.bean.PageInfo();
            pageInfo.setText(key);
            pageInfo.setOffset(appendExtInfo.getOffset());
            pageInfo.setPageIndex(appendExtInfo.getPageIndex());
            pageInfo.setDrawn(appendExtInfo.isExcludeSpecialChapter());
            pageInfo.setVisible(appendExtInfo.isBreakPage());
            pageInfo.setHeight(appendExtInfo.getHeight());
            // gap becomes a word-count code: -1 gives 2, -2 gives 3, -3 gives 4, and a positive
            // gap gives 1 with the gap copied. For example, gap 5 yields word count 1 and gap 5.
            // Zero or a value below -3 sets neither field.
            int gap = appendExtInfo.getGap();
            if (gap == -1) {
                pageInfo.setWordCount(2);
            } else if (gap == -2) {
                pageInfo.setWordCount(3);
            } else if (gap == -3) {
                pageInfo.setWordCount(4);
            } else if (gap > 0) {
                pageInfo.setWordCount(1);
                pageInfo.setGap(gap);
            }

            pageInfo.setExtension(appendExtInfo.getAppendView());
            pageInfo.setContentDecorator(appendExtInfo.getAppendDecorater());
            pageInfoList.add(pageInfo);
        }
        return pageInfoList;
    }

    /**
     * Same null-versus-empty result and same orientation and scroll filters as
     * buildPageAppendInfos, but it builds PageData entries with the map key as the uri.
     */
    public List<com.bravadex.android.readsdk.bean.PageData> buildFlowAppendInfos(boolean isPortrait, boolean isScrollMode) {
        if (flowAppendInfos.isEmpty()) {
            return null;
        }

        List<com.bravadex.android.readsdk.bean.PageData> pageDataList = new ArrayList<>();
        for (Map.Entry<String, BookAppendExtInfo> entry : flowAppendInfos.entrySet()) {
            String key = entry.getKey();
            BookAppendExtInfo appendExtInfo = entry.getValue();

            if (!appendExtInfo.isSupportLandScape() && !isPortrait) {
                continue;
            }

            if (!appendExtInfo.isSupportScrollMode() && isScrollMode) {
                continue;
            }

            com.bravadex.android.readsdk.bean.PageData pageData = new com.bravadex.android.readsdk.bean.PageData();
            pageData.setUri(key);
            // columnCount first takes the offset, and a positive gap below overwrites it with the
            // gap. The offset therefore survives only when gap is 0 or negative.
            pageData.setColumnCount(appendExtInfo.getOffset());
            pageData.setPageType(appendExtInfo.getPageType());

            // Only -1 and -2 are mapped here, to line counts 2 and 3. A gap of -3 behaves like 0,
            // leaving lineCount unset and columnCount equal to the offset.
            int gap = appendExtInfo.getGap();
            if (gap == -1) {
                pageData.setLineCount(2);
            } else if (gap == -2) {
                pageData.setLineCount(3);
            } else if (gap > 0) {
                pageData.setLineCount(1);
                pageData.setColumnCount(gap);
            }

            pageDataList.add(pageData);
        }
        return pageDataList;
    }

    /**
     * Clears first, so a null or empty argument leaves the map empty. Otherwise the entries are
     * copied into this object's own map, and later changes to the argument map are not seen here.
     * putAll throws NullPointerException on null keys or values.
     */
    public void setPageAppendInfos(Map<String, BookAppendExtInfo> appendInfos) {
        pageAppendInfos.clear();
        if (appendInfos == null || appendInfos.isEmpty()) {
            return;
        }
        pageAppendInfos.putAll(appendInfos);
    }

    public void clearPageAppendInfos() {
        pageAppendInfos.clear();
    }

    /**
     * Resolves the modes supported by all page append infos.
     *
     * @return 3 if all support both landscape and scrolling (or there are none),
     * 2 if all support scrolling, 1 if all support landscape, otherwise 4.
     */
    private int resolveSupportMode() {
        if (pageAppendInfos.isEmpty()) {
            return 3;
        }
        // Each flag starts true and is only ever cleared. An entry supporting both modes clears
        // nothing. Landscape-only clears allSupported and allScrollingSupported, scroll-only
        // clears allSupported and allLandscapeSupported, and an entry supporting neither clears
        // all three. Example: entries {both, scroll only} give 2, while {landscape only, scroll
        // only} give 4.
        boolean allSupported = true;
        boolean allScrollingSupported = true;
        boolean allLandscapeSupported = true;
        for (Map.Entry<String, BookAppendExtInfo> entry : pageAppendInfos.entrySet()) {
            BookAppendExtInfo value = entry.getValue();
            boolean isSupportLandScape = value.isSupportLandScape();
            boolean isSupportScrollMode = value.isSupportScrollMode();
            if (isSupportLandScape || isSupportScrollMode) {
                if (isSupportLandScape) {
                    if (!isSupportScrollMode) {
                        allSupported = allScrollingSupported = false;
                    }
                } else {
                    allSupported = allLandscapeSupported = false;
                }
            } else {
                allSupported = allScrollingSupported = allLandscapeSupported = false;
            }
        }
        // Checked from strongest to weakest, so 3 wins over 2 and 1 when every entry supports both
        // modes.
        if (allSupported) {
            return 3;
        }
        if (allScrollingSupported) {
            return 2;
        }
        if (allLandscapeSupported) {
            return 1;
        }
        return 4;
    }

    /**
     * Checks whether all page append infos support both landscape and scrolling.
     *
     * @return {@code true} if they do, {@code false} otherwise.
     */
    public boolean isAllLandscapeSupported() {
        // Also true when there are no page append infos, because resolveSupportMode returns 3 for
        // an empty map.
        return resolveSupportMode() == 3;
    }

    /**
     * Checks whether the page append infos neither all support scrolling nor all support landscape.
     *
     * @return {@code true} if so, {@code false} otherwise.
     */
    public boolean isAllScrollSupported() {
        // Mode 4 also results from a single entry that supports neither landscape nor scrolling.
        // An empty map gives 3, so this returns false then.
        return resolveSupportMode() == 4;
    }

    /**
     * Checks whether all page append infos support landscape.
     *
     * @return {@code true} if they do, {@code false} otherwise.
     */
    public boolean isPartiallySupported() {
        // Modes 1 and 3 are the two cases where every entry supports landscape, and an empty map
        // yields true through mode 3. When the first test fails, the second call repeats the full
        // scan.
        return resolveSupportMode() == 1 || isAllLandscapeSupported();
    }

    /**
     * Stores the caller's map itself without copying. The field is transient, so the map is lost
     * across parcelling.
     */
    public void setChapterExtraInfoMap(Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> chapterExtraInfoMap) {
        this.chapterExtraInfoMap = chapterExtraInfoMap;
    }

    public Map<Integer, com.bravadex.android.readsdk.bean.ChapterInfo> getChapterExtraInfoMap() {
        return chapterExtraInfoMap;
    }

    public void setPageExtraInfoList(List<com.bravadex.android.readsdk.bean.CatalogInfo> pageExtraInfoList) {
        this.pageExtraInfoList = pageExtraInfoList;
    }

    public List<com.bravadex.android.readsdk.bean.CatalogInfo> getPageExtraInfoList() {
        return pageExtraInfoList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFreeChapterCount(long freeChapterCount) {
        this.freeChapterCount = freeChapterCount;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public String getCatalogVersion() {
        return catalogVersion;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取当前阅读的章节的位置
     *
     * @return 当前章节位置信息
     */
    @Deprecated
    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    /**
     * 设置当前章节的位置
     *
     * @param chapterIndex 当前阅读的章节位置
     */
    public void setCurrentChapterIndex(int chapterIndex) {
        currentChapterIndex = chapterIndex;
    }

    /**
     * 设置目录信息
     *
     * @param map key为chapterKey
     */
    public void setChapterKeyInfoMap(Map<String, ChapterInfo> map) {
        this.chapterKeyInfoMap = map;
    }

    /**
     * 获取目录集合
     *
     * @return 目录集合
     */
    public Map<String, ChapterInfo> getChapterKeyInfoMap() {
        return chapterKeyInfoMap;
    }

    /**
     * 获取所有章节信息集合
     *
     * @return 获取所有章节信息集合
     */
    public Map<Integer, ChapterInfo> getChapterInfoMap() {
        return chapterInfoMap;
    }

    /**
     * 通过chapterIndex获取ChapterInfo
     */
    public ChapterInfo findChapterInfoByIndex(int chapterIndex) {
        // Returns null both when no chapter map has been set and when the index has no entry.
        if (chapterInfoMap != null) {
            return chapterInfoMap.get(chapterIndex);
        }
        return null;
    }

    /**
     * 通过chapterKey获取ChapterInfo
     */
    public ChapterInfo findChapterInfoByKey(String chapterKey) {
        if (chapterKeyInfoMap != null) {
            return chapterKeyInfoMap.get(chapterKey);
        }
        return null;
    }

    /**
     * 设置章节信息
     *
     * @param map key为chapterIndex
     */
    public void setChapterInfoMap(Map<Integer, ChapterInfo> map) {
        this.chapterInfoMap = map;
    }

    /**
     * 获取目录信息
     *
     * @return 目录信息
     */
    public List<CatalogInfo> getCatalogInfoList() {
        return catalogInfoList;
    }

    /**
     * 设置章节目录
     *
     * @param list 章节目录
     */
    public void setCatalogInfoList(List<? extends CatalogInfo> list) {
        // The list is copied, so later changes to the caller's list are not seen, though the
        // CatalogInfo objects themselves are shared. Passing null makes getCatalogInfoList and
        // isCatalogEmpty see null rather than an empty list.
        if (list == null) {
            catalogInfoList = null;
        } else {
            catalogInfoList = new ArrayList<>(list);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获取作者
     *
     * @return 作者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 设置作者
     *
     * @param author 作者
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 获取计费信息
     *
     * @return 获取计费信息
     */
    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * 获取计费方式
     *
     * @return 计费方式
     */
    public int getPayMode() {
        return payMode;
    }

    /**
     * 设置计费方式
     *
     * @param payMode 计费方式
     */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }


    /**
     * 设置请求扣费参数
     *
     * @param payParams 请求扣费参数
     */
    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }


    /**
     * 设置扉页介绍
     *
     * @param titlePageIntro 扉页介绍
     */
    public void setTitlePageIntro(String titlePageIntro) {
        this.titlePageIntro = titlePageIntro;
    }

    /**
     * 获取sourceId
     *
     * @return sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * 获取当前章节信息
     */
    public ChapterInfo getCurrentChapterInfo() {
        // chapterInfoMap is keyed by chapter index, so this looks up currentChapterIndex. It
        // returns null when the map is unset or has no such key.
        if (chapterInfoMap == null) {
            return null;
        }
        return chapterInfoMap.get(currentChapterIndex);
    }

    /**
     * 获取作者id
     *
     * @return 作者id
     */
    public String getAuthorId() {
        return authorId;
    }

    /**
     * 设置作者id
     *
     * @param authorId 作者id
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * 获取扩展信息
     *
     * @return 扩展信息
     */
    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * 设置文件格式
     *
     * @param fileFormat 文件格式
     */
    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * 获取文件格式
     *
     * @return 文件格式
     */
    public int getFileFormat() {
        return fileFormat;
    }

    /**
     * 目录为空
     *
     * @return true为空 否则不为空
     */
    public boolean isCatalogEmpty() {
        return catalogInfoList == null || catalogInfoList.isEmpty();
    }

    /**
     * 将指定章节信息标记为已购章节
     */
    public void markChapterPaid(final int chapterIndex) {
        // chapterIndex is used as a bounds-checked position in catalogInfoList. The catalog
        // entry's own getChapterIndex then keys chapterInfoMap: for example, position 3 holding
        // chapter index 5 marks chapter 5 in the map. Both objects get pay state 1.
        if (catalogInfoList != null
                && !catalogInfoList.isEmpty()
                && chapterIndex >= 0
                && chapterIndex < catalogInfoList.size()) {
            CatalogInfo info = catalogInfoList.get(chapterIndex);
            if (info != null) {
                info.setPayState(1);
                int index = info.getChapterIndex();
                ChapterInfo info2 = chapterInfoMap.get(index);
                if (info2 != null) {
                    info2.setPayState(1);
                }
            }
        }
    }

    /**
     * 标记所有章节为已购
     */
    public void markAllCatalogPaid() {
        // Changes only the catalog list; markAllChaptersPaid applies pay state 1 to chapterInfoMap
        // instead.
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            for (CatalogInfo info : catalogInfoList) {
                info.setPayState(1);
            }
        }
    }

    /**
     * 将指定章节信息标记为已下载章节
     */
    public void markChapterDownloaded(final int chapterIndex) {
        // Scans in list order and stops at the first entry with a higher chapter index, so it
        // relies on catalogInfoList being sorted ascending by chapter index. For indexes 0, 1, 2,
        // 3 and chapterIndex 2, entry 2 is marked and the loop stops at 3.
        if (CommonUtils.isCollectionNotEmpty(catalogInfoList)) {
            for (CatalogInfo info : catalogInfoList) {
                if (info.getChapterIndex() == chapterIndex) {
                    info.setDownloadState(1);
                } else if (info.getChapterIndex() > chapterIndex) {
                    break;
                }
            }
        }
    }

    /**
     * 标记所有章节为已购
     */
    public void markAllChaptersPaid() {
        // Besides pay state 1, each chapter's type is set to the string "1". Only chapterInfoMap
        // changes, and the catalog list is left as it is.
        if (chapterInfoMap == null || chapterInfoMap.isEmpty()) {
            return;
        }
        Iterator<Entry<Integer, ChapterInfo>> it = chapterInfoMap
                .entrySet().iterator();
        while (it.hasNext()) {
            Entry<Integer, ChapterInfo> en = it.next();
            ChapterInfo info = en.getValue();
            info.setPayState(1);
            info.setChapterType(String.valueOf(1));
        }
    }

    public boolean isLimitedFree() {
        return isLimitedFree;
    }

    public void setLimitedFree(boolean limitedFree) {
        this.isLimitedFree = limitedFree;
    }

    public String getDiscount() {
        return discount;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public boolean isCatalogSortAsc() {
        return isCatalogSortAsc;
    }

    public void setCatalogSortAsc(boolean catalogSortAsc) {
        isCatalogSortAsc = catalogSortAsc;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Types must match first. For type 3, identity is the file path; for every other type it is
     * the book id. TextUtils.equals treats two nulls as equal, so two same-type objects with null
     * ids count as the same book.
     */
    public boolean isSameBook(ReadBookInfo otherBookInfo) {
        if (otherBookInfo == null) {
            return false;
        }

        if (getType() != otherBookInfo.getType()) {
            return false;
        }

        if (getType() == 3) {
            return TextUtils.equals(getFilePath(), otherBookInfo.getFilePath());
        } else {
            return TextUtils.equals(getBookId(), otherBookInfo.getBookId());
        }
    }

    /**
     * readConfig is transient and not written to the parcel, so it is null after unparcelling
     * until set again.
     */
    public void setReadConfig(StringPair readConfig) {
        this.readConfig = readConfig;
    }

    public StringPair getReadConfig() {
        return readConfig;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getCheckupParams() {
        return checkupParams;
    }

    /**
     * 设置分页校验参数
     *
     * @param checkupParams 分页校验参数
     */
    public void setCheckupParams(String checkupParams) {
        this.checkupParams = checkupParams;
    }

    public int getReadType() {
        return readType;
    }
}
