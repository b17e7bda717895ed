/*
 * Turns a GridView built by a subclass through newGridView into the content of a pull-to-refresh
 * container, and answers the base class's pull-up and pull-down readiness checks from the grid's
 * scroll position. createRefreshableView hands control to buildGridView, which keeps the grid in a
 * field and registers this object as its scroll listener, so the position checks need that build
 * step to have run first. When scroll loading is on, a scroll that comes to rest or flings while
 * the last item shows starts loading. The optional footer layout's state follows startLoading and
 * reset.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

public abstract class AbsPullToRefreshGridView<T extends GridView> extends
        PullToRefreshBase implements AbsListView.OnScrollListener {
    
    private GridView gridView;
    private AbsListView.OnScrollListener scrollListener2;
    private LoadingLayout footerLayout;
    
    public AbsPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPullToRefreshGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
    	setPullLoadInit(false);
    }
    
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return buildGridView(context, attrs);
    }

    /**
     * The field and the listener are both set here; isFirstItemVisibleAtTop and isLastItemVisible
     * read the field, so calling them before this runs would fail on a null grid.
     */
    protected T buildGridView(Context context, AttributeSet attrs) {
        T gridView = newGridView(context, attrs);
        this.gridView = gridView;
        
        gridView.setOnScrollListener(this);

        return gridView;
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
    	// The footer exists only after setScrollLoadEnabled(true) has run, so each footer update
    	// is guarded.
    	if (footerLayout != null) {
        	footerLayout.setState(4);
        }
    }
    
    @Override
    public void reset() {
    	super.reset();
    	if (footerLayout != null) {	    
	    	footerLayout.setState(1);	    
    	}
    }
    
    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
    	super.setScrollLoadEnabled(scrollLoadEnabled);
    	
    	// Turning scroll loading off leaves an existing footer in place, and the footer is created
    	// only once.
    	if (scrollLoadEnabled) {
    		if(footerLayout == null){
    			footerLayout = new FooterLoadingLayout(getContext());
    		}
    	}
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// Loading starts only when all four hold: scroll loading is on, the footer is not in state
    	// 6, the scroll is idle or flinging, and the last item shows. The extra listener is told
    	// afterwards whatever the outcome.
    	if (isScrollLoadEnabled() && isNotAtNoMoreData()) {
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					&& isReadyForPullUp()) {
				startLoading();
			}
		}

		if (scrollListener2 != null) {
			scrollListener2.onScrollStateChanged(view, scrollState);
		}
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
    		int visibleItemCount, int totalItemCount) {
    	if (scrollListener2 != null) {
			scrollListener2.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
    }
    
    // State 6 marks that no more data can be loaded.
    private boolean isNotAtNoMoreData(){
    	if (footerLayout != null
				&& footerLayout.getState() == 6) {
			return false;
		}
		return true;
    }

    public boolean isFirstItemVisibleAtTop() {
        final Adapter adapter = gridView.getAdapter();
        
        // An empty or missing adapter counts as being at the top, and so does a grid with no
        // children laid out yet.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        
        } else {
        	if (gridView.getChildCount() > 0) {
                return gridView.getFirstVisiblePosition() == 0
                        && gridView.getChildAt(0).getTop() >= 0;
            }
        }
        return true;
    }
    
    private boolean isLastItemVisible() {
		final Adapter adapter = gridView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;

		} else {
			final int lastItemPosition = adapter.getCount() - 1;
			final int lastVisiblePosition = gridView.getLastVisiblePosition();

			// Accepts the last or next-to-last position: with 10 items lastItemPosition is 9, so a
			// last visible position of 8 or 9 passes. With first visible 4 and last visible 9,
			// childIndex is 5, and Math.min keeps it at or below the last child index before that
			// child's bottom is compared with the grid's bottom.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition
						- gridView.getFirstVisiblePosition();
				final int childCount = Math.min(gridView.getChildCount() - 1, 
                        childIndex);
				final View lastVisibleChild = gridView.getChildAt(childCount);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= gridView.getBottom();
				}
			}
		}

		return false;
	}

    public abstract T newGridView(Context context, AttributeSet attrs);
}
