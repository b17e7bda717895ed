/*
 * Ranking tab page whose tab list is always null, so it supplies no pages of its own.
 */
package com.norveza.bookstore.rank;

import com.norveza.app.PageInfoProvider;
import com.norveza.browser.BrowserTabActivity;

import java.util.List;

/**
 * 书库-排行
 */
public class BookStoreRankActivity extends BrowserTabActivity {

    @Override
    public List<PageInfoProvider.ViewPagerInfo> getViewPagerInfos() {
        return null;
    }
}
