/*
 * Hosts an SQRecyclerView made by a subclass through newRecyclerView inside a pull-to-refresh
 * container, and asks the layout manager for the first and last adapter positions to decide pull
 * readiness. buildRecyclerView stores the view and attaches the inner ScrollListener. That
 * listener starts loading when the end is reached and then forwards each event to a listener set
 * through setScrollListener. The footer is created and added to the view on the first enable of
 * scroll loading, or through setAlwaysShowFooter. Its state follows startLoading, reset,
 * setHasMoreData and showNoMoreData. getFooterLoadingLayout picks that footer while scroll loading
 * is on and the base class's footer otherwise.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.UiTypeConfig;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

public abstract class AbsPullToRefreshRecyclerView<T extends SQRecyclerView> extends PullToRefreshBase {

	private SQRecyclerView recyclerView;

	private RecyclerView.OnScrollListener mScrollListener;

	private LoadingLayout footerLayout3;

	public AbsPullToRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public AbsPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsPullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(Context context) {
		setPullLoadInit(false);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return buildRecyclerView(context, attrs);
	}

	protected T buildRecyclerView(Context context, AttributeSet attrs) {
		T recyclerView = newRecyclerView(context, attrs);
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(new ScrollListener());

		return recyclerView;
	}

	public RecyclerView getListView() {
		return recyclerView;
	}

	public void setHasMoreData(boolean hasMoreData) {
		if (hasMoreData) {	    
	        return;
	    }
	    
	    // Under the type-two UI the footer is shown or hidden at once from the adapter's item
	    // count, and only while scroll loading is on. Otherwise the choice waits for the next
	    // layout pass, as in the else branch.
	    if (UiTypeConfig.getInstance().isTypeTwo()) {
            if (footerLayout3 != null && isScrollLoadEnabled()) {
                footerLayout3.setState(6);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                // A footer with no items behind it is hidden, so an empty list shows no
                // no-more-data row.
                if (adapter != null && adapter.getItemCount() != 0) {
                    footerLayout3.show(true);
                }
                else {
                    footerLayout3.show(false);
                }
            }
            LoadingLayout footerLoadingLayout = getFooterLoadingLayout();
            if (footerLoadingLayout != null) {
                footerLoadingLayout.setState(6);
            }
	    } else {
	        if (footerLayout3 != null) {
	            footerLayout3.setState(6);
	            // Deferred to the next layout pass so the positions checked are current; the
	            // listener removes itself after its single run.
	            footerLayout3.getViewTreeObserver().addOnGlobalLayoutListener(
	                    new ViewTreeObserver.OnGlobalLayoutListener() {
	            
	                        @SuppressWarnings("deprecation")
	                        @Override
	                        public void onGlobalLayout() {
	                            // Hide the footer when the whole list fits on screen
	                            if (isFirstItemVisibleAtTop()
	                                    && isLastItemVisible()) {
	                                footerLayout3.show(false);
	                            }
	                            else {
	                                footerLayout3.show(true);
	                            }
	                            
	                            footerLayout3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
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
		boolean result = isLastItemVisible();
		// Debug logging only; the returned result is the same either way.
		if (AppConfig.DEBUG) {
			AppLog.debug("AbsPullToRefreshRecyclerView", "isReadyForPullUp result=" + result);
		}
		return result;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisibleAtTop();
	}
	
	public void showNoMoreData() {
		if (footerLayout3 != null) {
			footerLayout3.setState(7);
		}
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		if (footerLayout3 != null) {
			footerLayout3.setState(4);
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (footerLayout3 != null) {
			footerLayout3.setState(1);
		}
	}

	@Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Returning early on an unchanged flag keeps the footer from being created and added to
        // the view twice.
        if (isScrollLoadEnabled() == scrollLoadEnabled) {
            return ;
        }

        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (footerLayout3 == null) {
                footerLayout3 = new FooterLoadingLayout(getContext());
                recyclerView.addFooterView(footerLayout3);
            }
            footerLayout3.show(true);

        } else {
            if (footerLayout3 != null) {
                footerLayout3.show(false);
            }
        }
    }

    /**
     * Only true acts, and only while scroll loading is off: the footer is created if needed, shown
     * and put in state 6. Since scroll loading is off, the getFooterLoadingLayout call here
     * reaches the base class's footer.
     */
    public void setAlwaysShowFooter(boolean show) {
        if (show) {
            if (!isScrollLoadEnabled()) {
                if (footerLayout3 == null) {
                    footerLayout3 = new FooterLoadingLayout(getContext());
                    recyclerView.addFooterView(footerLayout3);
                }
                footerLayout3.show(true);
                footerLayout3.setState(6);

                LoadingLayout footerLoadingLayout = getFooterLoadingLayout();
                if (footerLoadingLayout != null) {
                    footerLoadingLayout.setState(6);
                }
            }
        }
    }

    @Override
	public LoadingLayout getFooterLoadingLayout() {
		if (isScrollLoadEnabled()) {
			return footerLayout3;
		}
		return super.getFooterLoadingLayout();
	}

	public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	// State 6 marks that no more data can be loaded.
	private boolean isNotAtNoMoreData() {
		if (footerLayout3 != null && footerLayout3.getState() == 6) {
			return false;
		}
		return true;
	}

	public boolean isFirstItemVisibleAtTop() {
		RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
		if (adapter == null || adapter.getItemCount() == 0) {
			return true;
		}

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// No laid-out children yet counts as being at the top.
		if (layoutManager == null || layoutManager.getChildCount() == 0) {
			return true;
		}

		// findViewByPosition gives null when position 0 is not laid out, which answers false, so a
		// scrolled list is not ready for pull-down.
		View firstChild = layoutManager.findViewByPosition(0);
		return firstChild != null && firstChild.getTop() >= 0;
	}

	private boolean isLastItemVisible() {
		RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();

		if (adapter == null || adapter.getItemCount() == 0) {
			return true;
		}

		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager == null || layoutManager.getChildCount() == 0) {
			return true;
		}

		// Unlike the list and grid versions, there is no next-to-last tolerance: with 15 items,
		// position 14 must be laid out and its bottom no lower than the view's bottom.
		View lastChild = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
		if (lastChild == null || lastChild.getBottom() > recyclerView.getBottom()) {
			return false;
		}

		return true;
	}

	public abstract T newRecyclerView(Context context, AttributeSet attrs);

	private class ScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// SCROLL_STATE_SETTLING plays the part that a fling plays for AbsListView, so a fling
			// that ends at the last item starts loading.
			if (isScrollLoadEnabled() && isNotAtNoMoreData()
					&& (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)
					&& isReadyForPullUp()) {
				startLoading();
			}
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(recyclerView, newState);
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (mScrollListener != null) {
				mScrollListener.onScrolled(recyclerView, dx, dy);
			}
		}
	}

}
