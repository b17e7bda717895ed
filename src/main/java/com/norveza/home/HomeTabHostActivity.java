/*
 * An abstract base activity that hosts the home tabs in a HomeTabHostView. onCreate sets the
 * window options before super.onCreate, then builds the tab host and passes tab changes to the
 * overridable onTabChanged hook. Lifecycle calls, activity results and key events are forwarded to
 * the tab host. A skin listener recomputes the content's bottom padding and passes theme updates
 * on to the tab host.
 */
package com.norveza.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.talent.skin.SkinTalent;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.tab.TabManager;
import com.norveza.activity.tab.TabPage;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.SystemBarAwareState;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinConfigUtil;

public abstract class HomeTabHostActivity extends ActionBarActivity implements TabPage {

    protected HomeTabHostView tabHostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These four window and action bar options are set before super.onCreate runs.
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSkipInflatingCustomLayout(true);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        tabHostView = new HomeTabHostView(this);
        tabHostView.setActivityContext(new SystemBarAwareState(this));
        tabHostView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                HomeTabHostActivity.this.onTabChanged(tabId);
            }
        });

        setContentView(tabHostView);
        // Called after setContentView, and again on each theme update registered by
        // handleThemeUpdate.
        updateContentPaddingBottom();
        handleThemeUpdate();
    }

    public AbstractActionBarPage getTabFragment(String tabTag) {
        // Returns null when the tag is unknown or the tab has no state. The cast throws if the
        // state is not an AbstractActionBarPage.
        TabInfo2 tabInfo = tabHostView.getTabInfo2(tabTag);
        if (tabInfo != null) {
            AbstractActionBarPage page = (AbstractActionBarPage) tabInfo.getTabState();
            if (page != null) {
                return page;
            }
        }

        return null;
    }

    public void setTabBarVisible(boolean visible) {
        if (visible) {
            tabHostView.showTabBar();
        } else {
            tabHostView.hideTabBar();
        }
    }

    public void addTab(String tabTag, final TabHostView.OnTabItemClickListener listener) {
        tabHostView.setOnTabItemClickListener(tabTag, listener);
    }

    /**
     * 选中某个Tab
     */
    public void selectTab(String tabTag) {
        tabHostView.switchToTab2(tabTag);
    }

    /**
     * 获取当前状态的Tab
     */
    public String getCurrentTabTag() {
        // Returns an empty string rather than null before tabHostView exists, so callers can
        // compare it safely with TextUtils.equals.
        String currTag = "";
        if (tabHostView != null) {
            currTag = tabHostView.getCurrentTabTag();
        }
        return currTag;
    }

    public boolean handleTabKeyDown(int keyCode, KeyEvent event) {
        return tabHostView.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tab host is torn down after the superclass has finished its own onDestroy.
        tabHostView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tabHostView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        tabHostView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        tabHostView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls through to super only when the tab host does not consume the key.
        boolean handled = handleTabKeyDown(keyCode, event);
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return tabHostView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * An empty hook that subclasses override to react to the tab id passed in by the listener set
     * up in onCreate.
     */
    protected void onTabChanged(String tabTag) {
    }

    /**
     * An empty hook for subclasses. The bookshelf state's own notifyUIReady is a separate, private
     * method.
     */
    public void notifyUIReady() {
    }

    private void updateContentPaddingBottom() {
        int tabHostBottom = (int) getResources().getDimension(R.dimen.tabhost_content_padding_bottom);
        // The skin's value replaces the default dimension only when a common skin is set and night
        // mode is off.
        if (!SkinConfigUtil.isCommonSkinUnset() && !SkinConfigUtil.isNightModeEnabled()) {
            tabHostBottom = (int) SkinResourceUtils.getDimension2(R.dimen.tabhost_content_padding_bottom);
        }
        // Two pixels are taken off the chosen value. For example, 56 becomes 54.
        tabHostBottom -= 2;
        tabHostView.setTabHostContentPaddingBottom(tabHostBottom);
    }

    private void handleThemeUpdate() {
        SkinTalent skinTalent = getTalent(SkinTalent.class);
        // Without a SkinTalent, no theme listener is added, and the padding stays as it was
        // computed in onCreate.
        if (skinTalent == null) {
            return;
        }

        skinTalent.addISkinUpdateListener(new ISkinView() {
            @Override
            public void onThemeUpdate() {
                updateContentPaddingBottom();
                if (tabHostView != null) {
                    tabHostView.onThemeUpdate();
                }
            }
        });
    }

    @Override
    public String getCurrentTabName() {
        // Reports the current tab tag as the tab name, so an empty string is returned before the
        // tab host exists.
        return getCurrentTabTag();
    }

    protected void startTargetPage(String url) {
        // Tab switching by url is delegated to the TabManager singleton, with this activity passed
        // in.
        TabManager.getInstance().switchTab(this, url);
    }
}
