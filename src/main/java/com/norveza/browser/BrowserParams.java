/*
 * Holds launch settings for a browser page as public fields with chainable setters; each setter
 * stores one value and returns the same instance. The INTENT_* constants are extra names for
 * passing these values on, but this class only declares them and reads or writes no Intent itself.
 */
package com.norveza.browser;

/**
 * BrowserActivity启动参数
 */
public class BrowserParams {

    public static final String INTENT_EXTRANAME_TITLE = "pageTitle";
    public static final String INTENT_EXTRANAME_URL = "targetUrl";
    public static final String INTENT_MENU_STATUS = "status";

    public static final String INTENT_EXTRANAME_SCROLL = "isShowScroll";
    /**
     * Key and field names differ: this key pairs with addMaskOnOpenScrollBackground.
     */
    public static final String INTENT_ADD_BACKGROUND_MASK = "addBackgroundMask";
    /**
     * A titleMode value, not an extra name.
     */
    public static final String TITLE_MODE_HOVER = "hover";
    public static final String INTENT_TITLE_MODE = "titleMode";
    public static final String INTENT_SCROLL_ENABLED = "scrollEnabled";
    public static final String INTENT_SCROLL_MODE = "scrollMode";
    public static final String INTENT_OFFSET_HEIGHT = "offsetHeight";
    /**
     * 是否需要显示标题
     */
    public static final String INTENT_SHOW_ACTIONBAR = "showActionBar";
    public static final String INTENT_CAN_IGNORE_PERMISSION = "ignorePermission";
    public static final String INTENT_GOBACK_ENABLE = "goBackEnable";
    public static final String INTENT_IS_DOWNLOADABLE = "isDownloadable";
    public static final String INTENT_IS_IGNORE_SCHEME_WHITE_LIST = "isIgnoreSchemeWhiteList";

    public String title;
    public String url;
    public String titleMode;
    /**
     * Activity class to launch, limited by type to BrowserActivity or a subclass.
     */
    public Class<? extends BrowserActivity> intentClass;
    public String menuMode;
    public boolean showScrollBar;
    public boolean addMaskOnOpenScrollBackground;
    public boolean titleBarHover;
    public boolean fromPush;
    public boolean scrollEnabled;
    public int offsetHeight;
    /**
     * Written by setActionBarMode; there is no separate action bar mode field.
     */
    public int scrollMode;
    @Deprecated
    public boolean showActionBar;
    public boolean canIgnorePermission;
    /**
     * Going back is allowed unless turned off, and downloads stay off unless setDownloadable(true)
     * is called.
     */
    public boolean goBackEnable = true;
    public boolean isDownloadable = false;
    /**
     * 是否忽略scheme 白名单，默认都要检查白名单
     */
    public boolean isIgnoreSchemeWhiteList = false;

    public BrowserParams() {
        // Zero is already the int default, so both constructors leave scrollMode at 0; the
        // two-argument one sets only title and url and leaves every other field at its default.
        scrollMode = 0;
    }

    public BrowserParams(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public BrowserParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public BrowserParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public BrowserParams setTitleMode(String titleMode) {
        this.titleMode = titleMode;
        return this;
    }

    public BrowserParams setMenuMode(String menuMode) {
        this.menuMode = menuMode;
        return this;
    }

    public BrowserParams setShowScrollBar(boolean showScrollBar) {
        this.showScrollBar = showScrollBar;
        return this;
    }

    public BrowserParams setTitleBarHover(boolean titleBarHover) {
        this.titleBarHover = titleBarHover;
        return this;
    }

    public BrowserParams setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
        return this;
    }

    public BrowserParams setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        return this;
    }

    public BrowserParams setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
        return this;
    }

    /**
     * The action bar mode value lands in scrollMode, so setActionBarMode and scrollMode are one
     * setting.
     */
    public BrowserParams setActionBarMode(int actionBarMode) {
        this.scrollMode = actionBarMode;
        return this;
    }

    /**
     * The only getter; every other value is read straight from its public field.
     */
    public boolean isAddMaskOnOpenScrollBackground() {
        return addMaskOnOpenScrollBackground;
    }

    public BrowserParams setAddMaskOnOpenScrollBackground(boolean addMaskOnOpenScrollBackground) {
        this.addMaskOnOpenScrollBackground = addMaskOnOpenScrollBackground;
        return this;
    }

    /**
     * Only sets the deprecated showActionBar field.
     */
    @Deprecated
    public BrowserParams setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
        return this;
    }

    public BrowserParams setIgnorePermission(boolean canIgnorePermission) {
        this.canIgnorePermission = canIgnorePermission;
        return this;
    }

    public BrowserParams setGoBackEnable(boolean goBackEnable) {
        this.goBackEnable = goBackEnable;
        return this;
    }

    public BrowserParams setDownloadable(boolean isDownloadable) {
        this.isDownloadable = isDownloadable;
        return this;
    }

    /**
     * Passing true turns off the default whitelist check for this page.
     */
    public BrowserParams setIgnoreSchemeWhiteList(boolean isIgnore) {
        this.isIgnoreSchemeWhiteList = isIgnore;
        return this;
    }

}
