/*
 * Holds one book's metadata as a plain serializable, cloneable record: catalog details, pay and
 * purchase state, data source, hide flags, and shelf and history markers. Almost every field is
 * private, with a getter and setter that pass the value through unchanged and check nothing.
 * Several accessor names differ from their field: getBookName reads title, getBookMaxOid reads
 * chapters, and getId reads primaryId. When tracing a field, search by its accessor. Many int
 * fields start at -1, outside their own constant sets, so a fresh bean can be told apart from a
 * filled one. Some constants are Strings and must be compared with equals.
 */
package com.norveza.core.bean;

import java.io.Serializable;

/**
 * 书籍信息数据类
 *
 */
public class BookInfoBean implements Serializable, Cloneable {

    /**
     * Java serialization matches fields by name under this fixed number. Renaming a field silently
     * loses its stored value when old data is read back. Changing a field's type makes reading old
     * data fail.
     */
    private static final long serialVersionUID = 6414730751138068295L;

    /** 覆盖本地缓存数据 */
    public static final int OK = 1;
    /** 没有覆盖本地缓存数据 */
    public static final int FAIL = 0;

    /** 书未付费(付费/未付费书籍字段:bookPayState) **/
    public static final int UN_PAY = 0;
    /** 书已付费(付费/未付费书籍字段:bookPayState) **/
    public static final int HAS_PAY = 1;
    /** 书未开放, 一章收费 **/
    public static final int CLOSE = 2;

    /** 书免费(收费/免费书籍模式:bookPayMode) **/
    public static final int FREE = 0;

    /**
     * 已删除
     */
    public static final int FLAG_DELETE = 1;

    /**
     * 未删除
     */
    public static final int FLAG_NO_DELETE = 0;

    /**
     * 关联书籍ID的默认值
     */
    public static final String DEFAULT_RELATE_BID = "null_bid";

    /** 页面去往正文阅读页 **/
    public static final int IN_HISTORY = 1;
    /** 页面没有去往正文阅读页 **/
    public static final int UNIN_HISTORY = 0;

    /**
     * 标识收费模式，此为一书一价模式
     **/
    public static final int ALL_BOOK = 1;
    /**
     * 标识收费模式，此为章节定价模式
     **/
    public static final int ALL_CHAPTER = 2;
    /**
     * A third pay-mode value beside ALL_BOOK 1 and ALL_CHAPTER 2. FREE is 0 and bookPayMode starts
     * at -1 (the same as ILLEGAL_VALUE), so a pay mode read from a bean can be any of -1, 0, 1, 2
     * or 3.
     */
    public static final int ALL_BOOK_FREE = 3;
    /**
     * 非法返回值
     **/
    public static final int ILLEGAL_VALUE = -1;
    /**
     * 标识数据来源属于自有网络数据
     **/
    public static final int SOURCE_TYPE_NORVEZA = 1;
    /**
     * 标识数据来源属于亿搜数据
     **/
    public static final int SOURCE_TYPE_YISOU = 2;

    /**
     * 标识数据来源属于神马数据
     **/
    public static final int SOURCE_TYPE_SHENMA = 3;
    /**
     * 标识数据来源属于写手
     **/
    public static final int SOURCE_TYPE_WRITER = 4;
    /**
     * 标识数据来源属于咪咕
     **/
    public static final int SOURCE_TYPE_MIGU = 5;
    /**
     * 标识数据来源属于自有列表
     **/
    public static final int SOURCE_TYPE_SHUQILIST = 6;
    /**
     * 标识数据来源属于神马列表
     **/
    public static final int SOURCE_TYPE_SHENMALIST = 7;

    /**
     * Values for bookHideState. ChapterContentBean.getBookHide returns BOOK_OPEN only for an
     * in-shelf book and BOOK_HIDEN for every other status code.
     */
    public static final String BOOK_HIDEN = "Y";
    public static final String BOOK_OPEN = "N";
    // 网络书
    public static final String ARTICLE_NET = "502";
    // 出版
    public static final String ARTICLE_PUBLISH = "503";
    // 轻小说
    public static final String ARTICLE_LIGHT_NOVEL = "667";
    // 听书
    public static final String AUDIO = "777";

    /**
     * String codes for a chapter's content kind. Because they are Strings, a value built from
     * parsed input is a different instance from the constant, so compare with equals rather than
     * ==.
     */
    public static final String CHAPTER_CONTENT_TYPE_TEXT = "1";
    public static final String CHAPTER_CONTENT_TYPE_IMG = "2";
    public static final String CHAPTER_CONTENT_TYPE_UNKNOW = "0";

