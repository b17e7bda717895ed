/*
 * Describes a reading location that may not map to a page until its chapter is laid out. A private
 * builder records how the location was given (state 1 page, 2 chapter start, 3 chapter end, 4
 * bookmark, 5 uri), and the static factories pair that with a turn type, page type and char
 * offset. isComposed tells whether the page can be known: either it already is (state 1) or the
 * chapter is present in the controller's ChapterCache. getPageIndex resolves lazily through
 * computePageIndex, which asks the controller or the chapter data for the page and then sets state
 * to 1, so later reads reuse the stored index. isSameLocation compares two marks by chapter,
 * layout, page type and then their own kind of location.
 */
package com.bravadex.android.readsdk.controller;

import android.text.TextUtils;
import android.util.SparseArray;

import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.page.PageState;

public class MarkInfo {
    /**
     * 控制器
     */
    private final ReadController controller;
    /**
     * Taken from the controller once, at construction. It is null when no controller was given, as
     * with the page and turn-type factories; their state 1 keeps isComposed from reading it.
     */
    private final ChapterCache chapterCache;
    private final String uri;
    private final Bookmark bookmark;
    /**
     * 定位方式: 1 页码, 2 章节起始, 3 章节末尾, 4 书签, 5 uri
     */
    private final int originMarkType;
    private final int turnType;
    private final int chapterIndex;
    /**
     * Keeps the builder default unless a factory sets it or computePageIndex or applyPageState
     * copies it from a page state.
     */
    private int charOffset;
    /**
     * For chapter-start, chapter-end, bookmark and uri marks this holds the builder default 0
     * until computePageIndex fills it.
     */
    private int pageIndex;
    /**
     * 当前状态, 取值同 originMarkType
     */
    private int state;
    /**
     * Defaults to 0 and may be overwritten from the chapter's PageState when a bookmark mark is
     * resolved or applyPageState runs.
     */
    private int pageType;

    /**
     * 指定位置的MarkingInfo
     */
    public static MarkInfo forPage(int chapterIndex, int pageIndex, int turnType) {
        return new MarkInfoBuilder()
                .setPage(chapterIndex, pageIndex)
                .setTurnType(turnType)
                .build();
    }

    /**
     * Like forPage, but also carries the char offset and page type to apply.
     */
    public static MarkInfo forPageWithOffset(int chapterIndex, int pageIndex, int turnType, int charOffset, int pageType) {
        return new MarkInfoBuilder()
                .setPage(chapterIndex, pageIndex)
                .setTurnType(turnType)
                .setCharOffset(charOffset)
                .setPageType(pageType)
                .build();
    }

    public static MarkInfo forPageWithType(int chapterIndex, int pageIndex, int turnType, int pageType) {
        return new MarkInfoBuilder()
                .setPage(chapterIndex, pageIndex)
                .setTurnType(turnType)
                .setPageType(pageType)
                .build();
    }

    /**
     * Builds a chapter-end mark (state 3) with turn type 6, like forChapterEnd, plus the given
     * char offset and page type.
     */
    public static MarkInfo forChapterWithOffset(ReadController controller, int chapterIndex, int charOffset, int pageType) {
        return new MarkInfoBuilder()
                .setLastInChapter(controller, chapterIndex)
                .setTurnType(6)
                .setCharOffset(charOffset)
                .setPageType(pageType)
                .build();
    }

    /**
     * 章节起始位置的MarkingInfo
     */
    public static MarkInfo forChapterStart(ReadController controller, int chapterIndex) {
        return new MarkInfoBuilder()
                .setChapter(controller, chapterIndex)
                .setTurnType(0)
                .build();
    }

    public static MarkInfo forChapterStartTurn(ReadController controller, int chapterIndex) {
        // A chapter-start mark with horizontal turn type 2, so isTurnAnimated is true, unlike
        // forChapterStart's type 0.
        return new MarkInfoBuilder()
                .setChapter(controller, chapterIndex)
                .setTurnType(2)
                .build();
    }

    /**
     * 章节末尾位置的MarkingInfo
     */
    public static MarkInfo forChapterEnd(ReadController controller, int chapterIndex) {
        return new MarkInfoBuilder()
                .setLastInChapter(controller, chapterIndex)
                .setTurnType(6)
                .build();
    }

    /**
     * 只指定翻页类型的MarkingInfo
     *
     * @param turnType 翻页类型
     */
    public static MarkInfo forTurnType(int turnType) {
        // Carries no position: chapter 0, page 0, state 1, and no controller.
        return new MarkInfoBuilder()
                .setTurnType(turnType)
                .build();
    }

    public static MarkInfo forBookmark(ReadController controller, Bookmark bookmark) {
        // A null bookmark leaves state 1 and chapter 0, so the mark behaves as page 0 of chapter
        // 0.
        return new MarkInfoBuilder()
                .setBookmark(controller, bookmark)
                .build();
    }

