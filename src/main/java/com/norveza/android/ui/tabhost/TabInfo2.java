/*
 * Holds one tab's description: display data for its item view (text, icon, colours, tip badge),
 * routing data, and the State2 that TabHostView assigns to it. Most setters return this so a tab
 * can be configured in one chained expression. TabHostView reads these fields in bindTabItem and
 * copies the display fields between instances in applyTabChanges.
 */
package com.norveza.android.ui.tabhost;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.norveza.android.ui.state.State2;

/**
 * The tag is the key TabHostView uses in all its maps, so two descriptions with the same tag are
 * treated as the same tab.
 */
public class TabInfo2 {

    private String mText;
    /**
     * Skin colour resource for the label, used in night mode or when no ColorStateList is set.
     */
    private int textColorResId;
    /**
     * Label colours used in day mode only; there they take precedence over textColorResId.
     */
    private ColorStateList mColorStateList;
    private int imageResId;
    /**
     * When non-null, shown instead of imageResId.
     */
    private Drawable imageDrawable;
    /**
     * Background resource that createIndicator applies to the Indicator wrapper.
     */
    private int indicatorResId;
    /**
     * Badge text; numeric text gets all four corners rounded, and an empty value leaves the badge
     * unstyled.
     */
    private String tips;
    /**
     * Colour strings must be in a format Color.parseColor accepts; night variants apply in night
     * mode, and an empty value keeps the badge's current colour.
     */
    private String tipBgColor;
    private String tipBgNightColor;
    private String tipTextColor;
    private String tipTextNightColor;

    /**
     * Stays -1 until setIndex is called.
     */
    private int mIndex = -1;

    private String mTag;
    private String mRouteUrl;
    private boolean mForceLogin;
    private String mModuleId;

    private boolean preload;

    private boolean needRefresh;

    /**
     * Assigned in setupTabs or getOrCreateState; updateTabs with isForce true hands it over to a
     * replacement description with the same tag.
     */
    private State2 tabState;

    private long expireTime;

    public String getTipBgColor() {
        return tipBgColor;
    }

    public TabInfo2 setTipBgColor(String tipBgColor) {
        this.tipBgColor = tipBgColor;
        return this;
    }

    public String getTipBgNightColor() {
        return tipBgNightColor;
    }

    public TabInfo2 setTipBgNightColor(String tipBgNightColor) {
        this.tipBgNightColor = tipBgNightColor;
        return this;
    }

    public String getTipTextColor() {
        return tipTextColor;
    }

    public TabInfo2 setTipTextColor(String tipTextColor) {
        this.tipTextColor = tipTextColor;
        return this;
    }

    public String getTipTextNightColor() {
        return tipTextNightColor;
    }

    public TabInfo2 setTipTextNightColor(String tipTextNightColor) {
        this.tipTextNightColor = tipTextNightColor;
        return this;
    }

    public TabInfo2 setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public String getTips() {
        return tips;
    }

    public TabInfo2 setText(String text) {
        this.mText = text;
        return this;
    }

    public TabInfo2 setTextColorResId(int textColorResId) {
        this.textColorResId = textColorResId;
        return this;
    }

    public TabInfo2 setColorStateList(ColorStateList colorStateList) {
        this.mColorStateList = colorStateList;
        return this;
    }

    public TabInfo2 setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public TabInfo2 setImageDrawable(Drawable drawable) {
        this.imageDrawable = drawable;
        return this;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public String getRouteUrl() {
        return mRouteUrl;
    }

    public TabInfo2 setRouteUrl(String mRouteUrl) {
        this.mRouteUrl = mRouteUrl;
        return this;
    }

    public boolean isForceLogin() {
        return mForceLogin;
    }

    public TabInfo2 setForceLogin(boolean mForceLogin) {
        this.mForceLogin = mForceLogin;
        return this;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public TabInfo2 setModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
        return this;
    }

    public TabInfo2 setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public String getText() {
        return mText;
    }

    public int getTextColorResId() {
        return textColorResId;
    }

    public ColorStateList getColorStateList() {
        return mColorStateList;
    }

    public int getImageResId() {
        return imageResId;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public int getIndicatorResId() {
        return indicatorResId;
    }

    public String getTag() {
        return mTag;
    }

    public State2 getTabState() {
        return tabState;
    }

    public void setTabState(State2 tabState) {
        this.tabState = tabState;
    }
}