    /** 不需要展示求书状态 */
    public static final String IS_NOT_REQUEST_BOOK = "0";

    /** 展示求书状态 */
    public static final String IS_REQUEST_BOOK = "1";

    /**
     * 后台的标示 -1 表示已下架 0 表示下架状态 1表示在连载中 2 表示已经完结
     */
    public static final String BOOK_STATUS_FAIL = "-1";
    /**
     * These are the values the status field holds through setBookStatus and getBookStatus. The
     * field starts null, so call equals on the constant, not on the field.
     */
    public static final String BOOK_STATUS_DEFAULT = "0";
    public static final String BOOK_STATUS_SERIALIZE = "1";
    public static final String BOOK_STATUS_FINISH = "2";
    /**
     * 后台的标示 0表示不支持批量购买 1表示支持批量购买
     */
    public static final String FLAG_NO_BATCH_BUY = "0";
    /**
     * Expected values of batchBuy, which has no default and stays null until set. A null field
     * matches neither flag.
     */
    public static final String FLAG_BATCH_BUY = "1";

    /**
     * Values for monthlyPaymentFlag, which starts null. monthlyEndTime is stored separately, and
     * the bean never checks one against the other.
     */
    public static final String FLAG_MONTHLY_PAYMENT = "1";
    public static final String FLAG_NOT_MONTHLY_PAYMENT = "0";

    /**
     * recommendTicketState starts at -1, which matches neither RECOMMENDTICKET_FAIL nor
     * RECOMMENDTICKET_OK. A caller can therefore tell "not yet known" from "not allowed".
     */
    public static final int RECOMMENDTICKET_FAIL = 0;// 不能赠送推荐票
    public static final int RECOMMENDTICKET_OK = 1; // 可以赠送推荐票

    /**
     * Same pattern for monthTicketState, which also starts at -1.
     */
    public static final int MONTHTICKET_FAIL = 0;// 不能赠送月票
    public static final int MONTHTICKET_OK = 1; // 可以赠送月票

    /**
     * Unlike the ticket pairs, the failing reward value is 2, not 0. rewardState starts at -1, so
     * both 0 and -1 mean neither state.
     */
    public static final int REWARD_OK = 1;// 打赏按钮
    public static final int REWARD_FAIL = 2;// 打赏按钮
    /** 书架书没有选中状态 **/
    public static final int BUY_UI_CHECKBOX_UNSELECT_STATE = 0;
    /** 书架UI状态被选中状态 **/
    public static final int BUY_UI_CHECKBOK_SELECT_STATE = 1;
    /** 书架书的批量购买状态为默认状态 **/
    public static final int BUY_LOGIC_MANUAL_BUY_STATE = 0;
    /** 书架书的批量购买状态为自动购买状态 **/
    public static final int BUY_LOGIC_AUTO_BUY_STATE = 1;

    // 可以更新目录
    public static final int UPDATE_CATALOG_YES = 1;
    /**
     * A second "yes" value for updateCatalog beside UPDATE_CATALOG_YES 1. The field starts at -1,
     * which is none of 0, 1 or 2, so a test that only checks for 1 treats 2 as "no".
     */
    public static final int UPDATE_CATALOG_YES_ALL = 2;
    // 不可更新目录
    public static final int UPDATE_CATALOG_NO = 0;
    // 解密密钥
    private String unSecritKey;
    // 存放16进制的shaCRC校验码
    private String tryBugSha1;
    // 标识是否需要更新目录
    private int updateCatalog = -1;

    // 付费状态
    private int bookPayState = -1;

    // 标识书被删除
    private int deleteFlag = 0;

    // 标识是否点击过打赏操作
    private int rewardState = -1;

    // 标识是否支持赠送推荐票功能
    private int recommendTicketState = -1;
    // 标识是否支持赠送月票功能
    private int monthTicketState = -1;

    // 信息标志位
    private int readFeatureOpt = 0;
    // 是否想开启免费活动的状态，0：正常；1：免费阅读；2：准备改变，如果在阅读页，失效改为免费阅读；3，准备取消，同步取消；4，取消，在信息流
    private int freeReadActState = -1;
    /**
     * 是否支持批量购买,0不支持,1支持
     */
    private String batchBuy;

    /**
     * Stored and returned as an unparsed String, and the bean does no arithmetic with it. Unlike
     * discount, which starts as an empty String, it starts null.
     */
    private String batchDiscount;

    /**
     * 当前书最大章节数
     */
    private int chapters;
    /**
     * 用于批量购买
     */
    private int buyCheckboxSelectState = 1;