    public static MarkInfo forUri(ReadController controller, String uri) {
        // controller must be non-null when uri is non-null, since the chapter is looked up through
        // it. A null uri gives a page-0 mark for chapter 0.
        return new MarkInfoBuilder()
                .setUri(controller, uri)
                .build();
    }

    /**
     * @param turnType   翻页动画类型
     */
    private MarkInfo(ReadController controller, int chapterIndex, int pageIndex,
                     Bookmark bookmark, String uri, int originMarkType, int turnType,
                     int pageType, int charOffset) {
        this.controller = controller;
        this.chapterCache = controller == null ? null : controller.getChapterCache();
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.bookmark = bookmark;
        this.uri = uri;
        this.originMarkType = originMarkType;
        this.state = originMarkType;
        this.turnType = turnType;
        this.pageType = pageType;
        this.charOffset = charOffset;
    }

    public synchronized boolean isComposed() {
        // State 1 needs no lookup; any other state is true once the chapter is cached.
        // chapterCache must therefore be non-null whenever state is not 1.
        if (state == 1) {
            return true;
        }
        return chapterCache.hasChapterInfo(chapterIndex);
    }

    /**
     * 获取页面的类型
     */
    public synchronized int getPageType() {
        return pageType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * 如果已经构造完结果的话，先计算
     * 准确的PageIndex，再返回当前的pageIndex
     */
    public synchronized int getPageIndex() {
        // Example: forChapterEnd on chapter 4 with 12 pages returns 0 while the chapter is not
        // cached and 11 once it is. After that state is 1 and the stored value is reused.
        if (state != 1) {
            if (isComposed()) {
                computePageIndex();
            }
        }
        return pageIndex;
    }

    public synchronized int resolvePageIndex() {
        // Looks up the page without storing it or changing state. Bookmark marks use
        // locatePageInfo here, whereas computePageIndex uses getPageInfo, and page, chapter-start
        // and chapter-end marks give -1.
        if (originMarkType == 4) {
            return controller.locatePageInfo(bookmark).index;
        }
        if (originMarkType == 5) {
            return controller.getPageInfoOfUri(uri).index;
        }
        return -1;
    }

    public synchronized void computePageIndex() {
        // Chapter-start and page marks keep their stored pageIndex. After this runs getPageIndex
        // stops recalculating, but calling this method again recomputes from originMarkType.
        if (!isComposed()) return;
        if (originMarkType == 3) {
            ChapterInfo chapterInfo = chapterCache.getChapterInfo(chapterIndex);
            // A missing chapter or zero pages clamps to page 0; a chapter with 12 pages gives page
            // 11.
            int pages = chapterInfo != null ? chapterInfo.getPageCount() : 0;
            if (pages > 0) {
                pageIndex = pages - 1;
            } else {
                pageIndex = 0;
            }
        } else if (originMarkType == 4) {
            pageIndex = controller.getPageInfo(bookmark).index;
            ChapterInfo chapterInfo = chapterCache.getChapterInfo(chapterIndex);
            if (chapterInfo != null) {
                // Copies the page's type and char offset only when the chapter has page states and
                // one exists at the resolved page.
                SparseArray<PageState> states = chapterInfo.getPageStates();
                if (states != null && states.size() > 0) {
                    PageState pageState = states.get(pageIndex);
                    if (pageState != null) {
                        charOffset = pageState.getExtra();
                        pageType = pageState.getType();
                    }
                }
            }
        } else if (originMarkType == 5) {
            pageIndex = controller.getPageInfoOfUri(uri).index;
        }
        // Set even for chapter-start marks, whose index stays 0.
        this.state = 1;
    }

    public boolean hasLocation() {
        // False for page, chapter and turn-type marks, which carry neither a bookmark nor a uri.
        return bookmark != null || !TextUtils.isEmpty(uri);
    }

    public int getTurnType() {
        return turnType;
    }

    public int getOriginMarkType() {
        return originMarkType;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public boolean isTurnAnimated() {
        // Types 1, 2, 5 and 6 animate. isVerticalTurn takes 5 and 6, isHorizontalTurn takes 1 and
        // 2, and any other value, such as the default 0, is neither.
        return turnType == 5 || turnType == 6 || turnType == 1 || turnType == 2;
    }

    public boolean isVerticalTurn() {
        return turnType == 5 || turnType == 6;
    }

    public boolean isHorizontalTurn() {
        return turnType == 1 || turnType == 2;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MarkInfo{");
        sb.append("chapterIndex=");
        sb.append(chapterIndex);
        sb.append(", ");
        sb.append("isCompose=");
        sb.append(isComposed());
        sb.append(", ");
        // Switches on the current state, so a resolved mark prints its pageIndex rather than how
        // it was given.
        switch (state) {
            case 1:
                sb.append("pageIndex=");
                sb.append(pageIndex);
                break;
            case 2:
                sb.append("FirstInChapter");
                break;
            case 3:
                sb.append("LastInChapter");
                break;
            case 4:
                sb.append("offset=");
                sb.append(bookmark);
                break;
            case 5:
                sb.append("uri=");
                sb.append(uri);
                break;
        }
        sb.append(", turnType=");
        sb.append(turnType);
        sb.append(", originMarkType=");
        sb.append(originMarkType);
        sb.append("}");
        return sb.toString();
    }


    public void applyPageState(ChapterInfo info, MarkInfo markInfo) {
        // Uses the PageState at the other mark's page index, and reading that index may resolve
        // that mark first. Nothing changes when info is null, has no page states, or has no state
        // for that page.
        if (info != null) {
            SparseArray<PageState> states = info.getPageStates();
            if (states == null || states.size() <= 0) return;
            PageState pageState = states.get(markInfo.getPageIndex());
            if (pageState != null) {
                this.pageType = pageState.getType();
                charOffset = pageState.getExtra();
            }
        }
    }

    /**
     * 两个MarkInfo指向的位置是否相同
     */
    public boolean isSameLocation(MarkInfo markInfo) {
        if (markInfo == null) return false;
        if (this == markInfo) return true;
        // Marks in different chapters, marks where only one is laid out, and marks with different
        // page types do not match.
        if (chapterIndex != markInfo.getChapterIndex()) {
            return false;
        }
        if (this.isComposed() != markInfo.isComposed()) {
            return false;
        }
        if (this.getPageType() != markInfo.getPageType()) {
            return false;
        }
        // Compares by this mark's state. A resolved mark compares page indexes, which can resolve
        // the other mark as a side effect.
        switch (this.state) {
            case 1:
                return pageIndex == markInfo.getPageIndex();
            case 5:
                return TextUtils.equals(uri, markInfo.uri);
            case 4:
                // State 4 is only set with a non-null bookmark, so equals can be called on it.
                return bookmark.equals(markInfo.bookmark);
            case 3:
                // A chapter end matches another unresolved chapter end or a laid-out mark on the
                // same page. Likewise, an unresolved chapter-start mark matches forPage(c, 0, t)
                // once chapter c is cached, because getPageIndex resolves the start mark to 0 and
                // sets its state to 1.
                return markInfo.state == 3 || isSamePage(this, markInfo);
            case 2:
                return markInfo.state == 2 || isSamePage(this, markInfo);
            default:
                return false;
        }
    }

    private boolean isSamePage(MarkInfo first, MarkInfo secord) {
        // Both marks must be laid out. getPageIndex on each resolves and stores its page.
        return first != null && secord != null && first.isComposed() && secord.isComposed() && first.getPageIndex() == secord.getPageIndex();
    }


    /**
     * Collects factory arguments. The last of setPage, setChapter, setLastInChapter, or a non-null
     * setBookmark or setUri, decides state, which becomes originMarkType. When none of these is
     * called, state stays 1 with chapter 0 and page 0.
     */
    private static class MarkInfoBuilder {
        private ReadController controller;
        private String uri;
        private int chapterIndex;
        private Bookmark bookmark;
        private int pageIndex;
        private int turnType;
        private int pageType = 0;
        /**
         * Used as charOffset whenever no factory calls setCharOffset.
         */
        private int charOffset = -999;
        private int state = 1;

        public MarkInfoBuilder() {
            super();
            turnType = 0;
        }

        public MarkInfoBuilder setPage(int chapterIndex, int pageIndex) {
            this.chapterIndex = chapterIndex;
            this.pageIndex = pageIndex;
            this.state = 1;
            return this;
        }

        public MarkInfoBuilder setChapter(ReadController controller, int chapterIndex) {
            this.controller = controller;
            this.chapterIndex = chapterIndex;
            this.state = 2;
            return this;
        }

        public MarkInfoBuilder setLastInChapter(ReadController controller, int chapterIndex) {
            this.controller = controller;
            this.chapterIndex = chapterIndex;
            this.state = 3;
            return this;
        }

        public MarkInfoBuilder setBookmark(ReadController controller, Bookmark bookmark) {
            this.controller = controller;
            this.bookmark = bookmark;
            if (bookmark != null) {
                // The chapter comes from the bookmark. A null bookmark leaves the chapter and
                // state as they were.
                this.chapterIndex = bookmark.getChapterIndex();
                this.state = 4;
            }
            return this;
        }

        public MarkInfoBuilder setUri(ReadController controller, String uri) {
            this.controller = controller;
            this.uri = uri;
            if (uri != null) {
                this.chapterIndex = controller.getChapterIndexOfUri(uri);
                this.state = 5;
            }
            return this;
        }

        public MarkInfoBuilder setTurnType(int turnType) {
            this.turnType = turnType;
            return this;
        }

        public MarkInfoBuilder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public MarkInfoBuilder setCharOffset(int charOffset) {
            this.charOffset = charOffset;
            return this;
        }

        public MarkInfo build() {
            return new MarkInfo(controller, chapterIndex, pageIndex, bookmark, uri, state, turnType, pageType, charOffset);
        }
    }

}
