/*
 * Persisted record of one reader ad slot for a user, source and book, mapped by ORMLite
 * annotations, plus a transient AdInfoResult that has no column. createBookOperationInfo builds a
 * record from an AdInfoResult and can save it, or delete the stored slot, through
 * BookOperationManager. isBookOperationInfoChanged compares two records to decide whether stored
 * data differs. updateBookOperationInfo copies slot settings onto another instance. getUniqueId,
 * getAdStrategy, getPriceRangeConfigList and isSupportScrollMode consult the transient result
 * first; the first three fall back to persisted fields when it is absent, as on a row loaded from
 * the database.
 */
package com.norveza.y4.operation;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.PriceRangeConfig;
import com.norveza.ad.business.bean.PriorityConfig;
import com.norveza.database.dao.EmptyDao;
import com.norveza.y4.operation.data.BookOperationManager;

import java.util.List;

/**
 * 阅读器运营信息实体
 * 
 */
@DatabaseTable(tableName = "book_operation_info")
public class BookOperationInfo extends EmptyDao implements Cloneable {

    /**
     * tableName
     */
    public static final String TABLE_NAME = "bookoperationinfo";

    /**
     * colum:userid
     */
    public static final String COLUMN_USER_ID = "C_USER_ID";

    /**
     * colum:sourceId
     */
    public static final String COLUMN_SOURCE_ID = "C_SOURCE_ID";

    /**
     * colum:bookId
     */
    public static final String COLUMN_BOOK_ID = "C_BOOK_ID";

    /**
     * colum:operationSubType
     */
    public static final String COLUMN_OPERATION_SUB_TYPE = "C_OPER_SUB_TYPE";

    /**
     * colum:operationType
     */
    public static final String COLUMN_OPERATION_TYPE = "C_OPER_TYPE";

    /**
     * column:extra data
     */
    public static final String COLUMN_OPER_EXTRA_DATA = "C_OPER_EXTRA_DATA";

    /**
     * column:广告刷新间隔
     */
    public static final String COLUMN_OPER_REFRESH_INTERVAL = "N_OPER_REFRESH_INTERVAL";

    /**
     * column:文字链间隔
     */
    public static final String COLUMN_OPER_WORDLINK_INTERVAL = "N_OPER_WORDLINK_INTERVAL";

    /**
     *column: PriorityConfig
     */
    public static final String COLUMN_OPER_STRATEGY = "C_OPER_STRATEGY";

    /**
     *column: PriceRangeConfig
     */
    public static final String COLUMN_OPER_STRATEGY_PRICE_RANGE = "C_OPER_STRATEGY_PRICE_RANGE";

    /**
     * colum:codeId
     */
    public static final String COLUMN_CODE_ID = "N_CODE_ID";

    /**
     * colum:resourceId
     */
    public static final String COLUMN_RESOURCE_ID = "N_RESOURCE_ID";

    /**
     * Column for operationId, which createBookOperationInfo fills with the AdInfoResult delivery
     * id converted to a string.
     */
    private static final String COLUMN_OPERATION_ID = "N_OPER_ID";

    /**
     * Column for operationSource; isHCMixAd tests this value, and isBookOperationInfoChanged
     * treats any difference in it as a change.
     */
    private static final String COLUMN_OPERATION_SOURCE = "N_OPER_SOURCE";

    /**
     * Start and end columns are compared by isAdTimeValid against the current time in seconds, so
     * their stored values are interpreted as epoch seconds.
     */
    private static final String COLUMN_START_TIME = "N_START_TIME";

    private static final String COLUMN_END_TIME = "N_END_TIME";

    /**
     * colum:是否支持章头显示运营位
     */
    private static final String COLUMN_SHOW_BEGINNING = "N_SHOW_BEGINNING";
    
    /**
     * colum:是否支持章尾显示运营位
     */
    private static final String COLUMN_SHOW_END = "N_SHOW_END";

    /**
     * Column for showInterval; a value of zero or below makes getUniqueId encode the head or end
     * placement instead.
     */
    private static final String COLUMN_SHOW_INTERVAL = "N_SHOW_INTERVAL";

    /**colum:运营位显示规则*/
    private static final String COLUMN_SHOW_RULE = "N_SHOW_RULE";

    /**colum:次数策略*/
    public static final String COLUMN_SHOW_BEGINNING_NUMBER = "N_SHOW_BEGINNING_NUMBER";

    /**colum:时长策略*/
    public static final String COLUMN_SHOW_BEGINNING_DURATION = "N_SHOW_BEGINNING_DURATION";

    @DatabaseField(generatedId = true)
    private int _id;