    /**
     * 书籍ID
     */
    private String bookId;

    /** 图片所在服务器 **/
    private String host;

    /**
     * 标识数据来源 取值为 1：属于自有网络数据；2：属于亿搜数据；3：属于神马数据;4：属于写手;5：属于咪咕
     */
    private int sourceType = -1;

    /**
     * 用于图书删除功能的sourceId
     */
    private String sourceId;

    /**
     * 收费价格
     */
    private float bookPrice = -1.0F;

    /**
     * 购买方式
     */
    private int bookAutoBuyState;
    /**
     * 书籍折扣
     */
    private String discount = "";

    /**
     * 图片URL
     */
    private String cover;
    /**
     * 标题
     */
    private String title;

    /**
     * 作者名
     */
    private String author;

    /**
     * 类型
     */
    private String bookType;

    /**
     * 标记收费模式
     */
    private int bookPayMode = -1;

    /**
     * 图书下载次数
     */
    private int bookDownCount = -1;

    /**
     * 图书最近更新时间
     */
    private long bookUpdateTime;

    /** 服务器最后更新目录时间 **/
    private String catalogUpdateTime;

    /**
     * 图书状态 0表示下架状态 1表示在连载中 2 表示已经完结
     */
    private String status;

    /** 简介 */
    private String desc;

    /** 标识上架下架 */
    private String bookHideState;

    /**
     * 封面隐藏状态
     */
    private int coverHideState = -1;
    /**
     * 简介隐藏状态
     */
    private int readHideState = -1;

    /**
     * 历史记录使用
     */
    private int bookHistoryState = -1;

    /** 数据属于哪个用户 */
    private String userId;

    /** 数据库常用自增长 主键 */
    private int primaryId;

    private long fsize;

    private long tsize;

    /**
     * Kept as a String and null until set, so a caller must parse it before doing any arithmetic
     * with it.
     */
    private String bookWordCount;// 书籍字数

    // 月票全本的标识
    private String monthlyPaymentFlag;
    // 针对月票全本计费字段
    private long monthlyEndTime;

    private String externalId;
    private String format;

    /**
     * 最近一次购买时间
     */
    private long lastBuyTime = 0L;

    /** 标记免费或试读，super表示低价书 */
    private String disType;

    /** 首页是否加一句话简介 */
    private String mTitlePageIntro;

    /** 是否支持vip抵用券 */
    private int isSupportVipCoupon;

    /** 免费书的特殊处理：如果免费书的原价不为null, 则标记签到免费书籍显示原价 */
    private String orgPrice;

    /** 书籍分享URL */
    private String shareUrl;
    /**
     * 收藏时关联的书籍ID
     */
    private String relateBid = DEFAULT_RELATE_BID;
    /**
     * 收藏时关联的有声书籍ID
     */
    private String relateAudioBid = DEFAULT_RELATE_BID;

    /**
     * 关联的二级分类
     */
    private String relateTopClass;

    /**
     * 作者id
     */
    private String authorId;

    /**
     * 是否已阅读过书籍，0 表示未阅读过，1表示已经阅读过
     */
    private int hasReadInMonthly;

    private String checkupParams;

    /**
     * Starts at -1 so an unloaded count differs from a real zero. readCount, by contrast, starts
     * at 0.
     */
    private long commentCount = -1;

    private String cpIntro;

    private long readCount;

    private String tryBagUrl;

