/*
 * Browser view that schedules showing and hiding of its loading view through a handler and can
 * gate scroll-to-top. Show and dismiss are posted as runnables, and show cancels any pending
 * dismiss, so a late dismiss cannot hide a freshly shown loading view. Dismiss can be delayed by
 * the activity animation duration when delayed dismissal is enabled. All three constructors run
 * init, which reads the scroll setting, creates the handler and loads that delay.
 */
package com.norveza.browser;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.scroll.ScrollSettings;
import com.bravadex.android.scroll.ScrollToTopCapable;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.norveza.browser.util.WeakHandler;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.api.web.WebViewHost;

public class NorvezaBrowserView extends SqBrowserView implements ScrollToTopCapable
{

	private Handler mHandler;
	private Runnable mShowLoadingViewRunnable = new Runnable() {
		@Override
		public void run() {
			View loadingView = getLoadingView();
			if(loadingView != null){
				loadingView.setVisibility(VISIBLE);
				// Brought to the front so the loading view covers the page content it overlays.
				loadingView.bringToFront();
			}
		}
	};

	private Runnable mDismissLoadingViewRunnable = new Runnable() {
		@Override
		public void run() {
			View loadingView = getLoadingView();
			if(loadingView != null){
				// Hidden only when currently shown, so a dismiss that arrives late leaves an
				// already hidden view alone.
				if(loadingView.isShown())
				{
					loadingView.setVisibility(GONE);
				}
			}
		}
	};

	/**
	 * Starts true, but init overwrites it with the global ScrollSettings value.
	 */
	private boolean mIsScrollToTopEnabled = true;

	/**
	 * False unless set, so dismissals run with no delay by default.
	 */
	private boolean mEnableDelayDismissLoadingView;
	private long mDelay;

	public NorvezaBrowserView(Context context) {
		super(context);
		init();
	}

	public NorvezaBrowserView(Context context, AttributeSet attr){
		super(context, attr);
		init();
	}

	public NorvezaBrowserView(Context context, AttributeSet attr, int style){
		super(context, attr,style);
		init();
	}

	private void init() {
		setScrollToTopEnabled(ScrollSettings.isScrollToTopEnabled());
		mHandler = new WeakHandler(this);
		// Delay in milliseconds used by dismissLoadingView when delayed dismissal is enabled.
		mDelay = getResources().getInteger(com.norveza.controller.ui.R.integer.activity_anim_duration);
		// The night layer is applied only when the WebViewHost service reports that it is loading
		// at construction time.
		if(ServiceManager.getService(WebViewHost.class).isLoading()){
			setNightTheme();
		}
	}

	private void setNightTheme(){
		NightModeHelper.applyNightLayer(this,true);
	}

	@Override
	public void scrollToTop(){
		// When disabled, the call is swallowed and the parent's scroll never runs.
		if(isScrollToTopEnabled()){
			super.scrollToTop();
		}
	}

	@Override
	public boolean isScrollToTopEnabled(){
		return mIsScrollToTopEnabled;
	}

	public void setScrollToTopEnabled(boolean scrollToTopEnabled){
		mIsScrollToTopEnabled = scrollToTopEnabled;
	}

	public void setEnableDelayDismissLoadingView(boolean enableDelayDismissLoadingView) {
		mEnableDelayDismissLoadingView = enableDelayDismissLoadingView;
	}

	@Override
	public void showLoadingView() {
		// Cancels a dismiss that may still be waiting out its delay, so it cannot hide the loading
		// view shown next.
		mHandler.removeCallbacks(mDismissLoadingViewRunnable);
		mHandler.post(mShowLoadingViewRunnable);
	}

	@Override
	public void dismissLoadingView() {
		// For example, with delayed dismissal on and a 300 ms animation resource, the view hides
		// 300 ms later; with it off, on the next handler pass. A pending show is not cancelled
		// here, so both run in the order they were posted.
		long delay = mEnableDelayDismissLoadingView ? mDelay : 0;
		mHandler.postDelayed(mDismissLoadingViewRunnable, delay);
	}
}
