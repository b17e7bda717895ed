/*
 * Mutable holder for one book shown in a category or rank list. Besides the book's own data it
 * carries list context (rid, title, subTitle, tabName, ridType, rankName, fromSource), which
 * CategoryRank.coverCategoryRankList writes onto each book of a rank. tabName, rankName, ridType
 * and fromSource start as "" while the other strings start as null; bookId and rankIndex start at
 * 0 and hasExposed starts false.
 */
package com.norveza.category.model;

public class CategoryBooks {
    // 书籍 id
    private long bookId;
    // 书籍名称
    private String bookName;
    // 标签角标（本周免费）
    private String attrs;
    // 封面地址
    private String cover;
    // 可以存放随机频道名称或随机频道编码
    private String tagName;
    // 存放的随机频道的值
    private String tagValue;
    // 热度值
    private String rankScore;
    //人气简约版显示值 (10000 -->1万)
    private String rankScoreSimple;
    // 排行位置
    private int rankIndex;
    // 标记该对象数据是否已经统计
    private boolean hasExposed;

    // 书籍 对应标题
    private String title;

    // 子标题
    private String subTitle;

    // 书籍 对应数据源Rid
    private String rid;

    private String authorName;

    // 书籍格式（全本 连载）
    private String formats;
    // 顶部分类（玄幻 言情等）
    private String topClass;

    // 父标签名称
    private String tabName = "";

    // 排行榜名称
    private String rankName = "";

    // Rid 类型
    private String ridType = "";

    // 上报参数
    private String fromSource = "";

    /**
     * The field is a primitive, so a book whose id was never set reads 0 rather than null.
     */
    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    /**
     * @param tagName 设置标签名称
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @return 获取标签名称
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * @param tagValue 连载等具体值
     */
    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    /**
     * @return 获取连载等具体值
     */
    public String getTagValue() {
        return tagValue;
    }

    /**
     * @param rankScore 设置热度值
     */
    public void setRankScore(String rankScore) {
        this.rankScore = rankScore;
    }

    /**
     * @return 获取热度值
     */
    public String getRankScore() {
        return rankScore;
    }

    /**
     * @param rankScoreSimple 设置热度值
     */
    public void setRankScoreSimple(String rankScoreSimple) {
        // Nothing here derives this value from rankScore; both must be set separately.
        this.rankScoreSimple = rankScoreSimple;
    }

    /**
     * @return 获取热度值
     */
    public String getRankScoreSimple() {
        return rankScoreSimple;
    }

    /**
     * @param rankIndex 设置排行位置
     */
    public void setRankIndex(int rankIndex) {
        // coverCategoryRankList does not fill this in, so it stays 0 unless a caller sets it.
        this.rankIndex = rankIndex;
    }

    /**
     * @return 获取排行位置
     */
    public int getRankIndex() {
        return rankIndex;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public String getRid() {
        return rid;
    }

    /**
     * coverCategoryRankList overwrites this with the owning rank's rid, replacing any value set
     * before.
     */
    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * The flag lives on this object. coverCategoryRankList wraps the same instance without copying
     * it, so marking the flag through any wrapper marks the book itself.
     */
    public boolean isHasExposed() {
        return hasExposed;
    }

    public void setHasExposed(boolean hasExposed) {
        this.hasExposed = hasExposed;
    }

    /**
     * Returns "" when never set, but null if a caller passed null to the setter.
     */
    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getRankName() {
        return rankName;
    }

    /**
     * Set from the rankName argument of coverCategoryRankList.
     */
    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRidType() {
        return ridType;
    }

    /**
     * coverCategoryRankList stores its rankType argument here.
     */
    public void setRidType(String ridType) {
        this.ridType = ridType;
    }

    public String getFromSource() {
        return fromSource;
    }

    /**
     * Report parameter copied from the fromSource argument by coverCategoryRankList.
     */
    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }
}