    // 用户ID
    @DatabaseField(columnName = COLUMN_USER_ID)
    private String userId;

    // 来源ID
    @DatabaseField(columnName = COLUMN_SOURCE_ID)
    private String sourceId;

    // 书籍ID
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private String bookId;

    // operationType：1，表示是广告
    @DatabaseField(columnName = COLUMN_OPERATION_TYPE)
    private int operationType;

    // operationSubType: 0，表示穿插广告；1：章首广告；
    // * 2：阅读器底部的广告位
    // * 3: 结合文内广告，图片广告和文字链，文字链用这个
    // * 4: 书籍1级页（阅读器尾页）第一广告位
    // * 5: 书籍1级页（阅读器尾页）第二广告位
    // * 6: 阅读器尾页，最后一页广告
    @DatabaseField(columnName = COLUMN_OPERATION_SUB_TYPE)
    private int operationSubType;
    
    // operationSource：广告来源
    @DatabaseField(columnName = COLUMN_OPERATION_SOURCE)
    private long operationSource;

    // operationId：投放ID
    @DatabaseField(columnName = COLUMN_OPERATION_ID)
    private String operationId;

    // 广告位
    @DatabaseField(columnName = COLUMN_RESOURCE_ID)
    private String resourceId;

    // 广告使用的codeId
    @DatabaseField(columnName = COLUMN_CODE_ID)
    private String codeId;

    // 开始时间
    @DatabaseField(columnName = COLUMN_START_TIME)
    private long startTime;

    // 过期时间
    @DatabaseField(columnName = COLUMN_END_TIME)
    private long endTime;
    
    // 是否支持章头显示运营位
    @DatabaseField(columnName = COLUMN_SHOW_BEGINNING)
    private int showAtBeginning;
    
    // 是否支持章尾显示运营位
    @DatabaseField(columnName = COLUMN_SHOW_END)
    private int showAtEnd;
    
    // 显示间隔
    @DatabaseField(columnName = COLUMN_SHOW_INTERVAL)
    private int showInterval;

    /**
     * Display rule copied unchanged from AdInfoResult.getShowRule; this class only stores and
     * compares it.
     */
    @DatabaseField(columnName = COLUMN_SHOW_RULE)
    private int showRule;

    /**
     * Count and duration settings for the chapter-head slot, filled from getShowAtBeginningNo and
     * getShowAtBeginningLong respectively.
     */
    @DatabaseField(columnName = COLUMN_SHOW_BEGINNING_NUMBER)
    private int showAtBeginningNum;

    @DatabaseField(columnName = COLUMN_SHOW_BEGINNING_DURATION)
    private int showAtBeginningDuration;

    /**
     * Tracking data string taken from AdInfoResult.getDataTracks; isBookOperationInfoChanged does
     * not compare it.
     */
    @DatabaseField(columnName = COLUMN_OPER_EXTRA_DATA)
    private String extraData;

    @DatabaseField(columnName = COLUMN_OPER_REFRESH_INTERVAL)
    private int refreshInterval;

    @DatabaseField(columnName = COLUMN_OPER_WORDLINK_INTERVAL)
    private int wordLinkInterval;

    /**
     * Priority config list serialized to JSON; getAdStrategy parses it back only when readerAdInfo
     * is null.
     */
    @DatabaseField(columnName = COLUMN_OPER_STRATEGY)
    private String operationStrategy;

    /**
     * Price range config list serialized to JSON; getPriceRangeConfigList parses it back under the
     * same fallback rule.
     */
    @DatabaseField(columnName = COLUMN_OPER_STRATEGY_PRICE_RANGE)
    private String priceRangeConfigStrategy;

    /**
     * Live ad result with no DatabaseField, so it is not stored and is null on a record reloaded
     * from a row; every method that reads it checks for null first.
     */
    private AdInfoResult readerAdInfo;

    /** 广告不展示 */
    public static final int NOT_SHOW = 0;

    /** 广告展示 */
    public static final int SHOW = 1;

    /**
     * 穿插
     */
    public final static int TYPE_AD_READER_DEFAULT = 0;
    /**
     * 章首
     */
    public final static int TYPE_AD_READER_CHAPTER_HEAD = 1;
    /**
     * 阅读器底部的广告位
     */
    public final static int TYPE_AD_READER_BOTTOM = 2;
    /**
     * 文字链（结合文内广告，图片广告和文字链，文字链用这个）
     */
    public final static int TYPE_AD_READER_WORD_LINK = 3;
    /**
     * 书籍1级页（阅读器尾页）第一广告位
     */
    public final static int TYPE_AD_TAIL_RECOMMEND_BOOK = 4;
    /**
     * 书籍1级页（阅读器尾页）第二广告位
     */
    public final static int TYPE_AD_TAIL_PATCH = 5;
    /**
     * 阅读器尾页，最后一页广告
     */
    public final static int TYPE_AD_LAST_CHAPTER = 6;