    /**
     * Returns a shallow copy through Object.clone: primitives are copied, and String fields refer
     * to the same immutable instances. Assigning a field on the copy therefore leaves the original
     * unchanged. Because the class implements Cloneable, super.clone does not throw here, so the
     * catch branch, which would return null, is not reached.
     */
    @Override
    public BookInfoBean clone() {
        BookInfoBean entity = null;
        try {
            entity = (BookInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * @return the commentCount
     */
    public long getCommentCount() {
        return commentCount;
    }

    /**
     * @param commentCount the commentCount to set
     */
    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * @return the tryBugSha1
     */
    public String getTryBugSha1() {
        return tryBugSha1;
    }

    /**
     * @param tryBugSha1 the tryBugSha1 to set
     */
    public void setTryBugSha1(String tryBugSha1) {
        this.tryBugSha1 = tryBugSha1;
    }

    /**
     * 购买的最大章节数
     */
    private int chapterNum = 0;

    /**
     * @return the chapterNum
     */
    public int getChapterNum() {
        // chapterNum (the largest purchased chapter number) starts at 0. It is separate from
        // chapters, the current maximum, which getBookMaxOid reads.
        return chapterNum;
    }

    /**
     * @param chapterNum the chapterNum to set
     */
    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    /**
     * @return the tryBagUrl
     */
    public String getTryBagUrl() {
        return tryBagUrl;
    }

    /**
     * @param tryBagUrl the tryBagUrl to set
     */
    public void setTryBagUrl(String tryBagUrl) {
        this.tryBagUrl = tryBagUrl;
    }

    /**
     * @return the unSecritKey
     */
    public String getUnSecritKey() {
        return unSecritKey;
    }

    /**
     * @param unSecritKey the unSecritKey to set
     */
    public void setUnSecritKey(String unSecritKey) {
        this.unSecritKey = unSecritKey;
    }

    /**
     * Reads bookClass, which is declared further down. Field initializers run at construction
     * wherever they appear, so a new bean returns ARTICLE_NET here, not null.
     */
    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    /**
     * Exposes primaryId under the name id. There is no getPrimaryId, so the database key is read
     * and written only through getId and setId.
     */
    public int getId() {
        return primaryId;
    }

    public void setId(int id) {
        this.primaryId = id;
    }

    /**
     * 是否求书
     */
    private String requestBookState;

    /**
     * Meant to hold IS_REQUEST_BOOK or IS_NOT_REQUEST_BOOK. It starts null, which matches neither.
     */
    public String getRequestBookState() {
        return requestBookState;
    }

    public void setRequestBookState(String requestBookState) {
        this.requestBookState = requestBookState;
    }

    // 书籍类别
    private String bookClass = ARTICLE_NET;

    public int getRewardState() {
        return rewardState;
    }

    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public int getRecommendTicketState() {
        return recommendTicketState;
    }

    public void setRecommendTicketState(int recommendTicketState) {
        this.recommendTicketState = recommendTicketState;
    }

    public int getMonthTicketState() {
        return monthTicketState;
    }

    public void setMonthTicketState(int monthTicketState) {
        this.monthTicketState = monthTicketState;
    }

    public int getReadFeatureOpt() {
        return readFeatureOpt;
    }

    public void setReadFeatureOpt(int readFeatureOpt) {
        this.readFeatureOpt = readFeatureOpt;
    }

    /**
     * The field's comment lists values 0 to 4, but the setter accepts any int without checking.
     * The field starts at -1.
     */
    public void setFreeReadActState(int freeReadActState) {
        this.freeReadActState = freeReadActState;
    }

    public int getFreeReadActState() {
        return freeReadActState;
    }

    /**
     * Starts at 1, which is BUY_UI_CHECKBOK_SELECT_STATE, so a new bean counts as selected for
     * batch purchase until it is set to 0.
     */
    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public String getBatchBuy() {
        return batchBuy;
    }

    public void setBatchBuy(String batchBuy) {
        this.batchBuy = batchBuy;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBatchDiscount() {
        return batchDiscount;
    }

    public void setBatchDiscount(String batchDiscount) {
        this.batchDiscount = batchDiscount;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public long getFsize() {
        return fsize;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public long getTsize() {
        return tsize;
    }

    public void setTsize(long tsize) {
        this.tsize = tsize;
    }

    // furl和tsize为TXT全书下载数据和大小
    private String furl;

    /**
     * Returns -1 until set, which is none of the SOURCE_TYPE values 1 to 7.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Reads and writes the cover field. The name, author, status and intro accessors below also
     * use names that differ from their fields. host is stored separately and is never combined
     * with cover here.
     */
    public String getBookCoverImgUrl() {
        return cover;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.cover = bookCoverImgUrl;
    }

    public String getBookName() {
        return title;
    }

    public void setBookName(String bookName) {
        this.title = bookName;
    }

    public String getBookAuthorName() {
        return author;
    }

    public void setBookAuthorName(String bookAuthorName) {
        this.author = bookAuthorName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public int getBookPayMode() {
        return bookPayMode;
    }

    public void setBookPayMode(int bookPayMode) {
        this.bookPayMode = bookPayMode;
    }

    /**
     * -1.0F until set. As a float, a price such as 0.1 is stored approximately, so exact equality
     * tests against decimal prices can fail.
     */
    public float getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(float bookPrice) {
        this.bookPrice = bookPrice;
    }

    /**
     * Returns -1 until set. The defined values are UN_PAY 0, HAS_PAY 1 and CLOSE 2.
     */
    public int getBookPayState() {
        return bookPayState;
    }

    public void setBookPayState(int bookPayState) {
        this.bookPayState = bookPayState;
    }

    public int getBookDownCount() {
        return bookDownCount;
    }

    public void setBookDownCount(int bookDownCount) {
        this.bookDownCount = bookDownCount;
    }

    public long getBookUpdateTime() {
        return bookUpdateTime;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public String getBookStatus() {
        return status;
    }

    public void setBookStatus(String bookStatus) {
        this.status = bookStatus;
    }

    public String getBookIntro() {
        return desc;
    }

    public void setBookIntro(String bookIntro) {
        this.desc = bookIntro;
    }

    public String getBookHideState() {
        return bookHideState;
    }

    public void setBookHideState(String bookHideState) {
        this.bookHideState = bookHideState;
    }

    public int getCoverHideState() {
        return coverHideState;
    }

    public void setCoverHideState(int coverHideState) {
        this.coverHideState = coverHideState;
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public int getBookHistoryState() {
        return bookHistoryState;
    }

    public void setBookHistoryState(int bookHistoryState) {
        this.bookHistoryState = bookHistoryState;
    }

    /**
     * Reads chapters, the book's current maximum chapter count, under a different accessor name.
     */
    public int getBookMaxOid() {
        return chapters;
    }

    public void setBookMaxOid(int chapters) {
        this.chapters = chapters;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBookAutoBuyState() {
        return bookAutoBuyState;
    }

    public void setBookAutoBuyState(int bookAutoBuyState) {
        this.bookAutoBuyState = bookAutoBuyState;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getUpdateCatalog() {
        return updateCatalog;
    }

    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public String getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public void setCatalogUpdateTime(String catalogUpdateTime) {
        this.catalogUpdateTime = catalogUpdateTime;
    }

    /**
     * Starts at 0 (FLAG_NO_DELETE), so a new bean counts as not deleted until it is set to
     * FLAG_DELETE 1.
     */
    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getMonthlyPaymentFlag() {
        return monthlyPaymentFlag;
    }

    public void setMonthlyPaymentFlag(String flag) {
        this.monthlyPaymentFlag = flag;
    }

    public long getMonthlyEndTime() {
        return monthlyEndTime;
    }

    public void setMonthlyEndTime(long endTime) {
        this.monthlyEndTime = endTime;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Reads the lastBuyTime written by setLastBuyTime. It is 0 until a purchase time is set.
     */
    public long getLatBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public String getTitlePageIntro() {
        return mTitlePageIntro;
    }

    public void setTitlePageIntro(String titlePageIntro) {
        this.mTitlePageIntro = titlePageIntro;
    }

    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public void setIsSupportVipCoupon(int isSupportVipCoupon) {
        this.isSupportVipCoupon = isSupportVipCoupon;
    }

    public String getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Not null on a new bean: the field starts as DEFAULT_RELATE_BID, so "no related book" is
     * detected by comparing with that marker. Passing null to setRelateBid replaces the marker
     * with null. relateAudioBid follows the same rule.
     */
    public String getRelateBid() {
        return relateBid;
    }

    public void setRelateBid(String relateBid) {
        this.relateBid = relateBid;
    }

    public String getRelateAudioBid() {
        return relateAudioBid;
    }

    public void setRelateAudioBid(String relateAudioBid) {
        this.relateAudioBid = relateAudioBid;
    }

    /**
     * @return the cpIntro
     */
    public String getCpIntro() {
        return cpIntro;
    }

    /**
     * @param cpIntro the cpIntro to set
     */
    public void setCpIntro(String cpIntro) {
        this.cpIntro = cpIntro;
    }

    /**
     * 获取点击量
     */
    public long getReadCount() {
        // 0 until set. Unlike commentCount, it has no -1 unset marker, so "unloaded" and "zero
        // reads" look the same.
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public String getRelateTopClass() {
        return relateTopClass;
    }

    public void setRelateTopClass(String relateTopClass) {
        this.relateTopClass = relateTopClass;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * True only when the stored int is exactly 1. The default 0 and any other value, such as 2 or
     * -1, give false.
     */
    public boolean hasReadInMonthly() {
        return hasReadInMonthly == 1;
    }

    public void setHasReadInMonthly(int hasReadInMonthly) {
        this.hasReadInMonthly = hasReadInMonthly;
    }

    public void setCheckupParams(String checkupParams) {
        this.checkupParams = checkupParams;
    }

    public String getCheckupParams() {
        return checkupParams;
    }

    /**
     * 阅读方式 0 ： 章节阅读， 1 : 自由阅读
     */
    private int readType = 0;

    /**
     * Per the field comment, 0 is chapter reading and 1 is free reading. A new bean starts at 0,
     * and the setter checks nothing.
     */
    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }
}
