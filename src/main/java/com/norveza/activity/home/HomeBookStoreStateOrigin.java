/*
 * Deprecated web bookstore tab: it loads the bookstore URL in the inherited browser state and adds
 * a search item to the title bar. A static top-image height, reset to 0 in createView and set from
 * outside through setBookCityTopImgheight, decides in initWebViewScroll whether the bar hovers and
 * fades with scrolling or sits at the top. setNetErrorViewPosition then moves the network error
 * page's WiFi view below the bar when it hovers.
 */
package com.norveza.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.norveza.activity.ActivityLayoutHelper;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.WiFiView;
import com.norveza.android.ui.menu.ActionBarMenuItem;
import com.norveza.android.ui.pullrefresh.OnWebViewScrollListener;
import com.norveza.android.utils.StringUtils;
import com.norveza.base.common.log.Logger;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.UrlConfig;
import com.norveza.controller.main.R;
import com.norveza.search2.SearchHelper;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

/**
 * 已废弃的首页书城页面
 */
@Deprecated
public class HomeBookStoreStateOrigin extends BookCityStateBase implements INoProguard{

    private static final String TAG = StringUtils.buildLogTag("HomeBookStoreState");

    private static final int ALPHA_OPAQUE = 255;
    /**
     * Static, so the value is shared by all instances; every createView resets it to 0 until a
     * caller sets it again.
     */
    private static int BOOK_CITY_TOP_IMGHEIGHT = 0;

    public static final int MENU_ID_SEARCH = 10;

    private ActionBarMenuItem mNoBigImgSearchItem;
    private ActionBar mTitleView = null;

    public static void setBookCityTopImgheight(int imgheight) {
    	Logger.d(TAG, "BOOK_CITY_TOP_IMGHEIGHT height = " + imgheight);
    	BOOK_CITY_TOP_IMGHEIGHT = imgheight;
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
    	BOOK_CITY_TOP_IMGHEIGHT = 0;
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
    	setContentViewFullScreen(true);
        return super.createView(container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	protected String getUrl() {
		return UrlConfig.getBookStoreUrl();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		mTitleView = getBdActionBar();
		if (mTitleView != null) {
			mTitleView.setTitle(getString(R.string.tab_title_bookstore));
			// MENU_ID_SEARCH ties this item to the click listener below, which opens search.
			mNoBigImgSearchItem = new ActionBarMenuItem(mShelfAndSquareActivity, MENU_ID_SEARCH, "搜索",
					R.drawable.icon_actionbar_search);
			mNoBigImgSearchItem.setAlwaysShow(true);
            mNoBigImgSearchItem.setVisible(true);
			mTitleView.addMenuItem(mNoBigImgSearchItem);

			mTitleView.setOnMenuItemClickListener(new ActionBarMenuItem.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(ActionBarMenuItem item) {
					if (item.getItemId() == MENU_ID_SEARCH) {
						gotoSearchActivity();
					}
				}
			});

			// One-shot pre-draw hook: it positions the error view once the title bar has a
			// measured height, and returning false cancels that draw pass.
			mTitleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    mTitleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    setNetErrorViewPosition();
                    return false;
                }
            });
		}
	}

	@Override
	protected void initView() {
		super.initView();
		String loadText = getResources().getString(R.string.book_city_pull_to_refresh_loading);
		mBrowserState.setPullToRefreshText(loadText);
		// Marks this page as the book city when the inherited code reports its source.
		mFromPage =  BOOK_CITY;
	}

	/**
	 * 进入搜索页
	 */
	private void gotoSearchActivity() {
        SearchHelper.startSearch(getActivity(), null, "");
	}

	@Override
	protected void getTopImgHeight() {
		initWebViewScroll();
	}

	private void initWebViewScroll() {
        Logger.d(TAG, "BOOK_CITY_TOP_IMGHEIGHT = " + BOOK_CITY_TOP_IMGHEIGHT);
		// A positive height switches to a hovering bar whose alpha follows the scroll up to that
		// height. Example: with height 300, a scroll top of 150 sends 150 to the alpha handler
		// against a maximum of 300.
		if (BOOK_CITY_TOP_IMGHEIGHT > 0) {
			setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
			getBdActionBar().getAlphaScrollHandler().setMaxScrollY(BOOK_CITY_TOP_IMGHEIGHT).setAlphaEnabled(true);
			OnWebViewScrollListener listener = new OnWebViewScrollListener() {

				@Override
				public void onScrollChanged(View webView, int left, int top, int oldl, int oldt) {
					getBdActionBar().getAlphaScrollHandler().updateScrollY(top);
				}
			};
			
			int headerPaddingTop = ActivityLayoutHelper.getStatusBarHeight();
			NorvezaPullToRefreshWebView norvezaPullToRefreshWebView =  mBrowserState.getNorvezaPullToRefreshWebView();
			norvezaPullToRefreshWebView.setWebViewScrollListener(listener);

			/**
			 * 状态栏高度大于0时，下拉头部留出对应的顶部间距
			 */
			if (headerPaddingTop > 0) {
				// The loading header is pushed down by the status bar height and rebuilt so it is
				// not hidden under the bar.
				norvezaPullToRefreshWebView.setLoadingHeaderPaddingTop(headerPaddingTop);
				norvezaPullToRefreshWebView.updateLoadingHeader();
			}
		} else {
			// With no top image, the bar sits at the top and stays opaque.
			setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
			getBdActionBar().getAlphaScrollHandler().setAlphaEnabled(false);
		}
		// Runs on both branches because the bar mode just changed, and that mode decides the error
		// view's margin.
		setNetErrorViewPosition();
	}

	/**
	 * 根据actionbar是否悬浮，设置网络异常页距屏幕顶端的间距
	 */
    private void setNetErrorViewPosition() {
        // Skips the work when there is no title bar or the activity is gone or finishing.
        if (mTitleView == null || mShelfAndSquareActivity == null
                || mShelfAndSquareActivity.isFinishing()) {
            return;
        }
        mShelfAndSquareActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SqBrowserView browserView = mBrowserState.getBrowserView();
                if (browserView != null) {
                    View errorView = browserView.getNetworkErrorView();
                    if (errorView != null && errorView instanceof NetworkErrorView) {
                        WiFiView wifiView = ((NetworkErrorView) errorView).getWiFiView();
                        if (wifiView != null) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wifiView
                                    .getLayoutParams();
                            // In HOVER mode the bar overlaps the content, so the WiFi view is
                            // pushed down by the bar's height; in any other mode it gets no
                            // margin.
                            params.topMargin = (getActionBarMode() == ActionBarInterface.ActionBarMode.HOVER) ? mTitleView
                                    .getHeight() : 0;
                            wifiView.setLayoutParams(params);
                        }
                    }
                }
            }
        });

    }

	@Override
    public void onTabClicked() {
        super.onTabClicked();
        // After the base class handles the tab click, a click on the current tab scrolls the page
        // back to the top.
        scrollToTop();
    }
}
