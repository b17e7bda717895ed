/*
 * Enumerates the kinds of page the reader can draw and offers static predicates over them, which
 * getChapterType combines into a numeric chapter-type string.
 */
package com.norveza.android.reader.page;

/**
 * Page Type List
 */
public enum PageDrawTypeEnum {
    /**
     * 整本下载失败页面
     */
    DRAW_BOOK_FAIL_PAGE_TYPE,

    /**
     * 章节下载失败页面
     */
    DRAW_CONTENT_FAIL_PAGE_TYPE,

    /**
     * 章节已下线提示页面
     */
    DRAW_CONTENT_OFF_SHELF_PAGE_TYPE,

    /**
     * 章节加载中页面
     */
    DRAW_LOADING_PAGE_TYPE,

    /**
     * 章节购买页面
     */
    DRAW_PAY_PAGE_TYPE,

    /**
     * 章节内容页面
     */
    DRAW_CONTENT_PAGE_TYPE,

    /**
     * 章节标题头部页面
     */
    DRAW_TITLE_HEAD_PAGE_TYPE;

    /**
     * Each predicate compares by identity, so a null type yields false rather than throwing.
     */
    public static boolean isErrorPage(PageDrawTypeEnum type) {
        return PageDrawTypeEnum.DRAW_BOOK_FAIL_PAGE_TYPE == type
                || PageDrawTypeEnum.DRAW_CONTENT_FAIL_PAGE_TYPE == type;
    }

    public static boolean isOffShelfPage(PageDrawTypeEnum type) {
        return type == PageDrawTypeEnum.DRAW_CONTENT_OFF_SHELF_PAGE_TYPE;
    }

    public static boolean isLoadingPage(PageDrawTypeEnum type) {
        return type == PageDrawTypeEnum.DRAW_LOADING_PAGE_TYPE;
    }

    public static boolean isPayPage(PageDrawTypeEnum type) {
        return type == PageDrawTypeEnum.DRAW_PAY_PAGE_TYPE;
    }

    public static boolean isContentPage(PageDrawTypeEnum type) {
        return type == PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE;
    }

    public static boolean isTitleHeadPage(PageDrawTypeEnum type) {
        return type == PageDrawTypeEnum.DRAW_TITLE_HEAD_PAGE_TYPE;
    }

    /**
     * 根据页面绘制类型获取对应的章节类型文本
     *
     * @return 对应章节类型 -4:购买页 1:内容页 -12:标题头部页 -7:其他
     */
    public static String getChapterType(PageDrawTypeEnum type) {
        if (isPayPage(type)) {
            return String.valueOf(-4);
        }
        if (type == PageDrawTypeEnum.DRAW_CONTENT_PAGE_TYPE) {
            return String.valueOf(1);
        }
        // Error pages share -7 with the fallback, so this branch returns the same value the final
        // line would.
        if (isErrorPage(type)) {
            return String.valueOf(-7);
        }
        if (isTitleHeadPage(type)) {
            return String.valueOf(-12);
        }
        // Reached by off-shelf pages, loading pages and null. For example, DRAW_LOADING_PAGE_TYPE
        // fails all four checks and yields "-7".
        return String.valueOf(-7);
    }
}
