/*
 * Carries the settings of one extension item appended to a book's pages or content flow: where it
 * goes (offset, page index, gap), its display rule, type codes, height, the view and decorator to
 * draw, and whether it may appear in landscape or scroll mode. ReadBookInfo stores these objects
 * in string-keyed maps and reads them when it builds reader page or flow entries. It skips entries
 * by their landscape and scroll flags and turns gap into a count code. getUniqueId joins the id
 * and type codes into one key.
 */
package com.norveza.android.reader.bean;

import com.bravadex.athena.DataObject;
import com.bravadex.android.readsdk.extension.mark.Mark;

public class BookAppendExtInfo {
    private long appendSource;
    private int type;
    /**
     * 扩展数据偏移量
     */
    private int offset;
    private int pageIndex;
    /**
     * 扩展数据业务标识
     */
    private String id;
    /**
     * Read by ReadBookInfo's build methods, where -1, -2 and -3 select fixed count codes and a
     * positive value is passed on as the gap itself. Zero and other negatives leave the built
     * entry's defaults.
     */
    private int gap;
    /**
     * Only compared against 2 and 3 by isShowRuleTypeTwo and isShowRuleTypeThree, so any other
     * value makes both return false.
     */
    private int showRule;
    private int appendType;
    private int appendSubType;
    /**
     * 显示范围结构类型
     */
    private ShowRect showRect;
    private boolean excludeSpecialChapter;
    private boolean breakPage;
    /**
     * 扩展item高度
     */
    private int height;
    /**
     * 持续时间
     */
    private int durationTime;
    private int startChapterNum;
    private int pageType;
    private Mark appendView;
    private int showInterval;
    private int showAtEndNum;
    /**
     * Both this flag and supportScrollMode default to false. ReadBookInfo's build methods
     * therefore drop the entry in landscape or in scroll mode unless the matching flag was set to
     * true.
     */
    private boolean supportLandScape;
    /**
     * The default of -1 marks the value as absent, because getUniqueId appends it only when it is
     * 0 or more.
     */
    private int thirdLevelType = -1;
    private DataObject.AthObjContentDecorater appendDecorater;
    private boolean supportScrollMode;

    public DataObject.AthObjContentDecorater getAppendDecorater() {
        return appendDecorater;
    }

    public void setSupportScrollMode(boolean supportScrollMode) {
        this.supportScrollMode = supportScrollMode;
    }

    public boolean isSupportLandScape() {
        return supportLandScape;
    }

    public boolean isSupportScrollMode() {
        return supportScrollMode;
    }

    public void setAppendView(Mark appendView) {
        this.appendView = appendView;
    }

    public Mark getAppendView() {
        return appendView;
    }

    public int getHeight() {
        return height;
    }

    public void setAppendSubType(int appendSubType) {
        this.appendSubType = appendSubType;
    }

    public int getAppendSubType() {
        return appendSubType;
    }

    public int getThirdLevelType() {
        return thirdLevelType;
    }

    public void setBreakPage(boolean breakPage) {
        this.breakPage = breakPage;
    }

    public boolean isBreakPage() {
        return breakPage;
    }

    public boolean isExcludeSpecialChapter() {
        return excludeSpecialChapter;
    }

    public void setAppendType(int appendType) {
        this.appendType = appendType;
    }

    public int getAppendType() {
        return appendType;
    }

    public void setAppendSource(long appendSource) {
        this.appendSource = appendSource;
    }

    public void setShowRule(int showRule) {
        this.showRule = showRule;
    }

    /**
     * Example: id "a", appendType 1, appendSubType 2, gap 3 and thirdLevelType -1 give "a_1_2_3",
     * while thirdLevelType 0 gives "a_1_2_3_0". A null id is concatenated as the text "null".
     */
    public String getUniqueId() {
        //规则：id + appendType + appendSubType + gap [+ thirdLevelType]
        String uniqueIdTmp = id + "_" + appendType + "_" + appendSubType + "_" + gap;
        if (thirdLevelType >= 0) {
            uniqueIdTmp += "_" + thirdLevelType;
        }
        return uniqueIdTmp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShowRuleTypeTwo() {
        return showRule == 2;
    }

    public boolean isShowRuleTypeThree() {
        return showRule == 3;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getStartChapterNum() {
        return startChapterNum;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public String toString() {
        // pageType and appendDecorater are not printed, so two entries that differ only in those
        // fields produce the same text.
        return "BookAppendExtInfo{" +
                "type=" + type +
                ", offset=" + offset +
                ", pageIndex=" + pageIndex +
                ", gap=" + gap +
                ", id='" + id + '\'' +
                ", showRect=" + showRect +
                ", appendSource=" + appendSource +
                ", showRule=" + showRule +
                ", appendType=" + appendType +
                ", appendSubType=" + appendSubType +
                ", thirdLevelType=" + thirdLevelType +
                ", excludeSpecialChapter=" + excludeSpecialChapter +
                ", isBreakPage=" + breakPage +
                ", height=" + height +
                ", durationTime=" + durationTime +
                ", startChapterNum=" + startChapterNum +
                ", appendView=" + appendView +
                ", showInterval=" + showInterval +
                ", showAtEndNum=" + showAtEndNum +
                ", isSupportLandScape=" + supportLandScape +
                ", isSupportScrollMode=" + supportScrollMode +
                '}';
    }

    /**
     * Declares no members, so an instance carries no data, and toString prints it with Object's
     * default form.
     */
    public static class ShowRect {
    }
}
