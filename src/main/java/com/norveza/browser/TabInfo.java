/*
 * Mutable holder for one tab's settings: names, URLs, tracking page values, module id, colors and
 * feature flags. Only the name, URL and id setters return this, so a chained build must set those
 * first and the rest separately. No checks run on any value: strings start null, and every flag
 * starts false except mTopViewAdEnabled.
 */
package com.norveza.browser;

/**
 * Tab信息
 *
 */
public class TabInfo {

    /** 当前tab标题 */
    private String mName;

    /** 当前tabUrl */
    private String mUrl;

    /** tab ID */
    private String mId;

    /** 当前loading地址 */
    private String mLoadingUrl;

    /** 当前的tab页面的utPageName */
    private String mUtPageName;

    /** 当前的tab页面的utPageSpm */
    private String mUtPageSpm;

    /**
     * Stored and returned as given; nothing here reads it.
     */
    private String mModuleId;

    private boolean mDefaultSelected;

    /**
     * The only flag that defaults to true; a tab shows it unless setTopViewAdEnabled(false) is
     * called.
     */
    private boolean mTopViewAdEnabled = true;

    /**
     * Color strings are kept exactly as passed in; neither is parsed or validated here.
     */
    private String fromColor;

    private String toColor;

    /** 此子tab的唯一key值 */
    private String mKey;

    /** 下拉刷新是否可用 */
    private boolean mPullRefreshEnabled;

    /** 加载更多是否可用 */
    private boolean mScrollLoadEnabled;

    /** 是否缓存数据 */
    private boolean mCacheDataEnabled;

    public String getName() {
        return mName;
    }

    /**
     * Returns this so calls can chain, e.g. new TabInfo().setName(n).setUrl(u).setId(i).
     */
    public TabInfo setName(String name) {
        mName = name;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public TabInfo setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getId() {
        return mId;
    }

    public TabInfo setId(String id) {
        mId = id;
        return this;
    }

    public String getLoadingUrl() {
        return mLoadingUrl;
    }

    /**
     * Returns void, unlike the name, URL and id setters, so it ends a chain.
     */
    public void setLoadingUrl(String loadingUrl) {
        mLoadingUrl = loadingUrl;
    }

    public String getUtPageName() {
        return mUtPageName;
    }

    public String getUtPageSpm() {
        return mUtPageSpm;
    }

    public void setUtPageName(String pageName) {
        mUtPageName = pageName;
    }

    public void setUtPageSpm(String pageSpm) {
        mUtPageSpm = pageSpm;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public boolean isDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Nothing here ensures that only one tab is marked as default selected.
     */
    public void setDefaultSelected(boolean defaultSelected) {
        mDefaultSelected = defaultSelected;
    }

    public boolean isTopViewAdEnabled() {
        return mTopViewAdEnabled;
    }

    public void setTopViewAdEnabled(boolean topViewAdEnabled) {
        mTopViewAdEnabled = topViewAdEnabled;
    }

    public String getFromColor() {
        return fromColor;
    }

    public void setFromColor(String fromColor) {
        this.fromColor = fromColor;
    }

    public String getToColor() {
        return toColor;
    }

    public void setToColor(String toColor) {
        this.toColor = toColor;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Stored as given, with no uniqueness check across tabs.
     */
    public void setKey(String key) {
        mKey = key;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    /**
     * Defaults to false, so pull-to-refresh stays off unless turned on.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public boolean isCacheDataEnabled() {
        return mCacheDataEnabled;
    }

    /**
     * Defaults to false, like the other feature flags except the top view ad.
     */
    public void setCacheDataEnabled(boolean enabled) {
        mCacheDataEnabled = enabled;
    }
}
