/*
 * Builds a HomeTabHostView as the activity's whole content and forwards lifecycle, key and
 * activity-result callbacks to it. It also sets the tab host's bottom content padding from the
 * current skin and reapplies it on each skin change. The view exists only after onCreate, so every
 * forwarding method except getCurrentTabTag expects onCreate to have run. Tab changes come back
 * through the overridable onTabChanged hook.
 */
package com.norveza.activity.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.bravadex.android.skin.listener.SkinChangeListener;
import com.bravadex.android.skin.resource.SkinResources;
import com.bravadex.android.talent.skin.SkinTalent;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.tab.CurrentTabProvider;
import com.norveza.activity.tab.TabRouter;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityContext;
import com.norveza.android.app.TabContent;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.ui.tabhost.TabInfo;
import com.norveza.controller.main.R;
import com.norveza.skin.utils.SkinUtils;

/**
 * 含 TABHost 的 Activity
 */
public abstract class HomeTabHostActivity extends ActionBarActivity
        implements CurrentTabProvider {
    protected HomeTabHostView tabHostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window and action-bar settings are made before super.onCreate, so they are in
        // place when the base class's creation runs.
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        // The view is built only after super.onCreate returns. Its tab-change listener forwards
        // the tag to this activity's overridable onTabChanged.
        tabHostView = new HomeTabHostView(this);
        tabHostView.setActivityContext(new ActivityContext(this));
        tabHostView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                HomeTabHostActivity.this.onTabChanged(tabId);
            }
        });
        setContentView(tabHostView);

        // The padding is applied once here. handleThemeUpdate then registers a listener that
        // recomputes it on each theme change.
        applyTabHostPadding();
        handleThemeUpdate();
    }

    protected void onTabChanged(String tabId) {
    }

    protected void setTabVisible(String tabId, boolean visible) {
        tabHostView.setTabVisible(tabId, visible);
    }

    protected void setPersonalTabVisible(boolean visible) {
        setTabVisible(HomeTabHostView.TAG_PERSONAL, visible);
    }

    /**
     * Returns null when the tag is unknown or the tab has no state yet. A state that is not a
     * TabContent throws ClassCastException at the cast.
     */
    public TabContent getTabContent(String tabId) {
        TabInfo info = tabHostView.getTabInfo(tabId);
        if (info != null) {
            Object obj = info.getState();
            if (obj != null) {
                return (TabContent) obj;
            }
        }
        return null;
    }

    public void setTabsEnabled(boolean isEnable) {
        if (isEnable) {
            tabHostView.enableTabs();
        } else {
            tabHostView.disableTabs();
        }
    }

    public void setTabListener(String tabId, TabHostView.TabListener listener) {
        tabHostView.setTabListener(tabId, listener);
    }

    public void selectTab(String tabId) {
        tabHostView.selectTab(tabId);
    }

    /**
     * Returns an empty string while tabHostView is still null, so it can be called before onCreate
     * has built the view.
     */
    public String getCurrentTabTag() {
        return tabHostView != null ? tabHostView.getCurrentTabTag() : "";
    }

    public boolean dispatchTabKeyDown(int keyCode, KeyEvent keyEvent) {
        return tabHostView.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onDestroy() {
        // The view's onDestroy unregisters it from the event bus and from the account listener
        // list, so it must run for every created activity.
        super.onDestroy();
        tabHostView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tabHostView.onResume();
    }

    public void notifyUIReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
        tabHostView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tabHostView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The view gets the first chance at the key through dispatchTabKeyDown. Super is reached
        // only when dispatchTabKeyDown does not consume it.
        boolean isKeyDown = dispatchTabKeyDown(keyCode, keyEvent);
        if (!isKeyDown) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return isKeyDown;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The short-circuit means super.onKeyUp runs only when the tab host does not consume the
        // key.
        return tabHostView.onKeyUp(keyCode, keyEvent) || super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Returns true only when it switched to the bookshelf tab, and false when that tab was already
     * current.
     */
    private boolean backToBookshelf() {
        String tag = getCurrentTabTag();
        if (!TextUtils.equals(tag, HomeTabHostView.TAG_BOOKSHELF)) {
            selectTab(HomeTabHostView.TAG_BOOKSHELF);
            return true;
        }
        return false;
    }

    /**
     * Gold and brown-pink themes keep the dimension from the app resources, and every other theme
     * reads it through SkinResources. Two pixels are then subtracted, so a dimension resolving to
     * 50 px gives a padding of 48.
     */
    private void applyTabHostPadding() {
        Resources resources = getResources();
        int paddingBottom = (int) resources.getDimension(R.dimen.tabhost_content_padding_bottom);

        boolean isGoldTheme = SkinUtils.isGoldTheme();
        boolean isBrownPink = SkinUtils.isBrownPinkTheme();

        if (!isGoldTheme && !isBrownPink) {
            paddingBottom = (int) SkinResources.getDimensionPx(R.dimen.tabhost_content_padding_bottom, true);
        }

        paddingBottom += -2;
        tabHostView.setTabHostContentPaddingBottom(paddingBottom);
    }

    /**
     * Without a SkinTalent, theme changes leave the padding and the tab icons as they were at
     * creation.
     */
    private void handleThemeUpdate() {
        SkinTalent talent = getTalent(SkinTalent.class);
        if (talent == null) {
            return;
        }
        talent.registerSkinListener(new SkinChangeListener() {
            @Override
            public void onThemeUpdate() {
                // Padding is recomputed first, then the view rebuilds its operation tabs for the
                // new theme.
                applyTabHostPadding();

                if (tabHostView != null) {
                    tabHostView.onThemeUpdate();
                }
            }
        });
    }

    /**
     * Fulfils CurrentTabProvider with the same empty-string fallback as getCurrentTabTag.
     */
    @Override
    public String getCurrentTab() {
        return getCurrentTabTag();
    }

    protected void onTabSwitching(String tabId) {

    }

    protected void openTabPage(String tabId) {
        TabRouter.getInstance().route(this, tabId);
    }
}
