/*
 * Grid view with a header and pull-to-refresh whose header loading indicator is a
 * NorvezaHeaderLoadingLayout; the three constructors only pass their arguments to the superclass,
 * and createHeaderLoadingLayout builds the layout from the given context and attributes.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.pullrefresh.PullToRefreshHeaderGridView;

/**
 * Pull-to-refresh header grid view that uses NorvezaHeaderLoadingLayout as its loading layout.
 */
public class NorvezaPullToRefreshHeaderGridView extends PullToRefreshHeaderGridView {

	/**
	 * Holds the layout last returned by createHeaderLoadingLayout, and is null until that method
	 * has run.
	 */
	private NorvezaHeaderLoadingLayout headerLayout;
	
	public NorvezaPullToRefreshHeaderGridView(Context context) {
		super(context, null);
	}

	public NorvezaPullToRefreshHeaderGridView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public NorvezaPullToRefreshHeaderGridView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        headerLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        return headerLayout;
    }

}
