/*
 * Category tab page that starts with the presenter's initial tabs, requests data on create and on
 * retry, and takes the presenter's tabs on the first successful load. The loading view, the error
 * toast and the retry view change only while no tabs are held, and once tabs exist, later results
 * are ignored. The same tab list sets the action bar mode and the indicator padding whenever the
 * tabs are read.
 */
package com.norveza.bookstore.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.app.PageInfoProvider;
import com.norveza.bookstore.category.BookStoreCategoryContract.BookStoreCategoryView;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.controller.main.R;

import java.util.List;

/**
 * 书库分类页
 */
public class BookStoreCategoryActivity extends BrowserTabActivity implements BookStoreCategoryView {

    private static final int maxTabCountForPadding = 4;

    private BookStoreCategoryPresenter presenter;
    private List<PageInfoProvider.ViewPagerInfo> viewPagerInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = new BookStoreCategoryPresenter(this);
        viewPagerInfos = presenter.getInitialViewPagerInfos();
        super.onCreate(savedInstanceState);
        presenter.requestData();
        setTabTextColorAutoSkin(true);
    }

    @Override
    public void onLoadResult(boolean isSuccess, String errorMessage) {
        // Results apply only while no tabs are held; a success swaps in the presenter's list and
        // refreshes, and a failure shows the given message or the default network error text.
        if (!hasData()) {
            if (isSuccess) {
                viewPagerInfos = presenter.getViewPagerInfos();
                refresh();
                dismissNetErrorView();
            } else {
                showToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.net_error_text) : errorMessage);
                showNetErrorView();
            }
            dismissLoadingView();
        }
    }

    @Override
    public void onLoadingStart() {
        if (!hasData()) {
            showLoadingView();
        }
    }

    @Override
    public void onInitSelectedPosition(int selectedPosition) {
        super.setInitSelectedPosition(selectedPosition);
    }

    @Override
    protected void onRetryClicked(View view) {
        presenter.requestData();
        super.onRetryClicked(view);
    }

    @Override
    public List<PageInfoProvider.ViewPagerInfo> getViewPagerInfos() {
        // The action bar sits BELOW when tabs exist and at TOP when the list is null or empty.
        if (hasData()) {
            setActionBarMode(ActionBarInterface.ActionBarMode.BELOW);
        } else {
            setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        }
        // Four or fewer tabs, for example 3, get 15 dp padding on both indicator sides; five or
        // more tabs, or a null list, keep the default.
        if (viewPagerInfos != null && viewPagerInfos.size() <= maxTabCountForPadding) {
            setIndicatorPadding(DisplayUtils.dip2px(this, 15), DisplayUtils.dip2px(this, 15));
        }
        return viewPagerInfos;
    }

    @Override
    protected void onPageSelected(PageInfoProvider.ViewPagerInfo info) {
        super.onPageSelected(info);
    }

    /**
     * False for both a null list and an empty list.
     */
    private boolean hasData() {
        return viewPagerInfos != null && viewPagerInfos.size() > 0;
    }
}
