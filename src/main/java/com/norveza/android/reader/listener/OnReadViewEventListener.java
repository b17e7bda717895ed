/*
 * Groups the two enums a reader view uses to report events: which page turn was cancelled, and
 * what a tap on the page should do.
 */
package com.norveza.android.reader.listener;

public interface OnReadViewEventListener {

    public enum CancelType {
        /**
         * 文章—取消下一页
         */
        CANCEL_TURN_NEXT,
        /**
         * 文章—取消上一页
         */
        CANCEL_TURN_PRE
    }

    enum ClickAction {
        /**
         * 点击菜单栏
         */
        MENU,
        /**
         * 打开上一个页面
         */
        PREV_PAGE,
        /**
         * 打开下一个页面
         */
        NEXT_PAGE,
        /**
         * 只关闭菜单栏
         */
        VOID
    }
}
