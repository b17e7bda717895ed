/*
 * Hosts two history pages in a tab pager and drives one edit mode shared across them.
 * getViewPagerInfos creates the browse-history and bookshelf-history fragments once. The action
 * bar menu, a long press in either adapter, or the back key then call enterEditMode or
 * exitEditMode. Those methods look up the current page's HistoryEditListener and lock or unlock
 * the pager and tabs. The editMode flag is the state that onEditMenuClick and onBackPressed read
 * to choose between entering and leaving, and on each resume an online, non-anonymous user's
 * bookmarks are synced.
 */
package com.norveza.bookshelf.readhistory;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.readhistory.listener.HistoryEditListener;
import com.norveza.bookshelf.readhistory.fragment.ReadHistoryFragment;
import com.norveza.bookshelf.readhistory.fragment.BrowseHistoryFragment;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryMenuHelper;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读历史页面
 */

public class ReadHistoryActivity extends ViewPagerBaseActivity {

    private BrowseHistoryFragment browseHistoryPage;

    private ReadHistoryFragment bookSelfHistoryPage;

    /**
     * actionbar
     */
    private ActionBar actionBar;
    /**
     * 浏览历史编辑监听回调
     */
    private HistoryEditListener browseHistoryEditor;
    /**
     * 书架历史编辑监听回调
     */
    private HistoryEditListener bookSelfHistoryEditor;
    /**
     * 标记是否在编辑模式
     */
    private boolean editMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleSupportFont();
        setTitle(getString(R.string.read_history_title));
        // The indicator width is 15 dp converted to pixels for this screen's density.
        setPageIndicatorWidth(DisplayUtils.dip2px(getApplication(), 15.0F));
        initActionbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync runs only when a network is connected and the current user is not anonymous;
        // otherwise resume adds nothing to the base behaviour.
        if (NetworkUtils.isNetworkConnected()) {
            final DbUserInfo dbUserInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            boolean isAnonymousUser = AccountUtil.isAnonymous(dbUserInfo);
            if (!isAnonymousUser) {
                BookmarkSyncManager.getInstance().syncBookmarks(dbUserInfo, "1");
            }
        }
    }

    /**
     * 初始化actionBar
     */
    private void initActionbar() {
        actionBar = getBdActionBar();
        if (actionBar != null) {
            ReadHistoryMenuHelper.addManagerMenu(this, actionBar);
        }
    }

    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerBaseState.ViewPagerInfo> viewPagerInfos = new ArrayList<>();
        // Each fragment is created only once, so repeated calls return the same instances that
        // enterEditMode and exitEditMode later query. The add order below puts browse history at
        // position 0 and bookshelf history at position 1.
        if (browseHistoryPage == null) {
            browseHistoryPage = new BrowseHistoryFragment();
        }

        if (bookSelfHistoryPage == null) {
            bookSelfHistoryPage = new ReadHistoryFragment();
        }
        ViewPagerBaseState.ViewPagerInfo browseHistoryInfo = new ViewPagerBaseState.ViewPagerInfo("浏览历史", browseHistoryPage);
        ViewPagerBaseState.ViewPagerInfo bookSelfHistoryInfo = new ViewPagerBaseState.ViewPagerInfo("书架历史", bookSelfHistoryPage);
        setPagerTabMagicEffect(true);
        viewPagerInfos.add(browseHistoryInfo);
        viewPagerInfos.add(bookSelfHistoryInfo);
        return viewPagerInfos;
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only the bookshelf-history fragment is told about page changes.
        if (bookSelfHistoryPage != null) {
            bookSelfHistoryPage.onPageSelected(position);
        }
    }

    /**
     * 点击编辑：
     * 如果获取到的actionbar menutext不为空-说明当前有数据可以管理
     * 如果为true : 退出编辑模式。
     * 如果为false ：进入编辑模式。
     */
    private void onEditMenuClick() {
        // Only the first action bar item's title is checked; an empty title is taken to mean there
        // is nothing to manage.
        CharSequence menuTitle = getBdActionBar().getMenuItemAt(0).getTitle();
        if (TextUtils.isEmpty(menuTitle)) {
            //如果menu text为空，则当前没有数据，不处理
            return;
        }
        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode(true);
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        // Both listeners are fetched again on each call instead of being reused, which needs
        // getViewPagerInfos to have created both fragments first. Only the listener of the
        // fragment now shown is switched, chosen by testing the type of the current page state.
        this.editMode = true;

        //获取编辑监听
        browseHistoryEditor = browseHistoryPage.getEditListener();
        bookSelfHistoryEditor = bookSelfHistoryPage.getEditListener();

        if (browseHistoryEditor != null && getCurrentPageState() instanceof BrowseHistoryFragment) {
            browseHistoryEditor.setEditMode(true);
        }
        if (bookSelfHistoryEditor != null && getCurrentPageState() instanceof ReadHistoryFragment) {
            bookSelfHistoryEditor.setEditMode(true);
        }

        // Swiping and tab selection are turned off so the page being edited stays on screen until
        // exitEditMode turns them back on.
        setPagerScrollable(false);
        setTabCanSelected(false);
        ReadHistoryMenuHelper.updateMenuForEditMode(true, actionBar);
    }

    /**
     * With canScroll false this still clears the flag, re-enables the pager and tabs and restores
     * the menu, but does not tell either fragment's listener to leave edit mode.
     */
    public void exitEditMode(boolean canScroll) {
        this.editMode = false;

        //获取编辑监听
        browseHistoryEditor = browseHistoryPage.getEditListener();
        bookSelfHistoryEditor = bookSelfHistoryPage.getEditListener();

        if (canScroll) {
            if (browseHistoryEditor != null && getCurrentPageState() instanceof BrowseHistoryFragment) {
                browseHistoryEditor.setEditMode(false);
            }
            if (bookSelfHistoryEditor != null && getCurrentPageState() instanceof ReadHistoryFragment) {
                bookSelfHistoryEditor.setEditMode(false);
            }
        }

        setPagerScrollable(true);
        setTabCanSelected(true);
        ReadHistoryMenuHelper.updateMenuForEditMode(false, actionBar);
    }

    public void resetActionBar() {
        ReadHistoryMenuHelper.hideManagerMenu(actionBar);
    }

    /**
     * 增加menu 点击事件
     */
    public void setupMenuListener() {
        ReadHistoryMenuHelper.addManagerMenu(this, actionBar);
        // Only item id 20 is acted on, toggling edit mode through onEditMenuClick; any other id is
        // ignored.
        actionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 20: //管理菜单
                        onEditMenuClick();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While editing, back leaves edit mode instead of closing the page.
        if (editMode) {
            exitEditMode(true);
        } else {
            super.onBackPressed();
        }
    }
}
