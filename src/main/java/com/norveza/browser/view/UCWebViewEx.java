/*
 * Extends WVUCWebView with a scroll-listener hook, a quick scroll to top, and visibility handling
 * gated by WebViewConfig.printLogEnabled. Scroll changes reach the listener only after the base
 * class has processed them.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UCWebViewEx extends WVUCWebView {

	private com.norveza.browser.listener.ScrollListener webScrollListener;

	public UCWebViewEx(Context context) {
		super(context);
	}

	public UCWebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UCWebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWebScrollChangedListener(com.norveza.browser.listener.ScrollListener listener) {
		this.webScrollListener = listener;
	}

	@Override
	public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
		super.coreOnScrollChanged(l, t, oldl, oldt);
		if (this.webScrollListener != null) {
			this.webScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP: {
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Exceptions from the base stopLoading are printed and swallowed, so callers never see them.
	 */
	@Override
	public void stopLoading() {
		try {
			super.stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Child views are removed before the core view is destroyed.
	 */
	@Override
	public void coreDestroy() {
		this.removeAllViews();
		super.coreDestroy();
	}

	/**
	 * 一键回至顶部
	 */
	public void scrollToTop() {
		if (!isScrollToTopEnabled()) {
			return;
		}

		// Returns early when already at 0. Example: a core height of 800 gives windowY 1600. At
		// scrollY 5000 the view first jumps to 1600 and then flings upward at -13000. At scrollY
		// 1000 it only flings.
		int contentY = getCoreView().getScrollY();
		if (contentY == 0) {
			return;
		}

		// 距离过远时先跳到两屏高度处，再快速滑回顶部
		int windowY = getCoreView().getHeight() * 2;
		if (contentY > 0 && contentY > windowY) {
			getCoreView().scrollTo(0, windowY);
		}
		flingScroll(0, -13000);
	}

	private boolean mIsScrollToTopEnabled = true;

	private boolean isScrollToTopEnabled() {
		return mIsScrollToTopEnabled;
	}

	public void setScrollToTopEnabled(boolean enable) {
		mIsScrollToTopEnabled = enable;
	}

	@Override
	public void coreOnVisibilityChanged(View changedView, int visibility) {
		// 开关打开时忽略不可见的变化
		if (visibility == View.VISIBLE || !com.norveza.browser.core.WebViewConfig.printLogEnabled) {
			super.coreOnVisibilityChanged(changedView, visibility);
		}

	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		// 开关打开时忽略窗口不可见的变化
		if (visibility == View.VISIBLE || !com.norveza.browser.core.WebViewConfig.printLogEnabled) {
			super.dispatchWindowVisibilityChanged(visibility);
		}
	}

}
