/*
 * Carries the outcome of one update check as a set of boolean flags, all false until a handler
 * raises them. BookUpdateHandler and its subclasses set flags while syncing, and the caller reads
 * them afterwards to decide which views to redraw or reload. In the shown handlers a flag is only
 * ever set to true during a check, never cleared, so the order in which steps raise them does not
 * matter.
 */
package com.norveza.reader.update;

public class BookUpdateResult {

    /**
     * 书籍工具条状态是否发生变化
     */
    private boolean settingTopViewMenuChanged;
    /**
     * 书籍信息是否发生变化
     */
    private boolean bookInfoChanged;
    /**
     * 是否需要重新排版
     */
    private boolean needRePaging;

    /**
     * 刷新目录
     */
    private boolean refreshCatalogView;

    /**
     * 是否需要执行特权弹窗
     */
    private boolean needShowPrivilegeDialog;

    /**
     * 包月书籍状态是否发生变化
     */
    private boolean bookMonthStateChanged;

    /**
     * 隐藏购买弹窗
     */
    private boolean hideBuyDialog;

    /**
     * 是否强制更新当前章节支付的状态
     */
    private boolean forceUpdateCurrentChapterPaid;

    /**
     * 是否需要请求目录数据
     */
    private boolean needRequestCatalogList;

    /**
     * 是否需要更新当前章节页面
     */
    private boolean needRefreshCurrentPage;

    /**
     * Raised by ChapterBookUpdateHandler when the stored book record has updateCatalog equal to 2.
     */
    public void setNeedRequestCatalogList(boolean needRequestCatalogList) {
        this.needRequestCatalogList = needRequestCatalogList;
    }

    public boolean isNeedRequestCatalogList() {
        return needRequestCatalogList;
    }

    /**
     * Raised by ChapterBookUpdateHandler when hide flips with a current chapter present, or when
     * the current chapter's index and id differ.
     */
    public void setNeedRefreshCurrentPage(boolean needRefreshCurrentPage) {
        this.needRefreshCurrentPage = needRefreshCurrentPage;
    }

    public boolean isNeedRefreshCurrentPage() {
        return needRefreshCurrentPage;
    }

    public boolean isForceUpdateCurrentChapterPaid() {
        return forceUpdateCurrentChapterPaid;
    }

    public boolean isSettingTopViewMenuChanged() {
        return settingTopViewMenuChanged;
    }

    public void setSettingTopViewMenuChanged(boolean settingTopViewMenuChanged) {
        this.settingTopViewMenuChanged = settingTopViewMenuChanged;
    }

    public boolean isBookInfoChanged() {
        return bookInfoChanged;
    }

    /**
     * Raised by syncBookInfo whenever author id, book name or cover URL differs from the brief
     * info.
     */
    public void setBookInfoChanged(boolean bookInfoChanged) {
        this.bookInfoChanged = bookInfoChanged;
    }

    public boolean isNeedRePaging() {
        return needRePaging;
    }

    public void setNeedRePaging(boolean needRePaging) {
        this.needRePaging = needRePaging;
    }

    /**
     * Prints all ten flags, including those with no setter here, for logging a whole result at
     * once.
     */
    @Override
    public String toString() {
        return "BookUpdateResult{" +
                "isSettingTopViewMenuChanged=" + settingTopViewMenuChanged +
                ", bookInfoChanged=" + bookInfoChanged +
                ", needRePaging=" + needRePaging +
                ", refreshCatalogView=" + refreshCatalogView +
                ", needShowPrivilegeDialog=" + needShowPrivilegeDialog +
                ", bookMonthStateChanged=" + bookMonthStateChanged +
                ", hideBuyDialog=" + hideBuyDialog +
                ", forceUpdateCurrentChapterPaid=" + forceUpdateCurrentChapterPaid +
                ", needRefreshCurrentPage=" + needRefreshCurrentPage +
                ", isNeedRequestCatalogList=" + needRequestCatalogList +
                '}';
    }
}