    /** 运营位的广告种类 */
    public static final int TYPE_AD = 1;

    /** 运营位类型 */
    public static final int[] BOOK_OPERATION_TYPE_ARRAY = new int[] {
            BookOperationInfo.TYPE_AD
    };

    /** 广告 */
    public static final int[] BOOK_OPERATION_AD_TYPE_ARRAY = new int[] {
            BookOperationInfo.TYPE_AD_READER_DEFAULT, BookOperationInfo.TYPE_AD_READER_CHAPTER_HEAD,
            BookOperationInfo.TYPE_AD_READER_BOTTOM, BookOperationInfo.TYPE_AD_READER_WORD_LINK
    };

    public void setPriceRangeConfigStrategy(String priceRangeConfigStrategy) {
        this.priceRangeConfigStrategy = priceRangeConfigStrategy;
    }

    public String getPriceRangeConfigStrategy() {
        return priceRangeConfigStrategy;
    }

    public void setWordLinkInterval(int wordLinkInterval) {
        this.wordLinkInterval = wordLinkInterval;
    }

    public int getWordLinkInterval() {
        return wordLinkInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setOperationStrategy(String operationStrategy) {
        this.operationStrategy = operationStrategy;
    }

    public String getOperationStrategy() {
        return operationStrategy;
    }

    public void setReaderAdInfo(AdInfoResult readerAdInfo) {
        this.readerAdInfo = readerAdInfo;
    }

    public AdInfoResult getReaderAdInfo() {
        return readerAdInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getOperationType() {
        return operationType;
    }
    
    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public long getOperationSource() {
        return operationSource;
    }

    public void setOperationSource(long operationSource) {
        this.operationSource = operationSource;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public long getEndTime() {
        return endTime;
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    public void setShowAtBeginning(int showAtBeginning) {
        this.showAtBeginning = showAtBeginning;
    }

    public void setShowAtEnd(int showAtEnd) {
        this.showAtEnd = showAtEnd;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getShowRule() {
        return showRule;
    }

    public void setShowRule(int showRule) {
        this.showRule = showRule;
    }

    public int getShowAtBeginningNum() {
        return showAtBeginningNum;
    }

    public void setShowAtBeginningNum(int showAtBeginningNum) {
        this.showAtBeginningNum = showAtBeginningNum;
    }

    public int getShowAtBeginningDuration() {
        return showAtBeginningDuration;
    }

    public void setShowAtBeginningDuration(int showAtBeginningDuration) {
        this.showAtBeginningDuration = showAtBeginningDuration;
    }

    public int getOperationSubType() {
        return operationSubType;
    }

    public void setOperationSubType(int operationSubType) {
        this.operationSubType = operationSubType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    /**
     * 当前运营位广告时间有效性校验
     */
    boolean isAdTimeValid() {
        // Milliseconds divided by 1000 gives the current time in whole epoch seconds.
        long currTime = System.currentTimeMillis() / 1000;
        // Both bounds are exclusive: with startTime 100 and endTime 200, only currTime 101 through
        // 199 counts as valid.
        return (startTime < currTime) && (currTime < endTime);
    }

    /**
     * 是否支持滚动模式
     */
    public boolean isSupportScrollMode() {
        // Scroll support is read only from the live result, so a record without readerAdInfo
        // always reports false.
        return this.readerAdInfo != null && (readerAdInfo.isAdMode3() || readerAdInfo.isAdMode2());
    }

    /**
     * 获取该运营位是否支持横屏
     */
    public boolean isSupportLandScape() {
        // Landscape is allowed for every record that isForbiddenLandScape does not reject,
        // including every record whose operation type is not TYPE_AD.
        return !isForbiddenLandScape();
    }

    /**
     * 是否禁止横屏广告
     */
    private boolean isForbiddenLandScape() {
        // Only ad records in the interleaved slot (sub type 0) or the chapter-head slot (sub type
        // 1) forbid landscape.
        return operationType == TYPE_AD
                && (operationSubType == TYPE_AD_READER_DEFAULT
                || operationSubType == TYPE_AD_READER_CHAPTER_HEAD);
    }

    /**
     * 更新BookOperationInfo
     *
     * @param info 被更新的运营信息
     */
    public void updateBookOperationInfo(BookOperationInfo info) {
        // Copies settings from this record onto info but leaves info's _id, userId, sourceId and
        // bookId untouched, so the target keeps its row and owner.
        info.setOperationId(operationId);
        info.setOperationSource(operationSource);
        info.setStartTime(startTime);
        info.setEndTime(endTime);
        info.setShowAtBeginning(showAtBeginning);
        info.setShowAtEnd(showAtEnd);
        info.setShowInterval(showInterval);
        info.setShowRule(showRule);
        info.setOperationType(operationType);
        info.setOperationSubType(operationSubType);
        info.setShowAtBeginningNum(showAtBeginningNum);
        info.setShowAtBeginningDuration(showAtBeginningDuration);
        info.setResourceId(resourceId);
        info.setCodeId(codeId);
        info.setExtraData(extraData);

        info.setRefreshInterval(refreshInterval);
        info.setOperationStrategy(operationStrategy);
        info.setPriceRangeConfigStrategy(priceRangeConfigStrategy);

        info.setWordLinkInterval(wordLinkInterval);
        // Passes the same AdInfoResult object rather than a copy, so later changes to it are seen
        // through both records.
        info.setReaderAdInfo(readerAdInfo);
    }

    /**
     * 阅读器运营信息记录是否需要更新
     *
     * @param info 待比较的运营信息
     */

    boolean isBookOperationInfoChanged(BookOperationInfo info) {
        // Returns on the first differing field; a null info always counts as changed.
        if (info == null) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so a missing user id on both sides is not a
        // change.
        if (!TextUtils.equals(userId, info.getUserId())) {
            return true;
        }
        if (!TextUtils.equals(operationId, info.getOperationId())) {
            return true;
        }
        if (operationType != info.getOperationType()) {
            return true;
        }
        if (operationSource != info.getOperationSource()) {
            return true;
        }
        if (showAtBeginning != info.getShowAtBeginning()) {
            return true;
        }
        if (showAtEnd != info.getShowAtEnd()) {
            return true;
        }
        if (showInterval != info.getShowInterval()) {
            return true;
        }
        if (showAtBeginningNum != info.getShowAtBeginningNum()) {
            return true;
        }
        if (showAtBeginningDuration != info.getShowAtBeginningDuration()) {
            return true;
        }
        // codeId and resourceId are compared only when this record's own value is non-null; when
        // it is null, any value on info passes.
        if (codeId != null && !codeId.equals(info.getCodeId())) {
            return true;
        }
        if (resourceId != null && !resourceId.equals(info.getResourceId())) {
            return true;
        }
        if (startTime != info.getStartTime()) {
            return true;
        }
        if (endTime != info.getEndTime()) {
            return true;
        }
        if (showRule != info.getShowRule()) {
            return true;
        }
        if (refreshInterval != info.getRefreshInterval()) {
            return true;
        }
        if (wordLinkInterval != info.getWordLinkInterval()) {
            return true;
        }
        if (!TextUtils.equals(operationStrategy, info.getOperationStrategy())) {
            return true;
        }
        if (!TextUtils.equals(priceRangeConfigStrategy, info.getPriceRangeConfigStrategy())) {
            return true;
        }
        // sourceId, bookId, operationSubType, extraData and readerAdInfo take no part in the
        // comparison, so records differing only in those count as unchanged.
        return false;
    }

    /**
     * 判断是否展示在章节开头
     */
    boolean isShowAtBeginning() {
        // Only the value SHOW (1) counts; createBookOperationInfo stores only 1 or 0.
        return showAtBeginning == SHOW;
    }

    /**
     * 判断是否展示在章节结尾
     */
    public boolean isShowAtEnd() {
        return showAtEnd == SHOW;
    }

    /**
     * Private accessors used by isBookOperationInfoChanged on the other instance, which Java
     * permits within the same class.
     */
    private int getShowAtBeginning() {
        return showAtBeginning;
    }

    private int getShowAtEnd(){
        return showAtEnd;
    }


    /**
     * 获取广告唯一id
     */
    public String getUniqueId() {
        // A positive interval is used as is; otherwise it becomes -1 for chapter head, -2 for
        // chapter end or 0, with head winning when both flags are set.
        int interval = showInterval;
        if (interval <= 0) {
            if (isShowAtBeginning()) {
                interval = -1;
            } else if (isShowAtEnd()) {
                interval = -2;
            } else {
                interval = 0;
            }
        }
        // Example: operationId 55, type 1, sub type 0, showInterval 0 and showAtBeginning 1 give
        // the key 55_1_0_-1.
        String key = operationId + "_" + operationType + "_" + operationSubType + "_" + interval;
        // Ad mode is appended only for plan type 5 while readerAdInfo is present, so a reloaded
        // record without it can yield a shorter key.
        if (readerAdInfo != null && readerAdInfo.isAdPlanType5()) {
            key += "_" + readerAdInfo.getAdMode();
        }
        return key;
    }

    /**
     * 获取优先级配置规则
     */
    public List<PriorityConfig> getAdStrategy() {
        // The live result wins even when the stored JSON differs; null is returned when neither
        // source is available.
        if (readerAdInfo != null) {
            return readerAdInfo.getPriorityConfigList();
        } else if (!TextUtils.isEmpty(operationStrategy)) {
            return AdInfoResult.parsePriorityConfigList(operationStrategy);
        }
        return null;
    }

    /**
     * Same fallback as getAdStrategy: the live result first, then the parsed price-range JSON,
     * else null.
     */
    public List<PriceRangeConfig> getPriceRangeConfigList() {
        if (readerAdInfo != null) {
            return readerAdInfo.getPriceRangeConfigList();
        } else if (!TextUtils.isEmpty(priceRangeConfigStrategy)) {
            return AdInfoResult.parsePriceRangeConfigList(priceRangeConfigStrategy);
        }
        return null;
    }

    /**
     * 创建广告运营信息，需要删除的广告只带基本信息
     *
     * @param userId       userId
     * @param sourceId     sourceId
     * @param bookId       bookId
     * @param adInfoResult adInfoResult
     */
    public static BookOperationInfo createBookOperationInfo(String userId, String sourceId, String bookId, AdInfoResult adInfoResult, int adxType, boolean isSave) {
        // Null input yields null and nothing is saved or deleted.
        if (adInfoResult == null) {
            return null;
        }
        // Identity fields are set before the delete check, so even a delete-only record names its
        // user, source, book and slot.
        BookOperationInfo info = new BookOperationInfo();
        info.setUserId(userId);
        info.setSourceId(sourceId);
        info.setBookId(bookId);
        info.setOperationType(BookOperationInfo.TYPE_AD);
        info.setOperationSubType(adxType);
        // For a delete result, the stored slot row is removed when isSave is true and a record
        // holding only the basic fields is returned; its times stay 0, so isAdTimeValid reports
        // false.
        if (adInfoResult.isNeedDelete()) {
            if (isSave) {
                BookOperationManager.getInstance().delete(userId, sourceId, bookId, BookOperationInfo.TYPE_AD, adxType);
            }
            return info;
        }

        info.setOperationSource(adInfoResult.getAdSource());
        // Numeric ids from the result are stored as strings via String.valueOf.
        info.setOperationId(String.valueOf(adInfoResult.getDeliveryId()));
        info.setResourceId(String.valueOf(adInfoResult.getResourceId()));
        info.setStartTime(adInfoResult.getStartTime());
        info.setEndTime(adInfoResult.getEndTime());
        // Booleans are stored as 1 or 0, matching SHOW and NOT_SHOW.
        info.setShowAtBeginning(adInfoResult.isShowAtBeginning() ? 1 : 0);
        info.setShowAtEnd(adInfoResult.isShowAtEnd() ? 1 : 0);
        info.setShowInterval(adInfoResult.getShowInterval());
        info.setShowRule(adInfoResult.getShowRule());
        info.setShowAtBeginningNum(adInfoResult.getShowAtBeginningNo());
        info.setShowAtBeginningDuration(adInfoResult.getShowAtBeginningLong());
        info.setCodeId(adInfoResult.getThirdAdCode());
        info.setExtraData(adInfoResult.getDataTracks());

        info.setRefreshInterval(adInfoResult.getRefreshInterval());
        info.setWordLinkInterval(adInfoResult.getWordLinkInterval());
        // Config lists are serialized so they survive persistence, since readerAdInfo set below is
        // not stored.
        info.setOperationStrategy(adInfoResult.toPriorityConfigJson());
        info.setPriceRangeConfigStrategy(adInfoResult.toPriceRangeConfigJson());
        info.setReaderAdInfo(adInfoResult);

        // Saving happens after every field is set, so the saved record is complete.
        if (isSave) {
            BookOperationManager.getInstance().save(info);
        }
        return info;
    }

    /**
     * Shallow copy, so String fields and readerAdInfo are shared with the original; returns null
     * if CloneNotSupportedException is caught.
     */
    @Override
    public BookOperationInfo clone() {
        BookOperationInfo o = null;
        try {
            o = (BookOperationInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * True only when operationSource equals 20, a value that createBookOperationInfo takes from
     * AdInfoResult.getAdSource.
     */
    public boolean isHCMixAd() {
        return operationSource == 20;
    }

}
