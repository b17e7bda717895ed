/*
 * Wraps a ListView built by a subclass through newListView as the content of a pull-to-refresh
 * container, and decides pull readiness from which items are on screen. buildListView stores the
 * list and makes this object its scroll listener. Scroll events start loading when the end is
 * reached and are then passed to a listener set with setScrollListener. A footer view is added to
 * the list the first time scroll loading is turned on, and its state follows startLoading, reset
 * and setHasMoreData. getFooterLoadingLayout returns that footer while scroll loading is on and
 * the base class's footer otherwise.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class AbsPullToRefreshListView<T extends ListView> extends
		PullToRefreshBase implements AbsListView.OnScrollListener {

	private ListView mListView;
	
	private AbsListView.OnScrollListener scrollListener3;
	
	private LoadingLayout footerLayout2;
	
	public AbsPullToRefreshListView(Context context) {
		this(context, null);
	}
	
	public AbsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsPullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(Context context) {
		setPullLoadInit(false);
	}
	
	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return buildListView(context, attrs);
	}

	protected T buildListView(Context context, AttributeSet attrs) {
		T listView = newListView(context, attrs);
		this.mListView = listView;
		listView.setOnScrollListener(this);

		return listView;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * Only false acts. The no-more-data state goes to the list footer and also to whatever
	 * getFooterLoadingLayout returns; with scroll loading on, that is the same footer, so it
	 * receives the state twice.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		if (!hasMoreData) {
			if (footerLayout2 != null) {
				footerLayout2.setState(6);
				// The visibility check waits for the next layout pass so the item positions it
				// reads are current. The listener removes itself, so it runs just once per call.
				footerLayout2.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
					
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// Hide the footer when the whole list fits on screen
								if (isFirstItemVisibleAtTop()
										&& isLastItemVisible()) {
									footerLayout2.show(false);
								} else {
									footerLayout2.show(true);
								}
								
								footerLayout2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						});
			}	
			LoadingLayout footerLoadingLayout = getFooterLoadingLayout();
			if (footerLoadingLayout != null) {
				footerLoadingLayout.setState(6);
			}
		}
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisibleAtTop();
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		if (footerLayout2 != null) {
			footerLayout2.setState(4);
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (footerLayout2 != null) {
			footerLayout2.setState(1);
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// Returning early when the flag is unchanged means the footer is created, added and shown
		// only on a real change.
		if (isScrollLoadEnabled() == scrollLoadEnabled) {
			return ;
		}

		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (footerLayout2 == null) {
				footerLayout2 = new FooterLoadingLayout(getContext());
				// The null data object and false make the footer row not selectable in the list.
				mListView.addFooterView(footerLayout2, null, false);
			}
			footerLayout2.show(true);
		} else {
			if (footerLayout2 != null) {
				footerLayout2.show(false);
			}
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled()) {
			return footerLayout2;
		}
		return super.getFooterLoadingLayout();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and fling states both count, so a fling that reaches the end starts loading without
		// waiting for the list to stop.
		if (isScrollLoadEnabled() && isNotAtNoMoreData()
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
		if (scrollListener3 != null) {
			scrollListener3.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener3 != null) {
			scrollListener3.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}
	
	public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener3 = scrollListener;
	}
	
    // State 6 marks that no more data can be loaded.
    private boolean isNotAtNoMoreData(){
    	if (footerLayout2 != null
				&& footerLayout2.getState() == 6) {
			return false;
		}
		return true;
    }

	private boolean isFirstItemVisibleAtTop() {
		final Adapter adapter = mListView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			// With no children, top stays 0, so the answer then rests only on the first visible
			// position being 0.
			int top = 0;
			if (mListView.getChildCount() > 0) {
				top = mListView.getChildAt(0).getTop();
			}
			if (top >= 0 && mListView.getFirstVisiblePosition() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = mListView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;

		} else {
			final int lastItemPosition = adapter.getCount() - 1;
			final int lastVisiblePosition = mListView.getLastVisiblePosition();

			// Accepts the last or next-to-last position: with 20 items the last visible position
			// must be 18 or 19. The child index is clamped to the last child before its bottom is
			// compared with the list's bottom.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition
						- mListView.getFirstVisiblePosition();
				final int childCount = Math.min(mListView.getChildCount() - 1, 
                        childIndex);
				final View lastVisibleChild = mListView.getChildAt(childCount);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= mListView.getBottom();
				}
			}
		}

		return false;
	}

	public abstract T newListView(Context context, AttributeSet attrs);

}
